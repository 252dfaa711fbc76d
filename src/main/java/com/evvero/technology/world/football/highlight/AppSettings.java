/*
 * Static readers: one resolves colorPrimary from the given context's theme, and two read ints from
 * the default SharedPreferences.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;

/**
 * The app's settings: the theme's colour and the ids kept in the default preferences.
 */
public final class AppSettings {

    private AppSettings() {
    }

    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // For a colour attribute, data holds the packed ARGB colour value.
        return value.data;
    }

    public static int getNavigationId(Context context) {
        // A key that was never stored gives 0, as does the source id below.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("navigation_id", 0);
    }

    public static int getSourceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("source_id", 0);
    }
}
