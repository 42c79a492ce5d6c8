/*
 * Static helpers that keep the device's user rows, per-user stats and authentication tokens in
 * step, working through ContentResolver URIs from ProviderUser, ProviderStats and ProviderDevices
 * and through the SDK's VGDAuthDataRepository. Auth reads go through getAuth, which never returns
 * null, so the session and token checks can call methods on its result directly. User rows carry
 * column i: adding a user sets it to 1 and then sends 0 through the id-suffixed "not" URI, and
 * local logout repeats that step, resets device flags, stops detection and recording and removes
 * the stored tokens. setAuthTokens joins the two sides: it hands tokens from a JSON response to
 * the repository, then updates the current user's row or inserts a new one. Stats are keyed by
 * columns a and c and are written for the active user's id.
 */
package com.talvaria.android.vanguard.users;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.auto.VGDDetectors;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDTelematicsId;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.dataobjects.GetAccessTokenResponse;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.journeys.pending.BadgeNotificationUtils;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.sqlite.ProviderStats;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.vanguard.sqlite.TableHelperStats;
import com.talvaria.android.vanguard.sqlite.TableHelperUser;
import com.talvaria.android.vanguard.webservicepojo.StatKeyValuePair;
import com.talvaria.android.wunelliutilities.Calendar;

import java.util.AbstractList;
import java.util.List;

public class UserUtils {

    /**
     * The TAG for Logger
     */
    private static final String CLASS_TAG = UserUtils.class.getSimpleName();


    /**
     * This relies on getAuth never returning null: with nothing stored, the blank VGDAuthData's
     * hasValidServiceInfo decides the answer.
     */
    public static boolean hasActiveSession(Context context) {
        VGDAuthData authData = getAuth(context);
        return authData.hasValidServiceInfo();
    }


    //auth
        public static VGDAuthData getAuth(Context context) {
            VGDAuthData authData = null;
            VGDAuthDataRepository repository = null;

            // A missing repository, a failed result and any thrown exception all end in the same
            // blank-object fallback below; only the log message tells them apart.
            try {
                repository = VGDAuthDataRepository.Companion.getInstance(context);

                if (repository != null) {
                    Result<VGDAuthData, Exception> result = repository.getVGDAuthData();

                    if (result instanceof Result.Success) {
                        Result.Success<VGDAuthData> data = (Result.Success<VGDAuthData>) result;
                        authData = data.getData();
                    } else {
                        // A failure is only logged, leaving authData null so that the fallback
                        // below applies.
                        Result.Failure<Exception> failure = (Result.Failure<Exception>) result;
                        Exception err = failure.getException();
                        VGDLogger.e(CLASS_TAG, "Could not get VGDAuthData: " + err.toString());
                    }
                }
            } catch (Exception e) {
                VGDLogger.e(CLASS_TAG, "Could not get the repository for VGDAuthData: " + e.toString());
            }

            // A blank VGDAuthData replaces a missing one, so callers such as hasActiveSession,
            // getActiveUserToken and isValidToken can dereference the result without a null check.
            if (authData == null) {
                authData = new VGDAuthData();
            }

            return authData;
        }

        public static VGDTelematicsId getTelematicsId(Context context) {
            VGDAuthData authData = getAuth(context);
            VGDTelematicsId telematicsId;

            // If fromRefreshToken throws IllegalArgumentException or NullPointerException, the
            // method returns null instead of propagating the exception.
            try {
                telematicsId = VGDTelematicsId.fromRefreshToken(authData.getRefreshToken());
            } catch (IllegalArgumentException | NullPointerException e) {
                telematicsId = null;
            }

            return telematicsId;
        }



        public static void deleteUser(Context context, VGDUser vgdUser) {
            // The where clause is built by concatenating the id, so the row removed is the one
            // whose _id equals getUserId().
            String where = "_id = " + vgdUser.getUserId();
            context.getContentResolver().delete(ProviderUser.getUriDeleteForUser(context), where, null);
        }


