/*
 * Sends debug, error and info logs under a tag made of a fixed prefix and the given class's simple
 * name, all gated by one constant flag.
 */
package com.solnodor.voice.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG_PREFIX = "INFINEON_";
    /**
     * A compile-time constant: setting it to false turns every method here into a no-op.
     */
    private static final boolean IS_DEBUG = true;

    public static void d(Class<?> clazz, String info) {
        if (IS_DEBUG) {
            Log.d(TAG_PREFIX + clazz.getSimpleName(), info);
        }
    }

    public static void e(Class<?> clazz, String info) {
        if (IS_DEBUG) {
            Log.e(TAG_PREFIX + clazz.getSimpleName(), info);
        }
    }

    public static void i(Class<?> clazz, String info) {
        if (IS_DEBUG) {
            Log.i(TAG_PREFIX + clazz.getSimpleName(), info);
        }
    }
}
