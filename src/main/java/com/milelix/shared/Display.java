/*
 * Converts density-independent values to pixels and reads the screen size through the application
 * Context held by BaseApplication. The two size methods fill one shared DisplayMetrics instance
 * before reading a single dimension from it.
 */
package com.milelix.shared;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Display {
    public static float scale = 0.0f;

    private static DisplayMetrics dm = new DisplayMetrics();

    /**
     * Density is read once and cached in scale, where zero means not yet read. For example, at
     * density 1.5, getDp(3) rounds 4.5 up to 5.
     */
    public static int getDp(double native_dp) {
        if (scale == 0.0f)
            scale = Resources.getSystem().getDisplayMetrics().density;

        return (int)Math.round(scale * native_dp);
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        Context context = BaseApplication.getAppContext();
        // Returns 0 before the application object exists.
        if (context == null) return 0;
        WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wMgr.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;

    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        Context context = BaseApplication.getAppContext();
        if (context == null) return 0;
        WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wMgr.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;

    }

}
