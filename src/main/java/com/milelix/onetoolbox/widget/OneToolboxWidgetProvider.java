/*
 * Base provider that the other widget providers extend. On update it rebuilds each widget from the
 * colon-separated request list stored under "widget_<id>". On delete it removes those entries.
 * addButtons splits the list, and getDrawableId picks each icon. addButton binds each slot to a
 * PendingIntent that opens OneToolBoxActivity with the request as its action. The configure screen
 * calls addButtons directly after saving.
 */
package com.milelix.onetoolbox.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.milelix.onetoolbox.OneToolBoxActivity;
import com.milelix.onetoolbox.R;

public class OneToolboxWidgetProvider extends AppWidgetProvider {

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d("JORDAN", "onDeleted()");

        // Drops the saved choices of removed widgets so their preference keys do not linger.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < appWidgetIds.length; i++) {
            editor.remove("widget_" + appWidgetIds[i]);
        }
        editor.commit();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            // Each widget uses its own initial layout, so one code path draws layouts with one to
            // four buttons.
            int layoutId = appWidgetManager.getAppWidgetInfo(appWidgetIds[i]).initialLayout;
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            addButtons(context, views, appWidgetIds[i]);
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    public static void addButtons(Context context, RemoteViews views, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String s = prefs.getString("widget_" + appWidgetId, "");
        // split drops trailing empty strings, so "A:B:" yields two parts. An empty or missing
        // value yields one part, "", which addButton then places in slot 0 with drawable id 0.
        String[] parts = s.split(":");
        for (int i = 0; i < parts.length; i++) {
            addButton(context, appWidgetId, i, parts[i], views, getDrawableId(parts[i]));
        }
    }

    /**
     * Positions 0 to 3 map to button1 to button4; any other position leaves resId at 0. Always
     * returns true.
     */
    public static boolean addButton(Context context, int appWidgetId, int position, String request, RemoteViews views, int drawableId) {
        int resId = 0;
        if (position == 0) {
            resId = R.id.button1;
        } else  if (position == 1) {
            resId = R.id.button2;
        } else  if (position == 2) {
            resId = R.id.button3;
        } else  if (position == 3) {
            resId = R.id.button4;
        }
        views.setImageViewResource(resId, drawableId);
        Intent intent = new Intent(context, OneToolBoxActivity.class);
        intent.setAction(request);
        // The request code is the widget id and each button's action differs, so buttons within
        // one widget get separate PendingIntents. FLAG_CANCEL_CURRENT replaces any matching
        // earlier one.
        PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(resId, pi);
        return true;
    }

    /**
     * Returns 0 for any unrecognised name, including the empty string.
     */
    public static int getDrawableId(String s) {
        int resId = 0;
        if (s.equals("REQUEST_START_FLASHLIGHT")) {
            resId = R.drawable.np_flashlight;
        } else if (s.equals("REQUEST_START_CALCULATOR")) {
            resId = R.drawable.np_calculator;
        } else if (s.equals("REQUEST_START_TIP_CALCULATOR")) {
            resId = R.drawable.np_tip;
        } else if (s.equals("REQUEST_START_CLOCK")) {
            resId = R.drawable.np_clock;
        } else if (s.equals("REQUEST_START_ALARM")) {
            resId = R.drawable.np_alarm;
        } else if (s.equals("REQUEST_START_TIMER")) {
            resId = R.drawable.np_timer;
        } else if (s.equals("REQUEST_START_STOPWATCH")) {
            resId = R.drawable.np_stopwatch;
        }
        return resId;
    }
}
