/*
 * Route point holding a time, a latitude and a longitude, all fixed at construction. It is
 * Serializable, and SimpleEventObject extends it with an event's limit, reached value and type.
 */
package com.talvaria.android.wunelliui.maps;

import java.io.Serializable;

/**
 * A point of a journey's route
 */
public class WRoutePoint implements Serializable {

    private final long mTime;
    private final double mLatitude;
    private final double mLongitude;

    public WRoutePoint(long time, double latitude, double longitude) {
        mTime = time;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public long getTime() {
        return mTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
