package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DeviceUtils {

    private DeviceUtils() {
        // Do not instantiate
    }

    /**
     * Checks to see if your device is connected to any Wifi network
     *
     * @return boolean - true if connected, otherwise false
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getNetworkId() is -1 when Wi-Fi is on but not joined to a network, so being enabled is
        // not enough to count as connected.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getNetworkId() != -1;
        }
        return false;
    }
}
