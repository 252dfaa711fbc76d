/*
 * Starts whatever activity the manifest names as launcher, prints its title, then prints each
 * row's title from its recycler.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Robolectric hosts it: the manifest's launcher activity, then prints what the
 * screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the test follows the manifest
        // rather than naming Dashboard_000. The same intent is also passed to the activity as its
        // starting intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(activity.getTitle());
        // Reading R.id.recycler and title_view ties this to a launcher whose rows use the item
        // layout.
        RecyclerView rows = activity.findViewById(R.id.recycler);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolls each row into view, as a user would.
            rows.scrollToPosition(i);
            // A holder exists only after layout, so the looper runs for 100 ms before each lookup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView title = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_view);
            System.out.println("  " + title.getText());
        }
    }
}
