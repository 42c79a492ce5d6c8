/*
 * Runs the app's startup sequence as soon as an instance is built, since the constructor itself
 * calls the work. In order, it clears the first-run flag, starts the user-information fetch,
 * starts the settings update from the server, and launches a device-update async task that reports
 * to the given listener.
 */
package com.talvaria.android.vanguard;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.ServiceGetUserInformation;

public class InitialTasks {

    private final String CLASS_TAG = InitialTasks.class.getSimpleName();
    private final Context mContext;
    private final AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener mUpdateDeviceListener;

    public InitialTasks(Context context, AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener updateDeviceListener) {
        // The application context is kept rather than the caller's, so the background work started
        // below does not hold on to an Activity. A null context argument fails here.
        mContext            = context.getApplicationContext();
        mUpdateDeviceListener = updateDeviceListener;

        doInitialTasks();
    }

    private void doInitialTasks() {
        // If no application context is available, none of the steps run, and the first-run flag is
        // not cleared either.
        if(mContext == null)
            return;

        VGDLogger.d(CLASS_TAG, "We got the access_token from dashbaord - Set it as not the first run");
        SettingsUtils.setIsFirstRun(mContext, false);

        VGDLogger.v(CLASS_TAG, "Fetch User Information");
        ServiceGetUserInformation.start(mContext);

        VGDLogger.v(CLASS_TAG, "Update Settings from Server");
        ServiceUpdateSettings.updateSettings(mContext);

        VGDLogger.d(CLASS_TAG, "AsyncTaskUpdateDevice launching");
        // A new task is created on each construction, and the listener passed in receives its
        // result.
        new AsyncTaskUpdateDevice(mContext, mUpdateDeviceListener).execute();
    }
}
