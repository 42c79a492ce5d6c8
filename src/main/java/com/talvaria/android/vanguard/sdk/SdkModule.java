package com.talvaria.android.vanguard.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Base class for the SDK module.
 */
public abstract class SdkModule {

    /** The application context. */
    protected final Context context;
    /**
     * This class never assigns it, so getInstance returns null until a subclass stores an
     * instance.
     */
    protected static SdkModule instance;

    /**
     * Constructor.
     * @param context Required. The context used to access database, etc.
     */
    protected SdkModule(Context context) {
        // Holding the application context keeps the module from retaining an Activity; the
        // argument must not be null.
        this.context = context.getApplicationContext();
    }

    /**
     * Gets the instance.
     */
    protected static SdkModule getInstance() {
        return instance;
    }

    public static void initialize(Activity activity) {
    }

    public static void initialize(Context context) {
    }

}
