package com.talvaria.android.vanguard.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs {@link #doInBackground} off the main thread, one task at a time in the order of execute as AsyncTask does,
 * then hands its result to {@link #onPostExecute} on the main looper
 */
public abstract class TaskRunner<Params, Progress, Result> {

    /**
     * One thread shared by all subclasses, so a slow task holds back every task queued after it.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Callable from any thread. The handler is bound to the main looper, not the caller's.
     */
    @SafeVarargs
    public final void execute(final Params... params) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null result is passed through to onPostExecute unchanged.
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
