/*
 * Carries a user token, a phone-side journey id and a role number for a role-change call. With no
 * @SerializedName, Gson writes each field under its Java name, so renaming a field changes its
 * JSON key.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class SetJourneyRoleRequest {

    @Expose
    private int journeyUserRole;
    /**
     * Declared as long to match the id's width; an unset id is sent as 0.
     */
    @Expose
    private long phoneJourneyId;
    @Expose
    private String usertoken;

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public int getJourneyUserRole() {
        return journeyUserRole;
    }

    public void setJourneyUserRole(int journeyUserRole) {
        this.journeyUserRole = journeyUserRole;
    }

    public long getPhoneJourneyId() {
        return phoneJourneyId;
    }

    public void setPhoneJourneyId(long phoneJourneyId) {
        this.phoneJourneyId = phoneJourneyId;
    }
}
