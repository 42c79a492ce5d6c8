/*
 * Reports the role a user chose for one journey to the journey/setrole endpoint and updates the
 * local journey to match. For DRIVER_VERIFIED or DRIVER_ASSUMED, an acknowledged report sets
 * columns aa to 1 and j to 5 on that journey row; for any other role, the acknowledged report
 * deletes the journey locally. doInBackground turns every outcome into a code and message.
 * onPostExecute hands code 1 to onJourneyRoleSet and any other code to onJourneyRoleSetFailed.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.SetJourneyRoleRequest;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.lang.ref.WeakReference;

/**
 * The Context varargs passed to doInBackground are never read; the weakly held application context
 * is used instead.
 */
class AsyncTaskSetJourneyRole extends TaskRunner<Context, Void ,Pair<Integer,String>>{

    private final static String CLASS_TAG = AsyncTaskSetJourneyRole.class.getSimpleName();

    private final WeakReference<Context> mContextRef;
    /**
     * Held strongly, unlike the context, and may be null, in which case no callback is made.
     */
    private final IAsyncTaskSetJourneyRoleListener mListener;

    private static final String METHOD_SET_ROLE = "journey/setrole";

    private final long mJourneyId;
    private final int mUserRole;


    /**
     * Each callback receives the message half of the result pair; the failure callback gets codes
     * 0 and 98304 alike.
     */
    interface IAsyncTaskSetJourneyRoleListener {
        void onJourneyRoleSet(String msg);
        void onJourneyRoleSetFailed(String msg);
    }


    public AsyncTaskSetJourneyRole(Context context, long journeyId, int userRole, IAsyncTaskSetJourneyRoleListener listener) {

        mContextRef = new WeakReference<>(context.getApplicationContext());
        mJourneyId = journeyId;
        mUserRole = userRole;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Pair<Integer,String> result) {

        // Both callbacks are skipped once the application context has been collected, so a
        // finished result can be dropped without notice.
        if(mContextRef.get() != null && mListener != null ) {
            // result.first is an Integer that is unboxed for this comparison, so only the value 1
            // reaches the success callback.
            if(result.first == 1){
                mListener.onJourneyRoleSet(result.second);
            } else {
                mListener.onJourneyRoleSetFailed(result.second);
            }

        }
    }

    @Override
    protected Pair<Integer,String> doInBackground(Context... s) {

        SetJourneyRoleRequest request = new SetJourneyRoleRequest();
        Gson gson = new Gson();

        VGDLogger.i(CLASS_TAG, "AsyncTaskSetJourneyRole started");

        // With no connection, the task returns 98304 with the localized no-connection string
        // before any request field is set.
        if(!HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), false)) {
            VGDLogger.w(CLASS_TAG,"AsyncTaskSetJourneyRole aborting due to no internet connection");

            Integer resultCode = 98304;

            String resultMsg = mContextRef.get().getResources().getString(R.string.no_internet_connection);

            return new Pair<>(resultCode, resultMsg);
        }

        request.setPhoneJourneyId(mJourneyId);
        request.setJourneyUserRole(mUserRole);

        //only needed for Standard Authentication method
        if (!UserUtils.isOAuth2Enable(mContextRef.get())) {
            request.setUsertoken(UserUtils.getActiveUserToken(mContextRef.get()));
        }

        String jsonString = gson.toJson(request);

        if(!StringUtils.isNullOrWhiteSpace(jsonString)) {


            String serviceURL = SettingsUtils.getServiceBaseUrl(mContextRef.get());

            String fullURL = serviceURL + "/" + METHOD_SET_ROLE;

            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest (mContextRef.get(), fullURL, false, false, jsonString, true);

            if (httpResult != null) {
                if (httpResult.getException() == null) {
                    if (httpResult.getStatusCode() == 200) {

                        String retStr = StringUtils.convertStreamToString(mContextRef.get(),
                                httpResult.getStream(),
                                //it's a JSON string, thus UTF-8
                                "UTF-8");

                        HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), retStr);

                        GenericResponse response = gson.fromJson(retStr, GenericResponse.class);

                        // Result code 1 is the only acknowledgement; any other value returns code
                        // 0 and leaves the local journey untouched.
                        if (response.getResultcode() == 1) {


                            //Journey role confirmed
                            if (mUserRole == JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue() ||
                                    mUserRole == JourneyUtils.eUserRole.DRIVER_ASSUMED.getValue()) {
                                // update db to reflect synced status
                                ContentValues values = new ContentValues();

                                // user role status and journey state
                                values.put("aa", 1);
                                // Both values go in a single update, so the role status and the
                                // journey state change together.
                                values.put("j", 5);


                                // The row is picked only by the URI, the by-id base plus "/" and
                                // the journey id, so journey 7 is updated through base + "/7".
                                mContextRef.get().getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(mContextRef.get()) + "/" + mJourneyId), values, null, null);

                                VGDLogger.i(CLASS_TAG, String.format("Notify of role %1$s in journey id: %2$s - success",
                                        mUserRole, mJourneyId));

                            //Journey role case is not confirmed by now because no VERIFIED or ASSUMED role
                            } else {
                                VGDLogger.i(CLASS_TAG, String.format("Notify of role %1$s in journey id: %2$s - success. Deleting journey as this was not driven.",
                                        mUserRole, mJourneyId));

                                // After the delete, this branch also falls through to the success
                                // pair below.
                                JourneyUtils.deleteJourney(mContextRef.get(), mJourneyId);

                            }

                        } else {
                            VGDLogger.w(CLASS_TAG, String.format("Notify of role %1$s in journey id: %2$s - failed - message: %3$s",
                                    mUserRole, mJourneyId, response.getResultmessage()));

                            // A rejected report changes nothing locally, so the same role can be
                            // sent again later.
                            Integer resultCode = 0;
                            String resultMsg = "AsyncTaskSetJourneyRole failed";
                            return new Pair<>(resultCode, resultMsg);

                        }

                        Integer resultCode = 1;
                        String resultMsg = "AsyncTaskSetJourneyRole success";
                        return new Pair<>(resultCode, resultMsg);
                    }else {
                        // Any status other than 200 is reported as failure without reading the
                        // response body.
                        VGDLogger.e(CLASS_TAG, "HTTP Status code not ok");

                        Integer resultCode = 0;
                        String resultMsg = "HTTP Status code not ok";
                        return new Pair<>(resultCode, resultMsg);
                    }
                }else{
                    // A result that carries an exception returns the same code and message as a
                    // null result below.
                    VGDLogger.e(CLASS_TAG, "Exception on HTTP call" );

                    Integer resultCode = 0;
                    String resultMsg = "Exception on HTTP call";
                    return new Pair<>(resultCode, resultMsg);
                }
            } else {
                VGDLogger.e(CLASS_TAG, "Exception on HTTP call" );

                Integer resultCode = 0;
                String resultMsg = "Exception on HTTP call";
                return new Pair<>(resultCode, resultMsg);

            }
        }
        else {
            // Reached only when the serialized request is blank, before any HTTP call, and returns
            // 0 with the general error string.
            VGDLogger.e(CLASS_TAG, "httpResult is null");

            Integer resultCode = 0;

            String resultMsg = mContextRef.get().getResources().getString(R.string.general_error);

            return new Pair<>(resultCode, resultMsg);
        }
    }

}
