/*
 * Immutable, serializable record of one journey event: a time, a position, a limit and an actual
 * value, and an integer type code. All of them are set once by the constructor and then only read.
 */
package com.talvaria.android.vanguard.dataobjects;

import java.io.Serializable;

/**
 * An event recorded during a journey (table f)
 */
public class EventDataObject implements Serializable {

    private final long eventTime;
    private final double lat;
    private final double lng;
    /**
     * The limit and the actual value are stored side by side and never compared here.
     */
    private final double eventLimit;
    private final double eventActual;
    private final int eventType;

    public EventDataObject(long eventTime, double lat, double lng, double eventLimit, double eventActual, int eventType) {
        this.eventTime = eventTime;
        this.lat = lat;
        this.lng = lng;
        this.eventLimit = eventLimit;
        this.eventActual = eventActual;
        this.eventType = eventType;
    }

    public long getEventTime() {
        return eventTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getEventLimit() {
        return eventLimit;
    }

    public double getEventActual() {
        return eventActual;
    }

    public int getEventType() {
        return eventType;
    }
}
