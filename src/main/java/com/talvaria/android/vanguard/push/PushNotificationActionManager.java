/*
 * Dispatches incoming push payloads to a handler chosen by the payload's action value.
 * Constructing a manager registers five built-in handlers in a static map keyed by action string.
 * handleAction looks up the action and passes the context and full payload to the matching
 * handler. Payloads without a usable action are ignored, and an unregistered action is only
 * logged.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationActionManager {

    private static final String CLASS_TAG = PushNotificationActionManager.class.getSimpleName();

    private static final String ACTION_BADGE_NOTIFICATION = "update-badge-count";
    private static final String ACTION_TRIPS_PENDING_NOTIFICATION = "tripsPendingConfirm";
    private static final String ACTION_NO_TRIPS_RECEIVED = "noTripsReceived";
    private static final String ACTION_SEND_SETTINGS_PING = "sendSettingsPing";
    private static final String ACTION_FRIEND_INVITE_NOTIFICATION = "friendInvite";

    /**
     * The map is static and shared, so each new manager puts the same five keys again and replaces
     * the earlier handler instances instead of adding duplicates.
     */
    private static final HashMap<String, PushNotificationActionHandler> handlers = new HashMap<>(0);

    public PushNotificationActionManager() {
        setupDefaultHandlers();
    }

    private void setupDefaultHandlers() {
        addPushNotificationHandler(ACTION_SEND_SETTINGS_PING, new SendSettingsPingActionHandler());
        addPushNotificationHandler(ACTION_NO_TRIPS_RECEIVED, new NoTripsReceivedActionHandler());
        addPushNotificationHandler(ACTION_BADGE_NOTIFICATION, new BadgeNotificationActionHandler());
        addPushNotificationHandler(ACTION_TRIPS_PENDING_NOTIFICATION, new PendingTripsNotificationActionHandler());
        addPushNotificationHandler(ACTION_FRIEND_INVITE_NOTIFICATION, new FriendInviteNotificationActionHandler());
    }

    private void addPushNotificationHandler(String pNotificationKey,
                                            PushNotificationActionHandler pNotificationHandler) {
        // A later put under an existing key replaces that key's handler.
        handlers.put(pNotificationKey, pNotificationHandler);
    }

    public void handleAction(Context pContext, Map<String, String> pData) {
        // The whole payload is logged at debug level before any check.
        VGDLogger.d(CLASS_TAG, "Message data payload: " + pData);

        // A missing or blank action ends here silently; only a non-blank action with no registered
        // handler is logged.
        if (pData.containsKey("action")) {
            String action = pData.get("action");

            if (!StringUtils.isNullOrWhiteSpace(action)) {
                PushNotificationActionHandler handler = handlers.get(action);
                if (handler != null) {
                    handler.handleAction(pContext, pData);
                } else {
                    VGDLogger.i(CLASS_TAG, "There is no handler setup for this action: " + action);
                }
            }
        }
    }

}
