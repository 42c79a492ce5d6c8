/*
 * Adds the list of statistic pairs to the generic response fields; the list stays null when the
 * reply has no stats key.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UserStatsResponse extends GenericResponse {

    @Expose
    private List<StatKeyValuePair> stats;

    public UserStatsResponse() {
    }

    public List<StatKeyValuePair> getStats() {
        return stats;
    }

    public void setStats(List<StatKeyValuePair> stats) {
        this.stats = stats;
    }
}
