/*
 * Starts screens either by class name or from an Intent the caller has built. start wraps the name
 * in an explicit Intent, and both paths end in the same startActivity call.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void start(Activity activity, String className) {
        // The class name is resolved inside this app's package. A name the manifest does not
        // declare makes startActivity throw ActivityNotFoundException.
        navigate(activity, new Intent().setClassName(activity, className));
    }

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
