/*
 * Provides static typed getters and setters over the shared SDK settings store. Most methods read
 * or write a single SdkSetting key, statically imported, through SdkSettingUtil using the caller's
 * Context. A few methods do more. The units lookup falls back to the device locale. Several
 * preference setters also raise a companion _USER_SET flag. The HTTP logger, service credentials
 * and full settings map come from HTTPLogger, UserUtils and SdkSettingsCache. The class keeps no
 * state of its own, so a value written here is what any other reader of the same key sees next.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.util.Pair;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingsCache;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.Calendar;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Map;

import static com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting.*;

/**
 * No fields and no instances are needed, because every method is static and goes straight to the
 * settings store on each call.
 */
public class SettingsUtils {

	/**
	 * Is the user's Motion Activity configured to enable on foot
	 * monitoring?
	 *
	 * @param context the {@link Context} for the operation
	 * @return the result of the check
	 */
	public static boolean isMonitoringOnFoot(Context context) {
		// Delegates directly, so the result is whatever SdkSettingUtil yields for
		// ENABLE_ON_FOOT_MONITORING.
		return SdkSettingUtil.getBooleanSetting(context, ENABLE_ON_FOOT_MONITORING);
	}

	/*
	 * App Settings
	 */

	// first run flag
	public static boolean getIsFirstRun(Context context) {
		// This class never flips the flag on its own; it changes only when setIsFirstRun is
		// called.
		return SdkSettingUtil.getBooleanSetting( context, FIRST_RUN);
	}

	public static void setIsFirstRun(Context context, boolean firstRun) {
		SdkSettingUtil.setBooleanSetting( context, FIRST_RUN, firstRun);
	}


	// show imperial (true) or metric (false) specifier
	public static boolean getShowImperial(Context context) {
		// Only NullPointerException is caught here; any other exception from the settings lookup
		// propagates to the caller.
		try {
			return SdkSettingUtil.getBooleanSetting( context, SHOW_IMPERIAL);
		} catch (NullPointerException npe) {
			VGDLogger.e("SettingsUtils", "Exception checking units, defaulting to locale default", npe);

			// The locale-derived fallback is returned but not stored, so the next call tries the
			// setting again; setUnitsBasedOnLocale is the method that persists it.
			return getUnitsFromLocale();
		}
	}
	public static void setShowImperial(Context context, boolean showImperial) {
		SdkSettingUtil.setBooleanSetting(context, SHOW_IMPERIAL, showImperial);
	}


	// Get/Set UnitsBasedOnLocale - show imperial (true) or metric (false) specifier
	private static boolean getUnitsFromLocale() {
		// Locale.getCountry returns an empty string when the locale has no region, which matches
		// none of the codes below, so such a device gets metric (false).
		String countryCode = LocaleUtils.getLocale().getCountry();

		// Check for imperial country codes
		// GB (United Kingdom) and US (United States) should always be imperial, others assumed metric.
		// AS, BS, BZ, VG, KY, DM, FK, GD, GU, BU, MP, WS, LC, VC, SH, KN, TC, and VI would use the US system by default
		return countryCode.equals("GB") || // United Kingdom
				countryCode.equals("US") || // United States
				countryCode.equals("AS") || // American Samoa
				countryCode.equals("BS") || // Bahamas, The
				countryCode.equals("BZ") || // Belize
				countryCode.equals("VG") || // British Virgin Islands
				countryCode.equals("KY") || // Cayman Islands
				countryCode.equals("DM") || // Dominica
				countryCode.equals("FK") || // Falkland Islands
				countryCode.equals("GD") || // Grenada
				countryCode.equals("GU") || // Guam
				countryCode.equals("BU") || // Myanmar
				countryCode.equals("MP") || // northern Mariana Islands
				countryCode.equals("WS") || // Samoa
				countryCode.equals("LC") || // Saint Lucia
				countryCode.equals("VC") || // Saint Vincent and the Grenadines
				countryCode.equals("SH") || // Saint Helena
				countryCode.equals("KN") || // Saint Kitts and Nevis
				countryCode.equals("TC") || // Turks and Caicos Islands
				countryCode.equals("VI");  // U.S. Virgin Islands
	}
	public static void setUnitsBasedOnLocale(Context context) {
		// Overwrites SHOW_IMPERIAL with the locale result, replacing any earlier choice;
		// setShowImperial raises no _USER_SET flag, so nothing records whether this value came
		// from the user.
		setShowImperial(context, getUnitsFromLocale());
	}


