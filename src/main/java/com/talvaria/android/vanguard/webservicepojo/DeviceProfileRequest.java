/*
 * Request body describing the device: a type code, OS, manufacturer, model, firmware, build,
 * nickname, locale, and push token with its type. Every field is @Expose, so a Gson set to exclude
 * unexposed fields writes all of them under their field names, next to any exposed fields of
 * GenericRequest. Only setters exist, and an unset type goes out as 0.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;

public class DeviceProfileRequest extends GenericRequest {
    @Expose
    private int type;
    @Expose
    private String os;
    @Expose
    private String manufacturer;
    @Expose
    private String model;
    @Expose
    private String firmware;
    @Expose
    private String build;
    @Expose
    private String nickname;
    @Expose
    private String locale;
    @Expose
    private String pushtoken;
    @Expose
    private String pushTokenType;

    public void setType(int type) { this.type = type; }
    public void setOs(String os) { this.os = os; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setModel(String model) { this.model = model; }
    public void setFirmware(String firmware) { this.firmware = firmware; }
    public void setBuild(String build) { this.build = build; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setLocale(String locale) { this.locale = locale; }
    public void setPushtoken(String pushtoken) { this.pushtoken = pushtoken; }
    public void setPushTokenType(String pushTokenType) { this.pushTokenType = pushTokenType; }
}
