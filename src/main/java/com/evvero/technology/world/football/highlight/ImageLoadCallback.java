/*
 * Pairs an image view with the asset path it was bound to. The caller sets the view's tag to the
 * path of its latest request.
 */
package com.evvero.technology.world.football.highlight;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a loaded image in its view, unless the view has been bound to another path since.
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    public void onImageLoaded(Drawable drawable) {
        // A recycled view that was re-tagged for another path fails this check, so a late result
        // is dropped. Clearing the tag afterwards means a second callback for the same path is
        // ignored.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
