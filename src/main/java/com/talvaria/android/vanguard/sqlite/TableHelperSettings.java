/*
 * Keeps the SDK's settings in an encrypted SQLCipher table "r" that holds one row per setting,
 * keyed by the setting's column name, with the value stored as text. onCreate builds the table and
 * writes every SdkSetting default into it. onUpgrade walks an older database forward through
 * version-gated ALTER steps for the former layout, which kept one row with a column per setting.
 * For versions below 34, or for any table wider than 20 columns, it then moves that row into the
 * key/value layout. Every write goes through insert, which updates the row for a key and inserts
 * one when none matched; onUpgrade ends by trying to give every SdkSetting still missing from the
 * table its default row.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.wunelliutilities.Empty;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Description:  	The Table Helper for the Settings Table
 */
class TableHelperSettings {

	// public columns
	public static final String COL_SETTING = "a";

	// columns
	private static final String COL_SETTINGS_SYNC_TIMESTAMP = "a";
	/**
	 * Value column of the key/value layout; values are stored as text, so numbers and flags are
	 * written as strings such as "1" or "60000".
	 */
	private static final String COL_SETTING_VALUE = "b";

	// Expired columns
	private static final String COL_ID = "_id";
	/**
	 * The names from here on are columns of the former one-row layout, kept so onUpgrade can
	 * address them while migrating. Some letters are shared with the current layout: a is also the
	 * key column, b the value column and c the user column. So a read of b from the renamed old
	 * table returns that wide row's column b.
	 */
	private static final String COL_SERVICE_USERNAME = "b";	//VGDSettingServiceUserName
	private static final String COL_SERVICE_PASSWORD = "c"; //VGDSettingServicePassword	
	private static final String COL_FIRST_RUN = "d";
	private static final String COL_SHOW_IMPERIAL = "e";
	private static final String COL_SCORE_THRESHOLD_1 = "f";
	private static final String COL_SCORE_THRESHOLD_2 = "g";
	private static final String COL_SCORE_THRESHOLD_3 = "h";
	private static final String COL_MINIMUM_JOURNEY_DURATION_SECONDS = "i";
	private static final String COL_MINIMUM_JOURNEY_PULSE_COUNT = "j";
	private static final String COL_MINIMUM_JOURNEY_SPEED_MS = "k";
	private static final String COL_MINIMUM_JOURNEY_DISTANCE_METERS = "l";
	private static final String COL_MINIMUM_JOURNEY_ACCURACY_PERCENTAGE = "m";
	private static final String COL_MINIMUM_JOURNEY_PULSE_GROUPING = "n";
	private static final String COL_MINIMUM_PULSE_LOCATION_ACCURACY = "o";
	private static final String COL_USE_BATTERY_MONITORING = "p";
	private static final String COL_USE_CALL_MONITORING = "q";
	private static final String COL_USE_ACTIVITY_MONITORING = "s";
	private static final String COL_USE_MAPS = "u";
	private static final String COL_USE_MAPS_USER_SET = "v";
	private static final String COL_MAPS_USE_MOBILE_DATA = "w";
	private static final String COL_MAPS_USE_MOBILE_DATA_USER_SET = "x";
	private static final String COL_JOURNEY_UPLOAD_USE_WIFI_ONLY = "y";
	private static final String COL_JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET = "z";
	private static final String COL_BULK_PROCESS_ATTEMPT_INTERVAL = "aa";
	private static final String COL_BULK_PROCESS_LAST_ATTEMPT_TIME = "ab";
	private static final String COL_USE_AUTOSTART = "ac";
	private static final String COL_USE_AUTOSTART_USER_SET = "ad";
	private static final String COL_AUTOSTART_MIN_SPEED_MS = "af";
	private static final String COL_AUTOSTART_DISTANCE_METERS = "ag";
	private static final String COL_USE_BLUETOOTH_AUTOSTART = "ah";
	private static final String COL_USE_BLUETOOTH_AUTOSTART_USER_SET = "ai";
	private static final String COL_BLUETOOTH_AUTOSTART_DEVICE_ADDRESS = "aj";
	private static final String COL_BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME = "ak";
	private static final String COL_AUTOSTOP_MIN_SPEED_MS = "al";
	private static final String COL_AUTOSTOP_TIME_SECONDS = "am";
	private static final String COL_USE_AUTOSHARE = "an";
	private static final String COL_COUNTRY_CODE = "ao";
	private static final String COL_BASE_SERVICE_URL = "ap";
	private static final String COL_VERSION_CODE = "aq";
	private static final String COL_HAS_FAILED_JOURNEYS = "ar";
	private static final String COL_USE_DISABLE_AUTOSTART_ON_WIFI = "asz";
	private static final String COL_LOG_LEVEL = "ax";
	private static final String COL_HTML_TIMESTAMP = "ay";
	private static final String COL_HTML_UP_TO_DATE = "az";
	private static final String COL_HANDLER_PHONE_ACCIDENT = "ba";
	private static final String COL_HANDLER_PHONE_BREAKDOWN = "bb";
	private static final String COL_HANDLER_PHONE_THEFT = "bc";
	private static final String COL_CUSTSERVICE_PHONE = "bd";
	private static final String COL_CUSTSERVICE_EMAIL = "be";
	private static final String COL_CUSTSERVICE_WEB = "bf";
	private static final String COL_DASHBOARD_URL = "bg";
	private static final String COL_EVENT_DECEL_THRESHOLD = "bh";
	private static final String COL_EVENT_DECEL_TIME_SECONDS = "bi";
	private static final String COL_EVENT_DECEL_DISTANCE_METERS = "bj";
	private static final String COL_BADGE_DEFINITION_TIMESTAMP = "bk";
	private static final String COL_USE_NOTIFICATION_SOUNDS = "bl";
	private static final String COL_GFORCE_THRESHOLD_12V_DEVICE = "ch";
	private static final String COL_GFORCE_THRESHOLD_VANGUARD = "ci";
	private static final String COL_ADNA_ENABLED = "bm";
	private static final String COL_ADNA_DELAY = "bn";
	private static final String COL_ADNA_NOTIFICATION_HOUR = "bo";
	private static final String COL_ENVIRONMENT_NAME = "bp";
	private static final String COL_USE_FLEET_TRACKING = "bq";
	private static final String COL_FLEET_INTERVAL = "br";
	private static final String COL_FLEET_PULSES_TO_SEND = "bs";
	private static final String COL_USE_DISABLE_AUTOSTART_OUT_OF_HOURS = "bt";
	private static final String COL_AUTOSTART_SNOOZE_AWAKEN_TIME = "bu";
	private static final String COL_DISABLE_RECORDING = "bv";
	private static final String COL_AUTOSTOP_MIN_ACCURACY = "bw";
	private static final String COL_CLIENT_SHOULD_REFRESH_AFTER_JOURNEY = "bx";
	private static final String COL_DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS = "by";
	private static final String COL_BATTERY_THRESHOLD_PERCENTAGE	= "bz";
	/**
	 * In the current layout c is the optional user column; insert never sets it, so rows written
	 * by this class keep its null default.
	 */
	private static final String COL_USER = "c";
	private static final String COL_AUTH_URL = "ca";
	private static final String COL_DASHBOARD_AUTH_URL = "cb";
	private static final String COL_USE_APP_VERIFICATION = "cc";
	private static final String COL_USE_HTTP_LOGGING = "cd";
	private static final String COL_USE_BLUETOOTH_DEVICE = "ce";
	private static final String COL_IS_DEVICE_LINKED = "cf";
	private static final String COL_USE_V4_FILE_FORMAT = "cg";
	private static final String COL_REV_GEOCODE_RESOLVE_ORDER = "cj";
	private static final String COL_OAUTH2_MIGRATED = "ck";

