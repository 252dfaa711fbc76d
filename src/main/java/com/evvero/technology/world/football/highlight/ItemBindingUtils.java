/*
 * Lets a screen say which views of a bound row hold its first, second and third texts. FeedAdapter
 * casts the first two to TextView.
 */
package com.evvero.technology.world.football.highlight;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Finds the text views of a list row.
 */
public interface ItemBindingUtils {
    View getPrimaryView(ViewDataBinding itemBinding);

    View getSecondaryView(ViewDataBinding itemBinding);

    View getTertiaryView(ViewDataBinding itemBinding);
}
