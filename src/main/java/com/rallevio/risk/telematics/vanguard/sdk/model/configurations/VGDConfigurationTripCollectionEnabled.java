/*
 * Binds the recording-enabled setting and, after each change notification, stops the journey
 * recording service when that setting now reads false.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model.configurations;

import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;

public class VGDConfigurationTripCollectionEnabled extends VGDConfiguration {

    public VGDConfigurationTripCollectionEnabled(Context context) {
        super(context, SdkSetting.VGDEnableRecording);
    }

    @Override
    public void set() {
        super.set();

        // The broadcast from super.set() goes out first; when recording is still enabled nothing
        // else happens, otherwise a stop action is sent to ServiceRecordJourney through
        // startService.
        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDEnableRecording)) {
            return;
        }

        Intent intent = new Intent(context, ServiceRecordJourney.class);
        intent.setAction("com.talvaria.android.vanguard.recording_stop");

        context.startService(intent);
    }
}
