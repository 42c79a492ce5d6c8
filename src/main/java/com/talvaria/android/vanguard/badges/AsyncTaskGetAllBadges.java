/*
 * Fetches badge definitions and per-badge progress from a web service on a background worker,
 * writes them into the badges content provider, then notifies a listener. doInBackground builds a
 * request carrying a timestamp: "0" when no badge rows exist, otherwise the stored definition
 * timestamp. It posts the request as JSON and, on HTTP 200 with result code 1, updates or inserts
 * each definition and then updates progress rows. The stored timestamp advances only when no
 * insert failed, so the next run asks only for newer definitions. onPostExecute ignores the
 * boolean result and calls the listener whenever the context is still reachable.
 */
package com.talvaria.android.vanguard.badges;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderBadges;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.GetBadgesRequest;
import com.talvaria.android.vanguard.webservicepojo.GetBadgesResponse;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class AsyncTaskGetAllBadges extends TaskRunner<Void, Void, Boolean> {

    public static final int SERVICE_CODE = 496129;

    private static final String CLASS_TAG = "AsyncTaskGetAllBadges";

    private static final String METHOD_GET_ALL_BADGES = "badges/get";

    /**
     * Weak reference to the application context; every use calls get() again rather than caching
     * the referent.
     */
    private final WeakReference<Context> mContextRef;
    private final IASyncBadgesListener mIASyncBadgesListener;

    public AsyncTaskGetAllBadges(final Context context, final IASyncBadgesListener badgesListener) {

        mIASyncBadgesListener = badgesListener;
        // Storing the application context means the task holds no reference to the caller's own,
        // possibly shorter-lived, context.
        mContextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        VGDLogger.v(CLASS_TAG, "AsyncTaskGetAllBadges started");
        boolean success;
        GetBadgesRequest getBadgesRequest = new GetBadgesRequest();

        // With OAuth2 enabled the request's user token field is left unset.
        if (!UserUtils.isOAuth2Enable(mContextRef.get())) {
            getBadgesRequest.setUsertoken(UserUtils.getActiveUserToken(mContextRef.get()));
        }
        // Get latest timestamp from badges
        Cursor cursor = null;
        try {
            // The full badge query is used only to test whether any rows exist; its contents are
            // not read.
            cursor = mContextRef.get().getContentResolver().query(ProviderBadges.getBadgeGetAll(mContextRef.get()), null, null, null, null);
            // No rows, or a null cursor, sends "0" to request every definition; otherwise the
            // stored epoch timestamp is converted to a UTC string so only newer definitions come
            // back.
            if (cursor == null || cursor.getCount() == 0)//Check if badges exists
            {
                getBadgesRequest
                        .setLatestBadgeTimestamp("0"); // Get all badge definitions
            } else {
                getBadgesRequest.setLatestBadgeTimestamp(ConversionUtils.EpochToUtc(SettingsUtils.getBadgeDefinitionTimestamp(mContextRef.get())));

            }
        } catch (Exception exception) {
            VGDLogger.e(CLASS_TAG, "When getting badges", exception);
            // Rethrowing after logging ends the task with the exception; the finally block still
            // closes the cursor first.
            throw exception;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Gson gson = new Gson();
        final String requestJSON = gson.toJson(getBadgesRequest);

        // A blank request body or no possible connection skips the network call and returns false
        // without touching the database.
        if (!StringUtils.isNullOrWhiteSpace(requestJSON) && HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), false)) {
            String requestURL = SettingsUtils.getServiceBaseUrl(mContextRef.get()) + "/" + METHOD_GET_ALL_BADGES;
            final HTTPRequestResult httpRequestResult = HTTPUtils.processJSONRequest(mContextRef.get(), requestURL, false, false, requestJSON, true);
            // Only a non-null result with no exception and status 200 is read; any other outcome
            // returns false.
            if (httpRequestResult != null && httpRequestResult.getException() == null && httpRequestResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                final String resultString = StringUtils.convertStreamToString(mContextRef.get(), httpRequestResult.getStream(), "UTF-8");

                HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), resultString);

                //Deserialize the response
                GetBadgesResponse getBadgesResponse = gson.fromJson(resultString, GetBadgesResponse.class);

                // Result code 1 is the only value that leads to database writes; any other code
                // returns false.
                if (getBadgesResponse.getResultcode() == 1) {
                    //If we have definitions update or insert into DB
                    if (getBadgesResponse.getBadgeDefinitions() != null) {
                        VGDLogger.v(CLASS_TAG, String.format(LocaleUtils.getLocale(), "Updating %d badge definitions...", getBadgesResponse.getBadgeDefinitions().size()));


                        // Set by any failed insert in the loop below, and checked afterwards
                        // before the timestamp is saved.
                        boolean encounteredError = false;

                        // One ContentValues is reused for every definition and cleared each pass,
                        // so the "a" and "k" entries added on the insert path never carry over
                        // into the next definition's update.
                        final ContentValues values = new ContentValues();

                        for (GetBadgesResponse.BadgeDefinition badgeDefinition : getBadgesResponse.getBadgeDefinitions()) {
                            values.clear();

                            // Levels are joined with commas; getBadgeProgress in BadgeUtils later
                            // splits this string on commas and takes its last entry as the
                            // maximum.
                            values.put("d", StringUtils.joinDoubleListWithSeparator(badgeDefinition.getBadgeLevels(), ","));
                            values.put("l", badgeDefinition.getBadgeType());

                            if (badgeDefinition.getBadgeDependencies() != null) {
                                values.put("e", StringUtils.joinIntegerListWithSeparator(badgeDefinition.getBadgeDependencies(), ","));
                            } else {
                                // A null dependency list is written as an empty string rather than
                                // left out.
                                values.put("e", "");
                            }

                            // The Boolean is stored as 1, 0 or SQL null, keeping the unknown case
                            // distinct.
                            values.put("b", badgeDefinition.getIsImperial() == null ? null : (badgeDefinition.getIsImperial() ? 1 : 0));

                            // Update is tried first against the badge's ID URI; zero rows updated
                            // means the definition is new and must be inserted.
                            int rowsUpdated = mContextRef.get().getContentResolver().update(Uri.parse(ProviderBadges.getBadgesGetById(mContextRef.get()) + "/" + badgeDefinition.getBadgeID()), values, null, null);

                            if (rowsUpdated < 1) {
                                // The insert path adds the badge ID and the active user ID, which
                                // the update path never writes.
                                values.put("a", badgeDefinition.getBadgeID());
                                values.put("l", badgeDefinition.getBadgeType());

                                int activeUser = UserUtils.getActiveUserId(mContextRef.get());
                                values.put("k", activeUser);

                                // A null URI from insert counts as an error and blocks the
                                // timestamp save below.
                                Uri uri = mContextRef.get().getContentResolver().insert(ProviderBadges.getBadgesNew(mContextRef.get()), values);

                                if (uri != null) {
                                    VGDLogger.v(CLASS_TAG, String.format(LocaleUtils.getLocale(), "Updated badge ID %d definition for user ID %d", badgeDefinition.getBadgeID(), activeUser));
                                } else {
                                    encounteredError = true;
                                    VGDLogger.e(CLASS_TAG, String.format(LocaleUtils.getLocale(), "Error updating badge ID %d definition for user ID %d", badgeDefinition.getBadgeID(), activeUser));
                                }
                            } else {
                                VGDLogger.v(CLASS_TAG, String.format(LocaleUtils.getLocale(), "Updated badge ID %d definition", badgeDefinition.getBadgeID()));

                            }

                        }

                        // The timestamp is saved only when every insert succeeded and the server
                        // sent one; after a failed insert the next run requests the same
                        // definitions again. The server string is parsed with the millisecond
                        // pattern into the epoch value that the query step converts back.
                        if (!encounteredError && getBadgesResponse.getBadgeDefinitionsTimestamp() != null) {

                            SettingsUtils.setBadgeDefinitionTimestamp(mContextRef.get(), ConversionUtils.UTCToEpoch(mContextRef.get(), getBadgesResponse.getBadgeDefinitionsTimestamp(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                        }
                    }
                    // Progress is handled whether or not definitions were sent, and only by
                    // update, so progress for a badge with no existing row changes nothing.
                    if (getBadgesResponse.getBadgeProgress() != null) {
                        final ContentValues values = new ContentValues();

                        for (GetBadgesResponse.BadgeProgress badgeProgress : getBadgesResponse.getBadgeProgress()) {
                            values.clear();

                            values.put("c", badgeProgress.getProgress());

                            values.put("f", badgeProgress.getLastLevelJourneyID());

                            // A blank achieved date leaves the existing "g" value untouched
                            // instead of overwriting it.
                            if (!StringUtils.isNullOrWhiteSpace(badgeProgress.getLastLevelAchievedDTM())) {
                                values.put("g", ConversionUtils.UTCToEpoch(mContextRef.get(), badgeProgress.getLastLevelAchievedDTM(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                            }

                            // The update count is ignored, so missing rows are neither reported
                            // nor treated as failure.
                            mContextRef.get().getContentResolver().update(Uri.parse(ProviderBadges.getBadgesGetById(mContextRef.get()) + "/" + badgeProgress.getBadgeID()), values, null, null);
                        }
                    }

                    // Success is reported even if some definition inserts failed; those failures
                    // only hold back the timestamp.
                    success = true;
                } else {
                    success = false;
                }
            } else {
                success = false;
            }

        } else {
            success = false;
        }

        return success;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // The listener fires on failure as well as success, and not at all once the context has
        // been released.
        if (mContextRef.get() != null && mIASyncBadgesListener != null) {
            mIASyncBadgesListener.onBadgesUpdated();
        }
    }

    interface IASyncBadgesListener {
        void onBadgesUpdated();
    }
}
