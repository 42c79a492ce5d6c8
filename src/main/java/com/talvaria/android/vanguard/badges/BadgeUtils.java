/*
 * Static helpers that read and write badge rows through the badges content provider, addressing
 * rows by a provider URI plus "/" and a badge or journey ID. Each query helper closes its cursor
 * in a finally block and logs, then rethrows, any exception. handleAction copies a pushed "badge"
 * count into the badge-notification settings.
 */
package com.talvaria.android.vanguard.badges;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.journeys.pending.BadgeNotificationUtils;
import com.talvaria.android.vanguard.sqlite.ProviderBadges;

import java.util.Map;

public class BadgeUtils {

    private static final String CLASS_TAG = "BadgeUtils";

    private static final String BADGE_VALUE = "badge";

    /**
     * Acts only when the notification feature is enabled and the map holds a non-null "badge"
     * entry. For example "3" stores 3, while "abc" throws NumberFormatException, which is logged
     * and swallowed so the previous value stays.
     */
    public static void handleAction(Context context, Map<String, String> data) {
        if (BadgeNotificationUtils.isBadgeNotificationUnconfirmedJourneysEnabled(context)) {
            if (data != null && data.containsKey(BADGE_VALUE) && data.get(BADGE_VALUE) != null) {
                try {
                    String badge = data.get(BADGE_VALUE) != null ? data.get(BADGE_VALUE) : "0";
                    int badgeValue = Integer.parseInt(badge);
                    BadgeNotificationUtils.setBadgeNotificationValue(context, badgeValue);
                    VGDLogger.i(CLASS_TAG, "PendingTrips:" + badgeValue);
                } catch (Exception ex) {
                    VGDLogger.e(CLASS_TAG, "PendingTrips:" + ex.getMessage());
                }
            }
        }
    }

    public static boolean isBadgeAchieved(Context context, int badgeID) {
        Cursor cursor = null;
        boolean result;
        try {
            Uri uri = Uri.parse(ProviderBadges.getBadgeGetAchieved(context) + "/" + badgeID);

            cursor = context.getContentResolver().query(uri, null, null, null, null);

            // At least one row from the achieved URI for this ID means achieved; a null cursor
            // counts as not achieved.
            result = cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "isBadgeAchieved", ex);
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static int getBadgeCountForJourneyID(Context context, long journeyID) {
        int result = 0;

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(ProviderBadges.getBadgeGetByJourneyId(context) + "/" + journeyID);

            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                // A null cursor leaves the result at 0 rather than throwing.
                result = cursor.getCount();
            }
        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "getBadgeCountForJourneyID", ex);
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns null when the cursor is null and an empty array when there are no rows; otherwise
     * one entry per row, in provider order.
     */
    public static int[] getBadgeArrayForJourneyID(Context context, long journeyID) {
        int[] result = null;

        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(ProviderBadges.getBadgeGetByJourneyId(context) + "/" + journeyID);

            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null) {
                result = new int[cursor.getCount()];

                if (cursor.moveToFirst()) {

                    while (!cursor.isAfterLast()) {
                        // The cursor position doubles as the array index, so two rows fill indexes
                        // 0 and 1.
                        result[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("a"));
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "getBadgeArrayForJourneyID", ex);
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static Pair<Integer, Integer> getBadgeProgress(Context context, int badgeID) {
        // (0, 100) is returned when the badge has no row.
        Pair<Integer, Integer> result = new Pair<>(0, 100);//Default
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(ProviderBadges.getBadgesGetById(context) + "/" + badgeID);

            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Progress is rounded to an int; for example 42.6 becomes 43.
                int currentValue = (int) Math.round(cursor.getDouble(cursor.getColumnIndex("c")));

                String[] levels = cursor.getString(cursor.getColumnIndex("d")).split(",");
                // The last level is the maximum; for "10,50,100" and progress 42.6 the result is
                // (43, 100).
                int maxValue = (int) Math.round(Double.parseDouble(levels[levels.length - 1].trim()));

                result = new Pair<>(currentValue, maxValue);
            }
        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "getBadgeProgress", ex);
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static boolean setBadgeAutoShared(Context context, int badgeID) {
        boolean result;

        ContentValues values = new ContentValues();
        values.put("i", 1);
        values.put("h", 1);

        // Writes 1 to both "i" and "h" for one badge and returns true only if at least one row
        // changed.
        result = context.getContentResolver().update(Uri.parse(ProviderBadges.getBadgesGetById(context) + "/" + badgeID), values, null, null) >= 1;

        return result;
    }

    public static void setAllBadgesAutoShareComplete(Context context) {

        ContentValues values = new ContentValues();
        values.put("i", 1);

        // Writes 1 to "i" only, leaving "h" untouched, for the rows the achieved URI addresses;
        // the update count is ignored.
        context.getContentResolver().update(ProviderBadges.getBadgeGetAchieved(context), values, null, null);
    }
}
