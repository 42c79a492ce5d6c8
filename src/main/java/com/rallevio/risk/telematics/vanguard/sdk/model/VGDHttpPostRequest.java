/*
 * Creates POST requests with a raw byte body, with no body, or with a form body encoded from a
 * map; every constructor takes the default timeout.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import com.talvaria.android.vanguard.utils.RestApi;

import java.util.HashMap;
import java.util.Map;

public class VGDHttpPostRequest extends VGDHttpRequest {
    public VGDHttpPostRequest(String uri, Map<String, String> headers, byte[] body) {
        super(Method.POST, uri, headers, body);
    }

    public VGDHttpPostRequest(String uri, Map<String, String> headers) {
        super(Method.POST, uri, headers, null);
    }

    public VGDHttpPostRequest(String uri, Map<String, String> headers, HashMap<String,String> formParams) {
        super(Method.POST, uri, headers, buildBody(formParams));
    }

    // Builds a form-url-encoded body: key1=value1&key2=value2
    private static byte[] buildBody(HashMap<String,String> params) {
        // getBytes() uses the platform default charset for the encoded string.
        return RestApi.formatAsUrlEncodedString(params).getBytes();
    }
}
