package com.rallevio.risk.sdk.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ReactNativeVanguardSdkModule extends ReactContextBaseJavaModule {

    public ReactNativeVanguardSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, so renaming it breaks every lookup of the
        // module.
        return "ReactNativeVanguardSdk";
    }

}
