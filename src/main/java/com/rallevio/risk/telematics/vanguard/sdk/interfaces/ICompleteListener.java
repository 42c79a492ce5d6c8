package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;

/**
 * ICompleteListener
 *
 */
public interface ICompleteListener
{
	/**
	 * The onComplete event that indicates that an api action has completed
	 * @param error VGDError object, which is null if there is no error
	 */
	void onComplete(VGDError error);
}
