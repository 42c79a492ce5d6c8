/*
 * Measures wall-clock time since the last start(), which the constructor calls once. Each reading
 * takes a new stop time, so repeated readings keep growing instead of freezing at one stop point.
 * seconds and hours are both derived from milliSeconds.
 */
package com.talvaria.android.wunelliutilities;

import java.util.Date;

class ElapsedTime {
    private Date start = null;
    private Date stop = null;

    public ElapsedTime() {
        start();
    }

    public void start() {
        start = new Date();
    }

    private void stop() {
        stop = new Date();
    }

    public double milliSeconds() {
        stop();
        long time = stop.getTime() - start.getTime();
        // The long difference is returned as a double, so it always holds whole milliseconds.
        return time;
    }

    public double seconds() {
        stop();
        double time = milliSeconds() / 1000;
        return time;
    }

    private double minutes() {
        stop();
        double time = milliSeconds() / 1000 / 60d;
        return time;
    }

    public double hours() {
        double time = minutes() / 60;
        return time;
    }
}