	// Use Google Maps
	public static boolean getUseMaps(Context context) {
		// Read-only access; nothing in this getter checks USE_MAPS_USER_SET.
		return SdkSettingUtil.getBooleanSetting( context, USE_MAPS);
	}
	public static void setUseMaps(Context context, boolean useMaps) {
		SdkSettingUtil.setBooleanSetting( context, USE_MAPS, useMaps);
		// The companion flag is set to true on every write, whatever the value, and nothing in
		// this class resets it to false, so it records that a choice was made rather than which
		// one.
		SdkSettingUtil.setBooleanSetting( context, USE_MAPS_USER_SET, true);
	}

	// Maps use mobile data
	public static boolean getMapsUseMobileData(Context context) {
		return SdkSettingUtil.getBooleanSetting( context, MAPS_USE_MOBILE_DATA);
	}
	public static void setMapsUseMobileData(Context context, boolean useMobileData) {
		SdkSettingUtil.setBooleanSetting( context, MAPS_USE_MOBILE_DATA, useMobileData);
		// Same pattern as setUseMaps: the value is written first and the _USER_SET marker is then
		// raised unconditionally.
		SdkSettingUtil.setBooleanSetting( context, MAPS_USE_MOBILE_DATA_USER_SET, true);
	}

	// Use Wifi Only for journey uploads
	public static boolean getJourneyUploadUseWifiOnly( Context context ) {
		// True means journey uploads are restricted to Wi-Fi according to this key; the check
		// itself happens in whatever code reads it.
		return SdkSettingUtil.getBooleanSetting( context, JOURNEY_UPLOAD_USE_WIFI_ONLY );
	}
	public static void setJourneyUploadUseWifiOnly( Context context, boolean useWifiOnly) {
		SdkSettingUtil.setBooleanSetting( context, JOURNEY_UPLOAD_USE_WIFI_ONLY, useWifiOnly);
		// The marker is set even when useWifiOnly is false, so a user opting out is still
		// distinguishable from a never-set default.
		SdkSettingUtil.setBooleanSetting( context, JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET, true);

	}

	// Last time we attempted to process
	public static long getLastProcessTime( Context context) {
		// Returns the time recorded by the most recent setLastProcessTime call, in the units of
		// Calendar.INSTANCE.currentTime.
		return SdkSettingUtil.getLongSetting( context, BULK_PROCESS_LAST_ATTEMPT_TIME);
	}
	public static void setLastProcessTime( Context context ) {
		// Takes no time argument: the stored value is always the current time from
		// Calendar.INSTANCE at the moment of this call.
		SdkSettingUtil.setLongSetting( context, BULK_PROCESS_LAST_ATTEMPT_TIME, Calendar.INSTANCE.currentTime());
	}


	// Attempt interval
	public static int getProcessInterval( Context context ) {
		// Interval stored alongside the last attempt time; this class does no arithmetic between
		// the two.
		return SdkSettingUtil.getIntegerSetting( context, BULK_PROCESS_ATTEMPT_INTERVAL);
	}
	public static void setProcessInterval( Context context, int interval ) {
		// Stored as given, with no range check, so zero or negative values are written as-is.
		SdkSettingUtil.setIntegerSetting( context, BULK_PROCESS_ATTEMPT_INTERVAL, interval);
	}


	// Use Autostart
	public static boolean getUseAutostart( Context context ) { return SdkSettingUtil.getBooleanSetting( context, USE_AUTOSTART); }
	/**
	 * Unlike setUseMaps, this setter is the only writer of USE_AUTOSTART_USER_SET shown here.
	 */
	public static void setUseAutostart( Context context, boolean useAutostart ) {
		SdkSettingUtil.setBooleanSetting( context, USE_AUTOSTART, useAutostart);
		//need to know if this value has been set by the user or some default value
		//we will only alert the user if the value has been set by the user
		SdkSettingUtil.setBooleanSetting( context, USE_AUTOSTART_USER_SET, true);
	}

