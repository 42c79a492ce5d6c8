/*
 * Read-only token response whose private fields carry the snake_case keys of the OAuth 2.0 reply;
 * with no setters, only reflection can fill them.
 */
package com.talvaria.android.vanguard.dataobjects;

/**
 * The OAuth 2.0 token endpoint's answer
 */
public class GetAccessTokenResponse {
    private String access_token;
    private String refresh_token;
    private long expires_in;

    public String getAccessToken() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
