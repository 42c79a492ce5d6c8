package com.talvaria.android.vanguard.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

/**
 * Abstract base class that extends an Android JobIntentService
 * providing a shared functionality to all Telematics services.
 */
public abstract class JobIntentServiceBase extends JobIntentService
{
    // Service Tags
    public static final String TAG_SERVICE_RECEIVER = "service_receiver";
    public static final String TAG_SERVICE_NAME = "service_name";

    // Service statuses
    private static final int SERVICE_ERROR = 4352;

    /**
     * Starts processing the specified intent in the background.
     *
     * @param context The package context
     * @param intent The intent to pass to the service
     * @param service The class that was sub-classed from JobIntentServiceBase
     */
        public static void enqueueWork(@NonNull final Context context, @Nullable final Intent intent, @NonNull final Class service) {
        // The job id is the hash of the simple class name, so every enqueue of one service class
        // reuses the same id, as JobIntentService expects. Two service classes with the same
        // simple name in different packages would get the same id, so simple names must stay
        // distinct.
        int id = service.getSimpleName().hashCode();
        JobIntentService.enqueueWork(context, service, id, intent);
        VGDLogger.plantWithContext(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        // Extract the service feedback receiver from the intent
        ResultReceiver serviceFeedbackReceiver = intent.getParcelableExtra(TAG_SERVICE_RECEIVER);

        // Report a failure to the receiver if the service work did not succeed
        if (!this.doServiceWork(serviceFeedbackReceiver, intent))
        {
            // The base class reports only failure. On success, a subclass sends its own feedback
            // through the receiver it was given. The receiver is null when the intent has no
            // TAG_SERVICE_RECEIVER extra.
            VGDLogger.v(this.getClass().getSimpleName(), this.getClass().getSimpleName() + " has failed to process!");
            Bundle failedServiceWorkBundle = new Bundle();
            failedServiceWorkBundle.putString(TAG_SERVICE_NAME, this.getClass().getSimpleName());
            // The bundle names the failing subclass, so one receiver can tell apart errors from
            // several services.
            this.sendServiceFeedback(serviceFeedbackReceiver, SERVICE_ERROR, failedServiceWorkBundle);
        }
    }

    /**
     * Override this method instead of "onHandleWork".
     *
     * @param serviceFeedbackReceiver The service feedback receiver
     * @param serviceFeedbackBundle The intent to process
     * @return {@code true} if the work to be performed by the service was successfully executed
     */
    protected abstract boolean doServiceWork(@Nullable final ResultReceiver serviceFeedbackReceiver, @Nullable final Intent serviceFeedbackBundle);

    /**
     * Sends a result code and bundle to the specified {@link ResultReceiver}.
     *
     * @param serviceFeedbackReceiver The {@link ResultReceiver} used as a service feedback receiver.
     * @param resultCode The result code to be sent back to the specified receiver
     * @param resultData The result bundle to be sent back to the specified receiver
     */
    protected void sendServiceFeedback(@Nullable final ResultReceiver serviceFeedbackReceiver, final int resultCode, @Nullable Bundle resultData)
    {
        // With no receiver the feedback is dropped silently, including SERVICE_ERROR.
        if (serviceFeedbackReceiver != null)
        {
            // Instantiate a Bundle if null
            if (resultData == null)
            {
                // Only a null bundle gets TAG_SERVICE_NAME added. A bundle supplied by the caller
                // is sent as is.
                resultData = new Bundle();
                resultData.putString(TAG_SERVICE_NAME, this.getClass().getSimpleName());
            }

                serviceFeedbackReceiver.send(resultCode, resultData);
        }
    }
}
