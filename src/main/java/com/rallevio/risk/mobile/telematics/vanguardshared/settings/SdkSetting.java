package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import com.talvaria.android.wunelliutilities.Calendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Every setting is stored as text under getColumnName(), and typed getters parse that text on
 * read. Flag defaults are "1"/"0", which getBooleanSetting reads as true/false. Entries
 * constructed with mustOverride true must hold a non-blank value before
 * validateMustOverrideSettings runs, or it throws.
 */
public enum SdkSetting {

    // Vanguard developer settings
    API_KEY(null, "00000000", true),
    /**
     * An empty default like this one fails validateMustOverrideSettings until the app stores a
     * real value.
     */
    APP_NAME(null, "", true),
    APP_SCHEMA(null, "", true),          // used to create URIs if custom schemes are required
    RECORDING_CLASS(null, "", true),    // provide a custom recording activity
    MAIN_CLASS(null, "", true),         // provide you own main activity for normal interactions
    JOURNEY_READY_CLASS(null, "", true), // override the default journey ready activity
    JOURNEY_VALIDATION_CLASS(null, "", true), // override the default journey validation activity
    MESSAGE_READY_CLASS(null, "", true),    // override the default message ready activity
    PRIVACY_POLICY_CLASS(null, "", true),   // override the default privacy policy activity
    GCM_SENDER_ID(null, "000000000000", true),
    BASE_SERVICE_URL(null, "", true),
    DASHBOARD_URL(null, "", true),
    /**
     * Computed once when the enum class is initialized, so the default differs between process
     * launches. A value stored in one run no longer equals getDefaultValue() in the next run, and
     * isAtDefaultValue turns false.
     */
    VANGUARD_SERVICE_ID(null, String.valueOf(GetRandomInteger()), true),
    RECORDING_START_SERVICE_ID(null, String.valueOf(GetRandomInteger()), true),
    /**
     * The literal text "null" is what setIntegerSetting writes for a null Integer, and
     * getIntegerSetting reads it back as null.
     */
    CLIENT_ID(null, "null", true),
    APP_ID(null, "1", true),
    MOVEMENT_MONITORING_PERIOD(null, "90000", true),  // set sleep time for the check method that determines if a person is moving or not
    RECORD_JOURNEY_IMPLEMENTATION(null, "com.talvaria.android.vanguard.journeys.ServiceRecordJourney", true), // Allow the SDK implementation to be overridden or replaced

    // Vanguard developer settings that will be overriden by server side settings with the same name.
    VGDSettingJourneyValidationMinimumDuration("minjourneyduration", "60", false),    // min journey time threshold in seconds
    /**
     * Entries with a column name are stored under that name, not the enum name. So update(context,
     * ContentValues) with a key such as "minjourneypulsescount" writes this entry.
     */
    VGDSettingJourneyValidationMinimumLocationCount("minjourneypulsescount", "3", false),          // min location points for a journey to be accepted
    VGDSettingJourneyValidationMinimumSpeed("minjourneyspeed", "5", false),                     // minimum journey speed for a journey
    VGDSettingJourneyValidationMinimumDistance("minjourneydistance", "1000", false),                  // min journey distance to be deemed valid  (meters)
    VGDSettingJourneyValidationMinimumAccuracyPercentage("minaccuracypercent", "80", false),
    VGDSettingJourneyValidationMinimumAccuracyGroup("minaccuratepulsegrouping", "10", false),       // min number of location point groupings
    VGDSettingJourneyValidationMinimumAccuracy("minaccuracyandroid", "15", false),
    VGDSettingsRecordingBatteryMonitorEnabled(null, "1", false),
    VGDSettingJourneyAutostartMinimumSpeed("autostartminspeed", "4", false),                          // min speed
    VGDSettingJourneyAutostartDistance("autostartdistance", "200", false),                            // min distance meters

    VGDSettingsAutostartDisabledOnWifi(null, "0", false),

