/*
 * Wraps one stored SDK setting so callers can read it as a string, boolean, integer, long or
 * double and write it back, with every read and write going through SdkSettingUtil. Subclasses
 * choose the setting by passing it to the constructor. Each write through setValue ends with
 * set(), which announces the change with an in-process local broadcast. Subclasses can override
 * set() to react further, and callers may invoke set() alone to notify without writing.
 */
package com.rallevio.risk.telematics.vanguard.sdk.model;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDConfiguration;

public abstract class VGDConfiguration implements IVGDConfiguration {

    private final SdkSetting setting;
    protected final Context context;

    protected VGDConfiguration(Context context, SdkSetting setting) {
        // Keeps only the application context, so an Activity passed in is not held for the life of
        // this object.
        this.context = context.getApplicationContext();
        this.setting = setting;
    }

    private SdkSetting getSetting() {
        return setting;
    }

    @Override
    public String getStringValue() {
        return SdkSettingUtil.getStringSetting(context, getSetting());
    }

    @Override
    public Boolean getBooleanValue() {
        return SdkSettingUtil.getBooleanSetting(context, getSetting());
    }

    @Override
    public Integer getIntegerValue() {
        return SdkSettingUtil.getIntegerSetting(context, getSetting());
    }

    @Override
    public Long getLongValue() {
        return SdkSettingUtil.getLongSetting(context, getSetting());
    }

    @Override
    public Double getDoubleValue() {
        return SdkSettingUtil.getDoubleSetting(context, getSetting());
    }

    @Override
    public void setValue(Object value) {

        // Picks the typed setter from the runtime type; a value of any other type, or null, writes
        // nothing but still reaches set() and broadcasts.
        if (value instanceof Boolean)
            SdkSettingUtil.setBooleanSetting(context, getSetting(), (Boolean)value);

        else if (value instanceof String)
            SdkSettingUtil.setStringSetting(context, getSetting(), (String)value);

        else if (value instanceof Integer)
            SdkSettingUtil.setIntegerSetting(context, getSetting(), (Integer)value);

        else if (value instanceof Long)
            SdkSettingUtil.setLongSetting(context, getSetting(), (Long)value);

        else if (value instanceof Double)
            SdkSettingUtil.setDoubleSetting(context, getSetting(), (Double)value);

        set();
    }

    @Override
    public void set() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.talvaria.android.vanguard.settings_updated"));
    }
}
