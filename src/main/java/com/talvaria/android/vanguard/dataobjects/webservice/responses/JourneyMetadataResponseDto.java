/*
 * Summarises one journey: ids, display status, local start and end dates as text, start and end
 * labels and coordinates, duration, distance, route polyline, the invalid reason as a code and as
 * text, scoring duration and distance, night and idle time, and a suppressible flag. It shares
 * most fields with JourneyDetailsResponseDto, but it adds sourceJourneyId and the two scoring
 * fields and has no UUID, events or sub-scores. sourceJourneyId is the only primitive field, so it
 * reads 0 when unset, while every other field is null until set. Getters and setters store and
 * return values as given, with no checks or conversions.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class JourneyMetadataResponseDto implements Serializable{

    /**
     * A String id, separate from the numeric sourceJourneyId below; nothing in this class links
     * the two.
     */
    private String journeyId;
    /**
     * Primitive long, so a missing value reads as 0 and cannot be told apart from an actual id of
     * 0.
     */
    private long sourceJourneyId;
    /**
     * Boxed, so it can be null; unboxing a null into an int throws NullPointerException, and the
     * same holds for every other Integer field here.
     */
    private Integer displayStatus;
    /**
     * Kept as raw text; this class neither parses nor validates the date strings.
     */
    private String localStartDate;
    private String localEndDate;
    private String startPoint;
    private String endPoint;
    /**
     * Coordinate objects stay null until set, so readers must check before using their values.
     */
    private LatLngDto startCoordinate;
    private LatLngDto endCoordinate;
    private Integer durationSeconds;
    private Integer distanceMeters;
    private String routePolyline;
    /**
     * The numeric code and displayInvalidReason are set separately, and nothing here derives one
     * from the other.
     */
    private Integer invalidReason;
    /**
     * Held apart from durationSeconds and distanceMeters and set independently, so either pair may
     * be null while the other is present.
     */
    private Integer scoringDurationSeconds;
    private Integer scoringDistanceMeters;
    private Integer nightTime;
    private Integer idleTime;
    /**
     * Boolean with three states: true, false, or null when never set.
     */
    private Boolean isSuppressible;
    private String displayInvalidReason;

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    /**
     * Returns the primitive, never null, so an unset value comes back as 0.
     */
    public long getSourceJourneyId() {
        return sourceJourneyId;
    }

    public void setSourceJourneyId(long sourceJourneyId) {
        this.sourceJourneyId = sourceJourneyId;
    }

    public Integer getDisplayStatus() {
        return displayStatus;
    }

    public void setDisplayStatus(Integer displayStatus) {
        this.displayStatus = displayStatus;
    }

    public String getLocalStartDate() {
        return localStartDate;
    }

    public void setLocalStartDate(String localStartDate) {
        this.localStartDate = localStartDate;
    }

    public String getLocalEndDate() {
        return localEndDate;
    }

    public void setLocalEndDate(String localEndDate) {
        this.localEndDate = localEndDate;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public LatLngDto getStartCoordinate() {
        return startCoordinate;
    }

    public void setStartCoordinate(LatLngDto startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public LatLngDto getEndCoordinate() {
        return endCoordinate;
    }

    public void setEndCoordinate(LatLngDto endCoordinate) {
        this.endCoordinate = endCoordinate;
    }

    public Integer getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(Integer durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public Integer getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(Integer distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public String getRoutePolyline() {
        return routePolyline;
    }

    public void setRoutePolyline(String routePolyline) {
        this.routePolyline = routePolyline;
    }

    public Integer getInvalidReason() {
        return invalidReason;
    }

    public void setInvalidReason(Integer invalidReason) {
        this.invalidReason = invalidReason;
    }

    public Integer getScoringDurationSeconds() {
        return scoringDurationSeconds;
    }

    public void setScoringDurationSeconds(Integer scoringDurationSeconds) {
        this.scoringDurationSeconds = scoringDurationSeconds;
    }

    public Integer getScoringDistanceMeters() {
        return scoringDistanceMeters;
    }

    public void setScoringDistanceMeters(Integer scoringDistanceMeters) {
        this.scoringDistanceMeters = scoringDistanceMeters;
    }

    public Integer getNightTime() {
        return nightTime;
    }

    public void setNightTime(Integer nightTime) {
        this.nightTime = nightTime;
    }

    public Integer getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(Integer idleTime) {
        this.idleTime = idleTime;
    }

    /**
     * Named get/setIsSuppressible here, unlike the get/setSuppressible pair in
     * JourneyDetailsResponseDto, so code handling both classes must call each by its own name.
     */
    public Boolean getIsSuppressible() {
        return isSuppressible;
    }

    public void setIsSuppressible(Boolean suppressible) {
        isSuppressible = suppressible;
    }

    public String getDisplayInvalidReason() {
        return displayInvalidReason;
    }

    public void setDisplayInvalidReason(String displayInvalidReason) {
        this.displayInvalidReason = displayInvalidReason;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation; null fields print as null, and string fields are
        // wrapped in single quotes, so a null string prints as 'null'.
        return "JourneyMetadataResponseDto{" +
                "journeyId='" + journeyId + '\'' +
                ", sourceJourneyId=" + sourceJourneyId +
                ", displayStatus=" + displayStatus +
                ", localStartDate='" + localStartDate + '\'' +
                ", localEndDate='" + localEndDate + '\'' +
                ", startPoint='" + startPoint + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", startCoordinate=" + startCoordinate +
                ", endCoordinate=" + endCoordinate +
                ", durationSeconds=" + durationSeconds +
                ", distanceMeters=" + distanceMeters +
                ", routePolyline='" + routePolyline + '\'' +
                ", invalidReason=" + invalidReason +
                ", scoringDurationSeconds=" + scoringDurationSeconds +
                ", scoringDistanceMeters=" + scoringDistanceMeters +
                ", nightTime=" + nightTime +
                ", idleTime=" + idleTime +
                ", isSuppressible=" + isSuppressible +
                ", displayInvalidReason='" + displayInvalidReason + '\'' +
                '}';
    }
}
