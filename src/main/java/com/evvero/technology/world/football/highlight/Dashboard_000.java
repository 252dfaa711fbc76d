/*
 * An activity that shows a vertical list of dashboard entries and opens the activity whose class
 * name sits at the clicked row's index in the activity_000_classes string array. onCreate builds
 * the RecyclerView with a LinearLayoutManager and a DashboardAdapter that reports clicks back to
 * this activity. Toolbar colour updates are pushed into adapter.toolbarColor, and onDestroy
 * unregisters the adapter's data observer when the adapter recorded one. When transitionsEnabled
 * is set, each click gives the row's views transition names keyed by item id. Returning to this
 * screen postpones the enter transition until the list is about to draw.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvero.technology.world.football.highlight.databinding.ItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements DashboardItemListener, ActivityListener {

    /**
     * Being a constant, every instance reports itself as the root dashboard through
     * isRootDashboard.
     */
    private static final boolean rootDashboard = true;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DashboardAdapter adapter;
    /**
     * Static, so one provider is shared by every instance of this activity; getItemBindingUtils
     * creates it on first use.
     */
    private static BindingViewProvider bindingUtils;

    /**
     * Shared by all instances and consulted only from isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private boolean reenterEnabled = true;
    private boolean exitEnabled = true;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of this activity in the task gets the
     * intent and the activities above it are finished, instead of a new copy being stacked.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Dashboard_000.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void setPalette(Palette palette) {
    }

    /**
     * Walks the tree depth first: it clears the background drawable callback of the view and then
     * of each descendant. Each ViewGroup is emptied only after its children have been visited,
     * because removing them first would make getChildCount zero and skip them. A null view does
     * nothing.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        // Zero means no drawable; it pairs with getBackgroundImageEnabled returning false.
        return 0;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    public ItemBinding getBinding(ViewDataBinding binding) {
        return (ItemBinding) binding;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        // The array order matches the adapter positions that onItemClick uses as indexes into the
        // same array.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    public Class<ItemBinding> getItemBindingClass() {
        return ItemBinding.class;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Lazy creation on the first call; later calls from any instance return the same object
        // because the field is static.
        if (bindingUtils == null) {
            bindingUtils = new BindingViewProvider();
        }
        return bindingUtils;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    /**
     * rootDashboard is the constant true, so this always returns false and isReachable is never
     * called.
     */
    @Override
    protected boolean isParentReachable() {
        return !isRootDashboard() && parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboard;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
        if (transitionsEnabled) {
            // The enter transition waits until the RecyclerView's next frame. The listener removes
            // itself first so it runs only once, then starts the postponed transition, and
            // returning true lets that frame draw.
            supportPostponeEnterTransition();
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    Dashboard_000.this.recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    Dashboard_000.this.supportStartPostponedEnterTransition();
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Halts any fling or scroll in progress before the superclass handles the back press; the
        // null check covers a press before onCreate found the list.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Dashboard_000_activity_title);

        recyclerView = findViewById(R.id.recycler);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip some full layout passes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DashboardAdapter(this, this, "3:1");
        recyclerView.setAdapter(adapter);

        // Theme toolbar colours are applied right away when automatic background colour is off or
        // when the toolbar takes its colours from the theme.
        if (!isAutomaticBackgroundColorEnabled(this) || usingToolbarColorsFromTheme()) {
            onToolbarColorsFromTheme();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks must pass before unregistering. The catch keeps onDestroy from crashing when
        // RecyclerView says the observer is not registered.
        if (adapter.observerRegistered && adapter.observerHolder != null) {
            try {
                adapter.unregisterAdapterDataObserver(adapter.observerHolder.dataObserver);
            } catch (IllegalStateException e) {
                // The observer was not registered.
            }
        }
    }

    /**
     * Clicks at an unknown (negative) position, or one not below the length of the class array,
     * are ignored.
     */
    public void onItemClick(View view, int position, long itemId, ViewDataBinding binding) {
        String[] classes = getResources().getStringArray(R.array.activity_000_classes);
        if (position >= 0 && position < classes.length) {
            String activityClassName = classes[position];
            if (transitionsEnabled) {
                boolean collapsingToolbar;
                boolean noImage;
                // Resolves the target activity's app_bar_layout attribute from its theme, and the
                // switch reduces it to two flags. For example, collapsing_app_bar_no_image gives
                // collapsing and no image, while any unlisted layout falls back to a standard bar
                // with an image.
                int appBarLayout = ActivityUtils.resolveResourceId(ActivityUtils.getActivityTheme(this, activityClassName), R.attr.app_bar_layout);
                switch (appBarLayout) {
                    case R.layout.collapsing_app_bar_no_image:
                        collapsingToolbar = true;
                        noImage = true;
                        break;
                    case R.layout.collapsing_app_bar_with_image:
                        collapsingToolbar = true;
                        noImage = false;
                        break;
                    case R.layout.standard_app_bar_no_image:
                        collapsingToolbar = false;
                        noImage = true;
                        break;
                    case R.layout.standard_app_bar_with_image_inside:
                        collapsingToolbar = false;
                        noImage = false;
                        break;
                    case R.layout.standard_app_bar_with_image_outside:
                        collapsingToolbar = false;
                        noImage = false;
                        break;
                    default:
                        collapsingToolbar = false;
                        noImage = false;
                        break;
                }
                ItemBinding itemBinding = (ItemBinding) binding;
                CardView root = itemBinding.cardView;
                if (root != null) {
                    // The item id makes each row's names distinct; item 7 gets "item_root_7".
                    ViewCompat.setTransitionName(root, "item_root_" + itemId);
                }
                ImageView icon = itemBinding.imageView;
                if (icon != null) {
                    ViewCompat.setTransitionName(icon, "item_image_" + itemId);
                }
                View statusBarBackground = findViewById(android.R.id.statusBarBackground);
                View navigationBarBackground = findViewById(android.R.id.navigationBarBackground);

                List<Pair> pairs = new ArrayList<>(8);
                if (icon != null) {
                    // The icon is matched to the target's app bar when it shows only a plain
                    // colour or the target layout has no image, and to the target's image
                    // otherwise.
                    if ((icon.getDrawable() instanceof ColorDrawable) || noImage) {
                        pairs.add(Pair.create(icon, "app_bar_layout"));
                    } else {
                        pairs.add(Pair.create(icon, "activity_image"));
                    }
                }
                TextView title = itemBinding.titleView;
                if (title != null) {
                    ViewCompat.setTransitionName(title, "item_title_" + itemId);
                    // The title is matched to the toolbar name that the target layout uses.
                    if (collapsingToolbar) {
                        pairs.add(Pair.create(title, "collapsing_toolbar"));
                    } else {
                        pairs.add(Pair.create(title, "toolbar"));
                    }
                }
                // System bar backgrounds are paired with the platform's reserved transition names
                // for those bars.
                pairs.add(Pair.create(statusBarBackground, "android:status:background"));
                pairs.add(Pair.create(navigationBarBackground, "android:navigation:background"));
                pairs.add(Pair.create(toolbar, "toolbar"));

                pairs.toArray(new Pair[pairs.size()]);
                // Both branches start the target by class name alone.
                ActivityNavigator.start(this, activityClassName);
            } else {
                ActivityNavigator.start(this, classes[position]);
            }
            // After either start, the shared transition state is reset to not pending at position
            // 0.
            ActivityTransitionState.transitionPending = false;
            ActivityTransitionState.transitionPosition = 0;
        }
    }

    @Override
    public void onItemClick(View view, ItemViewHolder itemViewHolder) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending, so
        // the range check in the other overload drops such clicks.
        onItemClick(view, itemViewHolder.getAdapterPosition(), itemViewHolder.getItemId(), itemViewHolder.binding);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static call on the adapter class, made on every resume after the superclass.
        DashboardAdapter.onResume();
    }

    @Override
    protected void onToolbarColorsReady(int primaryColor, int primaryDarkColor) {
        // The null check covers calls before onCreate has built the adapter, and the comparison
        // avoids setting an equal colour again.
        if (this.adapter != null && primaryColor != adapter.toolbarColor.get()) {
            adapter.toolbarColor.set(primaryColor);
        }
    }

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.recycler, so this layout must contain it, or recyclerView would
        // be null there.
        setContentView(R.layout.material_dashboard_vertical_main);
    }
}
