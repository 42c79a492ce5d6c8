/*
 * Carries one badge's state through plain getters and setters: ids, type, progress, percentage
 * complete, the journey ids and time of the last level reached, the level values, dependencies and
 * an imperial flag. Ordering is the only logic in the class. compareTo asks the private
 * getLastLevelAchievedTimeStamp for the time of both badges, and that method parses the
 * LastLevelAchievedDTM text into epoch milliseconds. A sort therefore puts badges in ascending
 * order of when their last level was achieved. A null or unparsable time counts as 0, so such
 * badges sort before any badge whose parsed time is after the epoch.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConfigClientBadgeDto implements Serializable, Comparable<ConfigClientBadgeDto> {
    private int BadgeID;
    private int BadgeType;
    private double Progress;
    /**
     * Boxed, so unlike Progress it can be null; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer PctComplete;
    private long LastLevelJourneyID;
    private long LastLevelSourceJourneyId;
    /**
     * Kept as raw text; it becomes a number only inside getLastLevelAchievedTimeStamp, and it is
     * parsed again on every comparison.
     */
    private String LastLevelAchievedDTM;
    private List<Double> BadgeLevels;
    private List<Integer> BadgeDependencies;
    /**
     * Boolean, so it has three states; getImperial can return null, and unboxing that null into a
     * boolean throws NullPointerException.
     */
    private Boolean IsImperial;

    public int getBadgeID() {
        return BadgeID;
    }

    public void setBadgeID(int BadgeID) {
        this.BadgeID = BadgeID;
    }

    public int getBadgeType() {
        return BadgeType;
    }

    public void setBadgeType(int BadgeType) {
        this.BadgeType = BadgeType;
    }

    public double getProgress() {
        return Progress;
    }

    public void setProgress(double Progress) {
        this.Progress = Progress;
    }

    public Integer getPctComplete() {
        return PctComplete;
    }

    public void setPctComplete(Integer PctComplete) {
        this.PctComplete = PctComplete;
    }

    public long getLastLevelJourneyID() {
        return LastLevelJourneyID;
    }

    public void setLastLevelJourneyID(long LastLevelJourneyID) {
        this.LastLevelJourneyID = LastLevelJourneyID;
    }

    public long getLastLevelSourceJourneyId() {
        return LastLevelSourceJourneyId;
    }

    public void setLastLevelSourceJourneyId(long LastLevelSourceJourneyId) {
        this.LastLevelSourceJourneyId = LastLevelSourceJourneyId;
    }

    public String getLastLevelAchievedDTM() {
        return LastLevelAchievedDTM;
    }

    private Long getLastLevelAchievedTimeStamp(){
        // A new formatter on each call shares no parser state between calls. The text must match
        // the pattern exactly, including the dot and three millisecond digits and an offset such
        // as +0100; the result also depends on the locale that LocaleUtils.getLocale() returns.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", LocaleUtils.getLocale());
        // Stays 0 when the text is null or fails to parse, so callers never get null back from
        // this method.
        Long lastLevelAchievedTimeStamp = 0L;
        try {
            if (getLastLevelAchievedDTM() != null) {
                lastLevelAchievedTimeStamp = dateFormat.parse(getLastLevelAchievedDTM()).getTime();
            }
            }
         catch (ParseException e) {
            e.getMessage();
        }
        // For example, a badge with no time gives 0 and one parsed to 1000 ms gives 1000, so
        // compareTo returns a negative value and the badge with no time sorts first.
        return lastLevelAchievedTimeStamp;
    }

    public void setLastLevelAchievedDTM(String LastLevelAchievedDTM) {
        this.LastLevelAchievedDTM = LastLevelAchievedDTM;
    }

    public List<Double> getBadgeLevels() {
        return BadgeLevels;
    }

    public void setBadgeLevels(List<Double> BadgeLevels) {
        this.BadgeLevels = BadgeLevels;
    }

    public List<Integer> getBadgeDependencies() {
        return BadgeDependencies;
    }

    public void setBadgeDependencies(List<Integer> BadgeDependencies) {
        this.BadgeDependencies = BadgeDependencies;
    }

    public Boolean getImperial() {
        return IsImperial;
    }

    public void setImperial(Boolean imperial) {
        IsImperial = imperial;
    }
    @Override
    public String toString() {
        return "ConfigClientBadgeDto{" +
                "BadgeID=" + BadgeID +
                ", BadgeType=" + BadgeType +
                ", Progress=" + Progress +
                ", PctComplete=" + PctComplete +
                ", LastLevelJourneyID=" + LastLevelJourneyID +
                ", LastLevelSourceJourneyId=" + LastLevelSourceJourneyId +
                ", LastLevelAchievedDTM='" + LastLevelAchievedDTM + '\'' +
                ", BadgeLevels=" + BadgeLevels +
                ", BadgeDependencies=" + BadgeDependencies +
                ", IsImperial=" + IsImperial +
                '}';
    }

    @Override
    public int compareTo(ConfigClientBadgeDto o) {

        // Compares boxed Longs that are never null, because the helper always returns a value. Two
        // badges with the same time, including two that both lack a time, compare as equal.
        return this.getLastLevelAchievedTimeStamp().compareTo(o.getLastLevelAchievedTimeStamp());
    }
}
