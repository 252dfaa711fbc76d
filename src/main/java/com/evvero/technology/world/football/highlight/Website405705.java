/*
 * Hosts a WebView screen whose first page is chosen in onCreate. That page is a bundled asset
 * named in the launching intent, else restored history, else a default URL from a string resource.
 * NavigationClient routes each link either to another app (dialer, mail, maps, store, YouTube,
 * wallpaper handling, external browser) or into the WebView. It also drives the refresh menu
 * item's spinner through the loading flag. ChromeClient answers geolocation prompts, parking the
 * WebView callback and origin in fields until onRequestPermissionsResult delivers the runtime
 * permission answer. Lifecycle hooks pause and resume both the WebView and cookie syncing.
 */
package com.evvero.technology.world.football.highlight;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website405705 extends AndromoActivity {

	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 marks the id as not yet read; onCreate fills it from AppSettings.
	 */
	int navigationId = -1;
	private int pendingId = -1;
	/**
	 * With these flags false, links stay inside the WebView, geolocation prompts are denied and
	 * zoom stays off.
	 */
	private boolean useExternalBrowser = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = false;
	/**
	 * Held between a geolocation prompt and the permission result, then cleared once the page has
	 * been answered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (navigationId==-1) {
			navigationId = AppSettings.getNavigationId(this);
		}
		
		setToolbarTitle(R.string.Website405705_activity_title);

		// Must run before CookieSyncManager.getInstance is used in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
	    webView.setWebViewClient(new NavigationClient());	    
	    
		webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true);
	    
	    webView.getSettings().setDatabaseEnabled(true);
	    // The path is built from the package name, e.g. /data/data/<package>/databases/.
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    
	    webView.getSettings().setDomStorageEnabled(true);
	    
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
		    // Compatibility mode lets secure pages load some insecure content; the third-party
		    // cookie switch exists only from API 21 onward.
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	    }
	    
	    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1) {
		    webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
	    }
	    
	    // zoomEnabled drives built-in pinch zoom, overview mode and wide viewport together, while
	    // the on-screen zoom buttons are always hidden.
	    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	    webView.getSettings().setDisplayZoomControls(false);
	    webView.getSettings().setSupportZoom(zoomEnabled);

	    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    	webView.getSettings().setUseWideViewPort(zoomEnabled);
	    
	    //Custom download handler to open downloaded contents with an external application
	    webView.setDownloadListener(new DownloadListener() {
	        @Override
	        public void onDownloadStart(String url, String userAgent,
	                                    String contentDisposition, String mimetype,
	                                    long contentLength) {

	    		// Hands the download URL and its MIME type to any app that can view it, and falls
	    		// back to WallpaperSupport.openUrl when none can.
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.parse(url), mimetype);                           
	    		try {
	    			startActivity(intent);
	    		}
	    		catch (ActivityNotFoundException e) {
	    			WallpaperSupport.openUrl(webView.getContext(), url);
	    		}
	        }
	    });

	    String page = "";

		Intent intent = getIntent(); 
	    if (intent!=null) {
	    	page = intent.getStringExtra("com.evvero.technology.world.football.highlight.NAVIGATION_PAGE");
	    }
	    if ((page!=null) && (!page.equals(""))) {
	    	String url = "file:///android_asset/Website405705" + page;
	    	webView.loadUrl(url);
	    }
	    else
	    	if (savedInstanceState!=null) {
	    		webView.restoreState(savedInstanceState);
	    	}
	    	else {
	    		webView.loadUrl(getString(R.string.Website405705_webview_content));
	    	}
	    
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Stores the WebView back/forward list so onCreate can restore it after recreation.
		webView.saveState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// A load may have started before the menu existed, when refreshMenuItem had no item to
		// change, so the spinner is applied now.
		if (loading) {
			refreshMenuItem();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.refresh: {
	    		if (webView!=null) {
	    			webView.reload();
	    		}
	    		return true;
	    	}
	        default: {
	            return super.onOptionsItemSelected(item);
	        }
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Check if the key event was the Back button and if there's history
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    	webView.goBack();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Calls a public no-argument WebView method by name via reflection, silently doing nothing if
	 * it is absent or fails; used for onPause and onResume.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView!=null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// No such method.
			} catch (IllegalAccessException e) {
				// Illegal Access.
			} catch (InvocationTargetException e) {
				// Invocation Target Exception.
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
	}
	
	protected final void refreshMenuItem() {
		if (refreshItem!=null) {
			// Swaps the refresh icon for a spinner; onPageFinished restores the icon by clearing
			// the action view.
			MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
		}
	}

	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			       // Each time the quota runs out, it grants double the estimated size, e.g. a 5
			       // MB estimate yields a 10 MB quota.
			       quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Without location permission, the callback is parked in fields and answered
				// later, after the user decides.
				if (ContextCompat.checkSelfPermission(Website405705.this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
					geoCallback = callback;
					geoOrigin = origin;
					// Shows a rationale dialog first; OK requests the permission with code 1,
					// while Cancel or dismissing denies the page at once.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website405705.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						final String message = getString(R.string.location_permission_request);
						
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int id) {
								switch (id) {
									case DialogInterface.BUTTON_POSITIVE: {
										ActivityCompat.requestPermissions(Website405705.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
										break;
									}
									case DialogInterface.BUTTON_NEGATIVE: {
										geoCallback.invoke(geoOrigin, false, false);
										break;
									}
								}
							}
						};
	
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							public final void onCancel(final DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(Website405705.this).setMessage(message).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					}
					else {						
						ActivityCompat.requestPermissions(Website405705.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
					}
				}
				else {
					// Permission already granted: allow, with false so the grant is not remembered
					// across sessions.
					callback.invoke(origin, true, false);
				}
			}
			else {
				// Geolocation is disabled for this screen, so every origin is refused.
				callback.invoke(origin, false, false);				
			}
		}
    }
    
    private final class NavigationClient extends WebViewClient {

    	/**
    	 * Last URL loaded or handed out; used when about:blank is requested.
    	 */
    	String lastUrl = "";
    	
    	@Override
    	public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    		return super.shouldInterceptRequest(view, url);
    	}
    	
    	@Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Scheme routing runs only for non-empty URLs.
            if ((url!=null) && (!url.equals(""))) {
	    		Uri uri = Uri.parse(url);
	    		String scheme = null;
	    		if (uri!=null) {
	    			scheme = uri.getScheme();
	    		}
	    		
	    		// Wallpaper URLs are tried first; if the handler declines, routing continues with
	    		// the scheme checks.
	    		if (WallpaperSupport.isWallpaperUrl(url)) {
	    			if (WallpaperSupport.handleWallpaperUrl(Website405705.this, url)) {
	    				return true;
	    			}
	    		}
	    		
	    		if (scheme!=null) {
		    		// ACTION_DIAL only pre-fills the number; if no dialer exists, a toast is shown
		    		// and the URL is still consumed.
		    		if (scheme.equals("tel")) {		//use phone to dial the number			
					    try {
					    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					    	startActivity(intent);
					    	lastUrl = url;
					    	return true;
					    }
					    catch (Exception ex) {
					    	Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
					    	return true;
					    }
		    		}
		
		    		// These schemes go to an external app; if none can open them, the WebView
		    		// tries to load the URL itself.
		    		if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {		//use external Activity to open within other app
				    	Intent intent;
				    	try {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
				    	} 
				    	catch (Exception ex) {
							view.loadUrl(url);
							lastUrl = url;
				    	}
		    			return true;
		    		}
	
		    		// Opens the YouTube app when installed, otherwise falls back to loading inside
		    		// the WebView.
		    		if (scheme.equals("vnd.youtube")) {		//Use YouTube App
				    	Intent intent;
				    	try {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
				    	} 
				    	catch (Exception ex) {
							view.loadUrl(url);
							lastUrl = url;
				    	}
		    			return true;
		    		}
	
	    		}
    		}
    		
    		boolean result = false;

    		// In external-browser mode, asset URLs still load inside the WebView, and any failure
    		// also falls back to in-place loading.
    		if (useExternalBrowser) {
				try {
					if (!URLUtil.isAssetUrl(url)) {				
						try {
							WallpaperSupport.openUrl(view.getContext(), url);
							lastUrl = url;
						} catch (ActivityNotFoundException e) {
							view.loadUrl(url);
							lastUrl = url;
						}
					}
					else {
						view.loadUrl(url);
						lastUrl = url;
					}
	    			result = true;    		
				} 
				catch (Exception ex) {
					view.loadUrl(url);
					lastUrl = url;
	    			result = true;    		
				}
    		}
    		else {
    			// For this asset URL, result stays false, letting the WebView handle the load
    			// itself.
    			if (!url.equals("file:///android_asset/webkit/")) {
    				if (!url.equals("about:blank")) {
    					view.loadUrl(url);
    					lastUrl = url;
    				}
    				else {
    					// about:blank is replaced by reloading the last tracked URL.
    					view.loadUrl(lastUrl);
    				}
	    			result = true;    		
    			}
    		}
	    	
    		// true tells the WebView the client has already dealt with the URL, usually by calling
    		// loadUrl itself.
    		return result;  	
    			    	
        }
                
        @Override
        public final void onPageFinished(WebView view, String url) {
        	// Clears the loading state and the spinner, and flushes cookies to storage.
        	loading = false;
    		if (refreshItem!=null) {
    			MenuItemCompat.setActionView(refreshItem, null);
    		}
			CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) { 
        	// Setting loading lets a menu created mid-load show the spinner straight away.
        	loading = true;
    		refreshMenuItem();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
        
        @Override
        public final void onLoadResource(WebView view, String url) {
        }
    }
    
	@Override
	protected String getActivityTypeForAnalytics() {
		// Fixed category label reported to analytics for this screen.
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website405705_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from an array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Asks the shared ParentChecker whether a parent screen can be reached, passing "material"
		// as given.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch (requestCode) {
    		// Code 1 matches the geolocation requests made in ChromeClient; with no parked
    		// callback, control falls through to default.
    		case 1: {
    			if ((geoCallback!=null) && (geoOrigin!=null)) {
	    			boolean allow = false;
	    			// An empty result array, as when a request is interrupted, counts as a denial.
	    			if (grantResults.length>0) {
	    				allow = (grantResults[0]==PackageManager.PERMISSION_GRANTED);
	    			}
					geoCallback.invoke(geoOrigin, allow, false);
					// Cleared so that a later result cannot answer the same prompt twice.
					geoCallback = null;
					geoOrigin = null;
	        		break;
    			}
    		}
    		default: {
    			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		}
    	}
    }	
}
