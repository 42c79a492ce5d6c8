/*
 * Passes badge-count push payloads unchanged to BadgeUtils.handleAction, which does all of the
 * work.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import com.talvaria.android.vanguard.badges.BadgeUtils;

import java.util.Map;

public class BadgeNotificationActionHandler implements PushNotificationActionHandler {

    @Override
    public void handleAction(Context pContext, Map<String, String> pData) {
        BadgeUtils.handleAction(pContext, pData);
    }

}
