/*
 * Formats the current time in the stored pattern, and parses text in either the stored or the API
 * pattern. Both use UTC and the US locale, so the results do not vary with the device.
 */
package com.evvero.technology.world.football.highlight;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates stored as text in UTC, fixed width, so that their text order is their time order.
 */
public final class DateUtils {

    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /** The API's publishedAt, ISO 8601. */
    private static final String API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private DateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        // Builds a new formatter on every call, because SimpleDateFormat keeps mutable state and
        // is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
        // into the next year.
        format.setLenient(false);
        return format;
    }

    public static String getCurrentDateString() {
        return format(STORED_FORMAT).format(new Date());
    }

    /** Reads a stored date or an API date; null when the text is neither. */
    public static Date parseDate(String text) {
        for (String pattern : new String[]{STORED_FORMAT, API_FORMAT}) {
            // With a ParsePosition, a failed parse returns null instead of throwing, and text
            // after the match is ignored. An API value ending in Z fails the stored pattern at the
            // 'T', then matches the API pattern with the Z left unread and the time taken as UTC.
            Date date = format(pattern).parse(text, new ParsePosition(0));
            if (date != null) {
                return date;
            }
        }
        return null;
    }
}
