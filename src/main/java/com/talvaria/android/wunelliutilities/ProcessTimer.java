package com.talvaria.android.wunelliutilities;

import java.util.Date;

/**
 * Measures the time since the object was built. Every reading refreshes the stop time but never
 * resets start, so later readings keep growing.
 */
class ProcessTimer {

    private Date start = null;
    private Date stop = null;

    public ProcessTimer() {
        start();
    }

    private void start() {
        start = new Date();
    }

    private void stop() {
        stop = new Date();
    }

    private double milliSeconds() {
        stop();
        return (stop.getTime() - start.getTime());
    }

    public double seconds() {
        stop();
        return milliSeconds() / 1000;
    }

    private double minutes() {
        stop();
        return milliSeconds() / 1000 / 60;
    }

    /**
     * Hours are computed as minutes divided by 60, so 90 minutes gives 1.5.
     */
    public double hours() {
        return minutes() / 60;
    }
}
