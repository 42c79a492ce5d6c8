package com.talvaria.android.wunelliui.uipojo;

import com.talvaria.android.wunelliui.maps.WRoutePoint;

/**
 * A journey event (speeding, braking...) as the UI shows it: where and when it happened, the limit, the value
 * reached and the event type
 */
public class SimpleEventObject extends WRoutePoint {

    private final double mLimit;
    private final double mActual;
    private final int mType;

    /**
     * Time and position go to WRoutePoint, so an event can stand wherever a route point is
     * expected. Limit and actual keep the same unit.
     */
    public SimpleEventObject(long time, double latitude, double longitude, double limit, double actual, int type) {
        super(time, latitude, longitude);
        mLimit = limit;
        mActual = actual;
        mType = type;
    }

    public double getLimit() {
        return mLimit;
    }

    public double getActual() {
        return mActual;
    }

    public int getType() {
        return mType;
    }
}
