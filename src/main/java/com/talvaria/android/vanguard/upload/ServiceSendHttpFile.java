package com.talvaria.android.vanguard.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDMultipartData;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.HttpStatusChecker;
import com.talvaria.android.vanguard.utils.RestApi;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSendHttpFile extends JobIntentServiceBase
{
    public static final int SERVICE_CODE           = 34597;       // Id for Intent callback from ServiceSendHttpFile
	public static final String TAG_FILE_ABS_PATH   = "a";         // Extra tag for the File Upload Service
	public static final String TAG_FILENAME        = "b";         // Extra tag for the File Upload Service
	public static final String TAG_UPLOAD_TYPE     = "c";         // Extra tag for the File Upload Service
	public static final String TAG_FILE_VERSION    = "o";         // Extra tag for the File Upload Service
	public static final String TAG_USER_TOKEN      = "d";         // Extra tag for the File Upload Service
	public static final String TAG_UPLOAD_ID       = "e";         // Extra tag for the File Upload Service
	public static final String TAG_DELETE_AFTER_SUCCESS = "f";         // Extra tag for the File Upload Service
	public static final String TAG_NOT_ENCRYPTED    = "g"; 
	public static final String TAG_FILE_DATA_KEY = "h";
	public static final String TAG_RESULT_CODE     = "k";         // Extra tag for the File Upload Service result object
	private static final String TAG_RESULT_MESSAGE  = "l";         // Extra tag for the File Upload Service result object
	private static final String TAG_RESULT_TYPE     = "m";         // Extra tag for the File Upload Service result object
	private static final String TAG_RESULT_ID       = "n";         // Extra tag for the File Upload Service result object
    private static final int UPLOAD_TYPE_LOGS = 5;
    public static final int UPLOAD_TYPE_JOURNEY             = 1;    // File upload for Journeys
    public static final int UPLOAD_TYPE_GENERIC             = 0;    // File upload for Generic files
	private static final String CLASS_TAG = "ServiceSendHttpFile";
	private static final String METHOD_UPDATE_PUSH = "upload";     // REST service method


	@Override
	protected boolean doServiceWork(ResultReceiver mReceiver, Intent workIntent)
	{
		Bundle resultBundle = new Bundle();
		FileData fileData = FileData.getInstance();

		VGDLogger.i(CLASS_TAG, "Begin ServiceSendHttpFile");

		boolean success = false;
		
		String filePath               = null;
		String fileDataKey            = null;
		String fileName               = null;
		String fileVersion            = null;
		String authToken              = null;
		boolean deleteAfterSuccess    = false;
		boolean notEncrypted          = false;
		int uploadType                = 0;
		long uploadId                 = 0;
		
		if(workIntent.getExtras() != null)
		{
			filePath = workIntent.getExtras().getString(TAG_FILE_ABS_PATH);
			fileName = workIntent.getExtras().getString(TAG_FILENAME);
			uploadType = workIntent.getExtras().getInt(TAG_UPLOAD_TYPE);
			fileVersion = workIntent.getExtras().getString(TAG_FILE_VERSION);
			authToken = workIntent.getExtras().getString(TAG_USER_TOKEN);
			uploadId = workIntent.getExtras().getLong(TAG_UPLOAD_ID);
			deleteAfterSuccess = workIntent.getExtras().containsKey(TAG_DELETE_AFTER_SUCCESS) && workIntent.getExtras().getBoolean(TAG_DELETE_AFTER_SUCCESS);
			notEncrypted = workIntent.getExtras().getBoolean(TAG_NOT_ENCRYPTED);
			fileDataKey = workIntent.getExtras().getString(TAG_FILE_DATA_KEY);
		}

	    resultBundle.putLong(TAG_RESULT_ID, uploadId);
	    resultBundle.putInt(TAG_RESULT_TYPE, uploadType);
	    resultBundle.putString("service_name", CLASS_TAG);

	    boolean useFileData = !StringUtils.isNullOrWhiteSpace(fileDataKey);

		// check the input params to make sure all parts needed to continue are present
		if((useFileData && StringUtils.isNullOrWhiteSpace(fileName)) || (!useFileData && (StringUtils.isNullOrWhiteSpace(authToken) || StringUtils.isNullOrWhiteSpace(fileName))))
		{
			VGDLogger.e(CLASS_TAG, "Invalid input params");
			resultBundle.putInt(TAG_RESULT_CODE, -1);
			resultBundle.putString(TAG_RESULT_MESSAGE, "Invalid input params");

			if(mReceiver != null)
			{
				mReceiver.send(SERVICE_CODE, resultBundle);
			}

			return false;
		}
		
		try
		{
			boolean onlyMobile = false;

			// if this is a log file or journey file upload
			if(uploadType == UPLOAD_TYPE_JOURNEY || uploadType == UPLOAD_TYPE_LOGS)
			{
				onlyMobile = SettingsUtils.getJourneyUploadUseWifiOnly(ServiceSendHttpFile.this);
			}

			//check the connection type
			if ( !HTTPUtils.isHTTPConnectionPossible(this, onlyMobile) ) {
				if(uploadType == UPLOAD_TYPE_JOURNEY)
				{
					// put the journey back into the complete status
					JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_COMPLETE, uploadId);
				}
				resultBundle.putInt(TAG_RESULT_CODE, -1);
				resultBundle.putString(TAG_RESULT_MESSAGE, "fail");
				if(mReceiver != null)
				{
					mReceiver.send(SERVICE_CODE, resultBundle);
				}
				return false;
			}

            //build the file upload endpoint URL
            String strUrl = SettingsUtils.getServiceBaseUrl(ServiceSendHttpFile.this)
                    + "/"
                    + METHOD_UPDATE_PUSH
                    + String.format("?ft=%s&fn=%s&md5=%s",
                            String.valueOf(uploadType),
                            URLEncoder.encode(fileName, "UTF-8"),
                            useFileData ? fileData.calculateMD5(fileDataKey) : FileUtils.calculateMD5(new File(filePath)));

			URL url = new URL(strUrl);
			 
			Map<String, String> headers = new HashMap<>(0);

			if(fileVersion != null)
			{
				headers.put("X-File-Format-Version", fileVersion);
			}

			if(notEncrypted)
			{
				headers.put("X-File-Format", "DECRYPTED");
			}
	
			List<VGDMultipartData> multipart = new ArrayList<>(0);

			if(StringUtils.isNullOrWhiteSpace(fileDataKey))
            {
                multipart.add(new VGDMultipartData(("file"), new File(filePath)));
            }
            else
            {
                byte[] dataBytes = fileData.get(fileDataKey);
                multipart.add(new VGDMultipartData(("file"), "application/zip", fileName, dataBytes));
            }

			VGDHttpRequest request = new VGDHttpRequest(VGDHttpRequest.Method.POST, url.toString(), headers, null, 60);
			request.setVGDMultipartData(multipart);
	
			VGDHttpTaskResult result = RestApi.call(this, request, true, null);
			
			String responseString = null;
			
			if(result != null && result.getResponse() != null && result.getResponse().getStatusCode() == 200)
			{
				byte[] responseBody = result.getResponse().getBody();
				responseString = new String(responseBody);
				success = true;
			}
            else
			{
				if(result != null && result.getError() != null)
				{
					responseString = result.getError().getErrorMessage();
				}
				else
				{
					responseString = "Error " + (result != null && result.getResponse() != null ? String.valueOf(result.getResponse().getStatusCode()) : "unknown") + " uploading file.";
				}
				
				VGDLogger.d(CLASS_TAG, responseString);
				success = false;
			}
				
			if(success)
			{
				Gson gson = new Gson();
				GenericResponse response = gson.fromJson(responseString, GenericResponse.class);
	
				success = response.getResultcode() == 1;
				
				HttpStatusChecker statusChecker = new HttpStatusChecker(this);
				
				if(statusChecker.shouldDeactivateUser(response.getResultcode()))
				{
					statusChecker.logoutUser(response.getResultcode());
					
					VGDLogger.w(CLASS_TAG, "User deactivation triggered. Abort.");
					
					return false;
				}
			}
			
			if(uploadType == UPLOAD_TYPE_JOURNEY)
			{
				if(success)
				{
					JourneyUtils.deleteJourney(this, uploadId);
					VGDLogger.d(CLASS_TAG, "Journey ID " + uploadId + " sent, journey deleted");
				}
				else
				{
					// put the journey back into the complete status
					JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_COMPLETE, uploadId);
					
					JourneyUtils.updateJourneyAttemptTime(this, uploadId);
					
					VGDLogger.w(CLASS_TAG, String.format(
							"Journey ID %s failed to send, changed back to status JOURNEY_STATUS_COMPLETE. Response Code: %s, Message: %s, URL: %s",
							String.valueOf(uploadId),
							"Status Code",
							responseString,
							url));
				}
			}
			
			if(success)
			{
				resultBundle.putInt(TAG_RESULT_CODE, 0);
				resultBundle.putString(TAG_RESULT_MESSAGE, "success");
				
				//Code to delete file if needed
				if(deleteAfterSuccess)
				{
					if(!StringUtils.isNullOrWhiteSpace(fileDataKey))
                    {
                            fileData.delete(fileDataKey);
                    }
                    else if(!new File(filePath).delete())
					{
                        VGDLogger.w(CLASS_TAG, "ServiceSendHttpFile Success - file failed to delete!");
					}
					else
					{
                        VGDLogger.i(CLASS_TAG, "ServiceSendHttpFile Success - file deleted!");
					}
				}
				else
				{
                    VGDLogger.i(CLASS_TAG, "ServiceSendHttpFile Success");
				}
			}
			else
			{
				resultBundle.putInt(TAG_RESULT_CODE, -1);
				resultBundle.putString(TAG_RESULT_MESSAGE, "fail");
                VGDLogger.i(CLASS_TAG, "ServiceSendHttpFile failure");
			}
		}
		catch(Exception ex)
		{
			VGDLogger.e(CLASS_TAG, "HTTP Upload Error", ex);
			resultBundle.putInt(TAG_RESULT_CODE, -1);
			resultBundle.putString(TAG_RESULT_MESSAGE, ex.getMessage());

			if(uploadType == UPLOAD_TYPE_JOURNEY)
			{
				// put the journey back into the complete status
				JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_COMPLETE, uploadId);
			}
		}

		String localTag = CLASS_TAG;
		
		try
		{
			if(mReceiver != null)
			{
				mReceiver.send(SERVICE_CODE, resultBundle);
			}
		}
		catch(Exception ex)
		{
			VGDLogger.e(localTag, "HTTP Upload Error", ex);
			resultBundle.putInt(TAG_RESULT_CODE, -1);
			resultBundle.putString(TAG_RESULT_MESSAGE, ex.getMessage());
		}
		
		return success;
	}
}
