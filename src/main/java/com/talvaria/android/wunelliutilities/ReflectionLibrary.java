/*
 * Reflective helpers: call looks up a class and a public method by the names held in
 * ReflectionLibraryArgs and invokes the method with no receiver, and isInstalled reports whether a
 * class name can be loaded.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.lang.reflect.Method;

public class ReflectionLibrary {
    private static final String TAG = ReflectionLibrary.class.getSimpleName();

    public static Object call(Context context, ReflectionLibraryArgs args) {
        Object serializable = null;
        try {
            Class aClass = Class.forName(args.getClassName());
            Method method = aClass.getMethod(args.getMethodName(), args.getArgClassTypes());
            method.setAccessible(true);

            // The receiver is null, so only static methods can be called this way. A missing class
            // or method, an instance method, or a thrown exception is logged and returns null.
            serializable = method.invoke(null, args.getArgValues());
        } catch (Exception e) {
            VGDLogger.e(TAG, "Exception calling " + args.getClassName() + ":" + args.getMethodName(), e);
        }
        return serializable;
    }

    public static boolean isInstalled(String className) {
        try {
            Class.forName(className);
        } catch(ClassNotFoundException ex) {
            return false;
        }
        return true;
    }
}
