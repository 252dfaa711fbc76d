/*
 * Static helpers: a platform check, opening links in other apps, recognising image links by file
 * extension, and offering an image link to the system's attach-data chooser.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Wallpaper and link helpers shared by the gallery and the website screen.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /** True on platforms that have WallpaperManager (API 5 on). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /** Opens the URL in another app, such as the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A link whose path names an image file. */
    public static boolean isWallpaperUrl(String url) {
        String path = Uri.parse(url).getPath();
        // The match ignores case and must cover the whole path. /pics/a.JPG and /x.webp match, but
        // /a.jpg/view does not, nor does an image name that appears only in the query.
        return path != null && path.toLowerCase(Locale.US).matches(".*\\.(jpe?g|png|gif|webp)");
    }

    /**
     * Offers the image to the system's "set as" flow. False when no app takes it.
     */
    public static boolean handleWallpaperUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(Uri.parse(url), "image/*");
        intent.putExtra("mimeType", "image/*");
        // Checked first because startActivity throws ActivityNotFoundException when no app
        // matches. The caller then gets false and can use WallpaperFallback.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        // The chooser lists every app that accepts the image, under the set_as_chooser_title
        // string.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_as_chooser_title)));
        return true;
    }
}
