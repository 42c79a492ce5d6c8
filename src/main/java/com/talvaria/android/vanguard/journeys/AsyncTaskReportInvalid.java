/*
 * Uploads every stored invalid-journey record, sending one JSON POST per row to the
 * journey/reportinvalid endpoint and deleting each row the server acknowledges with result code 1.
 * A row whose request fails stays in the table for a later run while the loop moves on.
 * doInBackground returns a code and message: 98304 with the no-connection string, 0 with the
 * general error string when a row cannot be serialized, and 1 otherwise, even if some rows were
 * not acknowledged. onPostExecute is empty, so nothing in this class uses that result.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.InvalidJourneyRequest;
import com.talvaria.android.vanguard.webservicepojo.InvalidJourneyResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Takes no input and reports no progress; the result pairs a status code with a message.
 */
class AsyncTaskReportInvalid extends TaskRunner<Void, Void, Pair<Integer, String>> {

    private final static String CLASS_TAG = AsyncTaskReportInvalid.class.getSimpleName();

    /**
     * Held weakly and dereferenced afresh through get() at each use.
     */
    private final WeakReference<Context> mContextRef;

    private static final String METHOD_REPORT_INVALID = "journey/reportinvalid";

    public AsyncTaskReportInvalid(Context context) {

        // Keeps the application context rather than the caller's, so the task holds no reference
        // to a shorter-lived context.
        mContextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Left empty, so the pair built by doInBackground is discarded once the task ends.
     */
    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
              }

