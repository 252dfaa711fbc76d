/*
 * Content URIs for the feed provider. The channels and entries tables are addressed by adding
 * their own path segment to one shared authority URI.
 */
package com.evvero.technology.world.football.highlight;

import android.net.Uri;

/**
 * The URIs of YouTubeFeedProvider.
 */
public final class FeedContract {

    public static final Uri AUTHORITY_URI = Uri.parse("content://com.example.technology.world.football.highlight.provider.YouTubeFeed");

    private FeedContract() {
    }

    public static final class ChannelsContract {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "channels");
    }

    public static final class EntriesContract {
        /**
         * YouTubeFeedLoader inserts each video row here.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "entries");
    }
}
