/*
 * Decides whether the app may run. When the app-verification setting is on and the build is not
 * signed with a debug key, the check fails on a rooted device or with a debugger attached. A
 * failed install-source check is only logged. The three-argument checkApp runs this check and, on
 * failure, shows an alert dialog whose closing is passed on to a DetectListener.
 */
package com.talvaria.android.vanguard.system;

import android.content.Context;
import android.os.Debug;

import androidx.fragment.app.FragmentManager;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;
import com.talvaria.android.wunelliutilities.RootCheck;
import com.talvaria.android.wunelliutilities.SystemUtils;

public class Detect
{
	private static final String TAG_ALERTDIALOG_SETTINGSFETCHFAIL      = "alert_application_validation_fail";
	private static final String TAG = "Detect";

	/**
	 * Returns false at once on failure. The dialog's closing reaches the caller later, through the
	 * listener.
	 */
	public static boolean checkApp(Context context, FragmentManager supportFragmentManager, final DetectListener listener)
	{
		if(!Detect.checkApp(context))
		{
			showAppInvalidDialog(context, supportFragmentManager, listener);
			
			return false;
		}
		
		return true;
	}
	
	public interface DetectListener
	{
		/**
		 * Called once the validation-failure dialog is closed.
		 */
		public void onDialogClosed();
	}

	public static void showAppInvalidDialog(Context context, FragmentManager supportFragmentManager, final DetectListener listener)
	{
		// The same tag names the dialog and is also used as its fragment tag when it is shown.
		WDialogAlert alert = WDialogAlert.newInstance(TAG_ALERTDIALOG_SETTINGSFETCHFAIL, context.getString(R.string.dialogalert_appvalidationfail_title), context.getString(R.string.dialogalert_appvalidationfail_message), true);
		alert.setListener(new WDialogAlert.IAlertDialogListener()
		{
			@Override
			public void onAlertDialogClosed(String tag, boolean cancelled)
			{
				// Runs whether the dialog was closed or cancelled; the cancelled flag is ignored.
				// A null listener is allowed.
				if(listener != null)
				{
					listener.onDialogClosed();
				}
			}

		});

		alert.show(supportFragmentManager, TAG_ALERTDIALOG_SETTINGSFETCHFAIL);
	}

	public static boolean checkApp(Context context)
	{
		// If the setting is off, or the build uses a debug key, no check runs and the method
		// returns true.
		if( SettingsUtils.getAppVerificationEnabled(context) && !SystemUtils.isUsingDebugKey(context))
		{
			boolean playStoreCheck = isGooglePlayInstalled(context);

			// a failed install source check is only logged, it does not block the app
			if(!playStoreCheck)
			{
				VGDLogger.e(TAG, "Error the application was not installed from the play store.");
			}

			RootCheck rootCheck = new RootCheck();

			// Root is checked before the debugger. Either failure returns false straight away.
			if( rootCheck.isDeviceRooted() )
			{
				VGDLogger.e(TAG, "Error the application failed environment check");

				return false;
			}

			if( Debug.isDebuggerConnected() )
			{
				VGDLogger.e(TAG, "Error the application has a debugger attached");

				return false;
			}
		}

		return true;
	}

	public static boolean isGooglePlayInstalled(Context context)
	{
		return SystemUtils.verifyInstallationSource(context);
	}
}
