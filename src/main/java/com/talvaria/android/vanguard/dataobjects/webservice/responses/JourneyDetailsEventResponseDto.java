package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * An event of a journey as the server reports it
 */
public class JourneyDetailsEventResponseDto implements Serializable {
    /**
     * Integer rather than int, so it can be null and must be checked before unboxing.
     */
    private Integer eventType;
    private LatLngDto coordinate;

    public Integer getEventType() {
        return eventType;
    }

    public LatLngDto getCoordinate() {
        return coordinate;
    }
}