        public static VGDUser getActiveUser(Context context) {
            // Returns null both for a null context and when the active-user query yields no row,
            // so callers must handle both cases.
            if (context == null) {
                return null;
            }

            Cursor cursor = null;
            VGDUser activeUser = null;

            try {
                cursor = context.getContentResolver().query(ProviderUser.getUriGetActiveUser(context), TableHelperUser.AVAILABLE_COLUMNS, null, null, null);

                if (cursor != null) {
                    // Only the first row is read; boolean fields are stored as integers and map to
                    // true only when the value is exactly 1.
                    if (cursor.moveToFirst()) {
                        activeUser = new VGDUser();
                        activeUser.setIsAnonUser(cursor.getInt(cursor.getColumnIndex("j")) == 1);
                        activeUser.setIsPolicyRegistered(cursor.getInt(cursor.getColumnIndex("o")) == 1);
                        activeUser.setEmail(cursor.getString(cursor.getColumnIndex("f")));
                        activeUser.setFirstName(cursor.getString(cursor.getColumnIndex("c")));
                        activeUser.setGender(cursor.getInt(cursor.getColumnIndex("k")) == 1);
                        activeUser.setPostCode(cursor.getString(cursor.getColumnIndex("l")));
                        activeUser.setRegion(cursor.getString(cursor.getColumnIndex("m")));
                        activeUser.setSurName(cursor.getString(cursor.getColumnIndex("d")));
                        activeUser.setUserId(cursor.getInt(cursor.getColumnIndex("_id")));
                        activeUser.setVrm(cursor.getString(cursor.getColumnIndex("g")));
                        activeUser.setAdnaPostThreshold(cursor.getInt(cursor.getColumnIndex("q")) == 1);
                        activeUser.setLoyaltyNumber(cursor.getString(cursor.getColumnIndex("w")));
                        activeUser.setQuoteUrl(cursor.getString(cursor.getColumnIndex("v")));
                        activeUser.setPromoCode(cursor.getString(cursor.getColumnIndex("u")));

                        // Column x holds the registration date as text and is converted to a long;
                        // a null value also leaves the date unset.
                        String registrationDateString = cursor.getString(cursor.getColumnIndex("x"));
                        if (registrationDateString != null) {
                            try {
                                long registrationDate = Long.parseLong(registrationDateString);
                                activeUser.setRegistrationDate(registrationDate);
                            } catch (NumberFormatException e) {
                                // An unparsable date leaves the registration date unset
                            }
                        }

                        activeUser.setScoreNarrative(cursor.getString(cursor.getColumnIndex("y")));
                        String discount = cursor.getString(cursor.getColumnIndex("t"));
                        // A null t gives a null discount; a non-numeric t throws
                        // NumberFormatException, which the catch below logs and rethrows.
                        activeUser.setDiscountAmount(discount != null ? Integer.valueOf(discount) : null);
                        activeUser.setQuoteFetchCount(cursor.getInt(cursor.getColumnIndex("s")));
                    }
                }
            } catch (Exception e) {
                VGDLogger.e(CLASS_TAG, "getActiveUser", e);
                // Query and read failures are logged and rethrown unchanged; the finally block
                // still closes the cursor.
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return activeUser;
        }

        public static int getActiveUserId(Context context) {
            // Gives -1 when there is no active user row, because getIntegerValue starts from that
            // value.
            return getIntegerValue(context, ProviderUser.getUriGetActiveUser(context), "_id");
        }

        public static String getActiveUserToken(Context context) {
            if (context == null) {
                return null;
            }
            // The token comes from the stored auth data rather than the user table, so it does not
            // depend on which user row is active.
            VGDAuthData authData = getAuth(context);
            String token = authData.getUserToken();

            return token;
        }


    //session
        public static void addUserToDevice(Context context, VGDUser vgdUser) {
            ContentValues values = new ContentValues();
            // The new row is written with i set to 1; deactivateOtherUsers then sends i = 0
            // through the update URI suffixed with this row's id.
            values.put("i", 1);

            // Only non-null fields are put, so any field left null gets the table's default for
            // that column; Boolean fields become 1 or 0.
            if (vgdUser.getIsAnonUser() != null) {
                values.put("j", vgdUser.getIsAnonUser() ? 1 : 0);
            }

            if (vgdUser.getEmail() != null) {
                values.put("f", vgdUser.getEmail());
            }

            if (vgdUser.getGender() != null) {
                values.put("k", vgdUser.getGender() ? 1 : 0);
            }

            if (vgdUser.getFirstName() != null) {
                values.put("c", vgdUser.getFirstName());
            }

            if (vgdUser.getPostCode() != null) {
                values.put("l", vgdUser.getPostCode());
            }

            if (vgdUser.getRegion() != null) {
                values.put("m", vgdUser.getRegion());
            }

            if (vgdUser.getSurName() != null) {
                values.put("d", vgdUser.getSurName());
            }

            if (vgdUser.getVrm() != null) {
                values.put("g", vgdUser.getVrm());
            }

            if (vgdUser.isAdnaPostThreshold() != null) {
                values.put("q", vgdUser.isAdnaPostThreshold() ? 1 : 0);
            }

            if (vgdUser.getLoyaltyNumber() != null) {
                values.put("w", vgdUser.getLoyaltyNumber());
            }

            if (vgdUser.getRegistrationDate() != null) {
                values.put("x", vgdUser.getRegistrationDate());
            }

            if (vgdUser.getScoreNarrative() != null) {
                values.put("y", vgdUser.getScoreNarrative());
            }

            // The insert must come first: its returned URI carries the new row id that parseId
            // extracts for the deactivation step.
            Uri uri = context.getContentResolver().insert(ProviderUser.getUriInsertUser(context), values);

            long id = ContentUris.parseId(uri);

            //Make this the latest user, and make other users not active
            deactivateOtherUsers(context, id);
        }

        @Deprecated
        public static void deactivateOtherUsers(Context rContext, long nUserId) {
            ContentValues values = new ContentValues();
            values.put("i", 0);

            // The id is appended directly to the string form of getUriUpdateUserNot, e.g. id 42
            // gives that URI followed by 42; which rows receive i = 0 is decided by the provider
            // behind that URI.
            Uri uri = Uri.parse(ProviderUser.getUriUpdateUserNot(rContext).toString() + nUserId);
            rContext.getContentResolver().update(uri, values, null, null);

        }

        /**
         * The steps run in a fixed order: optional statistics, user flags, device flags, badges,
         * detection and the recording service, and only then removal of the stored auth data.
         */
        public static void userLogoutLocal(Context rContext) {
            //Clear journey statistics if they are fetched automatically
            if (SdkSettingUtil.getBooleanSetting(rContext, SdkSetting.FETCH_AUTO_STATISTICS)) {
                // When FETCH_AUTO_STATISTICS is off, the journey statistics are kept through
                // logout.
                ServiceGetJourneyStatistics.clearData(rContext);
            }

            //Deactivate all users whose id is not 999
            deactivateOtherUsers(rContext, 999L);


            //Reset the local device's state flags
            ContentValues values = new ContentValues();
            // Columns i and h of the local device row are both set to 0 in a single update.
            values.put("i", 0);
            values.put("h", 0);
            rContext.getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(rContext), values, null, null);

            //Make sure all badge notifications have been cleared
            BadgeNotificationUtils.clearBadgeNotification(rContext);


            //Deactivate journey detection
            VGDDetectors.deactivate(rContext);
            //The recording service holds this user's journey repository: the next start creates it for the next user
            rContext.stopService(new Intent(rContext, ServiceRecordJourney.class));

            //End the session: the tokens go with the user
            VGDAuthDataRepository.Companion.getInstance(rContext).removeVGDAuthData();
        }


