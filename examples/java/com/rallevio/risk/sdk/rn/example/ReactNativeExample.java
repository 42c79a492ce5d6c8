package com.rallevio.risk.sdk.rn.example;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.rallevio.risk.sdk.rn.ReactNativeVanguardSdkPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The React Native host's part: its application context, and the modules of the SDK's package */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    @Test
    public void createTheModules() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ReactNativeVanguardSdkPackage sdkPackage = new ReactNativeVanguardSdkPackage();
        // getName is the key JavaScript uses to reach each module through NativeModules. The class
        // name shows which Java type the package created for it.
        for (NativeModule module : sdkPackage.createNativeModules(reactContext)) {
            System.out.println("Native module " + module.getName() + ": " + module.getClass().getName());
        }
        System.out.println("View managers: " + sdkPackage.createViewManagers(reactContext).size());
    }
}
