/*
 * Sends an Intent through LocalBroadcastManager, so only receivers registered in this app's
 * process get it.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastManager {

    public static void sendLocal(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
