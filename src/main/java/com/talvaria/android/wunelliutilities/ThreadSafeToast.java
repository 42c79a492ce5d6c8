/*
 * Shows a Toast from any thread by posting its creation to the main looper; it appears once the
 * main thread runs the task, not when toast returns.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ThreadSafeToast {

    public static void toast(final Context context, final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }
}