	// create table statement
	public static final String TABLE_SETTINGS = "r";
	/**
	 * Builds "create table r(a text not null primary key, b text not null, c integer default null,
	 * UNIQUE(c, a) on conflict replace );". The primary key on a alone allows only one row per
	 * setting key, whatever c holds.
	 */
	private static final String TABLE_CREATE = "create table " + TABLE_SETTINGS 
			+ "(" + COL_SETTING
			+ " text not null primary key, " 
			+ COL_SETTING_VALUE 
			+ " text not null" 
			+ ", " + COL_USER + " integer default null, " 
			+ " UNIQUE(" + COL_USER + ", " + COL_SETTING +  ") on conflict replace );"
			;

	/**
	 * Columns read back by the final pass of onUpgrade; only the key and value are taken from each
	 * row.
	 */
	private static final String[] AVAILABLE_COLUMNS = { 
		COL_SETTING,
		COL_SETTING_VALUE,
		COL_USER
	};

	/**
	 * our onCreate result for the table
	 * @param database the database
	 */
	public static void onCreate(Context context, SQLiteDatabase database){
		
		// The table must exist before initialiseSettings runs, because each default goes through
		// insert's update-then-insert against it.
		database.execSQL(TABLE_CREATE);
		
		// on create, add all default values
		initialiseSettings(context, database);
	}

