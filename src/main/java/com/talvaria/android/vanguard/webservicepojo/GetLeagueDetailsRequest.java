/*
 * Leaderboard query that adds three int fields, LeaderboardType, TopCount and Visibility, to
 * GenericUserRequest, with the capitalised field names becoming the JSON keys exactly as written.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GetLeagueDetailsRequest extends GenericUserRequest {
    /**
     * All three are primitive, so each one is sent even when unset, with the value 0.
     */
    @Expose
    private int LeaderboardType;
    @Expose
    private int TopCount;
    @Expose
    private int Visibility;


    public int getLeaderboardType() { return LeaderboardType; }

    public void setLeaderboardType(int leaderboardType) { LeaderboardType = leaderboardType; }

    public int getTopCount() { return TopCount; }

    public void setTopCount(int topCount) { TopCount = topCount; }

    public int getVisibility() { return Visibility; }

    public void setVisibility(int visibility) { Visibility = visibility; }

}
