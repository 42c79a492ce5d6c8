/*
 * Request body that sends a push token and its type along with the inherited user token, all
 * exposed to Gson.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class UpdatePushRequest extends GenericUserRequest {
    @Expose
    private String pushtoken;
    @Expose
    private String pushTokenType;

    public void setPushtoken(String pushtoken) { this.pushtoken = pushtoken; }
    public void setPushTokenType(String pushTokenType) { this.pushTokenType = pushTokenType; }
}
