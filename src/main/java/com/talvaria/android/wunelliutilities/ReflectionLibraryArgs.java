/*
 * Holds a class name, a method name, an array of argument classes and an array of argument values,
 * each set once in the constructor. The arrays are stored and returned without copying, so editing
 * one through a getter changes this object's contents.
 */
package com.talvaria.android.wunelliutilities;

public class ReflectionLibraryArgs {
    private final String className;
    private final String methodName;
    private final Class[] argClassTypes;
    private final Object[] argValues;

    public ReflectionLibraryArgs(String className, String methodName, Class[] argClassTypes, Object[] argValues) {
        this.className = className;
        this.methodName = methodName;
        this.argClassTypes = argClassTypes;
        this.argValues = argValues;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class[] getArgClassTypes() {
        return argClassTypes;
    }

    public Object[] getArgValues() {
        return argValues;
    }
}
