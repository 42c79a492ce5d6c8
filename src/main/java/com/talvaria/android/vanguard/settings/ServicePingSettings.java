/*
 * Collects the device's app, location, setting and permission state into a PingSettingsRequest and
 * posts it as JSON to the settings-ping endpoint in a queued background job. sendSettings queues a
 * run at once. setupServicePingAlarm arms a one-shot elapsed-time alarm whose broadcast re-queues
 * the same work, and doServiceWork re-arms it after most runs, so the pings repeat at the
 * configured interval in seconds. A ping interval of zero stops both sending and rescheduling.
 * onLocationChanged feeds the mLocation field that setUpRequest reads, and wakes any thread
 * waiting on LOCK.
 */
package com.talvaria.android.vanguard.settings;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.BackgroundLocationPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.BatteryPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.LocationPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.PhonePermission;
import com.talvaria.android.vanguard.permissions.permissons.safe.NotificationsPermission;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.webservicepojo.PingSettingsRequest;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Internal service for sending the device's settings to the server.
 */
public class ServicePingSettings extends JobIntentServiceBase implements LocationListener{

    private static final String CLASS_TAG = "ServicePingSettings";
    private static final int LOCATION_REQUEST_TIMEOUT = 30000;

    /**
     * Appended after a slash to the service base URL from SettingsUtils.
     */
    private static final String METHOD_PING_SETTINGS = "devices/current/events/settingsping";

    // using an Object as a mutex.
    private final Object LOCK = new Object();

    /**
     * Location used for the request, written by onLocationChanged and overwritten in setUpRequest
     * by the last known GPS fix when fine location is granted.
     */
    private Location mLocation;


    //Enqueues a settings ping when a ping interval is configured.
    public static void sendSettings(Context context){
        //If the ping interval is 0 then don't send anything at all.
        long pingIntervalSecs = SdkSettingUtil.getLongSetting(context, SdkSetting.VGDSettingsSendSettingsPingIntervalSecs);
        // Negative intervals are skipped too; only a positive value queues a run.
        if(pingIntervalSecs > 0){
            enqueueWork(context, new Intent(), ServicePingSettings.class);
        }
        else {
            VGDLogger.i(CLASS_TAG, "pingIntervalSecs is <= 0");
        }
    }

