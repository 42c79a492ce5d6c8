/*
 * Adds only a push token to whatever GenericRequest already sends; Gson writes it under the key
 * pushtoken.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class UserDetailsAnonymousRequest extends GenericRequest {

    @Expose
    private String pushtoken;

    public UserDetailsAnonymousRequest() {
    }

    public String getPushtoken() {
        return pushtoken;
    }

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }
}
