/*
 * Turns each delivered broadcast, such as the ping alarm, into a queued ServicePingSettings job,
 * passing the received intent along.
 */
package com.talvaria.android.vanguard.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvaria.android.vanguard.base.JobIntentServiceBase;

public class ServicePingSettingsReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		JobIntentServiceBase.enqueueWork(context, intent, ServicePingSettings.class);
	}
	
}
