package com.talvaria.android.wunelliutilities;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device shows signs of being rooted: a build signed with test keys, or an su binary or
 * superuser app on the system.
 */
public class RootCheck {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    public boolean isDeviceRooted() {
        // Either sign is enough. The file probes run only when the build tags do not already
        // match.
        return isTestKeysBuild() || hasSuBinary();
    }

    private boolean isTestKeysBuild() {
        // Build.TAGS can be null, so it is checked before contains is called.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    private boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
