/*
 * Turns a friend-invite push payload into a user message notification. The title and text are
 * resolved from string resources whose names are given in the payload.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.notifications.NotificationUtil;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Map;

public class FriendInviteNotificationActionHandler implements PushNotificationActionHandler {

    private static final String TITLE_LOC_KEY = "titleLocKey";
    private static final String LOC_KEY = "locKey";
    private static final String LOC_KEY_ARGS = "locKeyArgs";

    @Override
    public void handleAction(Context pContext, Map<String, String> pData) {
        // A null context or payload makes the call do nothing.
        if (pContext != null && pData != null) {
            VGDLogger.i(FriendInviteNotificationActionHandler.class.getSimpleName(), "FriendInviteNotificationActionHandler handles it");

            String tempLocKey = pData.get(LOC_KEY);
            String tempLocKeyShare = pData.get(TITLE_LOC_KEY);
            String tempLocKeyArgs = pData.get(LOC_KEY_ARGS);

            // locKeyArgs is a pipe-separated list: "a|b" becomes ["a", "b"], used as format
            // arguments for the text; a missing key leaves the arguments null.
            String[] tempListArguments = tempLocKeyArgs == null ? null : tempLocKeyArgs.split("\\|");

            // The title takes no payload arguments, only a one-element array.
            String title = StringUtils.getStringByName(pContext, tempLocKeyShare, new Object[1]);
            String text = StringUtils.getStringByName(pContext, tempLocKey, tempListArguments);

            NotificationUtil.notifyUserMessageNotification(pContext, title, text);
        }

    }

}
