/*
 * Redirects request URLs to an optional override server and checks whether a server answers. The
 * two permission flags are static, so every caller in the process shares them.
 */
package com.evvero.technology.world.football.highlight;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers. The system property "youtube.api.url" (for instance http://127.0.0.1:8089)
 * sends every request to that server instead of the URL's own host.
 */
public final class NetworkUtils {

    public static boolean permissionChecked = false;
    public static boolean hasNetworkStatePermission = false;

    private NetworkUtils() {
    }

    /** The URL that a request for url goes to. */
    public static String resolve(String url) {
        String server = System.getProperty("youtube.api.url");
        // When the property is unset or empty, the URL comes back unchanged.
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri target = Uri.parse(server);
        // Only the scheme and authority change: the URL keeps its own path, query and fragment,
        // and takes the override's scheme and host:port.
        return uri.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
    }

    /** True when the URL's server answers at all. */
    public static boolean hasConnectionTo(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // HEAD asks for headers only, so no body is downloaded.
            connection.setRequestMethod("HEAD");
            // Any HTTP status, even an error, counts as an answer. Only an IOException gives
            // false, such as a refused connection or a 3 s timeout.
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
