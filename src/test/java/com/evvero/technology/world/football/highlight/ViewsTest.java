/*
 * Exercises the custom views and Glide helpers directly: TintableImageView's filter from its tint
 * and SlidingPanel's visibility with and without animation. It also covers
 * ColorFilterImageTarget's handling of an animated drawable, ClearingTarget's request storage in
 * LoadRequest, and SparseArrayPool's reuse and recycling. Clip and Pool are small subclasses that
 * record what the code under test does to them.
 */
package com.evvero.technology.world.football.highlight;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tintableImageViewShowsItsTint() {
        // A tint set only through the attribute must already produce a SRC_IN filter, the mode
        // used when none is given.
        TintableImageView view = new TintableImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.tint, "#ff0000").build());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getColorFilter());
        view.setTint(ColorStateList.valueOf(Color.BLUE), PorterDuff.Mode.MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        // A null tint list removes the filter rather than keeping the last one.
        view.setTint(null, PorterDuff.Mode.SRC_IN);
        assertNull(view.getColorFilter());
    }

    @Test
    public void slidingPanelShowsAndHides() {
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        // A 200 ms slide is shorter than the 300 ms the looper is run for below, so each animation
        // can finish.
        SlidingPanel panel = new SlidingPanel(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.slideDuration, "200").build());
        panel.addView(new View(activity), 100, 50);
        parent.addView(panel);
        // Without animation the visibility changes at once.
        panel.setExpanded(true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.setExpanded(false, false);
        assertEquals(View.GONE, panel.getVisibility());

        panel.setExpanded(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        panel.setExpanded(false, true);
        // While the hide animation runs the panel stays VISIBLE, and it turns GONE only when the
        // animation ends.
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** An animated drawable that remembers what the target does to it. */
    private static final class Clip extends GlideDrawable {
        /**
         * These fields record the target's calls so the test can read them back; running starts
         * false.
         */
        boolean running;
        int loopCount;
        ColorFilter filter;

        @Override
        public boolean isAnimated() {
            // Reporting itself animated lets the test check that the target sets a loop count and
            // starts the drawable.
            return true;
        }

        @Override
        public void setLoopCount(int loopCount) {
            this.loopCount = loopCount;
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public void stop() {
            running = false;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            this.filter = filter;
        }

        @Override
        public ColorFilter getColorFilter() {
            return filter;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }

    @Test
    public void colorFilterImageTargetFiltersAndAnimatesTheDrawable() {
        ImageView view = new ImageView(activity);
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 makes a greyscale matrix.
        grey.setSaturation(0);
        ColorFilterImageTarget target = new ColorFilterImageTarget(view, grey);
        Clip drawable = new Clip();
        // No animation is passed, so the target must set the drawable directly.
        target.onResourceReady(drawable, null);
        assertSame(drawable, view.getDrawable());
        assertTrue(drawable.getColorFilter() instanceof ColorMatrixColorFilter);
        assertTrue(drawable.isRunning());
        assertEquals(GlideDrawable.LOOP_FOREVER, drawable.loopCount);

        // A row-major 4x5 matrix: the red row keeps red, the green and blue rows are zero, and the
        // alpha row keeps alpha.
        ColorMatrix red = new ColorMatrix(new float[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0});
        target.setColorMatrix(red);
        ColorMatrix applied = new ColorMatrix();
        ((ColorMatrixColorFilter) drawable.getColorFilter()).getColorMatrix(applied);
        assertEquals(red, applied);

        // onStop and onStart follow the host's lifecycle, stopping and then restarting the
        // drawable.
        target.onStop();
        assertFalse(drawable.isRunning());
        target.onStart();
        assertTrue(drawable.isRunning());
    }

    @Test
    public void clearingTargetKeepsTheRequestInItsHolder() {
        LoadRequest holder = new LoadRequest();
        Target<Object> target = new ClearingTarget<>(holder);
        // A proxy whose every method returns null is enough here, since only the object's identity
        // is compared.
        Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(),
                new Class<?>[]{Request.class}, (proxy, method, args) -> null);
        target.setRequest(request);
        // The request is stored in the holder and read back from it, so both calls return the same
        // object.
        assertSame(request, holder.getRequest());
        assertSame(request, target.getRequest());
    }

    private static final class Pool extends SparseArrayPool<Object> {
        /**
         * Recycled elements are collected here, letting the test see which object was handed back
         * before reuse.
         */
        final List<Object> recycled = new ArrayList<>();

        Pool() {
            super(4, 2);
        }

        @Override
        protected void recycleElement(Object element) {
            recycled.add(element);
        }

        @Override
        protected Object createElement() {
            return new Object();
        }

        @Override
        protected Object[] newArray(int length) {
            return new Object[length];
        }
    }

    @Test
    public void sparseArrayPoolReusesAndRecyclesElements() {
        Pool pool = new Pool();
        pool.ensureCapacity(0, 10);
        Object first = pool.get(0);
        // A second get at the same position returns the cached element and recycles nothing.
        assertSame(first, pool.get(0));
        assertTrue(pool.recycled.isEmpty());
        // Position 2 takes position 0's slot in a pool of two.
        assertSame(first, pool.get(2));
        // Taking over the slot recycles its old element once, and then returns that same object
        // for position 2.
        assertEquals(1, pool.recycled.size());
        assertSame(first, pool.recycled.get(0));

        Pool small = new Pool();
        small.ensureCapacity(0, 3);
        Object one = small.get(1);
        assertSame(one, small.get(1));
        // In this pool, positions 1 and 2 hold different elements.
        assertTrue(one != small.get(2));

        Pool fresh = new Pool();
        // Without ensureCapacity the pool still serves position 5, and returns the same element on
        // a repeat call.
        assertSame(fresh.get(5), fresh.get(5));
    }
}
