package com.rallevio.risk.telematics.vanguard.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.auto.VGDDetectors;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyManager;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVanguard;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyUploader;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.model.configurations.VGDConfigurationTripCollectionEnabled;
import com.rallevio.risk.telematics.vanguard.sdk.notifications.NotificationConfig;
import com.rallevio.risk.telematics.vanguard.sdk.notifications.PeriodicPermissionsCheck;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.LogUploader;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.alarm.AskLoginAlarmReceiver;
import com.talvaria.android.vanguard.battery.Battery;
import com.talvaria.android.vanguard.crashlytics.CrashlyticsLogger;
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.journeys.StartRecordingReceiver;
import com.talvaria.android.vanguard.journeys.pending.AsyncTaskGetUnconfirmedJourneys;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.notifications.NotificationUtil;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.vanguard.push.PushNotificationActionManager;
import com.talvaria.android.vanguard.sdk.SdkHelper;
import com.talvaria.android.vanguard.sdk.SdkModule;
import com.talvaria.android.vanguard.settings.ServicePingSettings;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.LocationUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.Map;

/**
 * The class for starting and managing all tasks for Vanguard SDK.
 */
public class Vanguard implements IVanguard {

    /**
     * Holds the application context, so this long-lived object does not keep an Activity alive.
     */
    private Context context;
    private BroadcastReceiver recordingChangedBroadcastReceiver = null;
    private IVGDJourneyManager journeyManager = null;
    private final String CLASS_TAG = "Vanguard";
    /**
     * Static, so the config is shared by every instance and readable without one. It is null until
     * setVanguardNotificationConfig is called.
     */
    private static NotificationConfig notificationConfig;

    /**
     * Constructor.
     *
     * @param context Global application context.
     */
    public Vanguard(Context context){
        // Stored as the application context, although the calls below still receive the context
        // that was passed in.
        this.context = context.getApplicationContext();
        VGDSettingsManager.initializeSettings(this.context);
        journeyManager = new VGDJourneyManager(context);
        VGDLogger.plantWithContext(context);
        PeriodicPermissionsCheck.setPeriodicPermissionCheck(context);
    }

    /**
     * Initialize Vanguard with necessary data for the Vanguard API.
     *
     * @param key        Your Vanguard API key.
     * @param baseUrl    The URL of your Vanguard REST API.
     */
    @Override
    public void initialize(String key, String baseUrl){
        // Check for invalid parameters
        checkParameters(key, baseUrl);

        // Update the old setup URLs
        setupOriginalUrls(baseUrl);

        // Save the value of the API Key
        SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, key);

