package com.rallevio.risk.telematics.vanguard.sdk.enums;

/**
 * This enumeration shows different permission types used by Android Device
 */
public enum VGDPermissionType
{
    /**
     * Location permission
     */
    LOCATION,
    /**
     * Background location permission
     */
    BACKGROUND_LOCATION,
    /**
     * Motion permission
     */
    MOTION,
    /**
     * Notification permission
     */
    NOTIFICATIONS,

    /**
     * Background refresh permission
     */
    BACKGROUND,

    /**
     * Contacts permission
     */
    CONTACTS,

    /**
     * Phone permission
     */
    PHONE,

    /**
     * Camera permission
     */
    CAMERA,

    /**
     * Storage permission
     */
    STORAGE,

    /**
     * Bluetooth permission
     */
    BLUETOOTH,

    /**
     * Battery Optimizations permission
     */
    BATTERY
}