    /**
     * Arms a single alarm, not a repeating one; the next one is armed by doServiceWork after each
     * run.
     */
    public static void setupServicePingAlarm(Context context){
        long timeInSec = (SdkSettingUtil.getLongSetting(context, SdkSetting.VGDSettingsSendSettingsPingIntervalSecs));
        VGDLogger.d(CLASS_TAG, "pingIntervalSecs is: " + timeInSec);

        //Only set up alarm if time interval is > 0 .
        if(timeInSec > 0){
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call,
            // so AlarmManager replaces a pending alarm rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 0, new Intent(context, ServicePingSettingsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The interval is in seconds: 900 gives an alarm 900000 ms after elapsedRealtime, a
            // clock that keeps counting during sleep, and the WAKEUP type wakes the device to
            // deliver it.
            mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + (timeInSec * 1000),  pendingIntent);
        }
    }

    /**
     * Returns true on the early exits (no session, zero interval), and otherwise true only when
     * the server answers 204.
     */
    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        boolean success = true;

        // check if user is not logged in
        if(!UserUtils.hasActiveSession(this)) {
            VGDLogger.v(CLASS_TAG, "No active user");
            // Nothing is sent without a session, but the alarm is re-armed so pings resume once a
            // user is active.
            setupServicePingAlarm(getApplicationContext());
            return true;
        }

        //If the ping interval is 0 then don't send anything at all.
        if(SdkSettingUtil.getLongSetting(this, SdkSetting.VGDSettingsSendSettingsPingIntervalSecs) == 0){
            VGDLogger.v(CLASS_TAG, "pingIntervalSecs is 0, do not send anything");
            // Returns without re-arming the alarm, which ends the ping chain until something
            // schedules it again.
            return true;
        }

        VGDLogger.v(CLASS_TAG, "Start sending settings");

        //set the request
        PingSettingsRequest request = new PingSettingsRequest();
        setUpRequest(request);
        //convert object to json
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(request);

        } catch (Exception e) {
            // On failure json stays empty, and the check below treats that as a failed run.
            VGDLogger.e(CLASS_TAG, "Could not parse json.", e);
        }

        // A missing payload and an unusable connection both end in success = false, while the
        // alarm is still re-armed below.
        if(!StringUtils.isNullOrWhiteSpace(json) && HTTPUtils.isHTTPConnectionPossible(this, false)){
            String url = SettingsUtils.getServiceBaseUrl(this);
            url += "/" + METHOD_PING_SETTINGS;

            VGDLogger.d(CLASS_TAG, "Send request to " + url);
            VGDLogger.d(CLASS_TAG, json);
            HTTPRequestResult result = HTTPUtils.processJSONRequest(this, url, false, false, json, true);
            if(result != null && result.getException() == null){
    
                // Only 204 No Content counts as success; even 200 is logged as not ok.
                if(result.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT){
                    VGDLogger.d(CLASS_TAG, "Request is successful, statusCode:" + result.getStatusCode());
                }
                else{
                    VGDLogger.w(CLASS_TAG, "statusCode not ok:" + result.getStatusCode());
                    success = false;
                }
            }
            else{
                // Covers both a null result and one that carries an exception.
                VGDLogger.w(CLASS_TAG, "http exception");
                success = false;
            }
        }
        else {
            success = false;
        }


        // Reschedule the settings ping alarm
        setupServicePingAlarm(getApplication());

        // The alarm was re-armed just above whatever the outcome, so a failed ping is retried at
        // the next interval rather than immediately.
        return success;


    }

    
    /**
     * Detects a change of the configured ping interval by comparing it with the value last stored
     * under OLD_SETTINGS_PING_INTERVAL.
     */
    private static class SettingsRunnable implements Runnable {

        private final Context context;

        SettingsRunnable(Context context) {
            this.context = context;
        }
        
        @Override
        public void run() {
            //Check if the interval has changed. If so, reschedule the alarm.
            long pingIntervalSecs = SdkSettingUtil.getLongSetting(context, SdkSetting.VGDSettingsSendSettingsPingIntervalSecs);
            long oldPingIntervalSecs = SdkSettingUtil.getLongSetting(context, SdkSetting.OLD_SETTINGS_PING_INTERVAL);
            
            // With old 0 and new 3600, a ping is queued now, an alarm is armed 3600 seconds ahead,
            // and 3600 is stored so a later run with the same value does nothing.
            if(pingIntervalSecs != oldPingIntervalSecs) {
                VGDLogger.d(CLASS_TAG, "ping interval changed from " + oldPingIntervalSecs + " to " + pingIntervalSecs);
    
                // Ping settings server
                enqueueWork(context, new Intent(), ServicePingSettings.class);
                
                //Reschedule it.
                setupServicePingAlarm(context);
                
                //Update the old time so we don't get repeats.
                SdkSettingUtil.setLongSetting(context, SdkSetting.OLD_SETTINGS_PING_INTERVAL, pingIntervalSecs);
            }
            
        }
        
    }

    @Override
    public void onLocationChanged(Location location) {
        // Set before notifyAll, and released through the LOCK monitor, so a woken waiter sees the
        // new fix.
        mLocation = location;

        VGDLogger.d(CLASS_TAG, "onLocationChanged() " + location.toString());

        // Release the lock
        synchronized (LOCK){
            // notifyAll needs LOCK's monitor to be held, hence the synchronized block; without it
            // the call throws IllegalMonitorStateException.
            LOCK.notifyAll();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
    /**
     * Fills request with app identity, location, app settings, device state and the local time of
     * the call.
     */
    private void setUpRequest(PingSettingsRequest request) {
        // Setup app details
        PingSettingsRequest.App appDetails = new PingSettingsRequest.App();
        appDetails.setType("Android");
        appDetails.setPkg(this.getPackageName());
        appDetails.setVersion(SdkSettingUtil.getStringSetting(this, SdkSetting.APP_VERSION));
        appDetails.setBuild(AppUpdateManager.getCurrentAppVersionCode(this));
        appDetails.setSdkVersion(SystemUtils.getSdkVersion(this));

        // Try last known location first, if permitted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // May return null when no GPS fix is cached, which also discards any location stored
            // by onLocationChanged.
            mLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }


        // Setup Location details
        PingSettingsRequest.Location locationDetails = new PingSettingsRequest.Location();
        // Without a location the Location part is still attached, with its fields left unset.
        if (mLocation != null){
            locationDetails.setLatitude(mLocation.getLatitude());
            locationDetails.setLongitude(mLocation.getLongitude());
            locationDetails.setAccuracy(mLocation.getAccuracy());
        }


        //Setup App Settings details
        PingSettingsRequest.Settings.App appSettingsDetails = new PingSettingsRequest.Settings.App();

        appSettingsDetails.setDisableAutoStartOnWifi(SettingsUtils.getDisableAutoStartOnWifi(this) ? true : false);
        appSettingsDetails.setEnableBatteryMonitor(SettingsUtils.getUseBatteryMonitoring(this) ? true : false);
        appSettingsDetails.setBatteyThreshold(SettingsUtils.getBatteryMonitoringThreshold(this));
        appSettingsDetails.setBluetoothAutoStart(SettingsUtils.getUseBTAutostart(this));


        //Setup Device Details
        PingSettingsRequest.Settings.Device deviceDetails = new PingSettingsRequest.Settings.Device();
        deviceDetails.setLocationSvcEnabled(LocationUtils.isGpsEnabled(this));
        deviceDetails.setNotificationEnabled((new NotificationsPermission(this).isEnabled()));

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as disabled.
        boolean isBtEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        deviceDetails.setBluetoothEnabled(isBtEnabled);

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean isWiFiEnabled = manager != null && manager.isWifiEnabled();
        deviceDetails.setWifiEnabled(isWiFiEnabled);

        LocationPermission locationPermission = new LocationPermission(this);
        PhonePermission phonePermission = new PhonePermission(this);
        BatteryPermission batteryPermission = new BatteryPermission(this);
        BackgroundLocationPermission backgroundLocationPermission = new BackgroundLocationPermission(this);

        boolean isBackgroundLocation = false;

        // From Android 10 (Q) on, location counts as granted only if background location is also
        // granted and enabled; earlier versions check the foreground permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isBackgroundLocation = backgroundLocationPermission.hasPermission() && backgroundLocationPermission.isEnabled();

            deviceDetails.setLocationPermGranted(isBackgroundLocation && locationPermission.hasPermission() && locationPermission.isEnabled());
        } else {
            deviceDetails.setLocationPermGranted(locationPermission.hasPermission() && locationPermission.isEnabled());
        }


        // The Bluetooth permission is always reported as not granted.
        deviceDetails.setAndroidBluetoothPermGranted(false);
        deviceDetails.setAndroidPhoneStatePemGranted(phonePermission.hasPermission() && phonePermission.isEnabled());
        // Battery optimisation is reported from isEnabled alone, with no hasPermission check.
        deviceDetails.setAndroidBatteryOptimizationPermGranted(batteryPermission.isEnabled());

        PingSettingsRequest.Settings settingsDetails = new PingSettingsRequest.Settings();
        settingsDetails.setApp(appSettingsDetails);
        settingsDetails.setDevice(deviceDetails);


        //Save all request info into the request object
        //Save date in ISO 8601 format.
        SimpleDateFormat localDatetimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", LocaleUtils.getLocale());
        // Pattern letter Z writes the zone offset as a sign plus four digits, such as +0100, with
        // no colon.
        String currentDateTime = localDatetimeFormat.format(new Date());

        request.setLocalDatetime(currentDateTime);
        request.setApp(appDetails);
        request.setLocation(locationDetails);
        request.setSettings(settingsDetails);
    }


}