	// Use Bluetooth Autostart
	public static boolean getUseBTAutostart( Context context ) {
		// Reads only the Bluetooth autostart flag; getUseAutostart is a separate key and is not
		// consulted.
		return SdkSettingUtil.getBooleanSetting( context, USE_BLUETOOTH_AUTOSTART);
	}
	public static void setUseBTAutostart( Context context, boolean autostart ) {
		SdkSettingUtil.setBooleanSetting( context, USE_BLUETOOTH_AUTOSTART, autostart);
		//need to know if this value has been set by the user or some default value
		//we will only alert the user if the value has been set by the user
		SdkSettingUtil.setBooleanSetting( context, USE_BLUETOOTH_AUTOSTART_USER_SET, true);
	}

	// device name
	public static String getBTAutostartDeviceFriendlyName( Context context ) {
		// Name and address are separate keys written by separate calls; neither setter touches the
		// other.
		return SdkSettingUtil.getStringSetting( context, BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME );
	}
	public static void setBTAutostartDeviceFriendlyName( Context context, String name ) {
		// Stored as given, so a null or empty name is passed straight to SdkSettingUtil.
		SdkSettingUtil.setStringSetting( context, BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME, name);
	}

	// device mac address
	public static String getBTAutostartDeviceAddress( Context context ) {
		// Paired with getBTAutostartDeviceFriendlyName, but the two values are not validated
		// against each other.
		return SdkSettingUtil.getStringSetting( context, BLUETOOTH_AUTOSTART_DEVICE_ADDRESS);
	}

	public static void setBTAutostartDeviceAddress( Context context, String address ) {
		SdkSettingUtil.setStringSetting( context, BLUETOOTH_AUTOSTART_DEVICE_ADDRESS, address);
	}

	public static String getCountryCode( Context context ) {
		// This stored code is independent of the device locale that getUnitsFromLocale inspects.
		return SdkSettingUtil.getStringSetting( context, COUNTRY_CODE);
	}

	public static void setCountryCode( Context context, String countryCode ) {
		SdkSettingUtil.setStringSetting( context, COUNTRY_CODE, countryCode);
	}

	// Service base URL
	public static String getServiceBaseUrl( Context context ) {
		// Trailing slash is stripped on every read: a stored value ending in /api/ comes back
		// ending in /api, so callers can append paths starting with a slash.
		return StringUtils.removeTrailingSlash( SdkSettingUtil.getStringSetting( context, BASE_SERVICE_URL));
	}

	public static void setServiceBaseUrl( Context context, String baseUrl ) {
		// Stored raw; the slash is removed only on read, so toMap still shows any trailing slash.
		SdkSettingUtil.setStringSetting( context, BASE_SERVICE_URL, baseUrl);
	}


	// Version code of the app
	public static String getVersionCode( Context context ) {
		// Kept as a String rather than a number, so any comparison of versions is left to callers.
		return SdkSettingUtil.getStringSetting( context, VERSION_CODE);
	}

	public static void setVersionCode( Context context, String versionCode ) {
		SdkSettingUtil.setStringSetting( context, VERSION_CODE, versionCode);
	}

	/**
	 * Flag only; the failed journeys themselves are not tracked by this class.
	 */
	public static boolean getHasFailedJourneys( Context context ) {
		return SdkSettingUtil.getBooleanSetting( context, HAS_FAILED_JOURNEYS);
	}

	public static void setHasFailedJourneys( Context context, boolean hasFailedJourneys ) {
		SdkSettingUtil.setBooleanSetting( context, HAS_FAILED_JOURNEYS, hasFailedJourneys);
	}

	public static boolean getDisableAutoStartOnWifi( Context context ) {
		// Reads VGDSettingsAutostartDisabledOnWifi; true means the disable option is on.
		return SdkSettingUtil.getBooleanSetting( context, VGDSettingsAutostartDisabledOnWifi);
	}

	public static void setDisableAutoStartOnWifi( Context context, boolean wifi ) {
		SdkSettingUtil.setBooleanSetting( context, VGDSettingsAutostartDisabledOnWifi, wifi);
	}

	public static int getLoggingLevel( Context context) {
		// Reads the same key as getLogLevel, so the two methods always agree.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingsDebugLogLevel);
	}

	@Deprecated
	public static void setLoggingLevel( Context context, int logLevel) {
		// Writes VGDSettingsDebugLogLevel, the key read by both getLoggingLevel and getLogLevel.
		SdkSettingUtil.setIntegerSetting( context, VGDSettingsDebugLogLevel, logLevel);
	}

	public static boolean getHTMLUpToDate( Context context ) {
		return SdkSettingUtil.getBooleanSetting( context, HTML_UP_TO_DATE);
	}

