/*
 * Static wrappers over android.util.Log: log writes at debug level, and warn and error pass the
 * throwable on so its stack trace is logged too.
 */
package com.zentero.framework;

import android.util.Log;

/** The framework's logging, written on android.util.Log. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String pTag, String pMessage) {
        Log.d(pTag, pMessage);
    }

    public static void warn(String pTag, String pMessage, Throwable pThrowable) {
        Log.w(pTag, pMessage, pThrowable);
    }

    public static void error(String pTag, String pMessage, Throwable pThrowable) {
        Log.e(pTag, pMessage, pThrowable);
    }
}
