/*
 * Shows a no-trips-received notification built from string resource names in the push payload,
 * then adds the group notification.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.notifications.GenericNotification;
import com.talvaria.android.vanguard.notifications.NotificationUtil;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Map;

public class NoTripsReceivedActionHandler implements PushNotificationActionHandler {

    /**
     * This constant id is handed to GenericNotification for every no-trips notification.
     */
    private static final int NOTIFICATION_ID = 34969;
    private static final String TITLE_LOC_KEY = "titleLocKey";
    private static final String LOC_KEY = "locKey";
    private static final String LOC_KEY_ARGS = "locKeyArgs";

    @Override
    public void handleAction(Context pContext, Map<String, String> pData) {
        VGDLogger.i(NoTripsReceivedActionHandler.class.getSimpleName(), "NoTripsReceivedActionHandler handles it");

        String tempLocKey = pData.get(LOC_KEY);
        String tempLocKeyShare = pData.get(TITLE_LOC_KEY);
        String tempLocKeyArgs = pData.get(LOC_KEY_ARGS);

        // The pipe-separated arguments are split as in the friend-invite handler: "x|y" gives
        // ["x", "y"].
        String[] tempListArguments = tempLocKeyArgs == null ? null : tempLocKeyArgs.split("\\|");

        String message = StringUtils.getStringByName(pContext, tempLocKey, tempListArguments);
        // The title resource is formatted with the app name from SDK settings, while the message
        // uses the payload arguments.
        String title = StringUtils.getStringByName(pContext, tempLocKeyShare, SdkSettingUtil.getStringSetting(pContext, SdkSetting.APP_NAME));

        // Nothing is shown unless both strings resolve to non-blank text; otherwise only a log
        // line is written.
        if (!StringUtils.isNullOrWhiteSpace(title) && !StringUtils.isNullOrWhiteSpace(message)) {
            // The notification uses the message channel id, the launcher icon and the main class
            // name from SDK settings.
            GenericNotification genericNotification = new GenericNotification(pContext,
                    "CHANNEL_MESSAGE_ID",
                    R.mipmap.ic_launcher,
                    title,
                    message,
                    null,
                    SdkSettingUtil.getStringSetting(pContext, SdkSetting.MAIN_CLASS),
                    NOTIFICATION_ID, true);
            genericNotification.show();

            // After the notification is shown, a group notification is added with the platform's
            // error icon.
            NotificationUtil.addGroupNotification(pContext, android.R.drawable.stat_notify_error);
        } else {
            VGDLogger.i(NoTripsReceivedActionHandler.class.getSimpleName(), "No message or title available");
        }
    }

}