	public static void setHTMLUpToDate( Context context, boolean upToDate) {
		SdkSettingUtil.setBooleanSetting( context, HTML_UP_TO_DATE, upToDate);
	}

	public static double getAutostartSpeedMS( Context context ) {
		// Read as a double through getDoubleSetting.
		return SdkSettingUtil.getDoubleSetting( context, VGDSettingJourneyAutostartMinimumSpeed);
	}

	public static void setAutostartSpeedMS( Context context, int speedMs ) {
		SdkSettingUtil.setIntegerSetting( context, VGDSettingJourneyAutostartMinimumSpeed, speedMs);
	}

	public static int getAutostartDistanceMeters( Context context ) {
		// Read as an integer number of meters.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyAutostartDistance);
	}

	public static void setAutostartDistanceMeters( Context context, int meters ) {
		SdkSettingUtil.setIntegerSetting( context, VGDSettingJourneyAutostartDistance, meters);
	}

	public static double getAutostopSpeedMS( Context context ) {
		// Read and written as a double, so fractional speeds round-trip unchanged.
		return SdkSettingUtil.getDoubleSetting( context, VGDSettingJourneyAutostopMinimumSpeed);
	}

	public static void setAutostopSpeedMS( Context context, double speedMs ) {
		SdkSettingUtil.setDoubleSetting( context, VGDSettingJourneyAutostopMinimumSpeed, speedMs);
	}

	public static int getAutostopTimeSeconds( Context context ) {
		// Whole seconds, stored and read as an integer.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyAutostopMinimumDuration);
	}

	public static void setAutostopTimeSeconds( Context context, int seconds ) {
		SdkSettingUtil.setIntegerSetting( context, VGDSettingJourneyAutostopMinimumDuration, seconds);
	}

	public static boolean getClientShouldRefreshAfterJourney( Context context ) {
		// Flag read by clients; this class only stores it.
		return SdkSettingUtil.getBooleanSetting( context, CLIENT_SHOULD_REFRESH_AFTER_JOURNEY);
	}

	public static void setClientShouldRefreshAfterJourney( Context context, boolean refresh ) {
		SdkSettingUtil.setBooleanSetting( context, CLIENT_SHOULD_REFRESH_AFTER_JOURNEY, refresh);
	}

	public static int getDecelEventIdleTime( Context context ) {
		// The decel idle time is backed by the crash-event delay key, so any code reading
		// VGDSettingsCrashEventDelayDuration sees the same value.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingsCrashEventDelayDuration);
	}

	public static void setDecelEventIdleTime( Context context, int time ) {
		SdkSettingUtil.setIntegerSetting( context, VGDSettingsCrashEventDelayDuration, time);
	}

	public static int getDecelEventDistance( Context context ) {
		// Backed by the crash-event cancel distance key in SdkSetting.
		return SdkSettingUtil.getIntegerSetting( context, SdkSetting.VGDSettingsCrashEventCancelDistance);
	}

	public static void setDecelEventDistance( Context context, int distance ) {
		SdkSettingUtil.setIntegerSetting( context, SdkSetting.VGDSettingsCrashEventCancelDistance, distance);
	}

	public static double getDeviceGForceThreshold( Context context ) {
		// Threshold for the device key GFORCE_THRESHOLD_12V_DEVICE; it has no setter in this
		// class.
		return SdkSettingUtil.getDoubleSetting( context, GFORCE_THRESHOLD_12V_DEVICE);
	}

	public static double getVanguardGForceThreshold( Context context ) {
		// Separate threshold key from the device one; the two values are independent.
		return SdkSettingUtil.getDoubleSetting( context, GFORCE_THRESHOLD_VANGUARD);
	}

	public static long getBadgeDefinitionTimestamp( Context context) {
		// Long timestamp stored verbatim by setBadgeDefinitionTimestamp.
		return SdkSettingUtil.getLongSetting( context, BADGE_DEFINITION_TIMESTAMP);
	}

	public static void setBadgeDefinitionTimestamp( Context context, long timestamp) {
		SdkSettingUtil.setLongSetting( context, BADGE_DEFINITION_TIMESTAMP, timestamp);
	}

	public static void setDashboardURL( Context context, String baseUrl ) {
		// Writes DASHBOARD_URL, the same key as setOpenDashboardURL, so whichever setter runs last
		// determines what both getters return.
		SdkSettingUtil.setStringSetting( context, DASHBOARD_URL, baseUrl);
	}

