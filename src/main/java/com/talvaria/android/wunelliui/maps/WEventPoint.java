/*
 * Route point that also carries a limit value and an actual value for a recorded event, plus a
 * metric flag.
 */
package com.talvaria.android.wunelliui.maps;

public class WEventPoint extends WRoutePoint {

    private final double mLimit;
    private final double mActual;
    private final boolean mMetric;

    public WEventPoint(long time, double longitude, double latitude, double limit, double actual, boolean metric) {
        // The constructor takes longitude before latitude, while the superclass receives time,
        // latitude, longitude in that order.
        super(time, latitude, longitude);
        mLimit = limit;
        mActual = actual;
        mMetric = metric;
    }

    public double getLimit() {
        return mLimit;
    }

    public double getActual() {
        return mActual;
    }

    public boolean getMetric() {
        return mMetric;
    }
}
