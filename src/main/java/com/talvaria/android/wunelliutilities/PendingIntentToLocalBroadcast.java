package com.talvaria.android.wunelliutilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
A wrapper that takes a pending intent and rebroadcasts it using the Local Broadcaster
*/
public class PendingIntentToLocalBroadcast extends BroadcastReceiver {

    /**
     * A receiver declared in the manifest is created through this public no-argument constructor.
     */
    public PendingIntentToLocalBroadcast() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards the received intent unchanged to BroadcastManager.sendLocal.
        BroadcastManager.sendLocal(context, intent);
    }
}
