package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

/**
 * The UserSessionManager.
 * This class handles log out, driver cancellation and token login for the user.
 * This class is using the {@link IUserSessionManager} for the callbacks.
 * Please look at AsyncTasks for the work that is done.
 */
public class UserSessionManager  implements TalvariaResultReceiver.ITalvariaResultReceiver {
    public final static String EXTRA_DATA_TYPE = "datatype";
    public final static String EXTRA_LOGIN = "login";
    public final static String ACTION_USER_STATE_CHANGED = "com.talvaria.android.vanguard.user_state_changed";
    // This is the listener object for the result of this manager (The current class).
    // Basically this object will tell us when a result is available for log out or cancel.
    private final IUserSessionManager mListener;
    private final Context mContext;
    // The result receiver for the async tasks.
    private final TalvariaResultReceiver mResultReceiver;
    /**
     * Creates a UserSessionManager using the listener and the context.
     */
    public UserSessionManager(Context context, IUserSessionManager listener) {
        mListener = listener;
        // The receiver posts to the main looper, so every listener callback runs on the main
        // thread.
        mResultReceiver = new TalvariaResultReceiver(new Handler(Looper.getMainLooper()));
        mResultReceiver.setReceiver(this);
        // Only the application context is kept, so this manager does not hold on to an activity.
        mContext = context.getApplicationContext();
    }
    /**
     * Call this method if you want to logout if online and clear all user data from
     * the device when the user can do this offline.
     * It uses the AsyncTaskUserLogout to execute this.
     */
    public void userLogout() {
        new AsyncTaskUserLogout(mContext, mResultReceiver).execute();
    }
    /**
     * Call this method if you want to cancel the driver from the current device.
     * It uses the AsyncTaskCancelDriver to execute this.
     */
    public void cancelDriver() {
        new AsyncTaskCancelDriver(mContext, mResultReceiver).execute();
    }
    /**
     * Call this method if you want to start the settings update for the login.
     */
    public void userTokenLogin() {
        // The broadcast is limited to this app's own package.
        mContext.sendBroadcast(new Intent(ACTION_USER_STATE_CHANGED).setPackage(mContext.getPackageName())
                .putExtra(EXTRA_DATA_TYPE, EXTRA_LOGIN));
        ServiceUpdateSettings.updateSettings(mContext);
    }
    /**
     * The implementation method that handles the results returned by the AsyncTasks above.
     * This method will get the result and transform them into status for the levels above..
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A missing bundle leaves the result at -1. A bundle without the key gives 0 from getInt.
        // Both take the failure branches.
        int result = -1;
        if (resultData != null)
            result = resultData.getInt("result_type_key");
        // Result codes not listed here are ignored.
        switch (resultCode) {
            // Deactivate result
            case 1005515: {
                if (result == 1) {
                    mListener.onDeActivateSuccess(resultData);
                    ServiceUpdateSettings.updateSettings(mContext);
                } else {
                    mListener.onDeActivateFail(resultData);
                    ServiceUpdateSettings.updateSettings(mContext);
                }
            }
            break;
            // Logged out result; the local logout is done whatever the result is
            case 1314222: {
                UserUtils.userLogoutLocal(mContext);
                mListener.onLoggedOutSuccess(null);
                ServiceUpdateSettings.updateSettings(mContext);
                break;
            }
            // Cancel driver result
            case 1445294: {
                if(result == 1) {
                    UserUtils.userLogoutLocal(mContext);
                    mListener.onCancelDriverSuccess(null);
                    ServiceUpdateSettings.updateSettings(mContext);
                } else {
                    mListener.onCancelDriverFail(resultData);
                    ServiceUpdateSettings.updateSettings(mContext);
                }
                break;
            }
        }
    }
}
