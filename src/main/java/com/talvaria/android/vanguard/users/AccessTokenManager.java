package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Looper;

import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VanguardError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpPostRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDMultipartData;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.HttpStatusChecker;
import com.talvaria.android.vanguard.utils.RestApi;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages the retrieval of a valid session token. Makes use of locks to make sure that once
 * a thread requests a new token, no other thread tries to retrieve it again while this is
 * happening (if that is the case all the other threads will lock, and once the fresh
 * token is returned, they will retrieve the fresh token).
 */
public class AccessTokenManager {
	
    private static final String METHOD_TOKEN_REFRESH = "token";
	private static final String CLASS_TAG = "TokenManager";
    /**
     * Shared by all callers and used as the monitor in getValidToken(Context), so threads that
     * find an invalid token wait for the one already refreshing and then read its stored result
     * instead of refreshing again.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private static AccessTokenManager instance = null;
	
    private AccessTokenManager() {
    }
    
    /**
     * Creates the single instance lazily on the first call.
     */
    public static AccessTokenManager getInstance() {
    	if (instance == null) {
    		instance = new AccessTokenManager();
    	}
    	return instance;
    }
    
    /**
     * Runs the blocking static getValidToken(Context) inside a TaskRunner and reports to the
     * listener from onPostExecute.
     */
    public void getValidToken(Context context, AccessTokenManager.CompleteListener listener) {
        new BGTask(context, listener).execute();
    }
	
	/**
	 * Get valid access token. Force a refresh if necessary but only if local
	 * token is invalid.
	 *
	 * @return Valid access token
	 * @throws WrongThreadException if called from the main UI thread while a refresh is needed
	 */
	public static String getValidToken(Context context) throws WrongThreadException {
		// Stays empty when the server refresh does not leave a valid stored token.
		String token = "";

		// If a refresh token is recently obtained the access tokens will be refreshed but
		// we don't want the refresh event to happen multiple times at once if there are
		// multiple request. If one thread has done the initial refresh and another thread
		// enters this method with an invalid access it's possible that an access token that
		// is already being refreshed will be refreshed again.

		synchronized (lock) {
			// Auth data is read inside the synchronized block, so a token stored by another
			// thread's refresh is seen once this thread enters.
			VGDAuthData authData = UserUtils.getAuth(context);
			// if the local token is not valid then refresh it
			if (!UserUtils.isValidToken(context)) {
				VGDLogger.i(CLASS_TAG, "Get valid access token from server");
				// tokens will be refreshed and reset as necessary by getTokenFromServer
				token = getTokenFromServer(context);
			} else {
				// If already valid just get current token
				VGDLogger.i(CLASS_TAG, "Get valid access token");
				token = authData.getAccessToken();
			}
		}

		return token;
	}
	
	/**
	 * Health warning. This method must never be called from the main UI Thread
	 * @param context the application context
	 * @return the string
	 * @throws WrongThreadException if called from the main UI thread
	 */
    private static String getTokenFromServer(final Context context) throws WrongThreadException {
		VGDLogger.i(CLASS_TAG, "Trying to get the access token from the servers");
		// Refuses to run on the main thread because doGetTokenFromServer makes a blocking network
		// call. Either check identifies the main thread.
		if ( (Looper.getMainLooper().getThread() == Thread.currentThread()) ||
				(Looper.myLooper() == Looper.getMainLooper())) { // same thing
			VGDLogger.e(CLASS_TAG, "This method can not be retrieved from main UI Thread.");
			throw new WrongThreadException();
		}		
		String token = doGetTokenFromServer(context); // OK, we are not in main thread
		// ensure the stored token is valid after the refresh
		if(token != null && UserUtils.isValidToken(context)){
			return token;
		} // else not valid response or empty or no internet
		VGDLogger.e(CLASS_TAG, "We could not retrieve a valid access token from the server");
		// On failure callers get an empty string, never null.
		return "";
	}
	
