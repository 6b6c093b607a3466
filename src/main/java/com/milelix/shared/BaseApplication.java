/*
 * Stores the application instance statically so code without a Context can reach one.
 */
package com.milelix.shared;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class BaseApplication extends Application {
    public static Handler handler;
    public static boolean debug = true;

    private static Context appContext;

    public BaseApplication() {
        appContext = this;
        // Bound to the Looper of the thread that constructs the application.
        handler = new Handler();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
