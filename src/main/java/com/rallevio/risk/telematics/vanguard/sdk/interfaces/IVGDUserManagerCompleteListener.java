package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.talvaria.android.vanguard.dataobjects.VGDUser;

/**
 * IVGDUserManagerCompleteListener
 */
public interface IVGDUserManagerCompleteListener
{
	/**
	 * The onComplete event that indicates that an api action has completed
	 * @param user VGDUser object, which is not null if there is no error
	 * @param error VGDError object, which is null if there is no error
	 */
	void onComplete(VGDUser user, VGDError error);
}
