/*
 * Shows an ImageView whose drawable is tinted by a color filter, using the color that a
 * ColorStateList gives for the current drawable state. The tint is read once from the tint
 * attribute at construction. That attribute can be a color resource loaded through
 * AppCompatResources or an inline value. drawableStateChanged reapplies the color whenever the
 * state changes and the list is stateful. setTint replaces the list and the blend mode at runtime.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
	private ColorStateList tintList;
	/**
	 * SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint color.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs, defStyle);
	}
	
	private void applyTint() {
		if (tintList!=null) {
			// A state with no match in the list falls back to 0, which is fully transparent.
			setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);		
		}
	}
	
	private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
		// A missing color resource is swallowed, leaving the view untinted instead of failing
		// construction.
		try {
			if (context!=null) {
				TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.TintableImageView, defStyle, 0);
				int resourceId = a.getResourceId(R.styleable.TintableImageView_tint, 0);
				// A resource id of 0 means the attribute is not a reference, so it is read as an
				// inline color or color list instead.
				if (resourceId!=0) {
					tintList = AppCompatResources.getColorStateList(context, resourceId);
				}
				else {
					tintList = a.getColorStateList(R.styleable.TintableImageView_tint);
				}
				a.recycle();		
				applyTint();
			}
		}
		catch (Resources.NotFoundException e) { }
	}

    public final void setTint(ColorStateList tint, PorterDuff.Mode mode) {
    	tintList = tint;
    	tintMode = mode;
        if (tintList != null) {
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
            invalidate();
        } 
        else {
            // Passing a null tint removes any earlier filter, rather than leaving the old color in
            // place.
            super.clearColorFilter();
        }
    }

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A non-stateful list gives the same color for every state, so there is nothing to
		// reapply.
		if (tintList != null && tintList.isStateful()) {
			applyTint();
		}
	}
}