    VGDSettingsDebugLogLevel("loglevel", "5", false),
    VGDSettingJourneyAutostopMinimumSpeed("autostopminspeed", "3", false),
    VGDSettingJourneyAutostopMinimumDuration("autostoptime", "120", false),                            // seconds
    /**
     * Fractional default, so read it with getDoubleSetting. getIntegerSetting would throw
     * NumberFormatException on "0.0".
     */
    VGDSettingsCrashEventThreshold("deceleventthreshold", "0.0", false),
    VGDSettingsCrashEventDelayDuration("deceleventidletime", "0", false),
    VGDSettingsCrashEventCancelDistance("deceleventdistance", "0", false),
    VGDSettingJourneyCollectionEnabled("collecttrips", "1", false),
    VGDSettingsRecordingBatteryMonitorThreshold(null, "15", false),
    /**
     * 7200 seconds = 2 hours.
     */
    VGDSettingsSendSettingsPingIntervalSecs("sendsettingspingintervalsecs", "7200", false),
    VGDSettingScheduledLoginNotificationsEnabled("scheduledloginnotification", "0", false),
    VGDSettingsSecheduledLoginNotificationInterval("scheduledloginnotificationinterval", "86400000", false),
    VGDSettingJourneyMonitoringAccuracyFilter("journeymonitoringaccuracyfilter", "30", false),
    VGDSettingJourneyAutostartEnabled(null, "1", false),
    VGDSettingShowAutostartErrorNotification(null, "1", false),
    VGDSettingNotificationCanStopRecording(null, "1", false),
    VGDSettingsMapsDisabledOnRoaming(null, "1", false),
    VGDSettingsUploadDisabledOnRoaming(null, "0", false),
    VGDEnableRecording(null, "1", false),
    /**
     * 86400 seconds = 24 hours.
     */
    VGDOfflineCacheSeconds("offlinecacheseconds", "86400", false),
    ACTIVITY_RECOGNITION_TYPE("activityrecognitiontype", "1", false),

    ASK_PERMISSIONS_FEATURE(null, "0", false),
    PERMISSIONS_SHOW_HEADER_IMAGE(null, "0", false),
    FETCH_AUTO_STATISTICS(null, "0", false),
    ENVIRONMENT_NAME(null, "live", false),

    SETTINGS_SYNC_TIMESTAMP("timestamp", "0", false),
    /**
     * 14400 seconds = 4 hours.
     */
    SETTINGS_SYNC_INTERVAL_SECONDS(null, "14400", false),
    SETTINGS_SYNC_INTERVAL_TIMESTAMP(null, "0", false),

    // Vanguard SDK settings
    SERVICE_USERNAME(null, "", false),
    SERVICE_PASSWORD(null, "", false),

    FIRST_RUN(null, "1", false),
    SHOW_IMPERIAL(null, "1", false),
    USE_CALL_MONITORING(null, "1", false),
    USE_ACTIVITY_MONITORING(null, "1", false),

    // maps settings
    USE_MAPS(null, "1", false),
    USE_MAPS_USER_SET(null, "0", false),         // "1" when user has explicitly set the flag, do not overwrite with default settings
    MAPS_USE_MOBILE_DATA(null, "1", false),
    MAPS_USE_MOBILE_DATA_USER_SET(null, "0", false),

    JOURNEY_UPLOAD_USE_WIFI_ONLY(null, "0", false),                           // DEFAULT: false: allow journey upload over mobile data
    JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET(null, "0", false),
    BULK_PROCESS_ATTEMPT_INTERVAL(null, "3600", false),             // time between full bulk processing attempts, default: every hour in seconds
    BULK_PROCESS_RETRY_INTERVAL("bulkprocessretryinterval", "90", false),                    // retry attempt interval to bulk process journeys
    BULK_PROCESS_LAST_ATTEMPT_TIME(null, "-1", false),
    USE_AUTOSTART(null, "1", false),
    USE_AUTOSTART_USER_SET(null, "0", false),
    USE_BLUETOOTH_AUTOSTART(null, "1", false),
    USE_AWARENESS_AUTOSTART("useawarenessautostart", "1", false),
    USE_ACTIVITY_RECOGNITION_AUTOSTART("useactivityrecognitionautostart", "1", false),

    USE_BLUETOOTH_AUTOSTART_USER_SET(null, "0", false),
    BLUETOOTH_AUTOSTART_DEVICE_ADDRESS(null, "", false),
    BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME(null, "", false),
    USE_AUTOSHARE(null, "1", false),

    COUNTRY_CODE(null, "0", false),
    VERSION_CODE(null, "", false),                    // Used to determine if app/source code has been upgraded
    HAS_FAILED_JOURNEYS(null, "0", false),
    HTML_UP_TO_DATE(null, "0", false),
    BADGE_DEFINITION_TIMESTAMP(null, "0", false),

    USE_NOTIFICATION_SOUNDS(null, "1", false),

    ADNA_ENABLED("adnaenabled", "0", false),
    ADNA_DELAY("adnajourneydelay", "0", false),
    ADNA_NOTIFICATION_HOUR("adnanotificationhour", "12", false),


