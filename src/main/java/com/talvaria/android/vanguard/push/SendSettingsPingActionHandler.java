/*
 * Handles the settings-ping push action by calling ServicePingSettings.sendSettings with the
 * context. The payload data is logged but never read.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.settings.ServicePingSettings;

import java.util.Map;

public class SendSettingsPingActionHandler implements PushNotificationActionHandler {

    @Override
    public void handleAction(Context pContext, Map<String, String> pData) {
        VGDLogger.i(SendSettingsPingActionHandler.class.getSimpleName(), "SendSettingsPingActionHandler handles it");
        ServicePingSettings.sendSettings(pContext);
    }


}
