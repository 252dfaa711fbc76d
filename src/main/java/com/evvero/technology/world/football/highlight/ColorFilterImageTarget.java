/*
 * Shows Glide drawables in an ImageView and tints them with a ColorMatrixColorFilter whenever a
 * matrix is set. onResourceReady may wrap a still, near-square image in a SquaringDrawable,
 * applies the filter and passes the result to the ImageViewTarget base. It then keeps the drawable
 * in a field and starts it looping forever. That field lets setColorMatrix re-tint the image
 * already on screen, and lets onStart and onStop follow the Glide lifecycle.
 */
package com.evvero.technology.world.football.highlight;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorFilterImageTarget extends ImageViewTarget {

    /**
     * Null means no filter is applied; each use builds a fresh ColorMatrixColorFilter from it.
     */
    private ColorMatrix colorMatrix;
    /**
     * Applied to every drawable this target shows.
     */
    private int loopCount = GlideDrawable.LOOP_FOREVER;
    public ColorFilterImageTarget(ImageView imageView, ColorMatrix colorMatrix) {
        super(imageView);
        this.colorMatrix = colorMatrix;
    }

    /**
     * The last drawable handled by onResourceReady; it stays null until a load finishes.
     */
    private GlideDrawable drawable;

    public final void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;

        // Re-tints only a drawable that has already loaded; a null matrix is stored, but the
        // current drawable keeps its old filter.
        if( this.drawable != null && colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            drawable.mutate();
            drawable.setColorFilter(filter);
            drawable.setLoopCount(this.loopCount);
            setDrawable(this.drawable);
        }
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    protected final void setResource(Object resource) {
        // The cast makes Java pick the private GlideDrawable overload below, which sets the image
        // without applying the filter.
        setDrawable((GlideDrawable) resource);
    }

    @Override
    public void onResourceReady(final Object resource, final GlideAnimation glideAnimation) {
        onResourceReady((GlideDrawable) resource, glideAnimation);
    }

    /**
     * Applies the color filter, if any, and shows the drawable in the view.
     *
     * @param drawable The {@link Drawable} to display.
     */
    @Override
    public final void setDrawable(Drawable drawable) {
        if(drawable != null && this.colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
            // mutate gives this drawable its own state, so the filter does not also tint other
            // drawables that share it.
            drawable.mutate();
            drawable.setColorFilter(filter);
        }
        ((ImageView) view).setImageDrawable(drawable);

    }

    private void setDrawable( GlideDrawable resource ) {
        ((ImageView) view).setImageDrawable(resource);
    }

    public void onResourceReady( GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if (!resource.isAnimated()) {
            // Example: a 500x490 view gives 1.02 and a 300x300 image gives 1.0, both within 0.05
            // of 1, so the image is squared to side 500.
            float viewRatio = (float) ((ImageView) view).getWidth() / (float) ((ImageView) view).getHeight();
            float drawableRatio = (float) resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
            // Square the drawable when both view and drawable are nearly square
            if (Math.abs(viewRatio - 1f) <= 0.05f && Math.abs(drawableRatio - 1f) <= 0.05f) {
                resource = new SquaringDrawable(resource, ((ImageView) view).getWidth());
            }
        }
        if (resource != null && this.colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(this.colorMatrix);
            resource.mutate();
            resource.setColorFilter(filter);
        }

        super.onResourceReady(resource, glideAnimation);
        this.drawable = resource;
        resource.setLoopCount(this.loopCount);

        resource.start();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    @Override
    public final void onStart() {
        // Resumes the stored animation when the Glide lifecycle starts; it does nothing before the
        // first load completes.
        if (drawable != null)
            drawable.start();
    }

    @Override
    public final void onStop() {
        if (drawable != null)
            drawable.stop();
    }
}
