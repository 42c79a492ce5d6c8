/*
 * Gson data holder for one recorded event: a timestamp string, a numeric type code, a limit paired
 * with an actual value, and a latitude and longitude, each with a getter and setter.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class Event {
    @Expose
    private String LocalDTM;
    @Expose
    private long EventType;
    @Expose
    private double Limit;
    @Expose
    private double Actual;
    @Expose
    private double Latitude;
    @Expose
    private double Longitude;

    public String getLocalDTM() { return LocalDTM; }

    public long getEventType() { return EventType; }

    public double getLimit() { return Limit; }

    public double getActual() { return Actual; }

    public double getLatitude() { return Latitude; }

    public double getLongitude() { return Longitude; }


    public void setLocalDTM(String localDTM) { LocalDTM = localDTM; }

    public void setEventType(long eventType) { EventType = eventType; }

    public void setLimit(double limit) { Limit = limit; }

    public void setActual(double actual) { Actual = actual; }

    public void setLatitude(double latitude) { Latitude = latitude; }

    public void setLongitude(double longitude) { Longitude = longitude; }



}