        // Start the SDK
        startup();
    }

    @Override
    public void initialize(String apiKey, String url, String updatedApiVersion) {
        // An empty version falls back to the original URL layout. A null version throws
        // NullPointerException here, before the parameter check runs.
        if (updatedApiVersion.equals("")) {
            initialize(apiKey, url);
        }else{
            // Check for invalid parameters
            checkParameters(apiKey, url);

            // Update the old setup URLs
            setupUpdatedUrls(url, updatedApiVersion);

            // Save the value of the API Key
            SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, apiKey);

            // Start the SDK
            startup();
        }
    }

    @Deprecated
    @Override
    public void initialize(final String clientKey, String baseUrl, final ICompleteListener completeListener) {
        // Check for invalid parameters
        if (completeListener == null) {
            // This check throws before any URL or key setting is written.
            throw new InvalidParameterException("A completeListener must be provided.");
        }

        // Update the old setup URLs
        setupOriginalUrls(baseUrl);

        // Save the value of the API Key
        // The given key is only validated when no API Key has been saved yet
        if (clientKey != null) {
            // The key is validated against the server only while the stored key still equals the
            // setting's default, that is, while nothing has been saved yet.
            if (SdkSettingUtil.getStringSetting(context, SdkSetting.API_KEY).equals(SdkSetting.API_KEY.getDefaultValue())) {
                SdkHelper.validateApiKey(context, clientKey, new ICompleteListener() {
                    @Override
                    public void onComplete(VGDError error) {
                        if (error == null) {
                            // If the API Key is valid, save the value of the API Key
                            SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, clientKey);
                            // Return the completion block with no error
                            completeListener.onComplete(null);
                        }
                        else {
                            // If the API Key is not valid, save the default API Key and return a
                            // complete listener with the given error
                            SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, SdkSetting.API_KEY.getDefaultValue());
                            // Resetting the stored key to the default means the next call with a
                            // key validates it again instead of taking the "already saved" branch.
                            completeListener.onComplete(error);
                        }
                    }
                });
            } else {
                // The SDK already has a saved API Key, so complete with no error
                completeListener.onComplete(null);
            }
            // This runs for every non-null key without waiting for the validation callback, so the
            // services start before the key's validity is known.
            startup();
        } else {
            // With a null key nothing is stored and startup() is not run. Only the listener hears
            // about it, with error code 0.
            completeListener.onComplete(new VGDError(0, "Missing API Key"));
        }
    }

    /**
     * Method that checks if the parameters for the {@code initialize(...)} methods are valid.
     *
     * @param apiKey  Your Vanguard API key.
     * @param baseUrl The URL of your Vanguard REST API.
     */
    private void checkParameters(String apiKey, String baseUrl){

        // Both checks run before any setting is written, so a rejected call leaves the stored key
        // and URLs as they were.
        if(apiKey == null) {
            throw new InvalidParameterException("Missing API Key");
        }

        if(baseUrl == null) {
            throw new InvalidParameterException("Missing service URL");
        }
    }

    /**
     * Method that updates the value of the endpoints used to send or receive data.
     * The method uses the old setup for the API URL
     *
     * @param baseUrl The URL of your Vanguard REST API.
     */
    private void setupOriginalUrls(String baseUrl){

        // Remove trailing slashes on the base url
        baseUrl = baseUrl.replaceAll("/*$", "");

        // Set up the URL for the authentication endpoint
        String authenticationUrl = baseUrl + "/oauth2/v1";

        // Mark as old API version
        SettingsUtils.setIsNewSdkApiVersion(context, false);

        // The comparison must come before setAuthenticationURL below, or it would always see the
        // new value and never force re-authentication.
        if (!authenticationUrl.equals(SettingsUtils.getAuthenticationURL(context)))
            // Mark isFirstRun as true to re-authenticate against the new URL
            SettingsUtils.setIsFirstRun(context, true);

        // Set up the new values for the authentication and driver URLs
        SettingsUtils.setAuthenticationURL(context, authenticationUrl);
        // Trailing slashes are stripped first. For example, base "h/api//" becomes "h/api", with
        // auth "h/api/oauth2/v1" and driver "h/api/driver".
        SettingsUtils.setServiceBaseUrl(context, baseUrl + "/driver");
    }

    /**
     * Method that updates the value of the endpoints used to send or receive data.
     * This method uses the new setup for the API URL
     *
     * @param baseUrl The URL of your Vanguard REST API.
     * @param EEUPrefix The EEU Prefix of your Vanguard REST API.
     */
    private void setupUpdatedUrls(String baseUrl, String EEUPrefix){
        // Remove trailing slashes on the base url
        baseUrl = baseUrl.replaceAll("/*$", "");

        // Set up the URL for the authentication endpoint
        String authenticationUrl = baseUrl + "/" + EEUPrefix + "/sdk/oauth2";

        // Mark as new API version
        SettingsUtils.setIsNewSdkApiVersion(context, true);

        // As in setupOriginalUrls, this must be compared before the stored URL is overwritten.
        if (!authenticationUrl.equals(SettingsUtils.getAuthenticationURL(context)))
            // Mark isFirstRun as true to re-authenticate against the new URL
            SettingsUtils.setIsFirstRun(context, true);

        // Set up the new values for the authentication and driver URLs
        SettingsUtils.setAuthenticationURL(context, authenticationUrl);
        // With base "h/api/" and prefix "p", the auth URL is "h/api/p/sdk/oauth2" and the driver
        // URL is "h/api/p/sdk/driver". The prefix is inserted verbatim, with no slash trimming.
        SettingsUtils.setServiceBaseUrl(context, baseUrl + "/" + EEUPrefix + "/sdk/driver");
    }

    /**
     * Method that starts the Vanguard services.
     */
    private void startup(){
        // The work runs on a new thread for each call, so initialize returns before channels and
        // alarms exist. Each initialize call starts another thread.
        Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Initialize the Crashlytics logger
                    CrashlyticsLogger.initialize(context);

                    // Create the notification channel
                    NotificationUtil.createNotificationChannel(context);

                    // Update periodic pings settings
                    ServicePingSettings.setupServicePingAlarm(context);
                    // Called after the alarm is set up, so the periodic schedule exists even if
                    // this immediate send does not complete.
                    ServicePingSettings.sendSettings(context);

                    // Setup periodic login asking
                    AskLoginAlarmReceiver.setupAskLoginAlarm(context);
                }
            }
        );
        thread.start();
    }

    /**
     * Register the recordingListener to RecordingChangedBroadcastReceiver
     * to inform the driver of journey state changes.
     * Also activate detectors.
     *
     * @param recordingListener an implementation of the IVGDJourneyRecording interface.
     */
    @Override
    public void startLocationServices(IVGDJourneyRecording recordingListener) {

        // Provider listening and detectors are activated before any check, so they stay active
        // even when this method returns early with an error.
        PermissionsManager.registerLocationProviderChanged(context);

        VGDDetectors.activate(context);
        VGDDetectors.setPeriodicActivation(context);

        // Without a session, the method returns before the receiver is registered, so this
        // listener gets no later state changes.
        if(!UserUtils.hasActiveSession(context)){
            recordingListener.failedToStartWithError(
                    new VGDJourneyError(VGDJourneyErrorReason.NoRecordingSettings, context.getResources().getString(R.string.no_valid_user))
            );
            return;
        }

        // A missing permission is reported but does not stop the method, so the listener may
        // receive this error and then another one below.
        if(!PermissionsManager.hasAllPermissions(context, true) && UserUtils.hasActiveSession(context)){
            recordingListener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.PermissionsError, context.getResources().getString(R.string.permissions_error)));
        }

        // With GPS off, nothing after this point runs: no device update, settings sync or receiver
        // registration.
        if(!LocationUtils.isGpsEnabled(context)) {
            recordingListener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.NOGPS, context.getResources().getString(R.string.gps_not_enabled)));
            return;
        }

        boolean isAutoJourneyAllowed = SdkSettingUtil.getBooleanSetting(context,
                SdkSetting.VGDSettingJourneyAutostartEnabled);

        // Battery level is only checked when journey autostart is enabled. With autostart off, low
        // battery does not block startup.
        if(isAutoJourneyAllowed) {
            Battery battery = new Battery(context);
            if (battery.isBatteryLevelLow()) {
                recordingListener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.HasLowBattery, context.getResources().getString(R.string.low_battery)));
                return;
            }
        }

        // If deviceUpdated is false we create the device and update it with Vulcan.
        if(!DeviceUtils.deviceUpdatedWithVulcan(context)){
            // Device creation completes asynchronously, so a failure reaches the listener after
            // this method has already returned.
            new AsyncTaskUpdateDevice(context, new AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener() {
                @Override
                public void onDeviceCreated(String result) {}

                @Override
                public void onDeviceCreationFailed(int code, String errorMessage) {
                    // Failures are reported only when a message is present. A failure with a null
                    // message is dropped.
                    if (recordingListener != null && errorMessage != null) {
                        recordingListener.failedToStartWithError(new VGDJourneyError(VGDJourneyErrorReason.GeneralError, context.getResources().getString(R.string.update_devices_failed)));
                    }
                }
            }).execute();
        }

        ServiceUpdateSettings.updateSettings(context);
        ServiceBulkProcess.start(context, false);
        new AsyncTaskGetUnconfirmedJourneys(context).execute();

        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.FETCH_AUTO_STATISTICS)) {
            ServiceGetJourneyStatistics.fetchStatistics(context);
        }

        // Registered last, only after every early-return check has passed.
        recordingChangedBroadcastReceiver = new RecordingChangedBroadcastReceiver(recordingListener);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this receiver. The
        // action string must match the one the recording side sends.
        ContextCompat.registerReceiver(context, recordingChangedBroadcastReceiver,
                new IntentFilter("com.talvaria.android.vanguard.recording_state_changed_broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);

        JourneyUploader.setWorkManager(context);
    }

    /**
     * Un-register broadcast receivers.
     */
    @Override
    protected void finalize() {

        // The null check skips the unregister when startLocationServices never registered a
        // receiver. unregisterReceiver throws IllegalArgumentException for an unknown receiver.
        if(recordingChangedBroadcastReceiver != null){
            context.unregisterReceiver(recordingChangedBroadcastReceiver);
            recordingChangedBroadcastReceiver = null;
        }
    }

    /**
     * Start recording a journey.
     * It will first check if GPS is enabled and if it is, it will send a broadcast to
     * {@link StartRecordingReceiver}.
     *
     * @throws Exception Thrown if GPS connection is not available.
     *                   Message explains the reason.
     */
    @Override
    public void startRecording() throws Exception {

        // GPS is checked synchronously so the caller gets an exception. Otherwise the broadcast
        // would be sent with no feedback.
        if (!LocationUtils.isGpsEnabled(context)) {
            throw new Exception("GPS is not active, can't start journey.");
        }

        StartRecordingReceiver.sendStartRecordingBroadcast(context);
    }

    /**
     * Stop recording a journey.
     */
    @Override
    public void stopRecording() {

        VGDLogger.d(CLASS_TAG, "Trying to stop the recording.");

        // The -1 is passed to getInstance as given.
        JourneyRepository journeyRepository = JourneyRepository.Companion.getInstance(context, -1);
        // If no repository is returned, the call does nothing and logs nothing further.
        if (journeyRepository != null) {
            Result result = journeyRepository.getCurrentJourney();
            VGDLogger.v(CLASS_TAG, "Result: " + result);

            // Any non-success result, such as no current journey, leaves the recording untouched.
            if (result instanceof Result.Success) {
                VGDJourney currentJourney = (VGDJourney) ((Result.Success) result).getData();

                VGDLogger.v(CLASS_TAG, "Current journey: " + currentJourney.toString());

                Intent intent = new Intent(context, ServiceRecordJourney.class);
                intent.setAction("com.talvaria.android.vanguard.recording_ui_stop");

                // An invalid journey is flagged so the recording service discards it instead of
                // saving it on stop.
                if (!currentJourney.isValid()) {
                    // The journey is not valid, so don't keep it
                    intent.putExtra("delete_journey", true);
                }

                VGDLogger.v(CLASS_TAG, "Stop intent: " + intent);

                context.startService(intent);
            }
        }
    }

    /**
     * Get Journey Manager to get past Journeys.
     *
     * @return an IVGDJourneyManager implementation. The journey manager is used to request data about
     * the saved journey recorded on this device.
     */
    @Override
    public IVGDJourneyManager getJourneyManager() {
        return journeyManager;
    }

    /**
     * Method that provides a way to load modules from the SDK through their class name
     * They will provide extra functionality to Vanguard if they are found on the classpath
     *
     * @param names The class names of the modules to load
     * @throws ClassNotFoundException Thrown if one of the classes can't be found
     */
    @Override
    public void use(String... names) throws ClassNotFoundException {
        // Loading stops at the first class that cannot be found. Modules named before it stay
        // initialized.
        for (String sdkModuleClassName: names) {
            Class<?> moduleClass = Class.forName(sdkModuleClassName);
            use(moduleClass);
        }
    }

    /**
     * Method that provides a way to load modules from the SDK through direct reference
     * They will provide extra functionality to Vanguard if they are found on the classpath
     *
     * @param classes The classes of the modules to load
     */
    @Override
    public void use(Class<?>... classes) {
        // Fails fast: a non-module class or a failing module aborts the loop, and earlier modules
        // remain initialized.
        for (Class<?> moduleClass : classes) {
            // Check if the given module extend the generic SdkModule class
            if (SdkModule.class.isAssignableFrom(moduleClass)) {
                try {
                    // Check if an Activity or Context object was provided
                    if (context instanceof Activity) {
                        // Load the initialize(Activity) static method from the SDK module and invoke it
                        Method initializeMethod = moduleClass.getMethod("initialize", Activity.class);
                        // The receiver is null, so the module must declare initialize as a static
                        // method taking exactly this parameter type.
                        initializeMethod.invoke(null, (Activity) context);
                    } else {
                        // Load the initialize(Context) static method from the SDK module and invoke it
                        Method initializeMethod = moduleClass.getMethod("initialize", Context.class);
                        initializeMethod.invoke(null, context);
                    }
                } catch (Exception exception) {
                    // Covers a missing method, access errors and exceptions thrown inside
                    // initialize. Only the simple name and message are kept; the original
                    // exception is not attached as the cause.
                    throw new RuntimeException("Exception loading module " + moduleClass.getSimpleName() + " " + exception.getMessage());
                }
            } else {
                // The given module class doesn't extend the generic SdkModule class so throw an exception
                throw new ClassCastException("Class " + moduleClass.getSimpleName() + " must extend " + SdkModule.class.getSimpleName());
            }
        }
    }

    @Override
    public void journeyRecordingEnabled(Boolean value) {
        // The boxed value is passed through unchanged, including null.
        new VGDConfigurationTripCollectionEnabled(context).setValue(value);
    }

    /**
     * Send the optional comment together with the log file in the response.
     *
     * @param comment  Optional comment
     * @param listener Callback with the possible error that may have occurred.
     */
    @Override
    public void sendLogs(String comment, ICompleteListener listener) {
        LogUploader logUploader = new LogUploader(context);
        // Send the diagnostics file
        logUploader.uploadLogs(comment, listener);
    }

    /**
     * Send the optional comment together with the log file in the response.
     *
     * @param comment  Optional comment
     * @param listener Callback with the possible error that may have occurred.
     */
    @Override
    public void sendLogsWithComments(String comment, ICompleteListener listener) {
        // Same upload as sendLogs, with an identical comment and callback.
        sendLogs(comment, listener);
    }

    /**
     * Get the Vanguard SDK version.
     *
     * @return the version of the Vanguard SDK
     */
    @Override
    public String getSdkVersion() {
        return SystemUtils.getSdkVersion(context);
    }

    /**
     * Set a custom notification config which holds the notification title and content.
     *
     * @param config the custom notification config set by the integrator
     */
    @Override
    public void setVanguardNotificationConfig(NotificationConfig config) { notificationConfig = config; }

    /**
     * Get the custom notification config.
     *
     * @return the current notification config
     */
    public static NotificationConfig getNotificationConfig() { return notificationConfig; }

    /**
     * Method that receives the data sent by the push notification through a Map
     * and decides if it contains a push notification to be handled by the SDK
     *
     * @param context the context used to handle the notification
     * @param payload meta data for the push notification
     */
    public static void handlePushNotification(Context context, Map<String, String> payload) {
        // A new manager is created for each payload; no state is kept between calls.
        PushNotificationActionManager manager = new PushNotificationActionManager();
        manager.handleAction(context, payload);
    }
}
