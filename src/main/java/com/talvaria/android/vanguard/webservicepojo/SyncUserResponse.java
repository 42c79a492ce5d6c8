/*
 * Extends the stats response with the full user record, so one reply carries both the stat list
 * and the user details.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class SyncUserResponse extends UserStatsResponse{

    @Expose
    private UserDetailsFull user;

    public UserDetailsFull getUser() {
        return user;
    }

    public void setUser(UserDetailsFull user) {
        this.user = user;
    }
}
