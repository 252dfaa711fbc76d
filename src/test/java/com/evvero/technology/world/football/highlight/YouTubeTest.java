package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import youtube.YouTubeStandIn;
import youtube.YouTubeStandIn.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    private static final String API = "https://www.googleapis.com/youtube/v3/";

    private final List<Video> videos = new CopyOnWriteArrayList<>(Arrays.asList(
            new Video("UCfootballhighlights0001", "footballhighlights", "hl1", "2026-11-01T10:00:00Z", "Derby goals", "The derby."),
            new Video("UCfootballhighlights0001", "footballhighlights", "hl2", "2026-11-08T10:00:00Z", "Cup final", "Penalties."),
            new Video("UCgoalsoftheweek00000002", "goalsoftheweek", "gw1", "2026-11-05T10:00:00Z", "Volley of the week", "A goal."),
            new Video("UCgoalsoftheweek00000002", "goalsoftheweek", "gw2", "2026-11-12T10:00:00Z", "Free kick of the week", "Top corner.")));
    private YouTubeStandIn standIn;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void startStandIn() throws Exception {
        standIn = new YouTubeStandIn(0, videos);
        System.setProperty("youtube.api.url", "http://127.0.0.1:" + standIn.getPort());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty("youtube.api.url");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The intent of the service that the screen started, or null. */
    private static Intent startedService(Activity activity) {
        return shadowOf(activity).getNextStartedService();
    }

    private static void runService(Intent intent) {
        Robolectric.buildIntentService(YouTubeService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /** Waits for the list to hold count rows and reads their titles. */
    private static List<String> titles(Activity activity, int count) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        for (int wait = 0; wait < 300 && recycler.getAdapter().getItemCount() != count; wait++) {
            Thread.sleep(10);
            idle();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            recycler.scrollToPosition(i);
            idle();
            titles.add(((ItemViewHolder) recycler.findViewHolderForAdapterPosition(i)).binding.titleView.getText().toString());
        }
        return titles;
    }

    /** Opens the list and runs the service it starts. */
    private ActivityController<? extends YouTubeActivityBase> openAndRefresh(Class<? extends YouTubeActivityBase> list) {
        ActivityController<? extends YouTubeActivityBase> controller = Robolectric.buildActivity(list).setup();
        Intent service = startedService(controller.get());
        assertEquals(controller.get().getFeedUrl(), service.getStringExtra("URL"));
        runService(service);
        return controller;
    }

    @Test
    public void eachListShowsItsFeedNewestFirst() throws Exception {
        assertEquals(Arrays.asList("Cup final", "Derby goals"), titles(openAndRefresh(Youtube154820.class).get(), 2));
        assertEquals(Arrays.asList("Free kick of the week", "Volley of the week"), titles(openAndRefresh(Youtube154821.class).get(), 2));
        assertEquals(Arrays.asList("Volley of the week", "Derby goals"), titles(openAndRefresh(Youtube154823.class).get(), 2));
    }

    @Test
    public void aTapOpensTheVideo() throws Exception {
        Activity list = openAndRefresh(Youtube154821.class).get();
        titles(list, 2);
        ((RecyclerView) list.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent watch = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=gw2"), watch.getData());
    }

    @Test
    public void aFreshFeedIsOnlyRefreshedWhenForcedOrAfterFiveMinutes() throws Exception {
        openAndRefresh(Youtube154820.class).pause().stop().destroy();
        ActivityController<Youtube154820> again = Robolectric.buildActivity(Youtube154820.class).setup();
        assertNull(startedService(again.get()));

        Toolbar toolbar = again.get().findViewById(R.id.toolbar);
        again.get().onOptionsItemSelected(toolbar.getMenu().findItem(R.id.refresh));
        runService(startedService(again.get()));

        // Pull to refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(again.get().findViewById(R.id.swipe_container))).onRefresh();
        runService(startedService(again.get()));
        again.pause().stop().destroy();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues old = new ContentValues();
        old.put("last_update", format.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
        assertEquals(1, resolver.update(FeedContract.ChannelsContract.CONTENT_URI, old, null, null));
        assertTrue(startedService(Robolectric.buildActivity(Youtube154820.class).setup().get()) != null);
    }

    @Test
    public void aScreenKeepsRefreshingItsOwnFeedAfterAnotherOpened() {
        ActivityController<? extends YouTubeActivityBase> first = openAndRefresh(Youtube154820.class).pause().stop();
        openAndRefresh(Youtube154821.class).pause().stop();
        first.start().resume();
        first.get().onOptionsItemSelected(((Toolbar) first.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
        assertEquals(first.get().getFeedUrl(), startedService(first.get()).getStringExtra("URL"));
    }

    @Test
    public void aFailedRefreshKeepsTheStoredVideos() throws Exception {
        Activity list = openAndRefresh(Youtube154821.class).get();
        assertEquals(2, titles(list, 2).size());
        standIn.stop();
        list.onOptionsItemSelected(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
        runService(startedService(list));
        assertEquals(2, titles(Robolectric.buildActivity(Youtube154821.class).setup().get(), 2).size());
    }

    @Test
    public void theServiceQuitsItsWorkerThreadWhenDestroyed() throws Exception {
        IntentServiceController<YouTubeService> service = Robolectric.buildIntentService(YouTubeService.class).create();
        Field field = IntentService.class.getDeclaredField("mServiceLooper");
        field.setAccessible(true);
        Thread worker = ((Looper) field.get(service.get())).getThread();
        service.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void aVideoThatLeftTheFeedIsGoneAfterTheNextRefresh() throws Exception {
        Activity list = openAndRefresh(Youtube154821.class).get();
        assertEquals(2, titles(list, 2).size());
        videos.remove(3);
        list.onOptionsItemSelected(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
        runService(startedService(list));
        assertEquals(Arrays.asList("Volley of the week"), titles(list, 1));
    }

    private static void assertToast(String url, String message) {
        runService(new Intent().putExtra("URL", url).putExtra("CHANNEL_ID", 1L));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadsToastAReadableMessage() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        assertToast(API + "videos?part=snippet&id=hl1", context.getString(R.string.feed_url_not_supported));
        assertToast(API + "playlistItems?part=snippet&playlistId=UUnone",
                context.getString(R.string.feed_load_failed, "404 The playlist identified with the request's playlistId parameter cannot be found."));
        assertToast(API + "playlistItems?playlistId=UUgoalsoftheweek00000002",
                context.getString(R.string.feed_load_failed, "400 Required parameter: part"));
        standIn.stop();
        assertToast(API + "playlistItems?part=snippet&playlistId=UUgoalsoftheweek00000002", context.getString(R.string.no_data_connection));
    }

    private Uri entry(long channel, String videoId, String title, String pubdate) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel);
        values.put("video_id", videoId);
        values.put("title", title);
        values.put("pubdate", pubdate);
        values.put("thumb", "http://127.0.0.1/" + videoId + ".png");
        return resolver.insert(FeedContract.EntriesContract.CONTENT_URI, values);
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theProviderReusesChannelsAndEntries() {
        long id = channel("feed");
        assertEquals(id, channel("feed"));
        assertNotEquals(id, channel("other"));

        Uri video = entry(id, "v1", "First title", "2026-01-01T00:00:00Z");
        assertEquals(video, entry(id, "v1", "New title", "2026-01-01T00:00:00Z"));
        assertEquals(1, count(FeedContract.EntriesContract.CONTENT_URI));
        try (Cursor cursor = resolver.query(video, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("New title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
        assertNotEquals(video, entry(id + 1, "v1", "First title", "2026-01-01T00:00:00Z"));
    }

    private long channel(String title) {
        ContentValues channel = new ContentValues();
        channel.put("title", title);
        channel.put("link", title);
        return ContentUris.parseId(resolver.insert(FeedContract.ChannelsContract.CONTENT_URI, channel));
    }

    @Test
    public void aChannelsEntryListIsToldOfNewEntries() {
        long id = channel("feed");
        final boolean[] changed = {false};
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(FeedContract.AUTHORITY_URI, "entrieslist/" + id), null, null, null, null)) {
            cursor.registerContentObserver(new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    changed[0] = true;
                }
            });
            entry(id, "v1", "First title", "2026-01-01T00:00:00Z");
            idle();
            assertTrue(changed[0]);
        }
    }

    @Test
    public void theProviderKeepsTheNewestHundredOfAChannelPastTwoHundred() {
        assertEquals(1, channel("big"));
        assertEquals(2, channel("small"));
        for (int i = 0; i < 201; i++) {
            entry(1, "v" + i, "Video " + i, String.format(Locale.US, "2026-01-01T00:%02d:%02dZ", i / 60, i % 60));
        }
        entry(2, "w", "Other channel", "2020-01-01T00:00:00Z");
        Robolectric.setupContentProvider(YouTubeFeedProvider.class,
                "com.example.technology.world.football.highlight.provider.YouTubeFeed");
        assertEquals(100, count(Uri.withAppendedPath(FeedContract.AUTHORITY_URI, "entrieslist/1")));
        assertEquals(1, count(Uri.withAppendedPath(FeedContract.AUTHORITY_URI, "entrieslist/2")));
        try (Cursor cursor = resolver.query(Uri.withAppendedPath(FeedContract.AUTHORITY_URI, "entrieslist/1"), null, null, null, null)) {
            cursor.moveToLast();
            assertEquals("Video 101", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
    }

    @Test
    public void theProviderNamesItsTypesAndRefusesUnknownUris() {
        String[][] types = {
                {"channels", "vnd.android.cursor.dir/vnd.andromo.youtubefeed.channel"},
                {"channels/3", "vnd.android.cursor.item/vnd.andromo.youtubefeed.channel"},
                {"entries", "vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry"},
                {"entrieslist/3", "vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry"},
                {"entries/3", "vnd.android.cursor.item/vnd.andromo.youtubefeed.entry"}};
        for (String[] type : types) {
            assertEquals(type[1], resolver.getType(Uri.withAppendedPath(FeedContract.AUTHORITY_URI, type[0])));
        }
        Uri unknown = Uri.withAppendedPath(FeedContract.AUTHORITY_URI, "videos");
        try {
            resolver.getType(unknown);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(Uri.withAppendedPath(FeedContract.AUTHORITY_URI, "channels/3"), new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
