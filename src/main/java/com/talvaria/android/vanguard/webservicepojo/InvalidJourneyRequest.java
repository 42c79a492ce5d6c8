/*
 * Report of a journey that failed validation, sent with the inherited user token. It carries the
 * journey's phone-side id, its start and end coordinates, local start and end dates, total
 * distance and duration, a reason code, and an actual value next to a required value. Fields are
 * set one by one through setters and written by Gson through @Expose, and any number left unset
 * goes out as 0.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class InvalidJourneyRequest extends GenericUserRequest {
    @Expose
    private double endLatitude;
    @Expose
    private double endLongitude;
    @Expose
    private int invalidJourneyReasonCode;
    /**
     * The dates are plain strings, so their format is whatever the caller passes in.
     */
    @Expose
    private String localEndDate;
    @Expose
    private String localStartDate;
    @Expose
    private long phoneJourneyId;
    @Expose
    private double startLatitude;
    @Expose
    private double startLongitude;
    @Expose
    private double totalDistance;
    @Expose
    private long totalDuration;
    @Expose
    private double valueActual;
    @Expose
    private double valueRequired;

    public void setEndLatitude(double endLatitude) { this.endLatitude = endLatitude; }
    public void setEndLongitude(double endLongitude) { this.endLongitude = endLongitude; }
    public void setInvalidJourneyReasonCode(int invalidJourneyReasonCode) { this.invalidJourneyReasonCode = invalidJourneyReasonCode; }
    public void setLocalEndDate(String localEndDate) { this.localEndDate = localEndDate; }
    public void setLocalStartDate(String localStartDate) { this.localStartDate = localStartDate; }
    public void setPhoneJourneyId(long phoneJourneyId) { this.phoneJourneyId = phoneJourneyId; }
    public void setStartLatitude(double startLatitude) { this.startLatitude = startLatitude; }
    public void setStartLongitude(double startLongitude) { this.startLongitude = startLongitude; }
    public void setTotalDistance(double totalDistance) { this.totalDistance = totalDistance; }
    public void setTotalDuration(long totalDuration) { this.totalDuration = totalDuration; }
    public void setValueActual(double valueActual) { this.valueActual = valueActual; }
    public void setValueRequired(double valueRequired) { this.valueRequired = valueRequired; }
}
