/*
 * Builds the JSON body of a ping that reports the phone's local time, the app's identity, a
 * location fix, and a snapshot of app toggles and device states. A caller fills the four top-level
 * parts through the setters, and Gson writes each field under its @SerializedName key, so Java
 * names can change without changing the wire format. Nested static classes give the payload its
 * shape: App and Location sit at the top level, while Settings holds its own App and a Device.
 * Every field carries @Expose, so the body stays complete even when Gson is set to skip unexposed
 * fields.
 */
package com.talvaria.android.vanguard.webservicepojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PingSettingsRequest {

    /**
     * A plain string with no formatting or parsing here, so the caller must supply the text
     * already in its final form.
     */
    @Expose
    @SerializedName("localDatetime")
    private String localDatetime;

    /**
     * Refers to the outer App (type, package, version, build), not Settings.App; the nested name
     * shadows the outer one only inside Settings.
     */
    @Expose
    @SerializedName("app")
    private App app;

    /**
     * Left null until setLocation is called; Gson omits null object fields by default, so the
     * location key is then absent rather than null.
     */
    @Expose
    @SerializedName("location")
    private Location location;

    @Expose
    @SerializedName("settings")
    private Settings settings;

    public String getLocalDatetime() {
        return localDatetime;
    }

    public void setLocalDatetime(String localDatetime) {
        this.localDatetime = localDatetime;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Identifies the running app. Its fields are package-private rather than private, so code in
     * this package can also set them directly without the setters.
     */
    public static class App {

        @Expose
        @SerializedName("type")
        String type;
        /**
         * Keyed as "package" on the wire because package is a reserved word in Java and cannot be
         * a field name.
         */
        @Expose
        @SerializedName("package")
        String pkg;
        @Expose
        @SerializedName("version")
        String version;
        /**
         * A primitive int, so an app whose build is never set sends 0 rather than omitting the
         * key.
         */
        @Expose
        @SerializedName("build")
        int build;
        @Expose
        @SerializedName("sdkVersion")
        String sdkVersion;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public int getBuild() {
            return build;
        }

        public void setBuild(int build) {
            this.build = build;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }
    }

    /**
     * Holds a location fix. All three values are primitives that default to 0, so an object that
     * is created but never filled reports latitude 0, longitude 0 and accuracy 0, and cannot be
     * told apart from a real reading at those values.
     */
    public static class Location {

        @Expose
        @SerializedName("latitude")
        private double latitude;
        @Expose
        @SerializedName("longitude")
        private double longitude;
        @Expose
        @SerializedName("accuracy")
        private float accuracy;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(float accuracy) {
            this.accuracy = accuracy;
        }
    }

    /**
     * Holds a snapshot split into app-level toggles and device states. Its nested App shadows the
     * outer App, so the app field and accessors below use Settings.App, which has no version or
     * build fields.
     */
    public static class Settings {

        @Expose
        @SerializedName("app")
        private App app;
        @Expose
        @SerializedName("device")
        private Device device;

        public App getApp() {
            return app;
        }

        public void setApp(App app) {
            this.app = app;
        }

        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        public static class App {

            @Expose
            @SerializedName("bluetoothAutoStart")
            private boolean bluetoothAutoStart;
            @Expose
            @SerializedName("disableAutoStartOnWifi")
            private boolean disableAutoStartOnWifi;
            @Expose
            @SerializedName("enableBatteryMonitor")
            private boolean enableBatteryMonitor;
            /**
             * Has no range check here; any int, including a negative one, is sent as given, and an
             * unset threshold goes out as 0.
             */
            @Expose
            @SerializedName("batteyThreshold")
            private int batteyThreshold;

            public boolean isDisableAutoStartOnWifi() {
                return disableAutoStartOnWifi;
            }

            public void setDisableAutoStartOnWifi(boolean disableAutoStartOnWifi) {
                this.disableAutoStartOnWifi = disableAutoStartOnWifi;
            }

            public boolean isEnableBatteryMonitor() {
                return enableBatteryMonitor;
            }

            public void setEnableBatteryMonitor(boolean enableBatteryMonitor) {
                this.enableBatteryMonitor = enableBatteryMonitor;
            }

            public int getBatteyThreshold() {
                return batteyThreshold;
            }

            public void setBatteyThreshold(int batteyThreshold) {
                this.batteyThreshold = batteyThreshold;
            }

            public boolean isBluetoothAutoStart() {
                return bluetoothAutoStart;
            }

            public void setBluetoothAutoStart(boolean bluetoothAutoStart) {
                this.bluetoothAutoStart = bluetoothAutoStart;
            }
        }

        /**
         * Holds device and permission states, one boolean per key. Field names start with "is",
         * and the setters drop that prefix, so setWifiEnabled writes isWifiEnabled. Gson reads the
         * fields, not the accessors, so the JSON keys come from the annotations alone.
         */
        public static class Device {

            @Expose
            @SerializedName("isNotificationEnabled")
            private boolean isNotificationEnabled;

            @Expose
            @SerializedName("isLocationSvcEnabled")
            private boolean isLocationSvcEnabled;

            @Expose
            @SerializedName("isBluetoothEnabled")
            private boolean isBluetoothEnabled;

            @Expose
            @SerializedName("isWifiEnabled")
            private boolean isWifiEnabled;

            @Expose
            @SerializedName("isLocationPermGranted")
            private boolean isLocationPermGranted;

            @Expose
            @SerializedName("isAndroidBluetoothPermGranted")
            private boolean isAndroidBluetoothPermGranted;

            @Expose
            @SerializedName("isAndroidPhoneStatePemGranted")
            private boolean isAndroidPhoneStatePemGranted;

            @Expose
            @SerializedName("isAndroidScardRWPermGranted")
            private boolean isAndroidScardRWPermGranted;

            @Expose
            @SerializedName("isAndroidBatteryOptimizationPermGranted")
            private boolean isAndroidBatteryOptimizationPermGranted;

            public boolean isLocationSvcEnabled() {
                return isLocationSvcEnabled;
            }

            public void setLocationSvcEnabled(boolean locationSvcEnabled) {
                isLocationSvcEnabled = locationSvcEnabled;
            }

            public boolean isNotificationEnabled() {
                return isNotificationEnabled;
            }

            public void setNotificationEnabled(boolean notificationEnabled) {
                isNotificationEnabled = notificationEnabled;
            }

            public boolean isBluetoothEnabled() {
                return isBluetoothEnabled;
            }

            public void setBluetoothEnabled(boolean bluetoothEnabled) {
                isBluetoothEnabled = bluetoothEnabled;
            }

            public boolean isWifiEnabled() {
                return isWifiEnabled;
            }

            public void setWifiEnabled(boolean wifiEnabled) {
                isWifiEnabled = wifiEnabled;
            }

            public boolean isLocationPermGranted() {
                return isLocationPermGranted;
            }

            public void setLocationPermGranted(boolean locationPermGranted) {
                isLocationPermGranted = locationPermGranted;
            }

            public boolean isAndroidBluetoothPermGranted() {
                return isAndroidBluetoothPermGranted;
            }

            public void setAndroidBluetoothPermGranted(boolean androidBluetoothPermGranted) {
                isAndroidBluetoothPermGranted = androidBluetoothPermGranted;
            }

            public boolean isAndroidPhoneStatePemGranted() {
                return isAndroidPhoneStatePemGranted;
            }

            public void setAndroidPhoneStatePemGranted(boolean androidPhoneStatePemGranted) {
                isAndroidPhoneStatePemGranted = androidPhoneStatePemGranted;
            }

            public boolean isAndroidScardRWPermGranted() {
                return isAndroidScardRWPermGranted;
            }

            public void setAndroidScardRWPermGranted(boolean androidScardRWPermGranted) {
                isAndroidScardRWPermGranted = androidScardRWPermGranted;
            }

            public boolean isAndroidBatteryOptimizationPermGranted() {
                return isAndroidBatteryOptimizationPermGranted;
            }

            public void setAndroidBatteryOptimizationPermGranted(boolean androidBatteryOptimizationPermGranted) {
                isAndroidBatteryOptimizationPermGranted = androidBatteryOptimizationPermGranted;
            }
        }

    }
}