    USE_DISABLE_AUTOSTART_OUT_OF_HOURS(null, "0", false),
    AUTOSTART_SNOOZE_AWAKEN_TIME(null, "0", false),
    AUTOSTOP_MIN_ACCURACY(null, "20", false),

    CLIENT_SHOULD_REFRESH_AFTER_JOURNEY(null, "1", false),
    DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS(null, "0", false),

    AUTH_URL(null, "", false),                          // Basic digest authentication url to server
    DASHBOARD_AUTH_URL(null, "", false),               // DashBoard authentication url to server

    USE_APP_VERIFICATION(null, "1", false),
    USE_HTTP_LOGGING(null, "0", false),                       // use HTTP request logging

    // Optional Peripheral device entries
    USE_BLUETOOTH_DEVICE(null, "0", false),
    /**
     * Fractional default, so use getDoubleSetting. The mixed-case column name must be matched
     * exactly by fromString and by ContentValues keys.
     */
    GFORCE_THRESHOLD_12V_DEVICE("gForceThreshold12VDevice", "0.7", false),
    GFORCE_THRESHOLD_VANGUARD("gForceThresholdVanguard", "1.7", false),

    EXTERNAL_LOG_FILE_SPEC(null, "", false),
    OAUTH2_MIGRATED(null, "0", false),               // flag to determine if we have migrated settings from the Digest login to the Oauth2 login

    /**
     * Empty default: getBooleanSetting returns false and getLongSetting returns 0 until a value is
     * stored.
     */
    IS_SDK_API_V2(null, "", false),
    INITIALIZED_CLIENT_SETTINGS(null, "0", false),

    APP_VERSION(null, "", false),

    STOP_ASK_LOGIN("stop_ask_login", "0", false),

    OLD_SETTINGS_PING_INTERVAL("old_ping_interval_secs", "7200", false),

    LAST_ASKLOGIN_ALARM_TIMESTAMP("lastaskloginalarmtimestamp", "0", false),  // last time the login reminder notification was activated
    IS_SHOW_TOAST(null, "1", false),

    MAXIMUM_JOURNEY_SPEED_MS(null, "90.0", false),

    SHOW_TOO_SHORT_TRIP_POPUP(null, "0", false),

    AUTOSTART_CONFIDENCE_REQUIRED_PERCENT(null, "70", false),

    AUTOSTART_DEFAULT_DAYS(null, "0", false),
    AUTOSTART_SNOOZE_FEATURE(null, "0", false),
    AUTOSTOP_CONFIDENCE_REQUIRED_PERCENT(null, "90", false),
    AUTOSTART_DEFAULT_STARTTIME(null, "", false),
    AUTOSTART_DEFAULT_ENDTIME(null, "", false),


    NEWSFEED_MAX_PAGE_ITEMS_COUNT(null, "20", false),                            // Newsfeed related functions
    LEAGUE_TYPE_ID(null, "1", false),
    LEAGUE_TOP_COUNT(null, "30", false),
    LEAGUE_VISIBILITY(null, "2", false),

    UPGRADE_ANON_USER_TO_REGISTERED(null, "1", false),

    AUTO_VERIFY_JOURNEYS_BELOW(null, "-1", false), // Journeys with calculated scores below this value will be auto verified on the client

    ENABLE_AWAITING_VALIDATION_NEWSFEED_MSG(null, "1", false), // Enable/Disable all newsfeed messages about verified journeys

    JOURNEY_HISTORY_TO_FETCH_IN_DAYS(null, "14", false),  // Number of days to fetch the journey history

    IS_VANGUARD_LITE(null, "0", false),

    AUTOSTART_BATTERY_MONITOR_CHECK_INTERVAL_SECONDS(null, "60", false), // Polling frequency to check the battery state

    ENABLE_ON_FOOT_MONITORING("enableonfootmonitoring", "1", false),

    ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS(null, "0", false), // Enable/Disable notifying users when unconfirmed journeys accumulate

    USER_DEACTIVATE_CODE(null, "-27", false),  // Login response code used by the application to determine a deactivated user

