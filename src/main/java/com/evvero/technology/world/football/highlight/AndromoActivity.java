/*
 * Base class for every screen. onCreate first calls the subclass's setContentView hook. If the
 * toolbar is enabled, it then installs the layout's toolbar as the action bar and shows Up
 * according to isParentReachable. Up always starts the dashboard instead of finishing the screen.
 * Row adapters reach the screen's ItemBindingUtils through getItemBindingUtils, so only screens
 * that return one can host them.
 */
package com.evvero.technology.world.football.highlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen. Subclasses give the content through setContentView() and answer the
 * hooks below; a screen whose parent lists it shows Up, which returns to the dashboard.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether a screen is one of the classes its parent lists in getParentClassNamesArray.
     */
    public static final class ParentChecker {
        /**
         * Compares the screen's runtime class name with each listed name. An empty list gives
         * false.
         */
        public boolean isReachable(AndromoActivity activity, String dashboardStyle) {
            for (String className : activity.getParentClassNamesArray()) {
                if (activity.getClass().getName().equals(className)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Null until onCreate finds it, and stays null when isToolbarEnabled is false.
     */
    protected Toolbar toolbar;

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    /**
     * Names are compared with getClass().getName(), so they must be fully qualified.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * The helper that finds a row's views; screens without rows have none.
     */
    public ItemBindingUtils getItemBindingUtils() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the toolbar lookup, because findViewById only sees views of the layout
        // set here.
        setContentView();
        if (isToolbarEnabled()) {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Up appears only for screens that isParentReachable accepts. Pressing it is handled
            // in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Opens a new dashboard from Dashboard_000.createIntent rather than finishing this
            // screen. Returning true stops further handling of the item.
            ActivityNavigator.navigate(this, Dashboard_000.createIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
