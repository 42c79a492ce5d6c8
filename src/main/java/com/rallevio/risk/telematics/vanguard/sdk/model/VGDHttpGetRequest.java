/*
 * Builds a GET request from a uri, headers and body, using the base class's default timeout.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import java.util.Map;

public class VGDHttpGetRequest extends VGDHttpRequest {
    public VGDHttpGetRequest(String uri, Map<String, String> headers, byte[] body) {
        super(Method.GET, uri, headers, body);
    }
}
