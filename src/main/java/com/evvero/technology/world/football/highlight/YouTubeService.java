package com.evvero.technology.world.football.highlight;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

/**
 * Service for handling YouTube feeds.
 * Fetches YouTube feeds and writes items to the database.
 */
public class YouTubeService extends IntentService {
	/**
	 * Number of feeds being processed right now. It is static, so it is shared by every instance
	 * in the process. FEED_PROCESSED is broadcast only when it drops back to zero.
	 */
	private static int activeFeedCount = 0;

	private long channelId = -1;
	private String feedUrl = "";
	/**
	 * Created in onCreate on the main thread. Toasts posted to it from onHandleIntent's worker
	 * thread are shown on the main thread.
	 */
	private Handler handler = null;

	/**
	 * Holds the application context, not the service, so a queued toast keeps no reference to the
	 * service.
	 */
	private static final class ToastRunnable implements Runnable {
		private final String message;
		private final Context context;

		public ToastRunnable(final String message, final Context context) {
			this.message = message;
			this.context = context.getApplicationContext();
		}

		@Override
		public final void run() {
			if (context != null) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Does nothing if onCreate has not yet created the handler.
	 */
	private void showToast(final String message) {
		if (handler != null) {
			handler.post(new ToastRunnable(message, getApplicationContext()));
		}
	}

	public YouTubeService() {
		super("YouTubeService"); //$NON-NLS-1$
	}

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		final Bundle extras = intent.getExtras();

		feedUrl = "";

		// Without extras nothing is broadcast, loaded or counted.
		if (extras != null) {
			channelId = extras.getLong("CHANNEL_ID");
			feedUrl = extras.getString("URL");

			final Intent startingIntent = new Intent();
			startingIntent.setAction("com.example.technology.world.football.highlight.intent.action.FEED_STARTING");
			startingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			startingIntent.putExtra("URL", feedUrl);
			startingIntent.putExtra("STARTING", true);
			sendBroadcast(startingIntent);

			// Incremented after the STARTING broadcast and decremented below whether or not
			// loading succeeds.
			++ activeFeedCount;

			// Taken before any loading. Once the feed loads it is saved as this channel's refresh
			// date, and it is the cutoff for stale items.
			final String currDate = DateUtils.getCurrentDateString();
			final String key = String.valueOf(channelId);
			final SharedPreferences settings = getSharedPreferences("com.example.technology.world.football.highlight.YouTubeRefreshDates", MODE_PRIVATE);

			final ContentResolver cr = getContentResolver();

			// Check for a data connection
			final boolean connected;
			// Tries to reach the site first. It falls back to ConnectivityManager only when
			// ACCESS_NETWORK_STATE is granted. That permission result is cached in NetworkUtils
			// and checked once per process.
			if (!NetworkUtils.hasConnectionTo("http://www.youtube.com/")) {
				if (!NetworkUtils.permissionChecked) {
					NetworkUtils.hasNetworkStatePermission = getApplicationContext()
							.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED;
					NetworkUtils.permissionChecked = true;
				}
				if (NetworkUtils.hasNetworkStatePermission) {
					final NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo();
					connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
				} else {
					connected = false;
				}
			} else {
				connected = true;
			}

			boolean ok = false;
			if (connected) {
				final YouTubeFeedLoader feedLoader = new YouTubeFeedLoader(this);

				// A null or empty URL skips loading. ok stays false and the loader's error message
				// is toasted.
				if ((feedUrl != null) && !feedUrl.equals("") && feedLoader.context != null) {
					final Uri uri = Uri.parse(feedUrl);
					if (uri != null) {
						// Determine the kind of request from the last path segment
						int urlType = -1;
						final String lastPathSegment = uri.getLastPathSegment();
						if (lastPathSegment != null && !lastPathSegment.equals("")) {
							if (lastPathSegment.equals("channels")) {
								urlType = 0;
							} else if (lastPathSegment.equals("playlistItems")) {
								urlType = 1;
							} else if (lastPathSegment.equals("search")) {
								urlType = 2;
							}
						}
						// Any last path segment other than channels, playlistItems or search ends
						// up here and sets the unknown feed error.
						switch (urlType) {
						case 0:
							ok = feedLoader.loadChannels(uri, channelId, cr);
							break;
						case 1:
							ok = feedLoader.loadPlaylistItems(uri, channelId, cr);
							break;
						case 2:
							ok = feedLoader.loadSearch(uri, channelId, cr);
							break;
						default:
							feedLoader.setError(YouTubeFeedLoader.ERROR_UNKNOWN_FEED);
							break;
						}
					}
				}

				if (!ok) {
					showToast(feedLoader.errorMessage);
				}
			} else {
				showToast(getString(R.string.no_data_connection));
			}

			--activeFeedCount;

			// A failed load keeps the last refresh date, so the list still shows the stored items.
			if (ok && settings != null) {
				final SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putString(key, currDate);
					editor.commit();
				}
			}

			// Remove items that were not updated by this refresh
			final boolean removeItemsNotInFeed = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
			// Runs only when the feed loaded. It deletes this channel's rows whose last_update is
			// older than currDate.
			if (removeItemsNotInFeed && ok) {
				final String where = "channel_id= ? AND last_update < ?"; //$NON-NLS-1$
				final String[] whereArgs = new String[] { String.valueOf(channelId), currDate };
				cr.delete(FeedContract.EntriesContract.CONTENT_URI, where, whereArgs);
			}

			// No command currently running
			if (activeFeedCount == 0) {
				// Another service may still be running a feed. Only the one that brings the count
				// to zero sends this.
				final Intent processedIntent = new Intent();
				processedIntent.setAction("com.example.technology.world.football.highlight.intent.action.FEED_PROCESSED");
				processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				processedIntent.putExtra("URL", feedUrl);
				processedIntent.putExtra("STARTING", false);
				sendBroadcast(processedIntent);
			}
		}
	}
}
