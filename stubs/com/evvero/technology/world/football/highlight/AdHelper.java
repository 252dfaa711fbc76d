package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and hides the ad space.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void init(Activity activity, LinearLayout adLayout) {
        loadContentAd(activity, adLayout);
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
