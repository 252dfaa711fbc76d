/*
 * Clears a Picasso instance's memory cache from inside Picasso's own package, where its cache
 * field is visible.
 */
package com.squareup.picasso;

/**
 * Reaches Picasso's memory cache, which only its own package can see.
 */
public final class PicassoTools {

    private PicassoTools() {
    }

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
