/*
 * Reads theme data that belongs to another screen. getActivityTheme builds a separate theme from
 * the named activity's manifest entry, and resolveResourceId reads a resource id out of such a
 * theme.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * The theme that the manifest gives the named activity, or the caller's theme when the
     * activity is not declared.
     */
    public static Resources.Theme getActivityTheme(Activity activity, String className) {
        // A fresh theme, so neither applyStyle nor setTo below ever changes the caller's own
        // theme.
        Resources.Theme theme = activity.getResources().newTheme();
        try {
            // force=true lets the manifest style's values overwrite any that are already set in
            // the new theme.
            theme.applyStyle(activity.getPackageManager()
                    .getActivityInfo(new ComponentName(activity, className), 0).getThemeResource(), true);
        } catch (PackageManager.NameNotFoundException e) {
            // An undeclared class copies the caller's theme into the new theme, so the result is
            // still a separate object.
            theme.setTo(activity.getTheme());
        }
        return theme;
    }

    /**
     * The resource that the theme's attribute points at, or 0 when the theme does not set it.
     */
    public static int resolveResourceId(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs=true follows attribute references until it reaches a final resource id.
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }
}
