/*
 * Gson model of a badges reply that adds three things to GenericResponse: a timestamp for the
 * definition set, a list of BadgeDefinition entries and a list of BadgeProgress entries, both of
 * them nested static classes. The only link between a definition and a progress row is the integer
 * BadgeID that each holds, and nothing here joins them. The nested classes map PascalCase JSON
 * keys onto camelCase fields through @SerializedName, while the outer fields use their own names
 * as keys.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetBadgesResponse extends GenericResponse {

    @Expose
    private String badgeDefinitionsTimestamp;
    /**
     * Starts as an empty list, so when the JSON lacks the key and Gson builds the object through
     * its no-arg constructor, the getter returns an empty list rather than null; an explicit JSON
     * null or a setter call can still make it null.
     */
    @Expose
    private List<BadgeDefinition> badgeDefinitions = new ArrayList<>(0);
    @Expose
    private List<BadgeProgress> badgeProgress = new ArrayList<>(0);


    public List<BadgeDefinition> getBadgeDefinitions() {
        return badgeDefinitions;
    }

    public void setBadgeDefinitions(List<BadgeDefinition> badgeDefinitions) {
        this.badgeDefinitions = badgeDefinitions;
    }

    public List<BadgeProgress> getBadgeProgress() {
        return badgeProgress;
    }

    public void setBadgeProgress(List<BadgeProgress> badgeProgress) {
        this.badgeProgress = badgeProgress;
    }

    public String getBadgeDefinitionsTimestamp() {
        return badgeDefinitionsTimestamp;
    }

    public void setBadgeDefinitionsTimestamp(String badgeDefinitionsTimestamp) {
        this.badgeDefinitionsTimestamp = badgeDefinitionsTimestamp;
    }

    /**
     * Progress row for one badge, with every field boxed, so any value missing from the JSON reads
     * as null and callers must check before unboxing.
     */
    public static class BadgeProgress {

        @Expose
        @SerializedName("BadgeID")
        private Integer badgeID;
        @Expose
        @SerializedName("LastLevelJourneyID")
        private Long lastLevelJourneyID;
        @Expose
        @SerializedName("LastLevelAchievedDTM")
        private String lastLevelAchievedDTM;
        @Expose
        @SerializedName("Progress")
        private Double progress;

        public Integer getBadgeID() {
            return badgeID;
        }

        public void setBadgeID(Integer badgeID) {
            this.badgeID = badgeID;
        }

        public Long getLastLevelJourneyID() {
            return lastLevelJourneyID;
        }

        public void setLastLevelJourneyID(Long lastLevelJourneyID) {
            this.lastLevelJourneyID = lastLevelJourneyID;
        }

        public String getLastLevelAchievedDTM() {
            return lastLevelAchievedDTM;
        }

        public void setLastLevelAchievedDTM(String lastLevelAchievedDTM) {
            this.lastLevelAchievedDTM = lastLevelAchievedDTM;
        }

        public Double getProgress() {
            return progress;
        }

        public void setProgress(Double progress) {
            this.progress = progress;
        }

    }

    /**
     * Definition of one badge, in which BadgeDependencies lists other BadgeID values and
     * BadgeLevels holds one Double per level in the order the JSON gives them; both lists start
     * empty, like the outer lists.
     */
    public static class BadgeDefinition {

        @SerializedName("BadgeID")
        @Expose
        private Integer badgeID;
        @SerializedName("BadgeType")
        @Expose
        private Integer badgeType;
        /**
         * This is a boxed Boolean, so getIsImperial can return null, and an unguarded if
         * (def.getIsImperial()) throws when the definition lacks the key.
         */
        @SerializedName("IsImperial")
        @Expose
        private Boolean isImperial;

        @SerializedName("BadgeDependencies")
        @Expose
        private List<Integer> badgeDependencies = new ArrayList<>(0);

        @SerializedName("BadgeLevels")
        @Expose
        private List<Double> badgeLevels = new ArrayList<>(0);
        public List<Integer>getBadgeDependencies() {
            return badgeDependencies;
        }

        public void setBadgeDependencies(List<Integer> badgeDependencies) {
            this.badgeDependencies = badgeDependencies;
        }

        public Integer getBadgeID() {
            return badgeID;
        }

        public void setBadgeID(Integer badgeID) {
            this.badgeID = badgeID;
        }

        public Integer getBadgeType() {
            return badgeType;
        }

        public void setBadgeType(Integer badgeType) {
            this.badgeType = badgeType;
        }

        public List<Double> getBadgeLevels() {
            return badgeLevels;
        }

        public void setBadgeLevels(List<Double> badgeLevels) {
            this.badgeLevels = badgeLevels;
        }

        public Boolean getIsImperial() {
            return isImperial;
        }

        public void setIsImperial(Boolean isImperial) {
            this.isImperial = isImperial;
        }


    }
}
