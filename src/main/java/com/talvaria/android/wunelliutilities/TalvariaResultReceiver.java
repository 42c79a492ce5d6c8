/*
 * Relays each result delivered to this ResultReceiver to whatever listener setReceiver last
 * stored. The Handler given to the constructor goes to ResultReceiver, which uses it to choose the
 * thread onReceiveResult runs on.
 */
package com.talvaria.android.wunelliutilities;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Result receiver that forwards results to a registered listener.
 */
public class TalvariaResultReceiver extends ResultReceiver
{
    public static final String RESULT_TYPE_KEY = "result_type_key";
    public static final String RESULT_MESSAGE_KEY = "result_message_key";
    private ITalvariaResultReceiver mReceiver;

    public TalvariaResultReceiver(Handler handler)
    {
        super(handler);
    }

    public interface ITalvariaResultReceiver
    {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public void setReceiver(ITalvariaResultReceiver receiver)
    {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Results that arrive before a listener is set, or after it is cleared with null, are
        // dropped.
        if (mReceiver != null)
        {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
