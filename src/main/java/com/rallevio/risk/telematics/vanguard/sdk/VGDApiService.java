package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDApiService;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDHttpCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.utils.RestApi;

public class VGDApiService implements IVGDApiService {
    private final Context context;


    public VGDApiService(Context context)
    {
        this.context = context.getApplicationContext();
        VGDLogger.plantWithContext(context);
    }

    @Override
    public void sendRequest(final VGDHttpRequest request, final IVGDHttpCompleteListener listener) {
        if(listener == null)
            throw new IllegalArgumentException("A listener must be provided.");
        Thread requestThread = new Thread() {
            @Override
            public void run() {
                sendSyncronousRequest(request, listener);
            }
        };
        requestThread.start();
    }

    @Override
    public void sendSyncronousRequest(VGDHttpRequest request, IVGDHttpCompleteListener listener) {
        if(listener == null)
            throw new IllegalArgumentException("A listener must be provided.");
        VGDHttpTaskResult result = RestApi.call(context,request);
        listener.onComplete(result.getResponse(), result.getError());
    }
}
