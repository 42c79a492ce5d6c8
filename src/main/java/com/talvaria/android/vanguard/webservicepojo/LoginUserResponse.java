/*
 * Gson model of a login reply that adds five fields to GenericResponse: a user token, a full user
 * record, an accessguid string, the client name and a list of StatKeyValuePair entries.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LoginUserResponse extends GenericResponse {
    @Expose
    private String usertoken;

    @Expose
    private UserDetailsFull user;

    /**
     * The JSON key is accessguid, spelt as the field is, even though the accessors say AccessGuid,
     * so renaming the field changes the key.
     */
    @Expose
    private String accessguid;

    @Expose
    private String clientName;

    /**
     * This field has no initializer, so getStats returns null when the reply omits the key.
     */
    @Expose
    private List<StatKeyValuePair> stats;

    public String getClientName() { return clientName; }

    public void setClientName(String clientName) { this.clientName = clientName; }

    public String getUsertoken() { return usertoken; }

    public void setUsertoken(String usertoken) { this.usertoken = usertoken; }

    public UserDetailsFull getUser() { return user; }

    public void setUser(UserDetailsFull user) { this.user = user; }

    public String getAccessGuid() { return accessguid; }

    public void setAccessGuid(String accessGuid) { this.accessguid = accessGuid; }

    public List<StatKeyValuePair> getStats() { return stats; }

    public void setStats(List<StatKeyValuePair> stats) { this.stats = stats; }
}
