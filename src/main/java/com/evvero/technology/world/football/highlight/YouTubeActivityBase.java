/*
 * Drives a screen that lists cached YouTube feed entries for one feed URL and refreshes them
 * through a background service. On create and on resume, refreshFeed gets or creates the channel
 * row through the feed provider and checks its last_update column to decide whether a refresh is
 * due. If one is, it registers a response receiver, blanks last_update and starts YouTubeService
 * with the URL and channel id. A CursorLoader fills the adapter from the entries table for that
 * channel, and the two broadcast receivers turn a progress spinner in the refresh menu item on and
 * off. Subclasses supply the URL, the adapter and the loading and refresh-stopped hooks, and
 * onPause removes the receivers and stops the service.
 */
package com.evvero.technology.world.football.highlight;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Calendar;
import java.util.Date;

public abstract class YouTubeActivityBase extends AndromoActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id checked in onLoadFinished; initLoader is only called with it when the feed URL is
     * non-empty.
     */
    private static final int FEED_ENTRY_LOADER = 1;

    private String feedUrl;
    /**
     * Filled from AppSettings in onCreate while it still holds -1.
     */
    int sourceId = -1;

    /**
     * Row id of this feed's channel, set by refreshFeed from the URI the provider returns; it
     * stays -1 until then, and onCreateLoader uses whatever value it holds when the loader is
     * created.
     */
    private long channelId = -1;

    private int pendingRefreshCount = 0;

    private int lastRefreshState = 0;

    private int feedState = 0;
    private int feedFlags = 0;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected CursorRecyclerAdapter adapter;
    /**
     * Registered from onCreate and onResume and removed in onPause, so a refresh the service
     * starts shows the spinner only while this screen is in the foreground.
     */
    private YouTubeStartReceiver startReceiver;
    /**
     * Non-null from the moment refreshFeed starts the service until the finished broadcast arrives
     * or onPause runs; refreshFeed does nothing while it is set, so a second service start cannot
     * overlap a running one.
     */
    private YouTubeResponseReceiver responseReceiver;

    /** Used if we need to show the refresh indicator before onCreateOptionsMenu. */
    private boolean refreshPending;
    /**
     * Refresh action from the options menu, null until onCreateOptionsMenu runs or if the menu has
     * no such item.
     */
    private MenuItem refreshItem;

    /**
     * The null check keeps onCreate followed by onResume from registering a second receiver.
     */
    private void registerStartReceiver() {

        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.technology.world.football.highlight.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new YouTubeStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    protected abstract String getFeedUrl();

    /**
     * force comes from the refresh menu item. When false, the refresh is skipped if the channel
     * was updated within the last five minutes, and the loading view is shown only for these
     * unforced refreshes.
     */
    public final void refreshFeed(boolean force) {

        if (responseReceiver == null) {
            // If we have a URL
            if ( feedUrl != null && !feedUrl.equals("") ) {
                ContentResolver resolver = getContentResolver();

                // Get the channel ID if we already know it, otherwise create it.
                boolean need_to_start_service = false;
                ContentValues values = new ContentValues();
                values.put("title", feedUrl); // the URL doubles as the channel title
                values.put("link", feedUrl);
                // The provider's channel insert returns the existing row's URI when title and link
                // already match, so this call acts as get-or-create.
                Uri uri = resolver.insert(FeedContract.ChannelsContract.CONTENT_URI, values);
                String currentDateTime = DateUtils.getCurrentDateString();
                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Reads the numeric last path segment of the returned URI.
                        channelId = ContentUris.parseId(uri);
                        if (!force) {
                            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor
                            // has no last_update column.
                            String last_update = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                            if (last_update != null && !last_update.equals("")) {
                                // refresh results (if any) if last refresh was more than 5 minutes ago
                                Date lastUpdateDate = DateUtils.parseDate(last_update);
                                if (lastUpdateDate != null) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(lastUpdateDate);
                                    // Example: a last_update of 10:00 gives 10:05. At 10:07
                                    // compareTo is negative and a refresh starts; at 10:03 it is
                                    // positive and the cached entries are kept.
                                    cal.add(Calendar.MINUTE, 5);
                                    Date after5min = cal.getTime();
                                    Date currentDate = DateUtils.parseDate(currentDateTime);
                                    // Stays -1 if either date is null, so an unparseable current
                                    // time also forces a refresh.
                                    int compare = -1;
                                    if (after5min != null && currentDate != null) {
                                        compare = after5min.compareTo(currentDate);
                                    }
                                    if (compare < 0) {
                                        need_to_start_service = true;
                                    }
                                } else {
                                    // A stored date that cannot be parsed counts as stale.
                                    need_to_start_service = true;
                                }

                            } else {
                                // An empty last_update is also what this method writes before
                                // starting the service, so a refresh that was interrupted is
                                // started again.
                                need_to_start_service = true;
                            }
                        } else {
                            need_to_start_service = true;
                        }
                    }
                    cursor.close();
                }

                // Start/restart the service
                if ( need_to_start_service ) {
                    if ( ! force ) {
                        showLoading();
                    }
                    // Register a receiver to listen for updates.
                    IntentFilter filter = new IntentFilter(
                            "com.example.technology.world.football.highlight.intent.action.FEED_PROCESSED");
                    filter.addCategory(Intent.CATEGORY_DEFAULT);
                    responseReceiver = new YouTubeResponseReceiver();
                    registerReceiver(responseReceiver, filter);

                    // Clear the last update time of this channel
                    ContentValues last_update_value = new ContentValues();
                    last_update_value.put("last_update", "");
                    // Blanking last_update before the service runs means that if onPause stops the
                    // service mid-refresh, the next refreshFeed sees an empty value and refreshes
                    // again. The response receiver writes the real time on completion.
                    resolver.update(FeedContract.ChannelsContract.CONTENT_URI, last_update_value, "_id=?",new String[]{"" + channelId});

                    // Start the service
                    Intent serviceIntent = new Intent(this, YouTubeService.class);
                    serviceIntent.putExtra("URL", feedUrl);
                    // The channel id tells the service which channel row the fetched entries
                    // belong to.
                    serviceIntent.putExtra("CHANNEL_ID", channelId);
                    serviceIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
                    startService(serviceIntent);
                } else {
                    unregisterResponseReceiver();
                }
            }
        }
    }

    protected abstract CursorRecyclerAdapter createAdapter();

    protected abstract void onRefreshStopped();

    protected abstract void showLoading();

    /**
     * Does nothing when no receiver is registered, so onPause and the response receiver can both
     * call it.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Display the refresh indicator.
     */
    protected final void showRefreshIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
            refreshPending = false;
        } else {
            // Perhaps the menu has not yet been initialized (this is likely when
            // first opening an application). Remember that we need to show the
            // refresh indicator so we can do so once the menu is initialized.
            refreshPending = true;
        }
    }

    /**
     * Hide the refresh indicator
     */
    protected final void hideRefreshIndicator() {
        // onRefreshStopped runs and refreshPending is cleared even when the menu item is not known
        // yet, which cancels a spinner still waiting for the menu.
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        onRefreshStopped();
        refreshPending = false;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each screen keeps its own feed URL. Both receivers compare broadcast URLs against it.
        feedUrl = getFeedUrl();

        if (sourceId == -1) {
            sourceId = AppSettings.getSourceId(this);
        }

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Specify an adapter
        adapter = createAdapter();
        // A null adapter from the subclass leaves the list without one.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        // In case the service is already running, put up the UI reflecting that
        registerStartReceiver();

        // Refresh the feed if needed
        refreshFeed(false);

        // Get the existing entries
        if ( feedUrl != null && !feedUrl.equals("") ) {
            // Runs after refreshFeed so that channelId is already set when onCreateLoader builds
            // its selection.
            getSupportLoaderManager().initLoader(FEED_ENTRY_LOADER, null, this);
        }

        LinearLayout ll = findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, ll);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "_id",
                "title",
                "video_id",
                "description",
                "pubdate",
                "thumb"
        };
        String selection = "channel_id = ?";
        String[] selectionArgs = {Long.toString(channelId)};
        // A per-channel timestamp in this preferences file, keyed by the channel id as a string,
        // narrows the list to entries whose last_update is at or after it. With no stored value,
        // every entry of the channel is shown.
        SharedPreferences preferences = getSharedPreferences("com.example.technology.world.football.highlight.YouTubeRefreshDates", MODE_PRIVATE);
        String last_update = null;
        if (preferences != null) {
            last_update = preferences.getString(Long.toString(channelId), null);
        }
        if (last_update != null) {
            selection = "channel_id = ?" + " AND last_update >= ?";
            selectionArgs = new String[]{Long.toString(channelId), last_update};
        }
        // A null sort order makes the provider apply its default of pubdate DESC for the entry
        // list.
        return new CursorLoader(this, FeedContract.EntriesContract.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        refreshItem = menu.findItem(R.id.refresh);

        // If a refresh is pending, show the indicator.
        if (refreshPending) {
            // Replays an indicator request made before the menu existed.
            showRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the feed-entry loader exists, so other ids are ignored.
        switch (loader.getId()) {
            case FEED_ENTRY_LOADER:
                adapter.changeCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // force skips the five-minute check and the loading view, but it is still ignored
                // while a refresh is awaited.
                refreshFeed(true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override protected void onPause() {
        super.onPause();
        // Both receivers are dropped and the service is stopped, so no refresh runs while the
        // screen is not in the foreground; onResume registers again and checks again.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        hideRefreshIndicator();
        stopService(new Intent(this, YouTubeService.class));

    }

    @Override protected void onResume() {
        super.onResume();
        registerStartReceiver();
        refreshFeed(false);

    }

    @Override protected void onStart() {
        super.onStart();

    }

    @Override protected void onStop() {
        super.onStop();

    }

    /**
     * Reacts only to start broadcasts whose URL equals this screen's feed, so refreshes of other
     * feeds do not show the spinner here.
     */
    public class YouTubeStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String url = intent.getStringExtra("URL");
            if (url != null && url.equals(feedUrl)) {
                showRefreshIndicator();
            }
        }
    }

    public class YouTubeResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            // STARTING true means the service began this feed, false that it finished.
            boolean starting = intent.getBooleanExtra("STARTING", false);
            if (intent.getAction().equals("com.example.technology.world.football.highlight.intent.action.FEED_STARTING")) {
                // Update the refresh indicator.
                showRefreshIndicator();
            } else if (url != null && url.equals(feedUrl)) {
                if (starting) {
                    // Update the refresh indicator.
                    showRefreshIndicator();
                } else {
                    // Stop the refresh indicator
                    hideRefreshIndicator();

                    // Unregister the receiver since we're refreshed and no longer need to listen
                    // for updates.
                    unregisterResponseReceiver();

                    // Stamping the completion time lets the next unforced refreshFeed skip the
                    // service for five minutes.
                    String currentDateTime = DateUtils.getCurrentDateString();
                    ContentResolver resolver = getContentResolver();
                    ContentValues last_update_value = new ContentValues();
                    last_update_value.put("last_update", currentDateTime);
                    resolver.update(FeedContract.ChannelsContract.CONTENT_URI, last_update_value, "_id=?", new String[]{"" + channelId});
                }
            }
        }
    }

}
