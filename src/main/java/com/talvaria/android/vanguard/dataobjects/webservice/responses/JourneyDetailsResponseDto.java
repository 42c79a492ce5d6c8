/*
 * Describes one journey in full: ids, display status, local start and end dates as text, start and
 * end labels and coordinates, duration, distance, route polyline, the invalid reason as a code and
 * as text, night and idle time, a suppressible flag, a UUID, a list of events and sub-scores.
 * Compared with JourneyMetadataResponseDto it lacks sourceJourneyId and the two scoring fields,
 * and it adds journeyUUID, events and subScores. No field has an initializer, so an instance from
 * the no-arg constructor, such as the one JourneyStatisticsDataObject builds when empty, has every
 * field null. Getters and setters only move values in and out, with no validation.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;
import java.util.List;

public class JourneyDetailsResponseDto implements Serializable{
    /**
     * A String id, separate from journeyUUID; nothing here relates the two values.
     */
    private String journeyId;
    /**
     * Boxed like the other numeric fields, so null means unset, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer displayStatus;
    /**
     * Dates are kept as raw strings, and this class never parses or compares them.
     */
    private String localStartDate;
    private String localEndDate;
    private String startPoint;
    private String endPoint;
    /**
     * LatLngDto references that stay null until set; callers must check before reading
     * coordinates.
     */
    private LatLngDto startCoordinate;
    private LatLngDto endCoordinate;
    private Integer durationSeconds;
    private Integer distanceMeters;
    private String routePolyline;
    /**
     * The numeric code and the text in displayInvalidReason are stored independently; nothing here
     * keeps them consistent.
     */
    private Integer invalidReason;

    private Integer nightTime;
    private Integer idleTime;
    /**
     * Boolean, so it can be true, false or null.
     */
    private Boolean isSuppressible;
    private String displayInvalidReason;

    private String journeyUUID;

    /**
     * Null until setEvents is called, not an empty list, so a loop over getEvents() on a fresh
     * instance throws NullPointerException.
     */
    private List<JourneyDetailsEventResponseDto> events;
    /**
     * A nested object that is also null until set.
     */
    private JourneySubScoresDto subScores;

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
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
     * This accessor pair is named get/setSuppressible, while JourneyMetadataResponseDto uses
     * get/setIsSuppressible for the same kind of field, so code copying between the two classes
     * must map it by name.
     */
    public Boolean getSuppressible() {
        return isSuppressible;
    }

    public void setSuppressible(Boolean suppressible) {
        // The parameter name differs from the field name, so no this qualifier is needed to reach
        // the field.
        isSuppressible = suppressible;
    }

    public String getDisplayInvalidReason() {
        return displayInvalidReason;
    }

    public void setDisplayInvalidReason(String displayInvalidReason) {
        this.displayInvalidReason = displayInvalidReason;
    }

    public String getJourneyUUID() {
        return journeyUUID;
    }

    public void setJourneyUUID(String journeyUUID) {
        this.journeyUUID = journeyUUID;
    }

    /**
     * Returns the live list or null, never a copy, so changes made by the caller alter this
     * object.
     */
    public List<JourneyDetailsEventResponseDto> getEvents() {
        return events;
    }

    public void setEvents(List<JourneyDetailsEventResponseDto> events) {
        this.events = events;
    }

    public JourneySubScoresDto getSubScores() {
        return subScores;
    }

    public void setSubScores(JourneySubScoresDto subScores) {
        this.subScores = subScores;
    }

    @Override
    public String toString() {
        // Includes the full polyline text and the toString of every event and of subScores, so the
        // output grows with the size of the journey.
        return "JourneyDetailsResponseDto{" +
                "journeyId='" + journeyId + '\'' +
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
                ", nightTime=" + nightTime +
                ", idleTime=" + idleTime +
                ", isSuppressible=" + isSuppressible +
                ", displayInvalidReason='" + displayInvalidReason + '\'' +
                ", journeyUUID='" + journeyUUID + '\'' +
                ", events=" + events +
                ", subScores=" + subScores +
                '}';
    }
}