	// Dashboard base URL
	public static String getDashboardURL( Context context ) {
		// Strips a trailing slash on read, like the other URL getters.
		return  StringUtils.removeTrailingSlash( SdkSettingUtil.getStringSetting( context, DASHBOARD_URL));
	}

	public static void setOpenDashboardURL( Context context, String baseUrl ) {
		// Shares DASHBOARD_URL with setDashboardURL.
		SdkSettingUtil.setStringSetting( context, DASHBOARD_URL, baseUrl);
	}

	// Dashboard base URL
	public static String getOpenDashboardURL( Context context ) {
		// Reads DASHBOARD_URL just as getDashboardURL does, so the two getters always return the
		// same string.
		return  StringUtils.removeTrailingSlash( SdkSettingUtil.getStringSetting( context, DASHBOARD_URL));
	}

	public static void setDashboardAuthenticationURL( Context context, String baseUrl ) {
		SdkSettingUtil.setStringSetting( context, DASHBOARD_AUTH_URL, baseUrl);
	}

	// Dashboard authentication base URL
	public static String getDashboardAuthenticationURL( Context context ) {
		// Separate key from DASHBOARD_URL; a trailing slash is removed on read.
		return StringUtils.removeTrailingSlash( SdkSettingUtil.getStringSetting( context, DASHBOARD_AUTH_URL));
	}

	public static void setAuthenticationURL( Context context, String baseUrl ) {
		SdkSettingUtil.setStringSetting( context, AUTH_URL, baseUrl);
	}

	// Authentication base URL
	public static String getAuthenticationURL( Context context ) {
		// Same trailing-slash handling as getServiceBaseUrl, applied to AUTH_URL.
		return StringUtils.removeTrailingSlash( SdkSettingUtil.getStringSetting( context, AUTH_URL));
	}

	public static void setEnvironmentName( Context context, String environment ) {
		// Free-form name with no validation.
		SdkSettingUtil.setStringSetting( context, ENVIRONMENT_NAME, environment);
	}

	public static String getEnvironmentName( Context context ) {
		return SdkSettingUtil.getStringSetting( context, ENVIRONMENT_NAME);
	}

	public static void setRecordingDisabled( Context context, boolean disabled) {
		// Stored inverted: passing true writes false to VGDSettingJourneyCollectionEnabled, so the
		// key keeps its enabled meaning.
		SdkSettingUtil.setBooleanSetting( context, VGDSettingJourneyCollectionEnabled, !disabled);
	}

	public static boolean getRecordingDisabled( Context context ) {
		// Two independent keys feed the result, but setRecordingDisabled writes only the first.
		boolean collectionEnabled = SdkSettingUtil.getBooleanSetting(context,VGDSettingJourneyCollectionEnabled);
		boolean recordingEnabled = SdkSettingUtil.getBooleanSetting(context, VGDEnableRecording);

		// Disabled if either flag is off. For example, collection true and recording false gives
		// true, so setRecordingDisabled(false) alone cannot make this return false while
		// VGDEnableRecording is false.
		return !collectionEnabled || !recordingEnabled;
	}

	public static void setUseBatteryMonitoring( Context context, boolean enabled) {
		// Enables or disables the battery monitor together with the threshold below.
		SdkSettingUtil.setBooleanSetting( context, VGDSettingsRecordingBatteryMonitorEnabled, enabled);
	}

	public static boolean getUseBatteryMonitoring( Context context ) {
		return SdkSettingUtil.getBooleanSetting( context, VGDSettingsRecordingBatteryMonitorEnabled);
	}

	public static void setBatteryMonitoringThreshold( Context context, int percentage) {
		// Percentage stored as an integer with no 0–100 range check.
		SdkSettingUtil.setIntegerSetting( context, VGDSettingsRecordingBatteryMonitorThreshold, percentage);
	}