	/**
	 * Refresh the access tokens using the stored refresh token and store them.
	 *
	 * @param context Application context
	 * @return the new access token, null if the refresh failed, or the stored refresh token
	 *         if there is no connection
	 */
    private static String doGetTokenFromServer(Context context) {
		VGDLogger.i(CLASS_TAG, "AccessTokenManager Started");
		// Fetch refresh token and try and get new access etc. tokens
		VGDAuthData localAuthData = UserUtils.getAuth(context);
		String refreshToken = localAuthData.getRefreshToken();
		VGDHttpTaskResult httpResult;
		// Without a refresh token no request can be built. Null here makes getTokenFromServer
		// return an empty string.
		if (StringUtils.isNullOrWhiteSpace(refreshToken)) {
			VGDLogger.e(CLASS_TAG, "User without a valid refresh token. Returning");
			return null;
		}

		// check first if there is a valid connection
		if (HTTPUtils.isHTTPConnectionPossible(context, false)) {
			// The trailing slash is removed so exactly one slash joins the path, e.g. "base/"
			// becomes "base/token".
			String url = StringUtils.removeTrailingSlash(SettingsUtils.getAuthenticationURL(context)) +
					"/" + METHOD_TOKEN_REFRESH;

			Map<String,String> headers = new HashMap<>(0);
			headers.put("accept", "application/json");
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			// These parameters are form-encoded into the POST body, matching the Content-Type
			// header.
			Map<String,String> parameters = new HashMap<>(0);
			parameters.put("grant_type", "refresh_token");
			parameters.put("refresh_token", localAuthData.getRefreshToken());
			parameters.put("device_id", DeviceUtils.getDeviceID(context));

			List<VGDMultipartData> parametersList = new ArrayList<>(0);
			parametersList.add(new VGDMultipartData("grant_type", "refresh_token"));
			parametersList.add(new VGDMultipartData("refresh_token", localAuthData.getRefreshToken()));
			parametersList.add(new VGDMultipartData("device_id", DeviceUtils.getDeviceID(context)));

			VGDHttpPostRequest postRequest = new VGDHttpPostRequest(url, headers, RestApi.formatAsUrlEncodedString(parameters).getBytes());

			httpResult = RestApi.call(context, postRequest, false, null);

			// Success needs a response, status 200 and no error. Only then is the body parsed and
			// stored.
			if (httpResult.getResponse() != null && 200 == httpResult.getResponse().getStatusCode() && httpResult.getError() == null) {
				VGDLogger.i(CLASS_TAG, "HTTP_OK");
				String resultString = new String(httpResult.getResponse().getBody());
				HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), resultString);
				// setAuthTokens stores the new tokens and returns the updated auth data, so the
				// access token returned is the one just stored.
				localAuthData = UserUtils.setAuthTokens(context, resultString);
				return localAuthData.getAccessToken();
			}
			else {
				String message = "no response";

				if (httpResult.getResponse() != null && (400 == httpResult.getResponse().getStatusCode() || 404 == httpResult.getResponse().getStatusCode())) {
					// The refresh failed message contains server-side detail about why and should be handled differently from
					// general authentication failures, so log it and attempt further processing.
					message = new String(httpResult.getResponse().getBody());
				}

				HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), message);
				VGDLogger.i(CLASS_TAG, (httpResult.getError() == null ? "Fail" : "Exception") + " to retrieve new access token.");

				// Status handling needs a response. On a transport error the method just returns
				// null.
				HttpStatusChecker httpStatusChecker = new HttpStatusChecker(context);
				if (httpResult.getResponse() != null) {
					httpStatusChecker.handleBadStatusCode(httpResult.getResponse().getStatusCode(), httpResult.getResponse().getHeaders(), httpResult.getResponse().getBody(), "UTF-8");
				}

				return null;
			}
		}
		else {
			// If no internet connection return the last stored refresh token (which is likely invalid).
			VGDLogger.i(CLASS_TAG, "No connection - Returning VGDUser with the latest available token (invalid).");
			return refreshToken;
		}
	}

    /**
     * Holds either a token with a null error, or an error with a null token. onPostExecute picks
     * the listener callback by checking error.
     */
    static class Result {
        final String token;
        final VGDError error;

        Result(VGDError e, String token) {
            this.error = e;
            this.token = token;
        }
    }

    public interface CompleteListener {
        void onComplete(String token);
        void onError(VGDError e);
    }


    private static class BGTask extends TaskRunner<Void, Void, Result> {

        /**
         * The context is held weakly so a pending task does not keep it alive.
         */
        private final WeakReference<Context> wcontext;
        private final AccessTokenManager.CompleteListener wlistener;
    
        BGTask(Context context, AccessTokenManager.CompleteListener listener) {
            wcontext = new WeakReference<>(context);
            wlistener = listener;
        }
    
        @Override
        protected Result doInBackground(Void... param) {
        	try {
        		// WrongThreadException only arises if a refresh is needed and this runs on the
        		// main thread.
        		String token = AccessTokenManager.getValidToken(wcontext.get());
            	return new Result(null, token);
        	} catch (WrongThreadException e) {
        		VGDLogger.e(CLASS_TAG , "Error getting valid token ", e);
				// The thread error is mapped to a Session error with no token.
				return new Result(new VGDError(VanguardError.Session.ordinal(), 
						"Error getting valid token "), null);
			}
        }
    
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            VGDError e = result.error;
            if (e == null) {
                wlistener.onComplete(result.token);
            } else {
                wlistener.onError(e);
            }
        }
    }	
}
