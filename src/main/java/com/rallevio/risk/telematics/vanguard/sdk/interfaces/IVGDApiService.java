package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;

/**
 * IVGDApiService
 */
public interface IVGDApiService
{
	/**
	 * Send HTTP request (is asynchronous)
	 * @param req The object that stores all the information to be communicated
	 * @param listener The listener to get the response
	 */
	void sendRequest(VGDHttpRequest req, IVGDHttpCompleteListener listener);


	/**
	 * Send HTTP request and block during execution
	 * @param req The object that stores all the information to be communicated
	 * @param listener The listener to get the response
	 */
	void sendSyncronousRequest(VGDHttpRequest req, IVGDHttpCompleteListener listener);
}
