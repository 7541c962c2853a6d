package com.valmelix;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective calls made by the app's code.
 */
public final class FPMethodReflect {

    private FPMethodReflect() {
    }

    /** Calls the method on target (null for a static method) with args; returns its result. */
    public static Object invoke(Method method, Object target, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        // args go through as the parameter array. An exception thrown by the method arrives
        // wrapped in InvocationTargetException.
        return method.invoke(target, args);
    }
}
