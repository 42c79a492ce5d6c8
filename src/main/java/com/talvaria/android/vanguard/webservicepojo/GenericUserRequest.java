/*
 * Base request carrying the user token, which subclasses inherit and Gson writes through @Expose.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GenericUserRequest {
    @Expose
    private String usertoken;

    public void setUsertoken(String usertoken) { this.usertoken = usertoken; }
}
