/*
 * Lists the videos of one YouTube feed by filling in the hooks of YouTubeActivityBase. The hooks
 * supply the feed URL and title from string resources, a 16:9 FeedAdapter, the item binding helper
 * and analytics labels. The swipe container's spinner follows showLoading and onRefreshStopped.
 */
package com.evvero.technology.world.football.highlight;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Activity for showing a list of YouTube videos depending on the inherited
 * settings.
 */
public class Youtube154820 extends YouTubeActivityBase {
	/**
	 * Created on first use and shared by every instance, which is possible because
	 * BindingViewProvider holds no state.
	 */
	private static BindingViewProvider bindingUtils = null;
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	private SwipeRefreshLayout swipeRefreshLayout = null;

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Youtube154820_youtube_feed_url);
	}
	
	@Override
	protected final FeedAdapter createAdapter() {
		return new FeedAdapter(this, "16:9");
	}
	
	@Override
	protected final void onRefreshStopped() {
		// The field is null when the layout has no swipe_container, and then refresh state is not
		// shown.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	protected final void showLoading() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Youtube154820_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "YouTube"; //$NON-NLS-1$
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return true;
	}

	@Override
	public ItemBindingUtils getItemBindingUtils() {
		if (bindingUtils == null) {
			bindingUtils = new BindingViewProvider();
		}
		return bindingUtils;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material"); //$NON-NLS-1$
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Youtube154820_activity_title);

		// Looked up after super.onCreate; findViewById returns null when the view is absent, which
		// is why both spinner methods check for null.
		swipeRefreshLayout = findViewById(R.id.swipe_container);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public final void onRefresh() {
					// A pull gesture asks the base class for a feed refresh; the spinner stays on
					// until onRefreshStopped turns it off.
					refreshFeed(true);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.youtube_list_options_menu, menu);

		// This activity's menu is inflated before the base class gets the menu, and the value
		// returned decides whether the menu is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.youtube_main);
	}
}
