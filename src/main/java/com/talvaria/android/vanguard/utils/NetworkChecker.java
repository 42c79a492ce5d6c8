/*
 * Keeps a lazily created, process-wide singleton that watches the default network on API 24 and
 * later, or any unrestricted internet-capable network on older releases. On each onAvailable or
 * onLost it sends a NETWORK_CHANGED broadcast and then calls every registered Callback in
 * registration order. Removing the last callback unregisters the system callback and clears the
 * singleton, so the next getInstance call registers a fresh one.
 */
package com.talvaria.android.vanguard.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NetworkChecker {

    /**
     * Sent with Context.sendBroadcast, not LocalBroadcastManager, so it reaches receivers outside
     * this process too.
     */
    public static String NETWORK_CHANGED = "android.net.ConnectivityManager.NetworkCallback.network.changed";

    private final Context mContext;
    private final ConnectivityManager cm;
    private final List<Callback> callbacks = new ArrayList<>();
    private static NetworkChecker networkChecker;
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            notifyListeners(network);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            notifyListeners(network);
        }
    };

    private NetworkChecker(Context context){
        mContext = context.getApplicationContext();
        cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback exists only from API 24.
        if(Build.VERSION.SDK_INT >= 24){
            cm.registerDefaultNetworkCallback(networkCallback);
        } else {
            cm.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build(), networkCallback);
        }
    }

    public static NetworkChecker getInstance(Context context){
        if(networkChecker == null) {
            networkChecker = new NetworkChecker(context);
        }
        return networkChecker;
    }

    private void notifyListeners(Network network){
        //broadcast the network change
        mContext.sendBroadcast(new Intent(NETWORK_CHANGED));

        // The indexed loop reads the list size on each pass, and null entries are skipped.
        for (int i = 0; i < callbacks.size(); i++) {
            Callback callback = callbacks.get(i);
            if(callback != null){
                callback.onNetworkChanged(network);
            }
        }
    }

    public void destroy(){
        cm.unregisterNetworkCallback(networkCallback);
        callbacks.clear();
        networkChecker = null;
    }

    public void registerCallback(Callback callback){
        // Duplicates are ignored, so a callback is notified only once per event.
        if(!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unRegisterCallback(Callback callback){
        callbacks.remove(callback);
        // After destroy this instance receives no more events; callers must call getInstance again
        // to get a live one.
        if(callbacks.size() <= 0) destroy();
    }

    public interface Callback{
        void onNetworkChanged(Network network);
    }
}
