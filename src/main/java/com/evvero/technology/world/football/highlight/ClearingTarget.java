package com.evvero.technology.world.football.highlight;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * A {@link Target} that keeps its request in a {@link LoadRequest} holder and
 * ignores all load callbacks.
 *
 * @param <Z> The type of resource the target receives.
 */
public final class ClearingTarget<Z> implements Target<Z> {
    /**
     * The request lives in the shared LoadRequest holder, so its owner can read or replace it
     * outside this target.
     */
    private LoadRequest request;

    public ClearingTarget(final LoadRequest request) {
    	this.request = request;
    }

	@Override
	public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
		// do nothing
	}

	@Override
	public void onLoadStarted(Drawable drawable) {
		// do nothing
	}

	@Override
	public void onLoadCleared(Drawable drawable) {
		// do nothing
	}

	@Override
	public void onStart() {
		// do nothing
	}

	@Override
	public void onStop() {
		// do nothing
	}

	@Override
	public void onDestroy() {
		// do nothing
	}

	@Override
	public Request getRequest() {
		// A null holder passed to the constructor makes this and setRequest throw
		// NullPointerException.
		return request.getRequest();
	}

	@Override
	public void setRequest(Request request) {
		this.request.setRequest(request);
	}

	@Override
	public void getSize(SizeReadyCallback cb) {
		// The callback receives SIZE_ORIGINAL before the exception below is thrown.
		cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
		throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public void onLoadFailed(Exception e, Drawable drawable) {
		// do nothing
	}
}
