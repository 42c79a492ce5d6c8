package com.rallevio.risk.telematics.vanguard.sdk.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
        StringBuilder encodedParams = new StringBuilder(0);
        for (String key : params.keySet()) {
            String encodedValue;
            try {
                encodedValue = URLEncoder.encode(params.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedValue = params.get(key);
            }
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(key).append("=").append(encodedValue);
        }
        return encodedParams.toString().getBytes();
    }
}
