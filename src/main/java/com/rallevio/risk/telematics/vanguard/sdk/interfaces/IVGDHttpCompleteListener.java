package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;

/**
 * IVGDHttpCompleteListener
 */
public interface IVGDHttpCompleteListener
{
	/**
	 * The onComplete event that indicates that an api action has completed and a response has been obtained
	 * @param response VGDHttpResponse object that contains received response
	 * @param error VGDError object, which is null if there is no error
	 */
	void onComplete(VGDHttpResponse response, VGDError error);

}
