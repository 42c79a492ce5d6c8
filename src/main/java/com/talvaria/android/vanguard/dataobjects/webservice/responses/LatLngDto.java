/*
 * Serializable coordinate pair with getters only; both values stay 0.0 until reflection or
 * deserialization fills them.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class LatLngDto implements Serializable {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
