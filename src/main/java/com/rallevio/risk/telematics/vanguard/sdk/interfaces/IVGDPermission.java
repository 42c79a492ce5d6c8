package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import android.app.Activity;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;

/**
 * IVGDPermission
 *
 * This interface is used to define methods that support querying permissions
 * on the host device.
 */
public interface IVGDPermission
{
	/**
	 * The type of permission
	 * @return The permission type
	 */
	VGDPermissionType getPermissionType();
	
	/**
	 * Check if the permission is enabled
	 * @return Flag to indicate if the permission is enabled or not 
	 */
	boolean isEnabled();
	
	/**
	 * Check if the permission is granted
	 * @return Flag to indicate if the permission is granted for the app
	 */
	boolean hasPermission();
	
	/**
	 * Enable the permission if it is disabled
	 * @return Flag to indicate if the permission was set to enabled or not
	 */
	boolean enable(Activity activity);
	
	/**
	 * Ask for permission if it is not granted
	 */
	void askPermission(Activity activity);

	/**
	 * Checks if this permission needs to be granted in order for the sdk to start recording
	 * @return True if it needs to be granted, false otherwise
	 */
	boolean isRequiredForRecording();


}
