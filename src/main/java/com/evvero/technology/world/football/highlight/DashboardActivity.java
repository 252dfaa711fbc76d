/*
 * Dashboard base that decides where the toolbar colours come from: the theme, unless a background
 * image is both enabled and has a drawable id. onToolbarColorsFromTheme reads the theme's primary
 * and dark primary colours from this activity and passes both to the subclass's
 * onToolbarColorsReady.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

/**
 * A screen that lists other screens. Its toolbar colours come from the theme.
 */
public abstract class DashboardActivity extends AndromoActivity {

    /** Shared element transitions exist from Lollipop on. */
    protected boolean transitionsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    protected abstract int getBackgroundImageDrawableId();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean isRootDashboard();

    protected abstract boolean isShareActionEnabled();

    protected abstract void onToolbarColorsReady(int primaryColor, int primaryDarkColor);

    /**
     * Colours taken from a background image need one to take them from.
     */
    protected boolean isAutomaticBackgroundColorEnabled(Context context) {
        // A drawable id of 0 means no image. Enabling the image without an id therefore still uses
        // the theme colours.
        return getBackgroundImageEnabled() && getBackgroundImageDrawableId() != 0;
    }

    protected boolean usingToolbarColorsFromTheme() {
        return !isAutomaticBackgroundColorEnabled(this);
    }

    protected void onToolbarColorsFromTheme() {
        TypedValue primaryDark = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, primaryDark, true);
        // The primary colour comes through AppSettings.getThemeColor and the dark variant is
        // resolved here, both from this activity's theme.
        onToolbarColorsReady(AppSettings.getThemeColor(this), primaryDark.data);
    }
}
