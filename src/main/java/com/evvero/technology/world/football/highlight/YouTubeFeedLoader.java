/*
 * Fetches YouTube Data API answers over HTTP, through NetworkUtils.resolve, and inserts one
 * entries row per video through the ContentResolver, tagged with the caller's channel id. A
 * channels answer becomes one playlistItems request per channel's uploads playlist. playlistItems
 * and search answers go straight to loadVideos, and the two differ only in where the videoId sits.
 * Every load stops with false at the first failure and leaves errorMessage set; rows inserted
 * before the failure stay stored.
 */
package com.evvero.technology.world.football.highlight;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a YouTube Data API v3 feed (channels, playlistItems or search) and stores one entry per
 * video under the given channel. A failed load leaves a readable errorMessage.
 */
public class YouTubeFeedLoader {

    /** A feed URL of none of the three kinds. */
    public static final int ERROR_UNKNOWN_FEED = 51;

    final Context context;
    /**
     * Set by each failing path. A success leaves any earlier text in place.
     */
    String errorMessage;

    public YouTubeFeedLoader(Context context) {
        this.context = context;
    }

    public void setError(int code) {
        // ERROR_UNKNOWN_FEED gives the unsupported-URL text. Any other code is shown as a number
        // inside the generic load-failed text.
        errorMessage = code == ERROR_UNKNOWN_FEED
                ? context.getString(R.string.feed_url_not_supported)
                : context.getString(R.string.feed_load_failed, String.valueOf(code));
    }

    /** Reads each channel's uploads playlist. */
    public boolean loadChannels(Uri uri, long channelId, ContentResolver resolver) {
        // When fetch returns null, it has already set errorMessage.
        JSONObject answer = fetch(uri);
        if (answer == null) {
            return false;
        }
        // optJSONArray returns null for a missing items key. An answer without items then loads
        // nothing and still returns true.
        JSONArray items = answer.optJSONArray("items");
        String path = uri.getPath();
        for (int i = 0; items != null && i < items.length(); i++) {
            try {
                // A channel missing any of these keys throws JSONException, which fails the whole
                // load.
                String uploads = items.getJSONObject(i).getJSONObject("contentDetails")
                        .getJSONObject("relatedPlaylists").getString("uploads");
                // Replaces the last path segment and the whole query. A path ending in
                // /youtube/v3/channels becomes /youtube/v3/playlistItems, asking for up to 20
                // snippet items of the uploads playlist.
                Uri playlist = uri.buildUpon().clearQuery()
                        .path(path.substring(0, path.lastIndexOf('/') + 1) + "playlistItems")
                        .appendQueryParameter("part", "snippet")
                        .appendQueryParameter("maxResults", "20")
                        .appendQueryParameter("playlistId", uploads).build();
                // Stops at the first failing playlist. Entries from earlier channels are already
                // stored.
                if (!loadPlaylistItems(playlist, channelId, resolver)) {
                    return false;
                }
            } catch (JSONException e) {
                errorMessage = context.getString(R.string.feed_answer_unreadable);
                return false;
            }
        }
        return true;
    }

    public boolean loadPlaylistItems(Uri uri, long channelId, ContentResolver resolver) {
        // false tells loadVideos to read the videoId from snippet.resourceId.
        return loadVideos(uri, channelId, resolver, false);
    }

    public boolean loadSearch(Uri uri, long channelId, ContentResolver resolver) {
        // true tells loadVideos to read the videoId from the item's id object.
        return loadVideos(uri, channelId, resolver, true);
    }

    private boolean loadVideos(Uri uri, long channelId, ContentResolver resolver, boolean search) {
        JSONObject answer = fetch(uri);
        if (answer == null) {
            return false;
        }
        try {
            // Unlike loadChannels, a missing items array here counts as an unreadable answer.
            JSONArray items = answer.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                // A search also finds channels and playlists, which have no videoId.
                String videoId = (search ? item.getJSONObject("id") : snippet.getJSONObject("resourceId")).optString("videoId");
                // optString returns an empty string for a missing key, so channel and playlist
                // results end up here and are skipped.
                if (videoId.isEmpty()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // The caller's channelId, not any id taken from the answer.
                values.put("channel_id", channelId);
                values.put("video_id", videoId);
                values.put("title", snippet.optString("title"));
                values.put("description", snippet.optString("description"));
                // publishedAt is stored as the API's own text, and DateUtils.parseDate reads that
                // form when rows are shown.
                values.put("pubdate", snippet.optString("publishedAt"));
                values.put("thumb", thumbnail(snippet.optJSONObject("thumbnails")));
                // Each video is inserted on its own, so a JSONException later in the array leaves
                // earlier videos stored.
                resolver.insert(FeedContract.EntriesContract.CONTENT_URI, values);
            }
            return true;
        } catch (JSONException e) {
            errorMessage = context.getString(R.string.feed_answer_unreadable);
            return false;
        }
    }

    /** The largest thumbnail's URL, or "" when there is none. */
    private static String thumbnail(JSONObject thumbnails) {
        // Largest first: high when present, then medium, then default. With no thumbnails object
        // the result is "", which FeedAdapter treats as no image.
        for (String size : new String[]{"high", "medium", "default"}) {
            JSONObject thumbnail = thumbnails == null ? null : thumbnails.optJSONObject(size);
            if (thumbnail != null) {
                return thumbnail.optString("url");
            }
        }
        return "";
    }

    /** The answer's JSON, or null with errorMessage set. */
    private JSONObject fetch(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils.resolve(uri.toString())).openConnection();
            // 10 s to connect and 10 s between reads. Exceeding either raises an IOException,
            // which is reported as no data connection.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            // From status 400 on, the body comes on the error stream, which may be null; read
            // returns "" for null.
            String body = read(code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
            // Any status other than 200 fails, including other 2xx and 3xx codes.
            if (code != HttpURLConnection.HTTP_OK) {
                try {
                    // An API error carries a JSON body whose error.message replaces the HTTP
                    // reason. A 403 with such a body shows as "403" followed by that message.
                    message = new JSONObject(body).getJSONObject("error").getString("message");
                } catch (JSONException e) {
                    // No API error in the answer: the HTTP status says it.
                }
                errorMessage = context.getString(R.string.feed_load_failed, code + " " + message);
                return null;
            }
            // A 200 body that is not a JSON object falls to the JSONException branch.
            return new JSONObject(body);
        } catch (JSONException e) {
            errorMessage = context.getString(R.string.feed_answer_unreadable);
        } catch (IOException e) {
            errorMessage = context.getString(R.string.no_data_connection);
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            in.close();
        }
        // The bytes are decoded as UTF-8 in one pass, so a multi-byte character split across two
        // chunks stays whole.
        return out.toString("UTF-8");
    }
}
