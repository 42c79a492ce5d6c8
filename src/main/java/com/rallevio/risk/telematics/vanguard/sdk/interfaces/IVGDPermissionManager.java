package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

/**
 * IVGDPermissionManager
 *
 * This interface is used to define methods that support querying permissions
 * on the host device.
 */
public interface IVGDPermissionManager
{

    /**
     * Gets the permissions the SDK requires
     * @return The required permissions
     */
    String[] getRequiredPermissions();
}
