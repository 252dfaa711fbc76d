/*
 * Drives Dashboard_000 under Robolectric and checks its action bar title and that it shows one
 * titled row per screen. It also checks that tapping row i starts the class at SCREENS[i], and
 * that child screens navigate up to the dashboard. Each test builds a fresh activity through
 * start, and row scrolls a position into view before reading its holder.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Ordered like the dashboard's rows: row i must start SCREENS[i], and SCREENS.length, here 5,
     * is the first position with no screen.
     */
    private static final String[] SCREENS = {
            Gallery99595.class.getName(), Website405705.class.getName(), Youtube154820.class.getName(),
            Youtube154821.class.getName(), Youtube154823.class.getName()};

    private Dashboard_000 start() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // Running the main looper for 100 ms lets posted layout work finish, so the recycler has
        // bound its first rows before a test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dashboard;
    }

    private static ItemViewHolder row(Dashboard_000 dashboard, int position) {
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled to and the looper is run again first.
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ItemViewHolder) recycler.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void showsTheTitleAndOneRowPerTitle() {
        Dashboard_000 dashboard = start();
        assertEquals("Soccer Highlight", dashboard.getSupportActionBar().getTitle().toString());
        String[] titles = {"Photo Gallery", "Website", "Latest Highlights", "Goals of the Week", "Goal Search"};
        assertEquals(titles.length, ((RecyclerView) dashboard.findViewById(R.id.recycler)).getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(dashboard, i).binding.titleView.getText().toString());
        }
    }

    @Test
    public void aTapOnEachRowOpensItsScreen() {
        Dashboard_000 dashboard = start();
        ShadowActivity shadow = shadowOf(dashboard);
        for (int i = 0; i < SCREENS.length; i++) {
            assertTrue(row(dashboard, i).itemView.performClick());
            assertEquals(SCREENS[i], shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPositionPastTheClassesOpensNothing() {
        Dashboard_000 dashboard = start();
        ItemViewHolder holder = row(dashboard, 0);
        // Position 5 is one past the last screen, so this click must start nothing.
        dashboard.onItemClick(holder.itemView, SCREENS.length, 0, holder.binding);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void upFromAChildScreenReturnsToTheDashboard() {
        ActivityController<Website405705> controller = Robolectric.buildActivity(Website405705.class).setup();
        Website405705 website = controller.get();
        assertTrue(website.isParentReachable());
        MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(website.onOptionsItemSelected(home));
        Intent up = shadowOf(website).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP makes up reuse the dashboard already on the stack and drop the screens above
        // it, rather than stacking a new copy.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void onlyScreensTheDashboardListsShowUp() {
        assertFalse(start().isParentReachable());
        // The content screen reads index_position, so the intent carries photo 0. That screen is
        // not a dashboard row, so up is off there too.
        Intent photo = new Intent().putExtra("index_position", 0);
        assertFalse(Robolectric.buildActivity(Gallery99595_Content.class, photo).setup().get().isParentReachable());
    }
}
