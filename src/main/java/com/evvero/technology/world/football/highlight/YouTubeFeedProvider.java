/*
 * Stores YouTube feed channels and their video entries in a SQLite database and exposes them
 * through content URIs for channel and entry lists and for single rows. Each call maps the URI to
 * a matcher code, picks the table and, for single rows, adds an _id condition taken from the path.
 * A channel insert reuses a row that matches title and link. An entry insert looks up an existing
 * row by video id within its channel and rewrites it instead of adding a duplicate, notifying
 * observers only when visible fields change. Creating the database helper trims each channel
 * holding over 200 entries down to its newest 100 by pubdate and removes their thumbnails from
 * Picasso's cache.
 */
package com.evvero.technology.world.football.highlight;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeFeedProvider extends ContentProvider {

    /**
     * Codes: 1 channel list, 2 one channel, 7 a channel icon path, 3 entry list, 4 one entry, 5
     * entries of one channel. The switch statements below use these numbers directly, so they must
     * stay in step with this table.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Identity maps that limit list queries to the listed columns; the single-row cases set no
     * map.
     */
    private static HashMap<String, String> channelProjectionMap;
    private static HashMap<String, String> entryProjectionMap;

    /**
     * Created in onCreate; every query and change opens its database through it.
     */
    private FeedDbHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.example.technology.world.football.highlight.provider.YouTubeFeed", "channels", 1);
        uriMatcher.addURI("com.example.technology.world.football.highlight.provider.YouTubeFeed", "channels/#", 2);
        uriMatcher.addURI("com.example.technology.world.football.highlight.provider.YouTubeFeed", "channels/#/icon", 7);
        uriMatcher.addURI("com.example.technology.world.football.highlight.provider.YouTubeFeed", "entries", 3);
        uriMatcher.addURI("com.example.technology.world.football.highlight.provider.YouTubeFeed", "entries/#", 4);
        uriMatcher.addURI("com.example.technology.world.football.highlight.provider.YouTubeFeed", "entrieslist/#", 5);


        channelProjectionMap = new HashMap<String, String>();
        channelProjectionMap.put("_id", "_id");
        channelProjectionMap.put("title", "title");
        channelProjectionMap.put("last_update", "last_update");
        channelProjectionMap.put("link", "link");


        entryProjectionMap = new HashMap<String, String>();
        entryProjectionMap.put("_id", "_id");
        entryProjectionMap.put("channel_id", "channel_id");
        entryProjectionMap.put("title", "title");
        entryProjectionMap.put("video_id", "video_id");
        entryProjectionMap.put("description", "description");
        entryProjectionMap.put("pubdate", "pubdate");
        entryProjectionMap.put("thumb", "thumb");
        entryProjectionMap.put("has_been_read", "has_been_read");
        entryProjectionMap.put("last_update", "last_update");
    }

    private final static class FeedDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "youtubefeed.db";
        private static final int DATABASE_VERSION = 1;

        Context context;

        /**
         * Trimming runs in the constructor, so creating the helper at once opens the writable
         * database and trims it.
         */
        FeedDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

            // Remove old entries to prevent database from getting too big
            trimOldEntries(context);

            this.context = context;
        }

        private void trimOldEntries(Context context) {
            Cursor trimCursor = null, cursor = null;
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + FeedDbHelper.CHANNEL_TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Column 0 is _id, the first column of the channel table.
                    long channel_id = cursor.getLong(0);
                    SQLiteStatement q = db.compileStatement("SELECT COUNT(*) FROM " + FeedDbHelper.ENTRY_TABLE_NAME
                            + " WHERE " + FeedDbHelper.CHANNEL_ID + "=" + channel_id);
                    // Entry count for this channel; trimming only starts above MAX_LIST_LENGTH.
                    long current_length = q.simpleQueryForLong();
                    q.close();
                    if (current_length > FeedDbHelper.MAX_LIST_LENGTH) {
                        // LIMIT -1 OFFSET 100 selects every row after the newest 100 by pubdate.
                        // Example: 250 entries keeps 100 and selects 150; exactly 200 is not above
                        // the limit, so nothing is touched.
                        trimCursor = db.rawQuery("SELECT * FROM " + FeedDbHelper.ENTRY_TABLE_NAME
                                + " WHERE " + FeedDbHelper._ID + " in( "
                                + "SELECT " + FeedDbHelper._ID + " FROM " + FeedDbHelper.ENTRY_TABLE_NAME
                                + " WHERE " + FeedDbHelper.CHANNEL_ID + "=" + channel_id
                                + " ORDER BY " + "pubdate"
                                + " DESC LIMIT -1 OFFSET " + FeedDbHelper.NUM_LIST_ITEMS_TO_KEEP + ")", null);
                        if (trimCursor.moveToFirst()) {
                            do {
                                int thumb_index = trimCursor.getColumnIndex("thumb");
                                // Thumbnails of the rows about to go are invalidated in Picasso
                                // before the rows are deleted.
                                if (thumb_index != -1) Picasso.with(context).invalidate(trimCursor.getString(thumb_index));
                            } while (trimCursor.moveToNext());
                        }
                        trimCursor.close();
                        // Uses the same subquery as the select above, so it deletes the same rows
                        // whose thumbnails were just invalidated.
                        db.execSQL("DELETE FROM " + FeedDbHelper.ENTRY_TABLE_NAME
                                + " WHERE " + FeedDbHelper._ID + " in( "
                                + "SELECT " + FeedDbHelper._ID + " FROM " + FeedDbHelper.ENTRY_TABLE_NAME
                                + " WHERE " + FeedDbHelper.CHANNEL_ID + "=" + channel_id
                                + " ORDER BY " + "pubdate"
                                + " DESC LIMIT -1 OFFSET " + FeedDbHelper.NUM_LIST_ITEMS_TO_KEEP + ")");
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            if (trimCursor != null) trimCursor.close();
        }

        private static final String CHANNEL_TABLE_NAME = "youtubefeed_channel";
        private static final String ENTRY_TABLE_NAME = "youtubefeed_entry";

        public static final String _ID = "_id";
        public static final String LAST_UPDATE = "last_update";

        public static final String CHANNEL_ID = "channel_id";

        /**
         * title and link are each UNIQUE, so a new channel fails to insert if either value is
         * already present, even when the other differs; db.insert then returns -1 and insert
         * throws IllegalStateException.
         */
        private static final String CREATE_CHANNEL_TABLE =
                "CREATE TABLE " + CHANNEL_TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title" + " TEXT UNIQUE,"
                        + "link" + " TEXT UNIQUE,"
                        + LAST_UPDATE + " TEXT"
                        + ");";

        /**
         * Entries point to channels only by the channel_id value; there is no foreign key, so
         * deleting a channel leaves its entries in place.
         */
        private static final String CREATE_ENTRY_TABLE =
                "CREATE TABLE " + ENTRY_TABLE_NAME + " ("
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

                        + CHANNEL_ID + " INTEGER,"

                        + "title" + " TEXT,"
                        + "video_id" + " TEXT,"
                        + "description" + " TEXT,"
                        + "pubdate" + " TEXT,"
                        + "thumb" + " TEXT,"
                        + "has_been_read" + " boolean,"
                        + LAST_UPDATE + " TEXT"
                        + ");";

        /**
         * Trimming starts above 200 entries per channel and keeps the newest 100.
         */
        private static final String MAX_LIST_LENGTH_STRING = "200";
        private static final String NUM_LIST_ITEMS_TO_KEEP_STRING = "100";
        private static final long MAX_LIST_LENGTH = Long.parseLong(MAX_LIST_LENGTH_STRING);
        private static final long NUM_LIST_ITEMS_TO_KEEP = Long.parseLong(NUM_LIST_ITEMS_TO_KEEP_STRING);

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CHANNEL_TABLE);
            db.execSQL(CREATE_ENTRY_TABLE);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            assert newVersion == DATABASE_VERSION;

            // Any upgrade path taken here discards all channels and entries and the Picasso cache,
            // then recreates empty tables.
            if (newVersion != 1 || oldVersion <= 0 || oldVersion > 1) {
                // just drop old db
                db.execSQL("DROP TABLE IF EXISTS " + CHANNEL_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + ENTRY_TABLE_NAME);
                PicassoTools.clearCache(Picasso.with(context));
                onCreate(db);
            }
        }
    }

    /**
     * Returns the _id of a channel whose title and link both equal the arguments, or null. The
     * arguments are bound as parameters, so they are matched literally.
     */
    private static Long findChannelId(SQLiteDatabase db, String title, String link) {
        Cursor c = null;
        Long res = null;
        try {
            c = db.rawQuery("SELECT * FROM " + FeedDbHelper.CHANNEL_TABLE_NAME + " WHERE title=? AND link=?", new String[]{title, link});

            if (c.moveToFirst()) {
                res = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return res;
    }

    /**
     * Returns every column of the first entry with this video id in this channel as strings keyed
     * by column name, or null when there is none or when videoId is null or empty. Entries without
     * a video id therefore never match and are always inserted as new rows.
     */
    private static Map<String, String> findEntry(SQLiteDatabase db, long channelId, String videoId) {
        Cursor c = null;
        Map<String, String> res = null;
        try {
            if (videoId != null && videoId.length() > 0) {
                String query = "SELECT * FROM " + FeedDbHelper.ENTRY_TABLE_NAME + " WHERE video_id=? AND " + FeedDbHelper.CHANNEL_ID + "=?";
                c = db.rawQuery(query, new String[]{videoId, Long.toString(channelId)});
                if ( c.moveToFirst() ) {
                    Long rowId = c.getLong(0);
                    res = new HashMap<>();
                    res.put(FeedDbHelper._ID, Long.toString(rowId));
                    // Starts at 1 because column 0, _id, was stored just above.
                    for (int i = 1; i < c.getColumnCount(); i++) {
                       res.put(c.getColumnName(i), c.getString(i));
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * True if any listed field differs. Two non-null values are compared with equals, and a null
     * on only one side counts as a change. Example: old title "A" against new "A" is no change;
     * old thumb null against new "" is a change. The stored side is always a String or null, so a
     * new value of another type never counts as equal.
     */
    private static boolean hasChanges(Map<String,String> oldValues, ContentValues newValues, List<String> fields) {
        boolean hasChanges = false;
        for (String key : fields) {
            Object oldValue = oldValues.get(key);
            Object newValue = newValues.get(key);
            if (oldValue != null && newValue != null) {
                if ( !oldValue.equals(newValue) ) {
                    hasChanges = true;
                }
            } else if (oldValue != newValue) {
                hasChanges = true;
            }
        }
        return hasChanges;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete(FeedDbHelper.CHANNEL_TABLE_NAME, where, whereArgs);
                break;
            case 2:
                String channelId = uri.getPathSegments().get(1);
                // For a single row, the id from the path is ANDed with the caller's where, which
                // is wrapped in parentheses so its OR terms cannot escape the id condition.
                String whereStatement = FeedDbHelper._ID + "=" + channelId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.delete(FeedDbHelper.CHANNEL_TABLE_NAME, whereStatement, whereArgs);
                break;
            case 3:
                count = db.delete(FeedDbHelper.ENTRY_TABLE_NAME, where, whereArgs);
                break;
            case 4:
                String entryId = uri.getPathSegments().get(1);
                String entryWhereStatement = FeedDbHelper._ID + "=" + entryId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.delete(FeedDbHelper.ENTRY_TABLE_NAME, entryWhereStatement, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        String ret;
        switch (uriMatcher.match(uri)) {
            case 1:
                ret = "vnd.android.cursor.dir/vnd.andromo.youtubefeed.channel";
                break;
            case 2:
                ret = "vnd.android.cursor.item/vnd.andromo.youtubefeed.channel";
                break;
            case 3:
            // A channel's entry list is a directory of entries, like the plain entry list.
            case 5:
                ret = "vnd.android.cursor.dir/vnd.andromo.youtubefeed.entry";
                break;
            case 4:
                ret = "vnd.android.cursor.item/vnd.andromo.youtubefeed.entry";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri ret;
        // Copying lets the defaults below be added without touching the caller's values.
        ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();

        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (match) {

            case 1: { // channel dir Uri
                if (!values.containsKey("title")) {
                    // Resources.getSystem() supplies the framework's "untitled" string, not an app
                    // resource.
                    values.put("title", Resources.getSystem().getString(android.R.string.untitled));
                }
                if (!values.containsKey("link")) {
                    values.put("link", "");
                }
                if (!values.containsKey("last_update")) {
                    values.put("last_update", "");
                }

                // Reuse the existing channel if one matches title and link, else insert a new one
                Long channelId = findChannelId(db, (String) values.get("title"), (String) values.get("link"));
                if (channelId == null) {
                    long rowId = db.insert(FeedDbHelper.CHANNEL_TABLE_NAME, "title", values);
                    if (rowId >= 0) {
                        ret = ContentUris.withAppendedId(FeedContract.ChannelsContract.CONTENT_URI, rowId);
                        assert ret != null;
                        // Observers are notified only when a channel is newly created; returning
                        // an existing one changes nothing.
                        getContext().getContentResolver().notifyChange(ret, null);
                    } else {
                        throw new IllegalStateException("could not insert content values: " + values);
                    }
                } else {
                    ret = ContentUris.withAppendedId(FeedContract.ChannelsContract.CONTENT_URI, channelId);
                }
                break;
            }

            case 3: { // entry dir Uri

                Long rowId = null;

                if (!values.containsKey("channel_id")) {
                    // Entries without a channel get channel_id 0, which no AUTOINCREMENT channel
                    // row has, since those ids start at 1.
                    values.put("channel_id", 0L);
                }
                if (!values.containsKey("title")) {
                    values.put("title", Resources.getSystem().getString(android.R.string.untitled));
                }
                if (!values.containsKey("video_id")) {
                    values.put("video_id", "");
                }
                if (!values.containsKey("description")) {
                    values.put("description", "");
                }
                if (!values.containsKey("pubdate")) {
                    values.put("pubdate", DateUtils.getCurrentDateString());
                }
                if (!values.containsKey("thumb")) {
                    values.put("thumb", "");
                }
                if (!values.containsKey("has_been_read")) {
                    values.put("has_been_read", false);
                }
                // An empty last_update is treated like a missing one and replaced with the current
                // date string.
                if (!values.containsKey("last_update") || values.get("last_update").equals("")) {
                    values.put("last_update", DateUtils.getCurrentDateString());
                }

                // If this video has already been inserted, use update to overwrite it
                Long channelId = (Long) values.get("channel_id");
                String videoId = (String) values.get("video_id");
                Map<String,String> existingEntry = findEntry(db, channelId, videoId);
                if (existingEntry == null) {
                    try {
                        // The nullColumnHack title lets an otherwise empty row be inserted, though
                        // title is always set by this point.
                        long insertedId = db.insert(FeedDbHelper.ENTRY_TABLE_NAME, "title", values);
                        if (insertedId >= 0) {
                            ret = ContentUris.withAppendedId(FeedContract.EntriesContract.CONTENT_URI, insertedId);
                            // Need to update last_update_time
                            db.update(FeedDbHelper.ENTRY_TABLE_NAME, values, FeedDbHelper._ID + "=?", new String[]{String.valueOf(insertedId)});
                            assert ret != null;
                            getContext().getContentResolver().notifyChange(ret, null);
                        } else {
                            throw new IllegalStateException("could not insert content values: " + values);
                        }
                    } catch (Exception e) {
                        // Any failure, including the negative row id case above, is rethrown as
                        // IllegalStateException carrying the values.
                        throw new IllegalStateException("could not insert content values: " + values, e);
                    }
                } else {
                    String existingRowId = existingEntry.get(FeedDbHelper._ID);
                    if (existingRowId != null) {
                        rowId = Long.parseLong(existingRowId);
                    }
                    // Visible fields; a difference here triggers a notification.
                    boolean changed = hasChanges(existingEntry, values, Arrays.asList(
                            "title",
                            "video_id",
                            "pubdate",
                            "thumb"));

                    // Differences in description or last_update rewrite the row without notifying.
                    // A last_update filled in with the current date differs from the stored one
                    // unless the strings are equal, so re-inserting an unchanged video usually
                    // rewrites the row silently.
                    boolean updated = changed || hasChanges(existingEntry, values, Arrays.asList(
                            "description",
                            "last_update"));

                    // If main data are changed, update and inform it to activity
                    if (updated) {
                        ret = ContentUris.withAppendedId(FeedContract.EntriesContract.CONTENT_URI, rowId);
                        // Need to update last_update_time
                        db.update(FeedDbHelper.ENTRY_TABLE_NAME, values, FeedDbHelper._ID + "=?", new String[]{String.valueOf(rowId)});
                        assert ret != null;
                        if (changed) getContext().getContentResolver().notifyChange(ret, null);
                    } else {
                        // Nothing differs, so the existing row is left untouched and its URI
                        // returned.
                        ret = ContentUris.withAppendedId(FeedContract.EntriesContract.CONTENT_URI, rowId);
                    }
                }
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ret;
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper here opens the database and trims it while the provider starts.
        dbHelper = new FeedDbHelper(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only Entry Uri types are valid to this method
        if (uriMatcher.match(uri) != 4) {
            throw new IllegalArgumentException("openFile only supported for entry id");
        }

        try {
            return openFileHelper(uri, mode);
        } catch (FileNotFoundException e) {
            // The original exception's message is not passed on.
            throw new FileNotFoundException();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String defaultSortOrder;

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables(FeedDbHelper.CHANNEL_TABLE_NAME);
                qb.setProjectionMap(channelProjectionMap);
                defaultSortOrder = null;
                break;

            case 2: // Uri for specific channel
                qb.setTables(FeedDbHelper.CHANNEL_TABLE_NAME);
                // Single-row URIs set no projection map, so requested column names pass through as
                // given.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultSortOrder = null;
                break;

            case 3:
                qb.setTables(FeedDbHelper.ENTRY_TABLE_NAME);
                qb.setProjectionMap(entryProjectionMap);
                defaultSortOrder = "pubdate DESC";
                break;

            case 4: // Uri for specific entry
                qb.setTables(FeedDbHelper.ENTRY_TABLE_NAME);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultSortOrder = null;
                break;

            case 5: // Uri for entries belong to specific channel
                qb.setTables(FeedDbHelper.ENTRY_TABLE_NAME);
                qb.appendWhere("channel_id=" + uri.getPathSegments().get(1));
                qb.setProjectionMap(entryProjectionMap);
                defaultSortOrder = "pubdate DESC";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty caller sort falls back to the default: pubdate DESC for entry lists,
        // none otherwise.
        final String orderBy = TextUtils.isEmpty(sortOrder) ? defaultSortOrder : sortOrder;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Cursors watch this URI and the URIs beneath it, so a loader on the entry list also
        // reloads on notifications for a single entry URI. A channel's entry list watches the
        // entry list, where entry changes are notified.
        ret.setNotificationUri(getContext().getContentResolver(), uriMatcher.match(uri) == 5 ? FeedContract.EntriesContract.CONTENT_URI : uri);

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update(FeedDbHelper.CHANNEL_TABLE_NAME, values, where, whereArgs);
                break;
            case 2:
                // As in delete, the caller's where is parenthesised and ANDed with the id from the
                // path.
                String whereStatement = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update(FeedDbHelper.CHANNEL_TABLE_NAME, values, whereStatement, whereArgs);
                break;
            case 3:
                count = db.update(FeedDbHelper.ENTRY_TABLE_NAME, values, where, whereArgs);
                break;
            case 4:
                String entryWhereStatement = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                count = db.update(FeedDbHelper.ENTRY_TABLE_NAME, values, entryWhereStatement, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
