/*
 * Shows a pending-trips message notification whose title and text come from the string resources
 * named by titleLocKey and locKey in the push payload.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import com.talvaria.android.vanguard.notifications.NotificationUtil;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Map;

public class PendingTripsNotificationActionHandler implements PushNotificationActionHandler {

    private static final String TITLE_LOC_KEY = "titleLocKey";
    private static final String LOC_KEY = "locKey";

    @Override
    public void handleAction(Context pContext, Map<String, String> pData) {
        // A null context or payload does nothing. No locKeyArgs are read, so each string is
        // resolved with a one-element argument array.
        if (pContext != null && pData != null) {
            String tempLocKeyShare = pData.get(TITLE_LOC_KEY);
            String tempLocKey = pData.get(LOC_KEY);

            String title = StringUtils.getStringByName(pContext, tempLocKeyShare, new Object[1]);
            String text = StringUtils.getStringByName(pContext, tempLocKey, new Object[1]);

            NotificationUtil.notifyUserMessageNotification(pContext, title, text);
        }

    }
}
