package com.talvaria.android.wunelliutilities;

import android.os.Handler;
import android.os.Looper;

/**
 * Toggles an action on/off on/off.
 */
class Toggler
{
    /**
     * All callbacks run on the main thread, whichever thread calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long startInterval;
    private final long stopInterval;
    private final TogglerListener listener;
    private Boolean quit = false;
    private final Object lock = new Object();
    /**
     * onStart, then stop after startInterval, then start after stopInterval. Each runnable
     * schedules the other until quit is set.
     */
    private final Runnable start = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (lock)
            {
                // Once quit is true, the next pending runnable ends the cycle without notifying
                // the listener or rescheduling.
                if (!quit)
                {
                    quit = false;
                    Toggler.this.listener.onStart();
                    handler.postDelayed(stop, Toggler.this.startInterval);
                }
            }
        }
    };
    private final Runnable stop = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (lock)
            {
                if (!quit)
                {
                    quit = false;
                    Toggler.this.listener.onStop();
                    handler.postDelayed(start, Toggler.this.stopInterval);
                }
            }
        }
    };

    /**
     * Constructor.
     *
     * @param startIntervalMillis Time to wait after the start action before executing the stop action.
     * @param stopIntervalMillis Time to wait after the stop action before executing the start action.
     * @param listener The listener notified on each toggle.
     */
    public Toggler(long startIntervalMillis, long stopIntervalMillis, TogglerListener listener)
    {
        this.startInterval = startIntervalMillis;
        this.stopInterval = stopIntervalMillis;
        this.listener = listener;
    }

    /**
     * Start the timer.
     */
    public void start()
    {
        // Example: intervals of 1000 and 4000 give onStart at 0, onStop at 1000 and onStart again
        // at 5000.
        handler.post(start);
    }

    /**
     * Stop the timer.
     */
    public synchronized void stop()
    {
        // quit is never reset, so after this a later start() posts a runnable that does nothing.
        quit = true;
        handler.removeCallbacks(null);
    }

    /**
     * Listener method for executing actions when timers fire.
     */
    interface TogglerListener
    {
        void onStart();

        void onStop();
    }
}
