/*
 * Extends the full user record with a device id, client id, password and push token, plus a
 * free-form string map that is sent under the JSON key "custom". Fields without @SerializedName
 * keep their Java names as keys.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserDetailsFullRequest extends UserDetailsFull {

    @Expose
    private String deviceid;
    @Expose
    private Integer clientid;
    @Expose
    private String password;
    @Expose
    private String pushtoken;
    /**
     * Starts as an empty map, so getCustomItems returns non-null unless setCustomItems is given
     * null. Gson writes it as a JSON object of string pairs.
     */
    @Expose
    @SerializedName("custom")
    private Map<String, String> customItems = new HashMap<>(0);

    public UserDetailsFullRequest() {
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * Unboxes the Integer and widens it to long, so calling this while clientid is unset throws
     * NullPointerException.
     */
    public long getClientid() {
        return clientid;
    }

    public void setClientid(Integer clientid) {
        this.clientid = clientid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPushtoken() {
        return pushtoken;
    }

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }

    public void setCustomItems(Map<String, String> customItems) {
        this.customItems = customItems;
    }

    public Map<String, String> getCustomItems() {
        return customItems;
    }
}
