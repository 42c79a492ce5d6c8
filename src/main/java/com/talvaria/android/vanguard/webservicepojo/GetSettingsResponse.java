/*
 * Settings reply: the GenericResponse result fields plus a Settings object that Gson fills.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class GetSettingsResponse extends GenericResponse {
    @Expose
    private Settings settings;

    public Settings getSettings() { return settings; }
}