        @Deprecated
        public static void setUserAsActive(Context rContext, long nUserId) {
            ContentValues values = new ContentValues();
            values.put("i", 1);

            // This sets i to 1 through the same id-suffixed URI form that setCurrentVehicle and
            // updateUserOnDevice use; nothing here sets i to 0 on other users.
            Uri uri = Uri.parse(ProviderUser.getUriUpdateUser(rContext).toString() + nUserId);
            rContext.getContentResolver().update(uri, values, null, null);
        }

        public static long getCurrentVehicleId(Context rContext, int nUserId) {
            // -1 is returned both when nUserId is -1, the value getActiveUserId gives when no user
            // is active, and when no matching row is found.
            long nVehicleId = -1;

            if (nUserId != -1) {
                Cursor c = null;

                try {
                    // Only column cv is requested, and the id is passed as a bound selection
                    // argument rather than concatenated.
                    c = rContext.getContentResolver().query(
                            ProviderUser.getUriGetUser(rContext),
                            new String[]{"cv"},
                            "_id=?", new String[]{Integer.toString(nUserId)}, null);

                    if (c.moveToFirst()) {
                        nVehicleId = c.getLong(c.getColumnIndex("cv"));
                    }
                } catch (Exception e) {
                    VGDLogger.e(CLASS_TAG, "getCurrentVehicleId", e);
                    // Failures are logged and rethrown; the cursor is closed in finally either
                    // way.
                    throw e;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            return nVehicleId;
        }

        public static void setCurrentVehicle(Context rContext, int nUserId, long nVehicleId) {
            // An id of -1, which getActiveUserId returns when no user is active, makes this method
            // do nothing.
            if (nUserId != -1) {
                ContentValues values = new ContentValues();
                values.put("cv", nVehicleId);
                Uri uri = Uri.parse(ProviderUser.getUriUpdateUser(rContext).toString() + nUserId);
                rContext.getContentResolver().update(uri, values, null, null);
            }
        }

        public static void updateUserOnDevice(Context rContext, VGDUser pVgdUser) {
            // The row updated belongs to the SDK's current user, not to pVgdUser's own id;
            // pVgdUser only supplies the field values.
            int nUserId = VGDUserManager.getCurrentUser(rContext).getUserId();

            ContentValues values = new ContentValues();

            // The same null-skipping as in addUserToDevice, except that client name r is also
            // written while columns j and i are not touched.
            if (pVgdUser.getEmail() != null) {
                values.put("f", pVgdUser.getEmail());
            }

            if (pVgdUser.getGender() != null) {
                values.put("k", pVgdUser.getGender() ? 1 : 0);
            }

            if (pVgdUser.getFirstName() != null) {
                values.put("c", pVgdUser.getFirstName());
            }

            if (pVgdUser.getPostCode() != null) {
                values.put("l", pVgdUser.getPostCode());
            }

            if (pVgdUser.getRegion() != null) {
                values.put("m", pVgdUser.getRegion());
            }

            if (pVgdUser.getSurName() != null) {
                values.put("d", pVgdUser.getSurName());
            }

            if (pVgdUser.getVrm() != null) {
                values.put("g", pVgdUser.getVrm());
            }

            if (pVgdUser.isAdnaPostThreshold() != null) {
                values.put("q", pVgdUser.isAdnaPostThreshold() ? 1 : 0);
            }

            if (pVgdUser.getClientName() != null) {
                values.put("r", pVgdUser.getClientName());
            }

            if (pVgdUser.getLoyaltyNumber() != null) {
                values.put("w", pVgdUser.getLoyaltyNumber());
            }

            if (pVgdUser.getRegistrationDate() != null) {
                values.put("x", pVgdUser.getRegistrationDate());
            }

            if (pVgdUser.getScoreNarrative() != null) {
                values.put("y", pVgdUser.getScoreNarrative());
            }

            // When every field is null, no update is issued at all.
            if (values.size() > 0) {
                Uri uri = Uri.parse(ProviderUser.getUriUpdateUser(rContext).toString() + nUserId);
                rContext.getContentResolver().update(uri, values, null, null);
            }
        }




    //stat
        public static void insertUpdateStats(Context context, List<StatKeyValuePair> statsList) {
            // With no active user this is -1, and the stats are still written under that id.
            long nUserId = getActiveUserId(context);

            if (statsList != null) {
                // One ContentValues object is reused across the pairs and is cleared at the start
                // of each pass before a, b and c are refilled.
                ContentValues values = new ContentValues();
                for (StatKeyValuePair stats : statsList) {
                    values.clear();
                    values.put("a", stats.getKey());
                    values.put("b", stats.getValue());
                    values.put("c", nUserId);

                    // Each pair costs one query plus an update or an insert: an existing match on
                    // a and c is updated in place, otherwise a row is inserted, so a key listed
                    // twice is inserted once and then updated.
                    if (statExists(context, nUserId, stats.getKey())) {
                        String where = "a = " + stats.getKey()
                                + " AND " +
                                "c = " + nUserId;

                        context.getContentResolver().update(ProviderStats.getUriUpdateStat(context), values, where, null);
                    } else {
                        context.getContentResolver().insert(ProviderStats.getUriInsertStat(context), values);
                    }
                }
            }
        }

        /**
         * Any query failure, including a null cursor, is swallowed and reported as false, so
         * insertUpdateStats then inserts rather than updates.
         */
        private static boolean statExists(Context context, long nUserId, int type) {
            String where = "a = " + type + " AND " + "c = " + nUserId;
            Cursor cursor = null;
            boolean bExists = false;

            try {
                cursor = context.getContentResolver().query(ProviderStats.getUriGetStat(context), TableHelperStats.AVAILABLE_COLUMNS, where, null, null);

                if (cursor.getCount() > 0) {
                    bExists = true;
                }

            } catch (Exception e) {
                // A failed query counts as a missing stat
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return bExists;
        }

        public static List<Integer> getRequiredStatTypes(Context rContext) {
            // The list is a fixed-size view over the resource array: for an array {3, 7}, size()
            // is 2 and get(1) is 7, while add and set throw UnsupportedOperationException because
            // AbstractList does not implement them.
            final int[] NABBER_STAT_TYPES = rContext.getResources().getIntArray(R.array.stat_types_array);

            List<Integer> intStatsTypesList = new AbstractList<Integer>() {
                @Override
                public Integer get(int location) {
                    return NABBER_STAT_TYPES[location];
                }

                @Override
                public int size() {
                    return NABBER_STAT_TYPES.length;
                }
            };

            return intStatsTypesList;
        }


        public static String getUserEmail(Context rContext) {

            String strEmail = null;
            Cursor c = null;

            try {
                // Only column f of the active user is read; the method returns null when there is
                // no active row and logs and rethrows query errors.
                c = rContext.getContentResolver().query(ProviderUser.getUriGetActiveUser(rContext), new String[]{"f"}, null, null, null);
                if (c.moveToFirst()) {
                    strEmail = c.getString(c.getColumnIndex("f"));
                }
            } catch (Exception e) {
                VGDLogger.e(CLASS_TAG, "getUserEmail", e);
                throw e;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return strEmail;
        }
        public static void setUserPostADNAThreshold (Context context, boolean bVal, int nUserId){
            ContentValues values = new ContentValues();
            // q is stored as 1 for true and 0 for false on the row addressed by the id-suffixed
            // update URI.
            values.put("q", bVal ? 1 : 0);
            Uri uri = Uri.parse(ProviderUser.getUriUpdateUser(context).toString() + nUserId);
            context.getContentResolver().update(uri, values, null, null);
        }
        /**
         * Reads one column from the first row of any URI while requesting all columns; the result
         * stays -1 for a null or empty cursor, and errors are logged and rethrown with the cursor
         * closed in finally.
         */
        private static int getIntegerValue (Context rContext, Uri rUri, String rColumnName){
            Cursor c = null;
            int nValue = -1;

            try {
                c = rContext.getContentResolver().query(rUri, null, null, null, null);

                if (c != null) {
                    if (c.moveToFirst()) {
                        nValue = c.getInt(c.getColumnIndex(rColumnName));
                    }
                }
            } catch (Exception e) {
                VGDLogger.e(CLASS_TAG, "getIntegerValue", e);
                throw e;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return nValue;
        }

        /**
         * Long counterpart of getIntegerValue, with the same -1 default and the same error
         * handling.
         */
        private static long getLongValue (Context rContext, Uri rUri, String rColumnName){
            Cursor c = null;
            long lValue = -1;

            try {
                c = rContext.getContentResolver().query(rUri, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        lValue = c.getLong(c.getColumnIndex(rColumnName));
                    }
                }
            } catch (Exception e) {
                VGDLogger.e(CLASS_TAG, "getLongValue", e);
                throw e;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return lValue;
        }



    //=========================================================================================
    //OAUTH 2.0
    //=========================================================================================
    public static VGDAuthData setAuthTokens (Context context, String authTokenResponse) {
        // The method returns null without touching storage when the context is null or Gson yields
        // no object, as it does for a null or empty response string.
        if (context == null) {
            return null;
        }


        GetAccessTokenResponse loginResponse = new Gson().fromJson(authTokenResponse, GetAccessTokenResponse.class);
        if (loginResponse == null) {
            return null;
        }

        VGDUser vgdUser = VGDUserManager.getCurrentUser(context);

        boolean updatingUser = true;

        // A missing current user, or one without an id, means no row exists yet, so a new
        // non-anonymous user is built and later inserted instead of updated.
        if (vgdUser == null || vgdUser.getUserId() == null) {
            updatingUser = false;

            vgdUser = new VGDUser();
            vgdUser.setIsAnonUser(false);
        }

        VGDAuthData authData = getAuth(context);

        // Expiry is the current time plus expires_in times 1000, kept in long arithmetic; an
        // expires_in of 3600 adds 3,600,000 to currentTime().
        authData = VGDAuthData.setAuth(authData,
                loginResponse.getAccessToken(),
                loginResponse.getRefresh_token(),
                Calendar.INSTANCE.currentTime() + loginResponse.getExpires_in() * 1000L);

        VGDAuthDataRepository vgdAuthDataRepository = VGDAuthDataRepository.Companion.getInstance(context);

        // The tokens are saved before the user row is written; without a repository they are only
        // returned, not stored.
        if (vgdAuthDataRepository != null) {
            vgdAuthDataRepository.updateVGDAuthData(authData);
        }

        if (updatingUser) {
            // An existing user is written back to its own row from its current values; a new
            // user's row gets j = 0 from the flag set above.
            updateUserOnDevice(context, vgdUser);
        } else {
            addUserToDevice(context,vgdUser);
        }

        return authData;
    }
    public static boolean isValidToken (Context context) {
        VGDAuthData authData = getAuth(context);
        // The comparison is strict, so a token whose expire date equals the current time already
        // counts as invalid.
        return Calendar.INSTANCE.currentTime() < authData.getTokenExpireDate();
    }
    public static boolean isOAuth2Enable (Context context) {
        // Returns true for any context; the argument is never read.
        return true;
    }
}
