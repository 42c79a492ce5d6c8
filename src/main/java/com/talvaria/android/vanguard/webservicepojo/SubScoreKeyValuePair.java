/*
 * Mutable pair of an int key and a double value; Java-serializable, and without the @Expose marks
 * the request classes use.
 */
package com.talvaria.android.vanguard.webservicepojo;

import java.io.Serializable;

public class SubScoreKeyValuePair implements Serializable {

    private int key;
    private double value;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
