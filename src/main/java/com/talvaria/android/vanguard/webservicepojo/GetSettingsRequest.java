/*
 * Settings query that does not extend GenericRequest; it repeats deviceid and clientid and adds a
 * timestamp string and a usertoken string, with each field name serving as its JSON key.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GetSettingsRequest {

    @Expose
    private String deviceid;
    /**
     * Held as an opaque string that nothing here parses or formats.
     */
    @Expose
    private String timestamp;
    @Expose
    private String usertoken;
    @Expose
    private Integer clientid;

    public String getDeviceid() { return deviceid; }

    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }

    public void setClientid(Integer clientid) { this.clientid = clientid; }

    public String getUsertoken() { return usertoken; }

    public void setUsertoken(String usertoken) { this.usertoken = usertoken; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
