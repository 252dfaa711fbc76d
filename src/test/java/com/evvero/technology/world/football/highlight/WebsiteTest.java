/*
 * Opens Website405705 under Robolectric and drives its WebView through the shadow's captured
 * WebViewClient, chrome client and download listener. follow checks that the activity takes over
 * every link, then returns the intent it started or null. That lets each test tell links kept in
 * the WebView apart from links handed to other apps. The other tests cover the start page, refresh
 * and its progress indicator, back navigation, the location prompt and downloads.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

    private Website405705 website;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void open() {
        website = Robolectric.buildActivity(Website405705.class).setup().get();
        // Idling runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = website.findViewById(R.id.webView1);
        shadowWebView = shadowOf(webView);
        // The client is captured once, and the tests call its callbacks directly as the WebView
        // would.
        client = shadowWebView.getWebViewClient();
    }

    private Intent follow(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(website).getNextStartedActivity();
    }

    @Test
    public void opensItsPage() throws Exception {
        String page = website.getString(R.string.Website405705_webview_content);
        assertEquals(page, shadowWebView.getLastLoadedUrl());
        // Stripping the android_asset prefix gives the AssetManager path, and reading one byte
        // proves the page exists and is not empty.
        try (InputStream in = website.getAssets().open(page.replace("file:///android_asset/", ""))) {
            assertTrue(in.read() != -1);
        }
        // NAVIGATION_PAGE is appended to the Website405705 asset folder, so /index.html loads that
        // folder's index page.
        Intent intent = new Intent().putExtra("com.evvero.technology.world.football.highlight.NAVIGATION_PAGE", "/index.html");
        WebView other = Robolectric.buildActivity(Website405705.class, intent).setup().get().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/Website405705/index.html", shadowOf(other).getLastLoadedUrl());
    }

    @Test
    public void plainLinksLoadHereAndAboutBlankReloadsTheLastOne() {
        // A plain web link starts nothing and loads in this WebView.
        assertNull(follow("https://example.com/news"));
        assertEquals("https://example.com/news", shadowWebView.getLastLoadedUrl());
        // about:blank is not loaded; the last real page is loaded again instead.
        assertNull(follow("about:blank"));
        assertEquals("https://example.com/news", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void specialLinksGoToOtherApps() {
        // tel links open the dialer with the number unchanged rather than placing a call.
        Intent dial = follow("tel:5550100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        // mailto, geo, market and vnd.youtube links each become ACTION_VIEW with the original URI.
        for (String url : new String[]{"mailto:info@example.com", "geo:0,0?q=stadium", "market://details?id=x", "vnd.youtube:abc"}) {
            Intent view = follow(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
    }

    @Test
    public void withoutAppsSpecialLinksFallBack() {
        // With activity checks on and nothing registered, the dial intent cannot start, so a toast
        // appears. mailto instead falls back to loading in the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(follow("tel:5550100"));
        assertEquals(website.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(follow("mailto:info@example.com"));
        assertEquals("mailto:info@example.com", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void imageLinksAreOfferedAsWallpaperWhenAnAppTakesThem() {
        String image = "https://example.com/photos/goal.jpg";
        assertNull(follow(image));
        assertEquals(image, shadowWebView.getLastLoadedUrl());

        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(Uri.parse(image), "image/*");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.wallpapers";
        info.activityInfo.name = "SetAs";
        // Once an app resolves that attach intent, the same link opens a chooser wrapping it.
        shadowOf(website.getPackageManager()).addResolveInfoForIntent(attach, info);
        Intent chooser = follow(image);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse(image), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void refreshReloadsAndShowsItsIndicatorWhileLoading() {
        MenuItem refresh = ((Toolbar) website.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // Selecting refresh reloads exactly once, and the indicator depends only on the page
        // callbacks below.
        assertTrue(website.onOptionsItemSelected(refresh));
        assertEquals(1, shadowWebView.getReloadInvocations());
        client.onPageStarted(webView, "https://example.com/", null);
        // onPageStarted swaps the refresh item's action view for a ProgressBar, and onPageFinished
        // removes it.
        assertTrue(MenuItemCompat.getActionView(refresh) instanceof ProgressBar);
        client.onPageFinished(webView, "https://example.com/");
        assertNull(MenuItemCompat.getActionView(refresh));
    }

    @Test
    public void backGoesBackInTheHistory() {
        // With no history, goBack is never called; the test ignores the return value here.
        website.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowWebView.getGoBackInvocations());
        shadowWebView.setCanGoBack(true);
        assertTrue(website.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void theLocationPromptIsDeniedWhileGeolocationIsOff() {
        // answer starts true, so false can only come from the callback being told to deny.
        boolean[] answer = {true};
        shadowWebView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> answer[0] = allow);
        assertFalse(answer[0]);
    }

    @Test
    public void aDownloadOpensInAViewer() {
        // A download starts ACTION_VIEW with the URL and the reported MIME type, leaving the file
        // to another app.
        shadowWebView.getDownloadListener().onDownloadStart("https://example.com/fixtures.pdf", "", "", "application/pdf", 100);
        Intent view = shadowOf(website).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/fixtures.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
    }
}