	public static int getBatteryMonitoringThreshold( Context context) {
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingsRecordingBatteryMonitorThreshold);
	}

	public static boolean getAppVerificationEnabled( Context context ) {
		// Flag only; no verification happens in this class.
		return SdkSettingUtil.getBooleanSetting( context, USE_APP_VERIFICATION);
	}

	public static void setAppVerificationEnabled( Context context, boolean enabled ) {
		SdkSettingUtil.setBooleanSetting( context, USE_APP_VERIFICATION, enabled);
	}

	public static boolean getLogHttpConversationEnabled( Context context ) {
		// Controls whether getHttpLogger returns a logger.
		return SdkSettingUtil.getBooleanSetting( context, USE_HTTP_LOGGING);
	}

	public static void setLogHttpConversationEnabled( Context context, boolean log ) {
		SdkSettingUtil.setBooleanSetting( context, USE_HTTP_LOGGING, log);
	}

	public static HTTPLogger getHttpLogger( Context context) {
		// Returns null when logging is disabled, so callers must handle null. When enabled, each
		// call builds a new HTTPLogger.
		return getLogHttpConversationEnabled( context) ? new HTTPLogger( context) : null;
	}

	public static boolean getUseBluetoothPeripheralFeature( Context context ) {
		// Reads USE_BLUETOOTH_DEVICE, a different key from USE_BLUETOOTH_AUTOSTART.
		return SdkSettingUtil.getBooleanSetting( context, USE_BLUETOOTH_DEVICE);
	}

	public static void setUseBluetoothPeripheralFeature( Context context, boolean value ) {
		SdkSettingUtil.setBooleanSetting( context, USE_BLUETOOTH_DEVICE, value);
	}

	public static int getAutostopMinAccuracy( Context context ) {
		// Read-only here; there is no setter for this key in the class.
		return SdkSettingUtil.getIntegerSetting( context, AUTOSTOP_MIN_ACCURACY);
	}

	public static Pair<String,String> getServiceCredentials( Context context ) {
		// The auth object is used without a null check, so UserUtils.getAuth must return a
		// non-null value for this call to succeed.
		VGDAuthData vgdAuthData = UserUtils.getAuth( context );
		// Pair order is token first, then access GUID; callers read them as first and second.
		return new Pair<>( vgdAuthData.getUserToken(), vgdAuthData.getAccessGuid());
	}

	public static boolean getUseCallMonitoring( Context context) {
		// Read-only flag with no setter in this class.
		return SdkSettingUtil.getBooleanSetting( context, USE_CALL_MONITORING);
	}

	public static boolean getUseActivityMonitoring( Context context ) {
		return SdkSettingUtil.getBooleanSetting( context, USE_ACTIVITY_MONITORING);
	}

	public static int getMinimumJourneyTimeSeconds( Context context) {
		// Minimum duration in seconds used for journey validation.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyValidationMinimumDuration);
	}

	public static void setMinimumJourneyTimeSeconds( Context context, int seconds) {
		SdkSettingUtil.setIntegerSetting( context, VGDSettingJourneyValidationMinimumDuration, seconds);
	}

	public static float getLocationAccuracy( Context context) {
		// The stored integer is widened to float, so it never carries a fractional part.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyValidationMinimumAccuracy);
	}

	public static int getMinimumPulses( Context context) {
		// Minimum location count for journey validation.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyValidationMinimumLocationCount);
	}

	public static double getMinimumSpeed( Context context) {
		// Read as a double, unlike most other validation thresholds, which are integers.
		return SdkSettingUtil.getDoubleSetting( context, VGDSettingJourneyValidationMinimumSpeed);
	}

	public static int getMinimumJourneyDistanceMeters( Context context) {
		// Minimum distance in meters for journey validation.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyValidationMinimumDistance);
	}

	public static int getMinimumAccuracyPercent( Context context) {
		// Integer percentage; no range check is applied.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyValidationMinimumAccuracyPercentage);
	}

	public static int getMinimumPulseGrouping( Context context) {
		// Minimum accuracy group size, stored as an integer.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingJourneyValidationMinimumAccuracyGroup);
	}

	public static long getSettingsTimestamp( Context context) {
		// Sync timestamp key; it is distinct from SETTINGS_SYNC_INTERVAL_TIMESTAMP used for fetch
		// attempts below.
		return SdkSettingUtil.getLongSetting( context, SETTINGS_SYNC_TIMESTAMP);
	}

	public static void setSettingsTimestamp( Context context, long time) {
		SdkSettingUtil.setLongSetting( context, SETTINGS_SYNC_TIMESTAMP, time);
	}

	public static int getSettingsIntervalSeconds( Context context) {
		// Interval in seconds, stored as an integer.
		return SdkSettingUtil.getIntegerSetting( context, SETTINGS_SYNC_INTERVAL_SECONDS);
	}

	public static void setSettingsIntervalSeconds( Context context, int intervalSeconds) {
		SdkSettingUtil.setIntegerSetting( context, SETTINGS_SYNC_INTERVAL_SECONDS, intervalSeconds);
	}

	public static long getLastSettingsFetchAttemptTimeStamp( Context context) {
		// Tracks fetch attempts under SETTINGS_SYNC_INTERVAL_TIMESTAMP, separately from the
		// successful sync timestamp.
		return SdkSettingUtil.getLongSetting( context, SETTINGS_SYNC_INTERVAL_TIMESTAMP);
	}

	public static void setLastSettingsFetchAttemptTimeStamp( Context context, long timestamp) {
		SdkSettingUtil.setLongSetting( context, SETTINGS_SYNC_INTERVAL_TIMESTAMP, timestamp);
	}

	public static boolean getADNAEnabled( Context context) {
		// Read-only flag; no setter in this class.
		return SdkSettingUtil.getBooleanSetting( context, ADNA_ENABLED);
	}

	public static long getADNAJourneyDelayHours( Context context) {
		// Stored as a long number of hours.
		return SdkSettingUtil.getLongSetting( context, ADNA_DELAY);
	}

	public static int getADNANotificationHour( Context context) {
		// Integer hour value read as stored, without range checking.
		return SdkSettingUtil.getIntegerSetting( context, ADNA_NOTIFICATION_HOUR);
	}

	public static int getLogLevel( Context context) {
		// Same key as getLoggingLevel.
		return SdkSettingUtil.getIntegerSetting( context, VGDSettingsDebugLogLevel);
	}

	public static long getAutostartSnoozeTime( Context context) {
		// Long time value stored verbatim; the unit is whatever the caller wrote through
		// setAutostartSnoozeTime.
		return SdkSettingUtil.getLongSetting( context, AUTOSTART_SNOOZE_AWAKEN_TIME);
	}

	public static void setAutostartSnoozeTime( Context context, long time) {
		SdkSettingUtil.setLongSetting( context, AUTOSTART_SNOOZE_AWAKEN_TIME, time);
	}

	public static boolean getDoNotDeleteServerInvalidatedJourneys( Context context) {
		// True means server-invalidated journeys are kept, per the key's meaning.
		return SdkSettingUtil.getBooleanSetting( context, DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS);
	}

	public static void setDoNotDeleteServerInvalidatedJourneys( Context context, boolean donotdelete) {
		SdkSettingUtil.setBooleanSetting( context, DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS, donotdelete);
	}

	public static boolean getUseNotificationSounds( Context context) {
		// Flag read and written as a boolean.
		return SdkSettingUtil.getBooleanSetting( context, USE_NOTIFICATION_SOUNDS);
	}

	public static void setUseNotificationSounds( Context context, boolean enabled) {
		SdkSettingUtil.setBooleanSetting( context, USE_NOTIFICATION_SOUNDS, enabled);
	}

	public static float getMaximumJourneySpeedMs( Context context) {
		// The stored double is narrowed to float, losing precision. For example, 1e40 exceeds the
		// float range and becomes Infinity.
		return new Float(SdkSettingUtil.getDoubleSetting(context, SdkSetting.MAXIMUM_JOURNEY_SPEED_MS));
	}

	public static boolean showTooShortTripPopup( Context context) {
		// Read-only flag; no setter in this class.
		return SdkSettingUtil.getBooleanSetting( context, SHOW_TOO_SHORT_TRIP_POPUP);
	}

	// following is a flag to get signal from API control (v1/v2) to know v2 is enabled
	public static Boolean getIsNewSdkApiVersion( Context context) {
		// The primitive result is autoboxed, so the returned Boolean is never null.
		return SdkSettingUtil.getBooleanSetting( context, SdkSetting.IS_SDK_API_V2);
	}

	public static void setIsNewSdkApiVersion( Context context, boolean isNewApiVersionEnabled) {
		// Written as a plain boolean under IS_SDK_API_V2.
		SdkSettingUtil.setBooleanSetting( context, SdkSetting.IS_SDK_API_V2, isNewApiVersionEnabled);
	}

	public static Map<String,String> toMap( Context context ) {
		// Returns every setting from the SdkSettingsCache singleton as string pairs, with values
		// as stored, so URLs may still have their trailing slash.
		return SdkSettingsCache.getInstance( context ).getAllSettings();
	}
}
