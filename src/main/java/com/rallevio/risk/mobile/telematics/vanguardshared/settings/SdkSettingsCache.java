package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkSettingsCache {

    private static final String COL_SETTING_VALUE = "b";
    private static final String COL_SETTING = "a";
    private static final String COL_USER = "c";

    private final Context context;
    private final ConcurrentHashMap<String,String> cache;

    private static SdkSettingsCache instance;

    public synchronized static SdkSettingsCache getInstance(Context context) {
        if(instance == null) {
            instance = new SdkSettingsCache(context);
        }
        return instance;
    }

    private SdkSettingsCache(Context context) {
        this.context = context.getApplicationContext();
        cache = new ConcurrentHashMap<>(0);
    }

    public String getStringSetting (Integer userId, String key) {
        if(cache.containsKey(key))
            return cache.get(key);
        Cursor cursor = null;
        String susbtitute = "";
        String authority = context.getPackageName() + ".settingsprovider";
        try {
            Uri settingsDetails = Uri.parse("content://" + authority + "/settings/details");
            if (userId == null) {
                cursor =  context.getContentResolver().query(settingsDetails, new String[]{COL_SETTING_VALUE}, COL_SETTING + "=?", new String[]{key}, null);
            } else {
                cursor =  context.getContentResolver().query(settingsDetails,  new String[]{COL_SETTING_VALUE}, COL_SETTING +"=? and " + COL_USER + "=?", new String[] {key, userId.toString()}, null);
            }
            if(cursor != null && cursor.moveToFirst()) {
                susbtitute = cursor.getString(cursor.getColumnIndex(COL_SETTING_VALUE));
            }
        } catch (Exception ex) {
            VGDLogger.e("SdkSettingsCache","getStringSetting",ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (isNullOrWhiteSpace(susbtitute) || susbtitute.equals("null") )
        {
            SdkSetting setting = SdkSetting.fromString(key);
            if(setting != null)
                susbtitute = setting.getDefaultValue();
        }
        cache.put(key,susbtitute);
        return susbtitute;
    }

    public void setStringSetting (Context context, Integer userId, String key, String value) {
        cache.put(key,value);
        String authority = context.getApplicationContext().getPackageName() + ".settingsprovider";
        Uri settings = Uri.parse("content://" + authority + "/settings/update");
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SETTING_VALUE, value);
        contentValues.put(COL_USER, userId);
        if (userId == null) {
            context.getContentResolver().update(settings, contentValues, COL_SETTING + "=?", new String[]{key});
        } else {
            context.getContentResolver().update(settings, contentValues, COL_SETTING + "=? and "+ COL_USER + "=?", new String[] {key, userId.toString()});
        }
    }

    private static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.isEmpty() || value.trim().equalsIgnoreCase("") || value.length() == 0;
    }

    public Map<String,String> getAllSettings() {
        Cursor cursor = null;
        String authority = context.getPackageName() + ".settingsprovider";
        try {
            Uri settingsDetails = Uri.parse("content://" + authority + "/settings/details");
            cursor =  context.getContentResolver().query(settingsDetails, new String[]{COL_SETTING, COL_SETTING_VALUE}, null, null, null);
            if(cursor != null)
                while (cursor.moveToNext()) {
                    cache.put(cursor.getString(cursor.getColumnIndex(COL_SETTING)), cursor.getString(cursor.getColumnIndex(COL_SETTING_VALUE)));
                }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cache;
    }
}