    SETTING_MANUALSTART_IN_NOTIFICATION(null, "1", false),
    SETTING_AUTOSTART_USE_AUTOSTART(null, "1", false),
    SETTING_AUTOSTART_DONT_START_ON_WIFI(null, "1", false),
    SETTING_AUTOSTART_USE_BLUETOOTH(null, "1", false),
    SETTING_AUTOSTART_DEVICE(null, "1", false),
    SETTING_GENERAL_UNITS(null, "1", false),
    SETTING_GENERAL_SEND_LOGS(null, "1", false),
    SETTING_GENERAL_DELETE_LOGS(null, "1", false),
    SETTING_VERSION(null, "1", false),
    DISTRO_APPNAME(null, "", false),

    ONLINE_CHECK_PING_ADDRESS(null, "8.8.8.8", false),  // The remote server address used to perform a simple ping

    ONLINE_CHECK_HTTP_ADDRESS(null, "http://www.google.com", false),     // The remote url to check if you can access it

    SETTING_GENERAL_LOGOUT(null, "", false),

    SETTING_TELEMATICS_DEVICE_CONNECT(null, "", false),
    SETTING_TELEMATICS_DEVICE_DETAILS(null, "", false),

    SETTING_EULA(null, "", false),
    SETTING_PRIVACY(null, "", false),
    SETTING_ACKNOWLEDGEMENTS(null, "", false),

    DISABLE_AUTOSTART_ON_PERIPHERAL_CONNECT(null, "0", false),
    USE_TEXT_TO_SPEECH(null, "0", false),

    LOG_TO_LOGCAT(null, "1", false),    // log to logcat
    LOG_TO_FILE(null, "1", false),      // log to file
    LOG_TO_CONSOLE(null, "0", false),   // log to the console
    KEEP_LOG_FILE_DAYS(null, "7", false),   // Keep logs this many days
    EXTERNAL_LOG_FILE_DAYS_BACK(null, "5", false),   // Number of days of logs to send
    UPLOAD_RESTART_TIME(null, "7200000", false),
    VALIDATE_GOOGLE_PLAY_INSTALLED(null, "1", false),
    SEND_PERIPHERAL_DEVICE_DATA(null, "1", false),    // set to 0 to prevent sending of peripheral device data

    // Developers use the setting below to disable all settings synchronization
    disableSettingsUpdates(null, "0", false),

    // Info and Permissions settings
    PERMISSION_CLASS("permissionclass", "", false),
    BATTERY_OPT_CLASS("batteryoptclass", "", false),
    PERMISSIONS_LAYOUT(null, "1", false),

    VGDMovingAutoStartTimeCheckSeconds("movingautostarttimecheckseconds", "30", false),  // seconds

    PUSH_TOKEN_TYPE("pushtokentype", "", false); // To differentiate which push provider token is being sent

    // Raw settings column name; when null the enum name is used
    private final String columnName;
    /**
     * Always text. Its format has to suit the getter used on it, for example "0.7" only through
     * getDoubleSetting.
     */
    private final String defaultValue;
    /**
     * True only for the developer entries that validateMustOverrideSettings and
     * getMustOverrideList select.
     */
    private final boolean mustOverride;

    SdkSetting(String columnName, String defaultValue, boolean mustOverride) {
        this.mustOverride = mustOverride;
        this.defaultValue = defaultValue;
        this.columnName = columnName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean getMustOverride() {
        return mustOverride;
    }

    /**
     * Key used for every read and write. Falls back to name(), so entries without a server name
     * are stored under the constant's exact spelling.
     */
    public String getColumnName() {
        if (this.columnName == null)
            return this.name();
        else
            return this.columnName;
    }

    /**
     * Entries with mustOverride set, in declaration order. Returns an empty list, never null, if
     * there are none.
     */
    public static List<SdkSetting> getMustOverrideList() {
        List<SdkSetting> workingset = new ArrayList<>(0);
        for (final SdkSetting setting : SdkSetting.values()) {
            if (setting.getMustOverride()) {
                workingset.add(setting);
            }
        }
        return workingset;
    }

    /**
     * Accepts either the enum name or the column name, case-sensitively. The first match in
     * declaration order wins, and null is returned for an unknown or null argument.
     */
    public static SdkSetting fromString(String sArg) {
        for(SdkSetting v : values())
            if (v.toString().equals(sArg) ||
                    (v.columnName != null && v.columnName.equals(sArg)))
                return v;

        return null;
    }

    /**
     * Runs during enum class initialization, once for each default that uses it. The cast applies
     * to the whole sum and the modulo comes afterwards, so the result depends on the current time
     * as well as the random draw.
     */
    private static int GetRandomInteger() {
        Random rand = new Random();
        return (int) (rand.nextInt(8999) + 1000 + Calendar.INSTANCE.currentTime()) % 10000;
    }
}
