/*
 * Journey query sent as JSON that adds several fields to GenericUserRequest: the request kind,
 * optional age and count limits, journey ids to exclude or fetch, sub-score types, and whether to
 * return pulses. Callers choose the kind by passing one of the two constants at the bottom to
 * setJourneysRequestType.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GetJourneysRequest extends GenericUserRequest {

    @Expose
    private List<Long> excludePhoneJourneyIds = new ArrayList<>(0);

    /**
     * Primitive, so it is always sent, and an unset request carries 0, which equals neither
     * constant.
     */
    @Expose
    private int journeysRequestType;

    /**
     * These limits are boxed, so a null one is dropped from the JSON under Gson's default of not
     * serialising nulls, unlike the primitive fields, which are always written.
     */
    @Expose
    private Integer maxAgeDays;

    @Expose
    private Integer maxResults;

    @Expose
    private List<Integer> subScoreTypes = new ArrayList<>(0);

    @Expose
    private List<Long> requestedPhoneJourneyIds = new ArrayList<>(0);

    @Expose
    private boolean returnPulses;


    public List<Long> getExcludePhoneJourneyIds() {
        return excludePhoneJourneyIds;
    }

    public void setExcludePhoneJourneyIds(List<Long> excludePhoneJourneyIds) {
        this.excludePhoneJourneyIds = excludePhoneJourneyIds;
    }

    public int getJourneysRequestType() {
        return journeysRequestType;
    }

    public void setJourneysRequestType(int journeysRequestType) { this.journeysRequestType = journeysRequestType; }

    public Integer getMaxAgeDays() {
        return maxAgeDays;
    }

    public void setMaxAgeDays(Integer maxAgeDays) { this.maxAgeDays = maxAgeDays; }

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) { this.maxResults = maxResults; }

    public List<Long> getRequestedPhoneJourneyIds() {
        return requestedPhoneJourneyIds;
    }

    public void setRequestedPhoneJourneyIds(List<Long> requestedPhoneJourneyIds) { this.requestedPhoneJourneyIds = requestedPhoneJourneyIds; }

    public boolean isReturnPulses() {
        return returnPulses;
    }

    public void setReturnPulses(boolean returnPulses) {
        this.returnPulses = returnPulses;
    }


    public List<Integer> getSubScoreTypes() { return subScoreTypes; }

    public void setSubScoreTypes(List<Integer> subScoreTypes) { this.subScoreTypes = subScoreTypes; }


    /**
     * Gson skips static fields, so these values reach the JSON only through journeysRequestType.
     */
    public static final int JOURNEYS_REQUEST_TYPE_RETRIEVE = 1;
    public static final int JOURNEYS_REQUEST_TYPE_SYNC = 2;
}
