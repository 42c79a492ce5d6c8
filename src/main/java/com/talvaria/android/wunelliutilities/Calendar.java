package com.talvaria.android.wunelliutilities;

/**
 * The SDK's clock: the current time as epoch milliseconds.
 */
public final class Calendar {
    /**
     * The only instance. The private constructor keeps callers on INSTANCE.
     */
    public static final Calendar INSTANCE = new Calendar();

    private Calendar() {
    }

    /**
     * Wall-clock time, so it moves if the device clock is changed.
     */
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
