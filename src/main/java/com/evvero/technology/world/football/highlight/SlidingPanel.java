/*
 * Slides this panel up from the bottom edge of a RelativeLayout parent, and slides it back down
 * out of view. When hiding, it also plays a fade loaded from a resource. setExpanded does work
 * only when the requested state differs from the current one. On the hide path, hideListener sets
 * GONE after the slide ends, so the panel stays visible while it moves. The slide duration is read
 * from an XML attribute in the constructor.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
	
	/**
	 * Length in milliseconds of both the slide and the fade, since the AnimationSet duration
	 * applies to every child animation.
	 */
	private int duration = 300;
	private boolean expanded = false;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Falls back to 300 ms.
		duration = a.getInt(R.styleable.SlidingPanel_slideDuration, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	public final void setExpanded(final boolean value, final boolean animate) {
		if (value!=expanded) {
			Animation move = null;
			// True when any part of the panel is currently drawn; a hide animates only then,
			// otherwise the panel is simply set GONE.
			final boolean onScreen = getLocalVisibleRect(new Rect());
			final AnimationSet animSet = new AnimationSet(true);

			expanded = value;
			if (expanded==true) {
				// Replaces the layout params with RelativeLayout ones, so the bottom-alignment
				// rule only takes effect when the parent is a RelativeLayout.
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(params);
				setVisibility(View.VISIBLE);
				if (animate) {
					// Starts one panel height below the resting spot, e.g. a 200 px tall panel
					// slides from y offset 200 to 0.
					move = new TranslateAnimation(0, 0, getHeight(), 0);
				}
			}
			else {
				if (animate && onScreen) {
					move = new TranslateAnimation(0, 0, 0, getHeight());
					// Visibility switches to GONE only when the slide finishes, through
					// hideListener.
					move.setAnimationListener(hideListener);
					animSet.addAnimation(fadeAnimation);
				}
				else {
					setVisibility(View.GONE);
				}
			}
			// When showing, fadeAnimation is not added, so only the slide plays; move is set only
			// when animate is true.
			if (animate && move!=null) {
				animSet.addAnimation(move);
				animSet.setDuration(duration);
				animSet.setInterpolator(new AccelerateInterpolator(1.0f));
				startAnimation(animSet);
			}
		}
	}
	
	Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		public final void onAnimationEnd(final Animation animation) {
			setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(final Animation animation) { }

		public final void onAnimationStart(final Animation animation) { }
	};
	
	/**
	 * Carries one int through a Parcel; writeToParcel and the Parcel constructor must keep the
	 * same order, super state first and then savedValue.
	 */
	static class SavedState extends BaseSavedState {
		int savedValue;

		private SavedState(final Parcel in) {
			super(in);
			savedValue = in.readInt();
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(savedValue);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public final SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			public final SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};
	}
}
