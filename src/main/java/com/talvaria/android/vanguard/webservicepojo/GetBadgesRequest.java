/*
 * Badge query that adds latestBadgeTimestamp to the fields of GenericUserRequest, which Gson
 * writes into the same JSON object.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GetBadgesRequest extends GenericUserRequest {
    @Expose
    private String latestBadgeTimestamp;

    public String getLatestBadgeTimestamp() { return latestBadgeTimestamp; }

    public void setLatestBadgeTimestamp(String latestBadgeTimestamp) { this.latestBadgeTimestamp = latestBadgeTimestamp; }
}
