/*
 * Broadcast receiver whose onReceive ignores a null intent and otherwise compares the intent's
 * action with the location providers-changed action.
 */
package com.talvaria.android.vanguard.permissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Receiver that listens for the location provider (GPS) being enabled or disabled.
 */
public class PermissionsLocationProviderChangedReceiver extends BroadcastReceiver {

    private static final String CLASS_TAG = "PermissionsLocationProviderChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent returns at once, before its action is read.
        if (intent == null)
            return;

        LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction());
    }
}
