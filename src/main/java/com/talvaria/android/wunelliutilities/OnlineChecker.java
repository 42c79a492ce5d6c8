/*
 * Decides whether the device can reach the internet. isOnline first runs a single ping to an
 * address taken from SDK settings, and only if that fails does it check the active network's
 * capabilities and open an HTTP connection to a configured address. Each probe turns any exception
 * into false, so a failure of any kind reads as offline.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class OnlineChecker {
    private static final String DEBUG_TAG = OnlineChecker.class.getSimpleName();

    public boolean isOnline(Context context) {
        boolean resultPing = OnlineChecker.this.isOnlinePing(context);
        if (!resultPing) {
            return OnlineChecker.this.isOnlineHttp(context);
        }
        return resultPing;
    }

    private boolean isOnlinePing(Context context) {
        boolean result = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            String pingAddress = SdkSettingUtil.getStringSetting(context, SdkSetting.ONLINE_CHECK_PING_ADDRESS);
            String command = String.format("/system/bin/ping -c 1 %s", pingAddress);
            // Runs the system ping binary once. waitFor blocks the caller until the process exits,
            // and exit code 0 means a reply came back.
            Process ipProcess = runtime.exec(command);
            int exitValue = ipProcess.waitFor();
            result = (exitValue == 0);
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    private boolean isOnlineHttp(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

        if (capabilities != null) {
            // Before any HTTP attempt, the active network must use cellular, Wi-Fi, VPN or
            // Ethernet transport and must report both the internet and validated capabilities.
            // Null capabilities give false.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {

                    HttpURLConnection urlc = null;
                    try {
                        String httpAddress = SdkSettingUtil.getStringSetting(context, SdkSetting.ONLINE_CHECK_HTTP_ADDRESS);
                        URL url = new URL(httpAddress);
                        urlc = (HttpURLConnection) url.openConnection();
                        // A successful connect within the 3000 ms timeout is enough to count as
                        // online; no request is written and no response code is read.
                        urlc.setConnectTimeout(3000);
                        urlc.connect();
                        result = true;
                    } catch (Exception e) {
                        // do nothing
                    } finally {
                        // The connection is released whether or not connect succeeded.
                        if (urlc != null) {
                            urlc.disconnect();
                        }
                    }
                }
            }
        }
        return result;
    }
}
