/*
 * Declares one callback, set, which receives a Context, a SettingsValues and a ContentValues;
 * implementations decide what it does with them.
 */
package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import android.content.ContentValues;
import android.content.Context;

public interface IFlavorInitialSettings {
    void set(Context context, SettingsValues settings, ContentValues cv);
}
