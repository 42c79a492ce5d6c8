/*
 * The contract for one push action: act on the context and on the payload's key-value data.
 */
package com.talvaria.android.vanguard.push;

import android.content.Context;

import java.util.Map;

interface PushNotificationActionHandler {

    void handleAction(Context pContext, Map<String, String> pData);

}
