/*
 * Chooses which marker hook to call for a route point by marker type, leaving each hook to a
 * subclass that builds the Google Maps MarkerOptions.
 */
package com.talvaria.android.wunelliui.maps;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class WMapMarkerFactory {

    public enum MarkerType {
        START, DESTINATION, SPEED, BRAKING
    }

    /**
     * Returns null when metaData is null, or when SPEED or BRAKING is asked for with a point that
     * is not a WEventPoint. With non-null metaData, type must not be null, since a switch on a
     * null enum throws NullPointerException.
     */
    public MarkerOptions generateMarker(Context context, MarkerType type, WRoutePoint metaData) {
        MarkerOptions markerOptions = null;

        if (metaData != null) {
            switch (type) {
                case START:
                    markerOptions = onGenerateRouteStartMarker(context, metaData);
                    break;
                case DESTINATION:
                    markerOptions = onGenerateRouteEndMarker(context, metaData);
                    break;
                case SPEED:
                    // Event markers need the limit and actual values that only WEventPoint
                    // carries, so other points fall through to null.
                    if (metaData instanceof WEventPoint) {
                        markerOptions = onGenerateSpeedingMarker(context, (WEventPoint) metaData);
                    }
                    break;
                case BRAKING:
                    if (metaData instanceof WEventPoint) {
                        markerOptions = onGenerateBrakingMarker(context, (WEventPoint) metaData);
                    }
                    break;
            }
        }
        return markerOptions;
    }

    /**
     * generateMarker passes each hook's result back unchanged, null included.
     */
    protected abstract MarkerOptions onGenerateRouteStartMarker(Context context, WRoutePoint metaData);

    protected abstract MarkerOptions onGenerateRouteEndMarker(Context context, WRoutePoint metaData);

    protected abstract MarkerOptions onGenerateSpeedingMarker(Context context, WEventPoint metaData);

    protected abstract MarkerOptions onGenerateBrakingMarker(Context context, WEventPoint metaData);

}
