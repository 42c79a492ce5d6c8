/*
 * Holds server-supplied thresholds and switches. No accessors are shown, so Gson sets the private
 * fields directly by reflection, and each JSON key is the field name as written. Numeric fields
 * that are missing from the reply stay 0.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class Settings {

    @Expose
    private String timestamp;
    @Expose
    private double gForceThreshold12VDevice;
    @Expose
    private double gForceThresholdVanguard;
    @Expose
    private int minaccuracyios;
    @Expose
    private int minaccuracyandroid;
    @Expose
    private int minaccuratepulsegrouping;
    @Expose
    private int minaccuracypercent;
    @Expose
    private int autostartdistance;
    @Expose
    private double autostartminspeed;
    @Expose
    private int autostoptime;
    @Expose
    private double autostopminspeed;
    @Expose
    private double minjourneyspeed;
    @Expose
    private int minjourneyduration;
    @Expose
    private int minjourneydistance;
    @Expose
    private int minjourneypulsescount;
    @Expose
    private double deceleventthreshold;
    @Expose
    private int deceleventidletime;
    @Expose
    private int deceleventdistance;
    /**
     * Defaults to true. The implicit no-argument constructor runs this initializer, so a reply
     * that omits collecttrips leaves it true, while the other booleans stay false.
     */
    @Expose
    private boolean collecttrips = true;
    @Expose
    private int loglevel;

    @Expose
    private boolean adnaenabled;

    @Expose
    private int adnajourneydelay;

    @Expose
    private int adnanotificationhour;

    @Expose
    private boolean adnapostthreshold;

}
