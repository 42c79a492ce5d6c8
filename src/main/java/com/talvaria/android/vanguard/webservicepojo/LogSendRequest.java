/*
 * Builds the JSON body for sending logs. The constructor fills the device id and the account email
 * from the shared utilities, keeps the caller's comments, and attaches a metadata object that
 * describes the app builds, the OS release and the hardware. There are no setters, so every value
 * is fixed at construction from the Context passed in.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.users.UserUtils;

public class LogSendRequest {
    @Expose
    private String deviceId;
    @Expose
    private String contactEmail;
    /**
     * Initialised and never reassigned here, so the key is always present in the JSON rather than
     * dropped as a null.
     */
    @Expose
    private String contactPhone = "";
    @Expose
    private String comments;
    @Expose
    private LogSendRequestMetadata metadata;

    public LogSendRequest(Context context, String comments) {

        deviceId = DeviceUtils.getDeviceID(context);
        contactEmail = UserUtils.getUserEmail(context);
        this.comments = comments;
        metadata = new LogSendRequestMetadata(context);
    }

    static class LogSendRequestMetadata {

        @Expose
        private String telematicsVersion;
        @Expose
        private String vanguardVersion;
        @Expose
        private String osVersion;
        @Expose
        private String device;

        LogSendRequestMetadata(Context context) {

            // Joins the SDK setting APP_NAME with the app's version-name and hash string resources
            // in the form "name:version - GitHash:hash".
            telematicsVersion = String.format("%s:%s - GitHash:%s",
                    SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME),
                    context.getString(R.string.app_version_name),
                    context.getString(R.string.app_hash));
            vanguardVersion = String.format("Vanguard:%s - GitHash:%s",
                    "34.2.15.13.12345",
                    "a2057da2");
            // Build.VERSION.RELEASE is the user-visible version string, so a device reporting "13"
            // produces "Android 13".
            osVersion = "Android " + Build.VERSION.RELEASE;
            device = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        }
    }
}
