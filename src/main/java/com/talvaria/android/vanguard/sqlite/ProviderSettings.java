package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderSettings extends ContentProvider {
    private final String CLASS_TAG = ProviderSettings.class.getSimpleName();
    private static final String SETTINGS_BASE_PATH = "settings";
    private static final int DETAILS = 1;
    private static final int UPDATE = 18;
    private static Uri SETTINGS_DETAILS;
    private static Uri SETTINGS_UPDATE;

    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    private static String getSettingsAuthority(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        return packageName + ".settingsprovider";
    }

    public static Uri getSettingsDetails(Context context) {
        if (SETTINGS_DETAILS == null){
            SETTINGS_DETAILS = Uri.parse("content://" + getSettingsAuthority(context) + "/" + SETTINGS_BASE_PATH + "/details");
        }
        return SETTINGS_DETAILS;
    }

    public static Uri getSettingsUpdate(Context context) {
        if (SETTINGS_UPDATE == null){
            SETTINGS_UPDATE = Uri.parse("content://" + getSettingsAuthority(context) + "/" + SETTINGS_BASE_PATH + "/update");
        }
        return SETTINGS_UPDATE;
    }

    @Override
    public boolean onCreate() {
        sURIMatcher = setupMatcher(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        Cursor cursor = null;
        queryBuilder.setTables("r");
        switch (uriType){
            case DETAILS:
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
                break;
            case UPDATE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int ret = 0;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            int uriType = sURIMatcher.match(uri);
            switch (uriType) {
                case DETAILS:
                    break;
                case UPDATE:
                    ret = db.updateWithOnConflict("r", contentValues, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
                    //if NOT updated then insert
                    if (ret == 0) {
                        ContentValues insertValues = new ContentValues(contentValues);
                        insertValues.put("a", selectionArgs[0]);
                        ret = (int)db.insertWithOnConflict("r", null, insertValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        } catch (SQLiteDiskIOException e) {
            VGDLogger.e(CLASS_TAG, "When trying to access database: ", e);
        } finally {
            if (ret > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return ret;
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private UriMatcher setupMatcher(Context context) {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(getSettingsAuthority(context), SETTINGS_BASE_PATH + "/details", DETAILS);
        sURIMatcher.addURI(getSettingsAuthority(context), SETTINGS_BASE_PATH + "/update", UPDATE);
        return sURIMatcher;
    }

}
