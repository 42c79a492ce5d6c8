package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

/**
 * One of the driver's statistics: its key (as in StatKeyValuePair) and value
 */
public class UserStat implements Serializable {
    /**
     * An unset key or value reads as 0.
     */
    private int key;
    private double value;

    public int getKey() {
        return key;
    }

    public double getValue() {
        return value;
    }
}
