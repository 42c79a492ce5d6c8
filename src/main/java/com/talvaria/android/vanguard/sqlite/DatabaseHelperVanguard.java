/*
 * Keeps one process-wide helper for the SQLCipher database. getInstance loads the native libraries
 * once and builds the helper on the application context, and each database request fetches the key
 * from DatabaseAccess and opens with it. On a fresh file, SQLiteOpenHelper runs onCreate and
 * stamps version 41; on a lower stored version it runs onUpgrade. Both pass the same database to
 * each table helper in turn, so the schema work lives in those helpers.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the SDK's encrypted database with the key kept by DatabaseAccess, and creates and upgrades every table.
 */
public class DatabaseHelperVanguard extends SQLiteOpenHelper {
    private static final String CLASS_TAG = DatabaseHelperVanguard.class.getSimpleName();

    private static final String DATABASE_NAME = "vanguard.db";
    // The newest schema step the table helpers upgrade to is "oldVersion < 41"
    private static final int DATABASE_VERSION = 41;
    // DatabaseAccess: 1 = legacy MD5 key, 2 = the key kept by VGKeyStore
    private static final int DATABASE_KEY = 2;

    /**
     * Shared by every caller once it is created; only getInstance assigns it.
     */
    private static DatabaseHelperVanguard instance;

    private final Context context;

    /**
     * Synchronized so that two threads cannot each create a helper or load the libraries twice.
     */
    public static synchronized DatabaseHelperVanguard getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived instance
            // holds no activity or service.
            Context appContext = context.getApplicationContext();
            // The native libraries must be loaded before SQLCipher can open a database, so this
            // runs before the first helper exists.
            SQLiteDatabase.loadLibs(appContext);
            instance = new DatabaseHelperVanguard(appContext);
        }
        return instance;
    }

    private DatabaseHelperVanguard(Context context) {
        // A null factory selects the default cursor factory. The version given here decides, on
        // each open, whether onCreate, onUpgrade or neither runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public SQLiteDatabase getWritableDatabase() {
        // The key is fetched from DatabaseAccess on every call and is not cached here.
        return getWritableDatabase(DatabaseAccess.get(context, DATABASE_KEY));
    }

    public SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(DatabaseAccess.get(context, DATABASE_KEY));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database skips onUpgrade, so each helper's onCreate must build its table directly
        // in the newest form. Some helpers also take the context.
        TableHelperAutostartTimes.onCreate(context, db);
        TableHelperBadges.onCreate(db);
        TableHelperCountries.onCreate(db);
        TableHelperDevices.onCreate(context, db);
        TableHelperEvents.onCreate(db);
        TableHelperFeedback.onCreate(db);
        TableHelperInvalidJourneys.onCreate(db);
        TableHelperJourneys.onCreate(db);
        TableHelperLeagueFriends.onCreate(db);
        TableHelperLeagueRequests.onCreate(db);
        TableHelperLeagueUser.onCreate(db);
        TableHelperLeagues.onCreate(db);
        TableHelperMessageQueue.onCreate(db);
        TableHelperMetrics.onCreate(db);
        TableHelperPeripheralDevice.onCreate(db);
        TableHelperPhoneActivity.onCreate(db);
        TableHelperPolicy.onCreate(db);
        TableHelperPolicyNamedDriver.onCreate(db);
        TableHelperPolicyVehicle.onCreate(db);
        TableHelperReminders.onCreate(db);
        TableHelperSettings.onCreate(context, db);
        TableHelperStats.onCreate(db);
        TableHelperSubScores.onCreate(db);
        TableHelperUser.onCreate(db);
        TableHelperVehicle.onCreate(db);
    }

    // TableHelperPhoneActivity and TableHelperSubScores have no upgrade steps
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        VGDLogger.i(CLASS_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Every listed helper is called whatever the two versions are. From version 38, for
        // example, each helper applies only those of its steps whose guard, such as oldVersion <
        // 41, holds for 38.
        TableHelperAutostartTimes.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperBadges.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperCountries.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperDevices.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperEvents.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperFeedback.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperInvalidJourneys.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperJourneys.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperLeagueFriends.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperLeagueRequests.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperLeagueUser.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperLeagues.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperMessageQueue.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperMetrics.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperPeripheralDevice.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperPolicy.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperPolicyNamedDriver.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperPolicyVehicle.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperReminders.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperSettings.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperStats.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperUser.onUpgrade(context, db, oldVersion, newVersion);
        TableHelperVehicle.onUpgrade(context, db, oldVersion, newVersion);
    }

    public static boolean columnExistsInTable(SQLiteDatabase db, String table, String column) {
        // Passes null as the first argument and returns whatever SqliteUtils reports.
        return SqliteUtils.existsColumnInTable(null, db, table, column);
    }
}
