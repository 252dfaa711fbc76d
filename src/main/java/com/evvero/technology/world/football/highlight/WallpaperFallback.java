/*
 * isAvailable and isSupported both report true. openFallback asks the system for an
 * ACTION_SET_WALLPAPER handler and shows a long toast when no app takes that action.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * The system's wallpaper picker, tried when no app takes a photo through "set as".
 */
public final class WallpaperFallback {

    private WallpaperFallback() {
    }

    /** The picker's action has been part of the platform since its first version. */
    public static boolean isAvailable() {
        return true;
    }

    public static boolean isSupported() {
        return isAvailable();
    }

    public static void openFallback(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (ActivityNotFoundException e) {
            // The failure is shown to the user instead of reaching the caller.
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
