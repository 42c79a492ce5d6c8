/*
 * Holds one server response in final fields. The body array and the header map are kept as passed
 * in, not copied, so later changes the caller makes to them show through the getters.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import java.io.Serializable;
import java.util.Map;

/**
 * An HTTP response as received from the server: status code, headers and body
 */
public class VGDHttpResponse implements Serializable {

    private final int statusCode;
    private final byte[] body;
    private final Map<String, String> headers;

    public VGDHttpResponse(int statusCode, byte[] body, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
