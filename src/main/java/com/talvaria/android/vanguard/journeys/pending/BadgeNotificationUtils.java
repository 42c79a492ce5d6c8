/*
 * Wraps the ShortcutBadger launcher-icon count behind null-context checks and the SDK's
 * unconfirmed-journeys badge setting. Clearing always applies 0 for any non-null context. Setting
 * a value also needs an active user session and the setting to be on, and a null context reads
 * that setting as false.
 */
package com.talvaria.android.vanguard.journeys.pending;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.users.UserUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Utility class that will handle setter and getter operations for {@code SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS}.
 */

public class BadgeNotificationUtils {

    /**
     * Clear badge notifications.
     */
    public static void clearBadgeNotification(Context context) {
        if (context == null) {
            return;
        }
        // Ignores both the setting and the session, so the icon is reset even while badges are
        // disabled or after logout.
        ShortcutBadger.applyCount(context, 0);
    }

    /**
     * Set badge notification value.
     */
    public static void setBadgeNotificationValue(Context context, int value) {
        if (context == null) {
            return;
        }

        // Both conditions are checked again when the count is applied, so a count fetched before
        // logout, or before the setting was turned off, is dropped.
        if (UserUtils.hasActiveSession(context) && isBadgeNotificationUnconfirmedJourneysEnabled(context)) {
            ShortcutBadger.applyCount(context, value);
        }
    }

    /**
     * Check if {@code SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS} setting is {@code true}.
     */
    public static boolean isBadgeNotificationUnconfirmedJourneysEnabled(Context context) {
        if (context == null) {
            return false;
        }

        return SdkSettingUtil.getBooleanSetting(context, SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS);
    }
}
