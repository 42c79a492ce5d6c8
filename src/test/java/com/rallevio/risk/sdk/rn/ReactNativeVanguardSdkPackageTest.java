/*
 * Robolectric test that the React Native package gives exactly one native module, a
 * ReactNativeVanguardSdkModule named ReactNativeVanguardSdk, and no view managers. A new React
 * context is built around TestHost's context before the test.
 */
package com.rallevio.risk.sdk.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeVanguardSdkPackageTest {

    private ReactApplicationContext reactContext;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(TestHost.setUp());
    }

    @Test
    public void thePackageGivesItsModuleAndNoViewManagers() {
        ReactNativeVanguardSdkPackage reactPackage = new ReactNativeVanguardSdkPackage();

        List<NativeModule> modules = reactPackage.createNativeModules(reactContext);
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof ReactNativeVanguardSdkModule);
        // JavaScript finds the module under this name, so renaming it breaks lookups from that
        // side.
        assertEquals("ReactNativeVanguardSdk", modules.get(0).getName());
        assertTrue(reactPackage.createViewManagers(reactContext).isEmpty());
    }
}