    @Override
    protected Pair<Integer, String> doInBackground(Void... s) {

        Gson gson = new Gson();

        VGDLogger.i(CLASS_TAG, "AsyncTaskReportInvalid started");

        // Passes false for the Wi-Fi-only flag, so any connection counts, unlike the device
        // profile service, which reads that choice from settings.
        if (!HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), false)) {
            VGDLogger.w(CLASS_TAG, "AsyncTaskReportInvalid aborting due to no internet connection");

            Integer resultCode = 98304;

            String resultMsg = mContextRef.get().getResources().getString(R.string.no_internet_connection);

            return new Pair<>(resultCode, resultMsg);

        }

        Cursor cr = null;
        try {

            cr = mContextRef.get().getContentResolver().query(
                    ProviderInvalidJourneys.getInvalidJourneysGetAll(mContextRef.get()),
                    null, null, null, null);

            if (cr != null) {

                // An empty table makes moveToFirst false, so the loop is skipped and the success
                // pair is returned.
                if (cr.moveToFirst()) {
                    while (!cr.isAfterLast()) {

                        InvalidJourneyRequest ijp = new InvalidJourneyRequest();

                        // The row id is not sent to the server; it only builds the delete URI
                        // after an acknowledgement.
                        int id = cr.getInt(cr.getColumnIndex("_id"));

                        String userToken = cr.getString(cr.getColumnIndex("a"));
                        double endLatitude = cr.getDouble(cr.getColumnIndex("b"));
                        double endLongitude = cr.getDouble(cr.getColumnIndex("c"));
                        int invalidJourneyReasonCode = cr.getInt(cr.getColumnIndex("d"));
                        String localEndDate = cr.getString(cr.getColumnIndex("e"));
                        String localStartDate = cr.getString(cr.getColumnIndex("f"));
                        long phoneJourneyId = cr.getLong(cr.getColumnIndex("g"));
                        double startLatitude = cr.getDouble(cr.getColumnIndex("h"));
                        double startLongitude = cr.getDouble(cr.getColumnIndex("i"));
                        double totalDistance = MathUtils.RoundDouble(cr.getDouble(cr.getColumnIndex("j")), 2);
                        // Column k is divided by 1000 and rounded to the nearest whole number with
                        // halves going up, so 95600 becomes 95.6 and then 96.
                        long totalDuration = Math.round(cr.getDouble(cr.getColumnIndex("k")) / 1000);
                        double valueActual = MathUtils.RoundDouble(cr.getDouble(cr.getColumnIndex("l")), 2);
                        double valueRequired = MathUtils.RoundDouble(cr.getDouble(cr.getColumnIndex("m")), 2);

                        ijp.setUsertoken(userToken);
                        ijp.setEndLatitude(endLatitude);
                        ijp.setEndLongitude(endLongitude);
                        ijp.setInvalidJourneyReasonCode(invalidJourneyReasonCode);
                        ijp.setLocalEndDate(localEndDate);
                        ijp.setLocalStartDate(localStartDate);
                        ijp.setPhoneJourneyId(phoneJourneyId);
                        ijp.setStartLatitude(startLatitude);
                        ijp.setStartLongitude(startLongitude);
                        ijp.setTotalDistance(totalDistance);
                        ijp.setTotalDuration(totalDuration);
                        ijp.setValueActual(valueActual);
                        ijp.setValueRequired(valueRequired);

                        String jsonString = gson.toJson(ijp);

                        // A blank JSON string ends the whole run with code 0. Rows acknowledged
                        // earlier in the loop stay deleted, and later rows are not tried.
                        if (!StringUtils.isNullOrWhiteSpace(jsonString)) {


                            String serviceURL = SettingsUtils.getServiceBaseUrl(mContextRef.get());

                            String fullURL = serviceURL + "/" + METHOD_REPORT_INVALID;

                            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest (mContextRef.get(),
                                    fullURL, false, false, jsonString, true);


                            // A null result, an exception or a non-200 status leaves this row in
                            // place and moves on to the next one without logging.
                            if (httpResult != null) {
                                if (httpResult.getException() == null) {

                                    if (httpResult.getStatusCode() == 200) {

                                        String retStr = StringUtils.convertStreamToString(mContextRef.get(),
                                                httpResult.getStream(),
                                                //it's a JSON string, thus UTF-8
                                                "UTF-8");

                                        HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), retStr);

                                        InvalidJourneyResponse ijr = gson.fromJson(retStr, InvalidJourneyResponse.class);

                                        // A null parsed response, which Gson returns for an empty
                                        // body, is checked here and counts as a failure.
                                        if (ijr != null && ijr.getResultcode() == 1) {
                                            // The URI is the by-id base plus "/" and the row id,
                                            // so row 42 is deleted through base + "/42".
                                            Uri id_to_delete = Uri.parse(ProviderInvalidJourneys.getInvalidJourneysGetById(mContextRef.get()) + "/" + id);

                                            mContextRef.get().getContentResolver().delete(id_to_delete, null, null);

                                            VGDLogger.i(CLASS_TAG, "Notify of invalid journey id: " + id + " - success");

                                        } else {
                                            VGDLogger.w(CLASS_TAG, "Notify of invalid journey id: " + id + " - failed");
                                            VGDLogger.w(CLASS_TAG, "Invalid failed: " + retStr);
                                        }
                                    }
                                }
                            }


                        } else {
                            VGDLogger.e(CLASS_TAG, "Unable to create JSON string");

                            Integer resultCode = 0;

                            String resultMsg = mContextRef.get().getResources().getString(R.string.general_error);

                            return new Pair<>(resultCode, resultMsg);
                        }


                        // Reached after both acknowledged and failed rows, so each row is tried
                        // once per run.
                        cr.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {

            VGDLogger.e(CLASS_TAG, "AsyncTaskReportInvalid", ex);
            // Logged and rethrown; the cursor still closes in finally, and rows deleted before the
            // exception stay deleted.
            throw ex;

        } finally {
            if (cr != null) {
                cr.close();
            }

        }

        // Code 1 means the loop finished, not that every row was accepted.
        Integer resultCode = 1;

        String resultMsg = "AsyncTaskReportInvalid success";

        return new Pair<>(resultCode, resultMsg);
    }
}
