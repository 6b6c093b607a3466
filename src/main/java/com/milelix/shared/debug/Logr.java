/*
 * Wraps android.util.Log so that verbose, warning and error messages are written only while
 * BaseApplication.debug is true. When that flag is false, every call does nothing.
 */
package com.milelix.shared.debug;

import android.util.Log;

import com.milelix.shared.BaseApplication;

public class Logr {

    public final static void v(String tag, String msg) {

        if (BaseApplication.debug) {
            Log.v(tag, msg);
        }
    }

    public final static void w(String tag, String msg) {

        if (BaseApplication.debug) {
            Log.w(tag, msg);
        }
    }


    /**
     * Logs the throwable's message together with its stack trace. result must not be null while
     * debug is true.
     */
    public final static void w(String tag, Throwable result) {

        if (BaseApplication.debug) {
            Log.w(tag, result.getMessage(), result);
        }
    }

    public final static void w(String tag, String msg, Throwable result) {

        if (BaseApplication.debug) {
            Log.w(tag, msg, result);
        }
    }

    public final static void e(String tag, String msg) {

        if (BaseApplication.debug) {
            Log.e(tag, msg);
        }
    }

    /**
     * The error-level counterpart of the throwable-only warning overload, with the same non-null
     * requirement on result.
     */
    public final static void e(String tag, Throwable result) {

        if (BaseApplication.debug) {
            Log.e(tag, result.getMessage(), result);
        }
    }

    public final static void e(String tag, String msg, Throwable result) {

        if (BaseApplication.debug) {
            Log.e(tag, msg, result);
        }
    }

}
