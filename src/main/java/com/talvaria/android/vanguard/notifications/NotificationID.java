package com.talvaria.android.vanguard.notifications;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An atomic id counter for the notifications only.
 */
class NotificationID {
    /**
     * Starts at 8778, so the first id is 8779. The count restarts with each process, so ids are
     * unique only within one run.
     */
    private final static AtomicInteger c = new AtomicInteger(8778);
    
    /**
     * @return an int to use as a notification ID
     */
    public static int getID() {
        return c.incrementAndGet();
    }
}
