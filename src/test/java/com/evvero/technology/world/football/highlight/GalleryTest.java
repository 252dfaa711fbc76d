/*
 * Opens Gallery99595 under Robolectric and checks its three-photo grid, and that a tap opens
 * Gallery99595_Content on the same photo. It also checks both context-menu actions. Setting a
 * wallpaper copies the asset bytes to the public Pictures folder, records a media store row and
 * offers that row through a chooser, first asking for storage permission when it is not held.
 * Sharing hands out a content URI whose type, columns and stream all come from the asset. Each
 * test gets a fresh gallery from open, while choose, wallpaperFile and asset tie a menu action to
 * the bytes on disk.
 */
package com.evvero.technology.world.football.highlight;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The asset folder of the three photos, relative to the assets root; asset() reads them from
     * the source tree to compare bytes.
     */
    private static final String PHOTOS = "Gallery99595/gallery_654693_574534_99595/";

    private Gallery99595 gallery;
    private RecyclerView recycler;

    @Before
    public void open() {
        gallery = Robolectric.buildActivity(Gallery99595.class).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
        // Lets the grid lay out its cells, since cell() reads holders without scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View cell(int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Builds the cell's context menu and picks its item with that title. */
    private void choose(int position, int title) {
        // createContextMenu fills this builder through the cell's context-menu listener, so the
        // items are the ones a long press would show.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        cell(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles are compared as resolved strings, so the match follows the current locale's
            // text for that resource.
            if (item.getTitle().toString().equals(gallery.getString(title))) {
                assertTrue(gallery.onContextItemSelected(item));
                return;
            }
        }
        fail("no menu item " + gallery.getString(title));
    }

    private static File wallpaperFile(String name) {
        // Copies land in a Soccer Highlight folder under the shared Pictures directory, so the
        // tests look them up there by name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Soccer Highlight/" + name);
    }

    private static byte[] asset(String name) throws Exception {
        // The path is relative to the working directory, so these tests expect to run from the
        // module root.
        return Files.readAllBytes(new File("src/main/assets/" + PHOTOS + name).toPath());
    }

    @Test
    public void theGridShowsEveryThumbnail() throws Exception {
        assertEquals(3, recycler.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = cell(i).findViewById(R.id.thumbnail);
            // Thumbnails load outside the main looper. Each pass sleeps 10 ms and then idles the
            // looper to deliver results, giving up after 500 passes, about 5 s.
            for (int wait = 0; thumbnail.getDrawable() == null && wait < 500; wait++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void aTapOpensThatPhoto() {
        cell(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery99595_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
        Gallery99595_Content content = Robolectric.buildActivity(Gallery99595_Content.class, intent).setup().get();
        Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        // getPixel returns ARGB, so bits 8 to 15 are green and bits 16 to 23 are red. The check
        // wants green above 120 and red below 80, and prints the hex value on failure.
        int pixel = photo.getPixel(10, 10);
        // The second photo is the green one.
        assertTrue(Integer.toHexString(pixel), (pixel >> 8 & 0xff) > 120 && (pixel >> 16 & 0xff) < 80);
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersIt() throws Exception {
        // With the permission already held, the copy runs at once instead of waiting for a
        // permission result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(0, R.string.photo_context_menu_wallpaper);
        // Cell 0 is photo_red.jpg, and the copy must match that asset byte for byte.
        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The chooser gets the media store row made for the copy.
        assertEquals(wallpaperFile("wallpaper.jpg").getAbsolutePath(), shadowOf(gallery.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The attach data points into the external images table rather than at the file itself.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // wallpaper.jpg already exists, so the second copy gets wallpaper1.jpg and leaves the
        // first file untouched.
        choose(2, R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset("photo_blue.jpg"), Files.readAllBytes(wallpaperFile("wallpaper1.jpg").toPath()));
        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() {
        // No permission is granted here, so the action only records a request, which Robolectric
        // reports as a started ACTION_REQUEST_PERMISSIONS activity, and it writes nothing.
        choose(1, R.string.photo_context_menu_wallpaper);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
        assertFalse(wallpaperFile("wallpaper.jpg").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Feeding the granted result back with the request's own code makes the gallery finish the
        // pending copy and open the chooser.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(wallpaperFile("wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAChooserTheWallpaperPickerOpens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on, starting an intent that nothing resolves fails. Only
        // ACTION_SET_WALLPAPER gets a resolver below, so the chooser cannot start and the gallery
        // must fall back to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.wallpaperpicker";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        choose(0, R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        // Cell 2 is photo_blue.jpg. The shared stream URI is then read back through the content
        // resolver, as a receiving app would read it.
        choose(2, R.string.photo_context_menu_share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);

        ContentResolver resolver = gallery.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(stream));
        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Display name and size are the openable columns a receiving app reads, and the size
            // must equal the asset's byte count.
            assertEquals("photo_blue.jpg", cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
            assertEquals(asset("photo_blue.jpg").length, cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
        }
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(stream, "r")) {
            assertEquals(asset("photo_blue.jpg").length, file.getLength());
        }
        try {
            // Renaming the photo in the URI points at an asset that does not exist, which must
            // raise FileNotFoundException with a message.
            resolver.openAssetFileDescriptor(Uri.parse(stream.toString().replace("photo_blue", "missing")), "r");
            fail();
        } catch (FileNotFoundException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
