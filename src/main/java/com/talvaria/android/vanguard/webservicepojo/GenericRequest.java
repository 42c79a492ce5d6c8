/*
 * Gson request body that carries deviceid, clientid and appid, with each lower-case field name
 * used as its JSON key.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GenericRequest {
    @Expose
    private String deviceid;
    /**
     * Boxed, so it can stay null and be left out of the JSON under Gson's default of skipping
     * nulls, while the primitive appid is always sent.
     */
    @Expose
    private Integer clientid;
    @Expose
    private int appid;

    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public long getClientid() { return clientid; }
    public void setClientid(Integer clientid) { this.clientid = clientid; }
    public int getAppid() { return appid; }
    public void setAppid(int appid) { this.appid = appid; }

}
