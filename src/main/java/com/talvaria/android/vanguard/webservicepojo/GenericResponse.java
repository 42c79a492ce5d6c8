/*
 * Result code and message shared by server replies, filled in by Gson; read-only to callers.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GenericResponse {
    @Expose
    private int resultcode;
    @Expose
    private String resultmessage;

    public int getResultcode() { return resultcode; }
    public String getResultmessage() { return resultmessage; }
}