    /**
     * Migrates the settings table from older schema versions
     * @param database
     */
	public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion){
		
		// Recreate the table to drop FTP columns
		if (oldVersion < 10) {
			// Steps run top to bottom, each gated on oldVersion (and on column count for the two
			// repair branches), so a database passes through every later step too. For example,
			// version 20 skips this block and the ADNA block but runs every step from <21 onward,
			// ending with the move to key/value rows. Below 10, the table is renamed aside and
			// rebuilt by onCreate, which also writes the defaults. The listed columns are then
			// copied across by name before the renamed table is dropped.
			VGDLogger.i("TableHelperSettings.onUpgrade", String.format("Upgrading settings table from %1$s to %2$s - old version is < 10 - recreating table to drop FTP columns.", String.valueOf(oldVersion), String.valueOf(newVersion)));

			// Rename table
			database.execSQL("ALTER TABLE " + TABLE_SETTINGS + " RENAME TO settings_temp;");
			// Create new table
			onCreate(context, database);
			// Cut and paste from old into new
			database.execSQL("INSERT INTO r (a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,s,u,v,w,x,y,z,aa,ab,ac,ad,af,ag,ah,ai,aj,ak,al,am,an,ao,ap,aq,ar,asz,ax,ay,az,ba,bb,bc,bd,be,bf,bg,bh,bi,bj,bk,bl,ch,ci) SELECT a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,s,u,v,w,x,y,z,aa,ab,ac,ad,af,ag,ah,ai,aj,ak,al,am,an,ao,ap,aq,ar,asz,ax,ay,az,ba,bb,bc,bd,be,bf,bg,bh,bi,bj,bk,bl,ch,ci" + " FROM settings_temp;");
			// Drop old table
			database.execSQL("DROP TABLE settings_temp;");
		}

		// Add ADNA settings columns
		if ((oldVersion < 12) && (oldVersion >= 10)) {
			// Runs only for versions 10 and 11; a version below 10 is handled by the rebuild above
			// instead.
			VGDLogger.i("TableHelperSettings.onUpgrade", String.format("Upgrading settings table from %1$s to %2$s - old version is < 12 and >= 10 - adding 4 ADNA columns.", String.valueOf(oldVersion), String.valueOf(newVersion)));
			
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bm integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bn integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bo integer not null default 12");
			
			// Overwrites the three new columns on every row with the SdkSetting defaults,
			// replacing the literal defaults 0, 0 and 12 from the ALTER statements, and sets
			// column a to 0 on every row.
			database.execSQL("update r SET bm = " + SdkSetting.ADNA_ENABLED.getDefaultValue() 
					+ ",bn = " + SdkSetting.ADNA_DELAY.getDefaultValue() 
					+ ",bo = " + SdkSetting.ADNA_NOTIFICATION_HOUR.getDefaultValue()
					+ ",a = 0"
					);
		}

		// Add Environment_name column
		if (oldVersion < 20) {
			// Nullable text column with no default, unlike the integer columns added later, so
			// existing rows get null here.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bp text");
		}
		// Records whether bv has been added during this run, so the version 22 step below does not
		// add it a second time; SQLite rejects adding a column whose name already exists.
		boolean AddedDisBT = false;
		// Add fleet and pulses to send and disable Autostart Out Of hours
		if (oldVersion < 21) {
			// Six columns, bq to bv, are added in one step; existing rows take the declared
			// defaults, so br holds 60000 and bs holds 100.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bq integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column br integer not null default 60000");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bs integer not null default 100");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bt integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bu integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bv integer not null default 0");
			AddedDisBT = true;
		} 
		// Check count of columns
		int Count = getColumnCount(context, database);
		//If column count was 63 before, then bv was added erroneously... correct that
		if ((oldVersion == 21) && (Count == 63)) {
			// Count was read before this branch and, for version 21, before any earlier branch had
			// run, so it reflects the table as found. Here bv is added, and then the rebuild keeps
			// the listed columns and copies bq under the name bv. That drops bq through bu and the
			// bv just added, and bq to bu are then added back with their defaults.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bv integer not null default 0");
			//rename
	    	Map<String,String> RenameMap = new HashMap<String,String>(0);
	    	//old new
			RenameMap.put("bq", "bv");
					
			// reformatDB selects the listed columns followed by "bq as bv", so the new table ends
			// with a column bv holding the old bq values; every column neither listed nor renamed
			// is left out.
			reformatDB(context,database,new String[]{
					COL_ID,
					COL_SETTINGS_SYNC_TIMESTAMP,
					COL_SERVICE_USERNAME,
					COL_SERVICE_PASSWORD,
					COL_FIRST_RUN,
					COL_SHOW_IMPERIAL,
					COL_SCORE_THRESHOLD_1,
					COL_SCORE_THRESHOLD_2,
					COL_SCORE_THRESHOLD_3,
					COL_MINIMUM_JOURNEY_DURATION_SECONDS,
					COL_MINIMUM_JOURNEY_PULSE_COUNT,
					COL_MINIMUM_JOURNEY_SPEED_MS,
					COL_MINIMUM_JOURNEY_DISTANCE_METERS,
					COL_MINIMUM_JOURNEY_ACCURACY_PERCENTAGE,
					COL_MINIMUM_JOURNEY_PULSE_GROUPING,
					COL_MINIMUM_PULSE_LOCATION_ACCURACY,
					COL_USE_BATTERY_MONITORING,
					COL_USE_CALL_MONITORING,
					COL_USE_ACTIVITY_MONITORING,
					COL_USE_MAPS,
					COL_USE_MAPS_USER_SET,
					COL_MAPS_USE_MOBILE_DATA,
					COL_MAPS_USE_MOBILE_DATA_USER_SET,
					COL_JOURNEY_UPLOAD_USE_WIFI_ONLY,
					COL_JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET,
					COL_BULK_PROCESS_ATTEMPT_INTERVAL,
					COL_BULK_PROCESS_LAST_ATTEMPT_TIME,
					COL_USE_AUTOSTART,
					COL_USE_AUTOSTART_USER_SET,
					COL_AUTOSTART_MIN_SPEED_MS,
					COL_AUTOSTART_DISTANCE_METERS,
					COL_USE_BLUETOOTH_AUTOSTART,
					COL_USE_BLUETOOTH_AUTOSTART_USER_SET,
					COL_BLUETOOTH_AUTOSTART_DEVICE_ADDRESS,
					COL_BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME,
					COL_AUTOSTOP_MIN_SPEED_MS,
					COL_AUTOSTOP_TIME_SECONDS,
					COL_USE_AUTOSHARE,
					COL_COUNTRY_CODE,
					COL_BASE_SERVICE_URL,
					COL_VERSION_CODE,
					COL_HAS_FAILED_JOURNEYS,
					COL_USE_DISABLE_AUTOSTART_ON_WIFI,
					COL_LOG_LEVEL,
					COL_HTML_TIMESTAMP,
					COL_HTML_UP_TO_DATE,
					COL_HANDLER_PHONE_ACCIDENT,
					COL_HANDLER_PHONE_BREAKDOWN,
					COL_HANDLER_PHONE_THEFT,
					COL_CUSTSERVICE_PHONE,
					COL_CUSTSERVICE_EMAIL,
					COL_CUSTSERVICE_WEB,
					COL_DASHBOARD_URL,
					COL_EVENT_DECEL_THRESHOLD,
					COL_EVENT_DECEL_TIME_SECONDS,
					COL_EVENT_DECEL_DISTANCE_METERS,
					COL_BADGE_DEFINITION_TIMESTAMP,
					COL_USE_NOTIFICATION_SOUNDS,
					COL_ADNA_ENABLED,
					COL_ADNA_DELAY,
					COL_ADNA_NOTIFICATION_HOUR,
					COL_ENVIRONMENT_NAME
			},RenameMap);
						
			// Re-adds bq to bu, which the rebuild dropped, with the same defaults as the version
			// 21 step; existing rows get the defaults, not their earlier values.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bq integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column br integer not null default 60000");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bs integer not null default 100");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bt integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bu integer not null default 0");
			AddedDisBT = true;
		}
		if (oldVersion < 22) {
			// A version 21 table that did not match the 63-column case still lacks bv, because the
			// <21 step did not run for it; versions below 21 already added it above.
			if (!AddedDisBT) {
				database.execSQL("alter table " + TABLE_SETTINGS + " add column bv integer not null default 0");
			}
			// Defaults 10 and 1 become the stored bw and bx values on existing rows.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bw integer not null default 10");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bx integer not null default 1");
		}
		//If column count was 65 before, then we reformat
		if ((oldVersion == 22) && (Count == 65)) {
			// For a version 22 table found with 65 columns, bv, bw and bx are added first. The
			// rebuild then keeps the listed columns, which now end with bv, and copies br into bw
			// and bs into bx. That drops bq to bu along with the bw and bx just added, and bq to
			// bu are re-added below with their defaults.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bv integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bw integer not null default 10");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bx integer not null default 1");
			//rename
	    	Map<String,String> RenameMap = new HashMap<String,String>(0);
	    	//old new
			RenameMap.put("br", "bw");
			// With two entries, commaAsDelimit emits two "old as new" pairs; their order follows
			// HashMap iteration and only decides where the two columns sit in the new table.
			RenameMap.put("bs", "bx");
			reformatDB(context,database,new String[]{
					COL_ID,
					COL_SETTINGS_SYNC_TIMESTAMP,
					COL_SERVICE_USERNAME,
					COL_SERVICE_PASSWORD,
					COL_FIRST_RUN,
					COL_SHOW_IMPERIAL,
					COL_SCORE_THRESHOLD_1,
					COL_SCORE_THRESHOLD_2,
					COL_SCORE_THRESHOLD_3,
					COL_MINIMUM_JOURNEY_DURATION_SECONDS,
					COL_MINIMUM_JOURNEY_PULSE_COUNT,
					COL_MINIMUM_JOURNEY_SPEED_MS,
					COL_MINIMUM_JOURNEY_DISTANCE_METERS,
					COL_MINIMUM_JOURNEY_ACCURACY_PERCENTAGE,
					COL_MINIMUM_JOURNEY_PULSE_GROUPING,
					COL_MINIMUM_PULSE_LOCATION_ACCURACY,
					COL_USE_BATTERY_MONITORING,
					COL_USE_CALL_MONITORING,
					COL_USE_ACTIVITY_MONITORING,
					COL_USE_MAPS,
					COL_USE_MAPS_USER_SET,
					COL_MAPS_USE_MOBILE_DATA,
					COL_MAPS_USE_MOBILE_DATA_USER_SET,
					COL_JOURNEY_UPLOAD_USE_WIFI_ONLY,
					COL_JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET,
					COL_BULK_PROCESS_ATTEMPT_INTERVAL,
					COL_BULK_PROCESS_LAST_ATTEMPT_TIME,
					COL_USE_AUTOSTART,
					COL_USE_AUTOSTART_USER_SET,
					COL_AUTOSTART_MIN_SPEED_MS,
					COL_AUTOSTART_DISTANCE_METERS,
					COL_USE_BLUETOOTH_AUTOSTART,
					COL_USE_BLUETOOTH_AUTOSTART_USER_SET,
					COL_BLUETOOTH_AUTOSTART_DEVICE_ADDRESS,
					COL_BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME,
					COL_AUTOSTOP_MIN_SPEED_MS,
					COL_AUTOSTOP_TIME_SECONDS,
					COL_USE_AUTOSHARE,
					COL_COUNTRY_CODE,
					COL_BASE_SERVICE_URL,
					COL_VERSION_CODE,
					COL_HAS_FAILED_JOURNEYS,
					COL_USE_DISABLE_AUTOSTART_ON_WIFI,
					COL_LOG_LEVEL,
					COL_HTML_TIMESTAMP,
					COL_HTML_UP_TO_DATE,
					COL_HANDLER_PHONE_ACCIDENT,
					COL_HANDLER_PHONE_BREAKDOWN,
					COL_HANDLER_PHONE_THEFT,
					COL_CUSTSERVICE_PHONE,
					COL_CUSTSERVICE_EMAIL,
					COL_CUSTSERVICE_WEB,
					COL_DASHBOARD_URL,
					COL_EVENT_DECEL_THRESHOLD,
					COL_EVENT_DECEL_TIME_SECONDS,
					COL_EVENT_DECEL_DISTANCE_METERS,
					COL_BADGE_DEFINITION_TIMESTAMP,
					COL_USE_NOTIFICATION_SOUNDS,
					COL_ADNA_ENABLED,
					COL_ADNA_DELAY,
					COL_ADNA_NOTIFICATION_HOUR,
					COL_ENVIRONMENT_NAME,
					COL_DISABLE_RECORDING
			},RenameMap);
						
			// Restores bq to bu, which the rebuild dropped, as in the version 21 repair.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bq integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column br integer not null default 60000");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bs integer not null default 100");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bt integer not null default 0");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bu integer not null default 0");
		}
		
		if (oldVersion < 25) {
			database.execSQL("alter table " + TABLE_SETTINGS + " add column by integer not null default 0");
		}
		if (oldVersion < 26) {
			database.execSQL("alter table " + TABLE_SETTINGS + " add column bz integer not null default 15");
		}
		if (oldVersion < 27) {
			// The text columns ca, cb and cj are declared not null with an empty-string default,
			// because SQLite refuses to add a NOT NULL column without a non-null default to an
			// existing table.
			database.execSQL("alter table " + TABLE_SETTINGS + " add column ca text not null default ''");
		}
		if (oldVersion < 28) {
			database.execSQL("alter table " + TABLE_SETTINGS + " add column cb text not null default ''");
			database.execSQL("alter table " + TABLE_SETTINGS + " add column cc integer not null default 1");        
			database.execSQL("alter table " + TABLE_SETTINGS + " add column cd integer not null default 0");        
		}
		if (oldVersion < 29) {
			database.execSQL("alter table " + TABLE_SETTINGS + " add column ce integer not null default 0");        
			database.execSQL("alter table " + TABLE_SETTINGS + " add column cf integer not null default 0");        
			database.execSQL("alter table " + TABLE_SETTINGS + " add column cg integer not null default 0");        
		}
		// REV GEOCODE RESOLVER column
		if (oldVersion < 30) {
			database.execSQL("alter table " + TABLE_SETTINGS + " add column cj text not null default '' ");
		}
		// OAUTH2_MIGRATED column
		if (oldVersion < 31) {
			database.execSQL("alter table " + TABLE_SETTINGS + " add column ck integer not null default 0");
		}

		// Below 34 this block always runs; above that it runs only when the table still has the
		// wide layout. The key/value table has three columns, so isOldSettingsTable is false once
		// this block has completed, and a later upgrade from 34 or above skips it.
		if ((oldVersion < 34) || isOldSettingsTable(context, database)) {
			
			// Unsupported upgrade - Build the new table and populate with values from the old one.			
			
			//Move the old table and enact create new for a clean slate
			database.execSQL("ALTER TABLE " + TABLE_SETTINGS + " RENAME TO settings_temp;");
			// onCreate gives a fresh key/value table that already holds every default, so each
			// insert below normally overwrites a default row through the update path rather than
			// adding a new row.
			onCreate(context,database);

			Cursor cursor = null;
			try {
				cursor = database.rawQuery("select * from settings_temp", Empty.stringArray);

				// Only the first row of the old table is read. A table with no rows leaves the
				// defaults from onCreate in place and does not set INITIALIZED_CLIENT_SETTINGS.
				if ((cursor != null) && cursor.moveToFirst()) {
					//copy the old values into the new table
					insert(context, database,SdkSetting.SETTINGS_SYNC_TIMESTAMP, getInteger(cursor, COL_SETTINGS_SYNC_TIMESTAMP));
					// Each old column is read with the helper that matches its stored type and
					// written as text. A column missing from the old table yields "" from the
					// helper, and that empty string is stored in place of the default; settings
					// whose old columns are not read here keep the onCreate default.
					insert(context, database,SdkSetting.SERVICE_USERNAME, getString(cursor, COL_SERVICE_USERNAME));
					insert(context, database,SdkSetting.SERVICE_PASSWORD, getString(cursor, COL_SERVICE_PASSWORD));
					insert(context, database,SdkSetting.FIRST_RUN, getInteger(cursor, COL_FIRST_RUN));
					insert(context, database,SdkSetting.SHOW_IMPERIAL, getInteger(cursor, COL_SHOW_IMPERIAL));
					
					insert(context, database,SdkSetting.VGDSettingJourneyValidationMinimumDuration, getInteger(cursor, COL_MINIMUM_JOURNEY_DURATION_SECONDS));
					insert(context, database,SdkSetting.VGDSettingJourneyValidationMinimumSpeed, getInteger(cursor, COL_MINIMUM_JOURNEY_SPEED_MS));
					insert(context, database,SdkSetting.VGDSettingJourneyValidationMinimumDistance, getInteger(cursor, COL_MINIMUM_JOURNEY_DISTANCE_METERS));
					insert(context, database,SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage, getInteger(cursor, COL_MINIMUM_JOURNEY_ACCURACY_PERCENTAGE));
					insert(context, database,SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup, getInteger(cursor, COL_MINIMUM_JOURNEY_PULSE_GROUPING));
					insert(context, database,SdkSetting.VGDSettingJourneyValidationMinimumAccuracy, getInteger(cursor, COL_MINIMUM_PULSE_LOCATION_ACCURACY));
					
    				insert(context, database,SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled, getInteger(cursor, COL_USE_BATTERY_MONITORING));
					insert(context, database,SdkSetting.USE_CALL_MONITORING, getInteger(cursor, COL_USE_CALL_MONITORING));
					insert(context, database,SdkSetting.USE_ACTIVITY_MONITORING, getInteger(cursor, COL_USE_ACTIVITY_MONITORING));
					insert(context, database,SdkSetting.USE_MAPS, getInteger(cursor, COL_USE_MAPS));
					insert(context, database,SdkSetting.USE_MAPS_USER_SET, getInteger(cursor, COL_USE_MAPS_USER_SET));
					insert(context, database,SdkSetting.MAPS_USE_MOBILE_DATA, getInteger(cursor, COL_MAPS_USE_MOBILE_DATA));
					insert(context, database,SdkSetting.MAPS_USE_MOBILE_DATA_USER_SET, getInteger(cursor, COL_MAPS_USE_MOBILE_DATA_USER_SET));
					insert(context, database,SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY, getInteger(cursor, COL_JOURNEY_UPLOAD_USE_WIFI_ONLY));
					insert(context, database,SdkSetting.JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET, getInteger(cursor, COL_JOURNEY_UPLOAD_USE_WIFI_ONLY_USER_SET));
					insert(context, database,SdkSetting.BULK_PROCESS_ATTEMPT_INTERVAL, getInteger(cursor, COL_BULK_PROCESS_ATTEMPT_INTERVAL));
					insert(context, database,SdkSetting.BULK_PROCESS_LAST_ATTEMPT_TIME, getInteger(cursor, COL_BULK_PROCESS_LAST_ATTEMPT_TIME));
					
					insert(context, database,SdkSetting.USE_AUTOSTART, getInteger(cursor, COL_USE_AUTOSTART));
					insert(context, database,SdkSetting.USE_AUTOSTART_USER_SET, getInteger(cursor, COL_USE_AUTOSTART_USER_SET));
					insert(context, database,SdkSetting.VGDSettingJourneyAutostartMinimumSpeed, getInteger(cursor, COL_AUTOSTART_MIN_SPEED_MS));
					insert(context, database,SdkSetting.VGDSettingJourneyAutostartDistance, getInteger(cursor, COL_AUTOSTART_DISTANCE_METERS));
					insert(context, database,SdkSetting.USE_BLUETOOTH_AUTOSTART, getInteger(cursor, COL_USE_BLUETOOTH_AUTOSTART));
					insert(context, database,SdkSetting.USE_BLUETOOTH_AUTOSTART_USER_SET, getInteger(cursor, COL_USE_BLUETOOTH_AUTOSTART_USER_SET));
					insert(context, database,SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_ADDRESS, getString(cursor, COL_BLUETOOTH_AUTOSTART_DEVICE_ADDRESS));
					insert(context, database,SdkSetting.BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME, getString(cursor, COL_BLUETOOTH_AUTOSTART_DEVICE_FRIENDLY_NAME));
					insert(context, database,SdkSetting.VGDSettingJourneyAutostopMinimumSpeed, getInteger(cursor, COL_AUTOSTOP_MIN_SPEED_MS));
					insert(context, database,SdkSetting.VGDSettingJourneyAutostopMinimumDuration, getInteger(cursor, COL_AUTOSTOP_TIME_SECONDS));
					insert(context, database,SdkSetting.USE_AUTOSHARE, getInteger(cursor, COL_USE_AUTOSHARE));
					insert(context, database,SdkSetting.COUNTRY_CODE, getInteger(cursor, COL_COUNTRY_CODE));
					insert(context, database,SdkSetting.BASE_SERVICE_URL, getString(cursor, COL_BASE_SERVICE_URL));
					insert(context, database,SdkSetting.VERSION_CODE, getString(cursor, COL_VERSION_CODE));
					insert(context, database,SdkSetting.HAS_FAILED_JOURNEYS, getInteger(cursor, COL_HAS_FAILED_JOURNEYS));
					insert(context, database,SdkSetting.VGDSettingsAutostartDisabledOnWifi, getInteger(cursor, COL_USE_DISABLE_AUTOSTART_ON_WIFI));
					insert(context, database,SdkSetting.VGDSettingsDebugLogLevel, getInteger(cursor, COL_LOG_LEVEL));
					insert(context, database,SdkSetting.HTML_UP_TO_DATE, getInteger(cursor, COL_HTML_UP_TO_DATE));
					insert(context, database,SdkSetting.DASHBOARD_URL, getString(cursor, COL_DASHBOARD_URL));
					
					insert(context, database,SdkSetting.VGDSettingsCrashEventDelayDuration, getInteger(cursor, COL_EVENT_DECEL_TIME_SECONDS));
					insert(context, database,SdkSetting.VGDSettingsCrashEventCancelDistance, getInteger(cursor, COL_EVENT_DECEL_DISTANCE_METERS));
					
					insert(context, database,SdkSetting.BADGE_DEFINITION_TIMESTAMP, getInteger(cursor, COL_BADGE_DEFINITION_TIMESTAMP));
					insert(context, database,SdkSetting.USE_NOTIFICATION_SOUNDS, getInteger(cursor, COL_USE_NOTIFICATION_SOUNDS));
					
					insert(context, database,SdkSetting.ADNA_ENABLED, getInteger(cursor, COL_ADNA_ENABLED));
					insert(context, database,SdkSetting.ADNA_DELAY, getInteger(cursor, COL_ADNA_DELAY));
					insert(context, database,SdkSetting.ADNA_NOTIFICATION_HOUR, getInteger(cursor, COL_ADNA_NOTIFICATION_HOUR));
					insert(context, database,SdkSetting.ENVIRONMENT_NAME, getString(cursor, COL_ENVIRONMENT_NAME));
					
					insert(context, database,SdkSetting.USE_DISABLE_AUTOSTART_OUT_OF_HOURS, getInteger(cursor, COL_USE_DISABLE_AUTOSTART_OUT_OF_HOURS));
					insert(context, database,SdkSetting.AUTOSTART_SNOOZE_AWAKEN_TIME, getInteger(cursor, COL_AUTOSTART_SNOOZE_AWAKEN_TIME));
					
					// recording disabled flag is inverted into collection enabled
					insert(context, database,SdkSetting.VGDSettingJourneyCollectionEnabled, getInteger(cursor, COL_DISABLE_RECORDING).equals("1") ? "0" : "1");
					insert(context, database,SdkSetting.AUTOSTOP_MIN_ACCURACY, getInteger(cursor, COL_AUTOSTOP_MIN_ACCURACY));
					insert(context, database,SdkSetting.CLIENT_SHOULD_REFRESH_AFTER_JOURNEY, getInteger(cursor, COL_CLIENT_SHOULD_REFRESH_AFTER_JOURNEY));
					insert(context, database,SdkSetting.DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS, getInteger(cursor, COL_DO_NOT_DELETE_SERVER_INVALIDATED_JOURNEYS));
					insert(context, database,SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold, getInteger(cursor, COL_BATTERY_THRESHOLD_PERCENTAGE));
					insert(context, database,SdkSetting.AUTH_URL, getString(cursor, COL_AUTH_URL));
					insert(context, database,SdkSetting.DASHBOARD_AUTH_URL, getString(cursor, COL_DASHBOARD_AUTH_URL));
					insert(context, database,SdkSetting.USE_APP_VERIFICATION, getInteger(cursor, COL_USE_APP_VERIFICATION));
					insert(context, database,SdkSetting.USE_HTTP_LOGGING, getInteger(cursor, COL_USE_HTTP_LOGGING));
					insert(context, database,SdkSetting.USE_BLUETOOTH_DEVICE, getInteger(cursor, COL_USE_BLUETOOTH_DEVICE));
					// The g-force thresholds are read as doubles, so a stored 2 is written as
					// "2.0" through Double.toString.
					insert(context, database,SdkSetting.GFORCE_THRESHOLD_12V_DEVICE, getReal(cursor, COL_GFORCE_THRESHOLD_12V_DEVICE));
					insert(context, database,SdkSetting.GFORCE_THRESHOLD_VANGUARD, getReal(cursor, COL_GFORCE_THRESHOLD_VANGUARD));
					
					// Written last, and only when a row was copied.
					insert(context, database,SdkSetting.INITIALIZED_CLIENT_SETTINGS, "1");
				}
			}
			catch (Exception ex) {
				VGDLogger.e("TableHelperSettings", "onUpgrade", ex);

				// Logged and rethrown, so the drop of settings_temp below is not reached; the
				// finally block still closes the cursor.
				throw ex;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// Dropped only after the copy has finished; the rename to settings_temp above needs
			// that name to be free, since SQLite will not rename onto an existing table.
			database.execSQL("DROP TABLE settings_temp;");
		} //end complex update
		

		//Make sure every setting has populated with some valuation upon upgrade		
		Cursor cursor = null;
		try	{
			// Backfill pass: collects every stored key with its value, then inserts the default
			// for each SdkSetting whose key is absent, which covers settings added since the table
			// was created or copied. Existing values are never overwritten here. For example, if
			// the table held only the keys for ADNA_ENABLED and USE_MAPS, every other SdkSetting
			// would get its default row.
			Map<String,String> current = new HashMap<String,String>(0);
			cursor = database.query(TABLE_SETTINGS, AVAILABLE_COLUMNS, null, null, null, null, null);
								
			// Use the cursor to move through the database
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()) {
					// Keys are unique because a is the primary key, so the map holds one entry per
					// stored row.
					current.put(cursor.getString(cursor.getColumnIndex(COL_SETTING)), cursor.getString(cursor.getColumnIndex(COL_SETTING_VALUE)));
					// Move to next row
					cursor.moveToNext();
				}
			}

			for(SdkSetting s: SdkSetting.values()) {				
				//If the existing settings do NOT have it, then we need to fill it with a default.
				if (!current.containsKey(s.getColumnName())) {
					// A null default is not written; insert logs it as an error and the loop moves
					// on.
					insert(context, database,s, s.getDefaultValue());
				}
			}			
		} catch (Exception ex) {
			VGDLogger.e("TableHelperSettings", "onUpgrade", ex);

			throw ex;
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}	
	}

	/**
	 * Tells the one-row, column-per-setting layout, which has far more than 20 columns, from the
	 * three-column key/value layout; 20 is only a cut-off between the two. A missing table gives 0
	 * columns and so counts as new.
	 */
	private static boolean isOldSettingsTable(Context context,SQLiteDatabase database) {
		return 	(getColumnCount(context, database) > 20);
	}

	/**
	 * Writes every SdkSetting default through insert inside one transaction. A SQLException is
	 * logged and swallowed; that leaves the transaction unmarked, so endTransaction rolls back
	 * every default written so far. Other exceptions propagate, and endTransaction still runs.
	 */
	private static void initialiseSettings(Context context,SQLiteDatabase database) {
		try {
			database.beginTransaction();

			for(SdkSetting s: SdkSetting.values()) {
				insert(context,database,s, s.getDefaultValue());
			}

			database.setTransactionSuccessful();
		} catch(SQLException e) {
			VGDLogger.e("TableHelperSettings","Error initializing Preference Table",e);
		}
		finally {
			database.endTransaction();
		}
	}

	/**
	 * @param sp the settings table value to insert / update
	 * @param value the value to insert / update
	 */
	private static void insert(Context context,SQLiteDatabase database,SdkSetting sp, String value){
		// Writes one setting as text. The update matches the row whose key equals
		// sp.getColumnName(); when it reports zero rows changed, the key is added to the values
		// and a new row is inserted, with c left at its null default. For example, on a fresh
		// table the update for USE_MAPS changes 0 rows and the insert creates the row, while on
		// the next call the update changes 1 row and no insert runs. A null value skips both
		// writes.
		int updated = 0;

		ContentValues values = new ContentValues();
		values.put(COL_SETTING_VALUE, value);

		if (value != null) {
			updated = database.updateWithOnConflict(TABLE_SETTINGS, values, COL_SETTING + "=?", new String[]{sp.getColumnName()},SQLiteDatabase.CONFLICT_REPLACE);
			if (updated == 0) {
				values.put(COL_SETTING, sp.getColumnName());					
				// insertWithOnConflict returns the new row's id rather than a count, so after an
				// insert, updated holds that id cast to int.
				updated = (int)database.insertWithOnConflict(TABLE_SETTINGS, null, values,SQLiteDatabase.CONFLICT_REPLACE);
			}
		}

		// Logging only; neither branch changes what was written or reports anything back to the
		// caller.
		if ((updated == 0) || (value == null)) {
			VGDLogger.e("TableHelperSettings","Error inserting/updating parameter " + sp.name());

		} else {
			VGDLogger.i("TableHelperSettings","Inserted setting " + sp.toString());			
		}
	}
	
    /**
     * retrieve the named column from a cursor as string
     * @param cursor the cursor of data from the system
     * @param colName the name of the column
     * @return the value in the given field, or an empty string if the column does not exist
     */
    private static String getReal(final Cursor cursor, final String colName){
    	// Returns "" when the cursor has no such column, so insert stores an empty string rather
    	// than skipping the setting. A present value is formatted by Double.toString, so 1.5 gives
    	// "1.5".
    	int index = cursor.getColumnIndex(colName);
    	if(index > -1){
    		return Double.toString(cursor.getDouble(index));
    	} else {
    		return "";	//$NON-NLS-1$
    	}
    }
    
    /**
     * retrieve the named column from a cursor as string
     * @param cursor the cursor of data from the system
     * @param colName the name of the column
     * @return the value in the given field, or an empty string if the column does not exist
     */
    private static String getInteger(final Cursor cursor, final String colName){
    	// Same lookup as getReal but formatted with Integer.toString, so 60000 gives "60000"; the
    	// migration compares this text with "1" when inverting the recording flag.
    	int index = cursor.getColumnIndex(colName);
    	if(index > -1){
    		return Integer.toString(cursor.getInt(index));
    	} else {
    		return "";	//$NON-NLS-1$
    	}
    }

    /**
     * retrieve the named column from a cursor as string
     * @param cursor the cursor of data from the system
     * @param colName the name of the column
     * @return the value in the given field, or an empty string if the column does not exist
     */
    private static String getString(final Cursor cursor, final String colName){
    	// Returns the column text as the cursor gives it. If the cursor yields null for an empty
    	// column, insert writes nothing for that setting and logs an error, whereas a missing
    	// column gives "" and that is stored.
    	int index = cursor.getColumnIndex(colName);
    	if(index > -1){
    		return cursor.getString(index);
    	} else {
    		return "";	//$NON-NLS-1$
    	}
    }

    /**
     * This function insures that there are commas after every column other than the last column.
     * @param columns String[] of columns
     * @return the input set as a comma delimited STring
     */
    private static String commaDelimit(String[] columns) {
        // Joins names with commas: count++ < length - 1 is true for all but the last element, so
        // {"_id","a","b"} gives "_id,a,b" and an empty array gives "".
        StringBuilder string = new StringBuilder(0);
        int count = 0;
        
        for (String s : columns) {
        	string.append(s);
        	string.append((count++ < columns.length - 1) ? "," : "");
        }

        return string.toString();
    }

    /**
     * This function builds "old as new" entries separated by commas, with no comma after the last one.
     * @param RenameMap map of old column name to new column name
     * @return the input set as a comma delimited STring
     */
    private static String commaAsDelimit(Map<String,String> RenameMap) {
    	// Builds "old as new" pairs in the map's iteration order, so {br=bw, bs=bx} gives "br as
    	// bw,bs as bx" or the same pairs reversed. An empty map gives "", and reformatDB then
    	// leaves it out of the select together with its leading comma.
    	int count = 0;
        StringBuilder string = new StringBuilder(0);
        //count from zero
        for (String s : RenameMap.keySet()){        	
        	string.append(s).append(" as ").append(RenameMap.get(s)).append((count++ < RenameMap.size() - 1) ? "," : "");
        }

        return string.toString();
    }
 
	/**
	 * Rebuilds table r so it holds only the given columns, in order, followed by each renamed
	 * column under its new name, as in "select _id,a,...,bp,bq as bv from r". Any column not named
	 * is dropped along with its data. Copy, drop and rename share one transaction, so an error
	 * rolls back to the original table and is rethrown. SQLite's CREATE TABLE AS gives the new
	 * table the selected names and values but not the constraints or defaults of the old one.
	 */
	private static void reformatDB(Context context,SQLiteDatabase database, String[] columnsInOrder, Map<String,String> RenameMap) {
		database.beginTransaction();

		try {	
			//old case
			String columns = commaDelimit(columnsInOrder);
			 //old case as new reference
			String renamedColumns = commaAsDelimit(RenameMap);

			database.execSQL("CREATE TABLE r_temp"
	    			+ " as select "
	    			+ columns 
	    			//old case as new reference
	    			+ ((renamedColumns.length() > 0 ? "," + renamedColumns : ""))
	    			+ " from " + TABLE_SETTINGS + ";");
			// Uses the literal name r, which has to stay equal to TABLE_SETTINGS for this drop and
			// the rename below.
			database.execSQL("DROP TABLE r;");
			database.execSQL("ALTER TABLE r_temp RENAME TO r;");

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			VGDLogger.e("TableHelperSettings", "reformatDB", ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * @param context
	 * @param database
	 * @return Column Count for table TABLE_SETTINGS
	 */
	private static int getColumnCount(Context context, SQLiteDatabase database) {
		Cursor cursor = null;

		try {
			String sql = "pragma table_info(" + TABLE_SETTINGS + ")";

			cursor = database.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return cursor.getCount();
				}
			}
		} catch (Exception ex) {
			VGDLogger.e("TableHelperSettings", "getColumnCount", ex);
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}
}
