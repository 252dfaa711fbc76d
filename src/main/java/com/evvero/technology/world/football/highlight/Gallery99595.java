package com.evvero.technology.world.football.highlight;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery99595 extends AndromoActivity {
    /**
     * This is the request code for the storage permission asked before setting a wallpaper. Other
     * codes fall through to the superclass.
     */
    private static final int WALLPAPER_PERMISSION_REQUEST_CODE = 2;

    /*
     * Views
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /*
     * Pending permission request
     */
    int permissionRequestCode;
    /**
     * The photo position awaiting a permission result.
     */
    private int pendingPosition;
    
    /**
     * Theme color, resolved once on create.
     */
    int themeColor = -1;
    
    private int selectedIndex = -1;

    /*
     * Configuration
     */
    private boolean wallpaperEnabled = WallpaperSupport.isSupported();
    private boolean shareEnabled = true;

    /*
     * State transients.
     */
    private boolean wallpaperChangePending = false;

    /*
     * Receivers
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    // Layout helpers
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // layout config: 0 = linear, 1 = grid
    private int layoutMode = 1;

    /**
     * The parent activity resolver.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	/*
	 * Lifecycle methods
	 */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The receiver is registered here and unregistered in onDestroy. Both calls must stay
        // paired across the same lifecycle span.
        final IntentFilter checkFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, checkFilter);
        
        // Resolve the theme color only once
        if (themeColor == -1) {
            // -1 marks the color as not yet resolved.
            themeColor = AppSettings.getThemeColor(this);
        }
        
        setToolbarTitle(R.string.Gallery99595_activity_title);
        
        // Initialize the RecyclerView for image thumbnails.
        recyclerView = findViewById(R.id.recycler);
        
        if (recyclerView != null) {
            //compute thumbnail sizes
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
        
            // Thumbnails start at a third of the shorter screen side. The column count is then
            // rounded up, and the size is shrunk so the columns fill the width exactly. At
            // 1920x1080, the size is min(640, 360) = 360, which gives 5 columns by integer
            // division. Since 5 < 5.33 there are 6 columns, and the size becomes 1920 / 6 = 320.
            // At 1080x1920 it stays 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            
            // The double division shows whether the integer division dropped a remainder. Only
            // then is an extra column added.
            if (columnCount < (double) display.getWidth() / (double) thumbnailSize) {
                columnCount = columnCount + 1;
            }

            //size them
            thumbnailSize = display.getWidth() / columnCount;
            
            // All thumbnails have the same size
            recyclerView.setHasFixedSize(true);
            
            switch (layoutMode) {
                case 1:
                    // use a grid layout manager
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                case 0:
                    // use a linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                default:
                    // default to linear layout manager
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // Create an adapter to populate the RecyclerView with items.
            adapter = new Gallery99595.PhotoAdapter(this);

            // Add a decoration when using the grid layout
            if (layoutMode == 1) {
                // The spacing decoration applies only to the grid layout. The linear layout gets
                // none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        // Initialize the ad helper
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdHelper.init(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregistration matches the registration in onCreate. Moving either call alone would
        // unregister a receiver that was never registered, or leak it.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material"); 
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result is checked, since a single permission is requested. A
            // denial leaves the pending position unused and does nothing.
            case WALLPAPER_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
	/*
	 * Transient utility methods 
	 */

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery99595_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    /**
     * Copies the asset in the specified position to the device's local storage and
     * broadcasts that the file is there so the media scanner picks it up.
     * @param position index of the photo
     * @param forWallpaper whether the file is for wallpaper or not
     * @return the file URI of the copy, or null if there is no asset
     */
    private Uri copyAssetToGallery(final int position, final boolean forWallpaper) {
        // For a wallpaper the copy is named "wallpaper" and keeps the asset's extension. Otherwise
        // the asset's own file name is used.
        final Uri assetUri;
        final Uri galleryUri;
        final File tempFile;

        final String photoAsset = getPhotoAssetPath(position);
        String targetFileName;
        String targetFileExtension; 

        if (photoAsset != "") {
            // Resolve the URI
            assetUri = Uri.parse(photoAsset);
    
            // Get the current file name from the asset URI
            if (assetUri != null) {
                String currentFileName = assetUri.getLastPathSegment();
                targetFileExtension = currentFileName.substring(currentFileName.lastIndexOf("."));
                
                if (forWallpaper) {
                    if (currentFileName != null && !"".equals(currentFileName)) {
                        targetFileExtension = currentFileName.substring(currentFileName.lastIndexOf("."));
                        targetFileName = "wallpaper";
                    } else {
                        targetFileExtension = ".jpg";
                        targetFileName = "wallpaper";
                    }
                } else {
                    // If the current file name was null, just set a generic one.
                    if (currentFileName == null || "".equals(currentFileName)) {
                        targetFileExtension = ".jpg";
                        targetFileName = "image";
                    } else {
                        // Just put the same file into the gallery
                        targetFileName = currentFileName;
                    } 
                }
            } else {
                return null;
            }
            
            // Get the file location and copy
            File galleryDir;

            // From Froyo on, the public Pictures directory comes from the platform. Older builds
            // assemble the same location under external storage by hand. Both end in the "Soccer
            // Highlight" folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
                        File.separator + "Soccer Highlight");    
            } else {
                galleryDir = new File(Environment.getExternalStorageDirectory() + 
                        File.separator + "Pictures" + 
                        File.separator + "Soccer Highlight");
            }
            
            // Make sure to create the gallery if it isn't there
            if (!galleryDir.exists()) {
                galleryDir.mkdirs();
            }
    
            String destinationPath = galleryDir.getAbsolutePath();
    
            // Make sure to check for unique file names in the gallery
            if (destinationPath != null) {
                destinationPath = getUniqueFilePath(destinationPath, targetFileName, targetFileExtension);
            }

            // Create the URI and ensure a path exists
            if (destinationPath != null) {
                galleryUri = Uri.parse(destinationPath);

                if (galleryUri != null) {
                    tempFile = new File(galleryUri.getPath());    
                } else {
                    tempFile = null;
                }
            } else {
                galleryUri = null;
                tempFile = null;
            }
    
            // If the file was set up for the gallery, do the copy and broadcast
            if (tempFile != null) {
                try {
                    // The media scanner broadcast runs only after a complete copy. A failed copy
                    // is just logged, and the URI is still returned.
                    copyStream(this.getResources().getAssets().openFd(photoAsset), tempFile);
    
                    // Broadcast the intent
                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, galleryUri);
    
                    sendBroadcast(intent);
                }
                catch (IOException e) {
                    // Failed to copy. Ignore for now
                    e.printStackTrace();
                }
    
                return galleryUri;
            } else {
                return galleryUri;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds a "file://" path in the directory that doesn't collide with an existing file,
     * appending a counter to the base name as needed.
     */
    private static String getUniqueFilePath(String directory, String baseName, String extension) {
        // Existing files are never overwritten. The first free name wins, for example
        // "wallpaper.jpg", then "wallpaper1.jpg", then "wallpaper2.jpg".
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;

        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the content of the asset into the destination file.
     */
    private static void copyStream(AssetFileDescriptor descriptor, File destination) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // The asset is copied in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so callers can tell a failed copy from a
            // completed one.
            throw e;
        } finally {
            // Input is closed before output. The output close also flushes the buffered stream to
            // disk.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    /**
     * The position indexes R.array.Gallery99595_photo_files, so it must be within that array's
     * bounds. The adapter lists thumbnails from Gallery99595_photo_index_files, so both arrays
     * must keep the same order and length for a tapped cell to map to its full image.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";
        
        // First, resolve the file name based on the clicked position
        String[] photoFiles = getResources().getStringArray(R.array.Gallery99595_photo_files);

        if (photoFiles[position] != "") {
            // This path is relative to the APK assets and is opened through the AssetManager.
            assetPath = "Gallery99595/gallery_654693_574534_99595/" + photoFiles[position];
        }
        
        return assetPath;
    }
    
    /**
     * Setup the image as wallpaper. The asset is copied into the device's gallery and offered
     * to the system's "Set as" chooser.
     * @param position index of the photo
     */
    private void setAsWallpaper(final int position) {
        // Get the image URI
        Uri tempHiresUri = null;

        if (wallpaperEnabled) {
            // Before Gingerbread, and without the fallback, set the wallpaper directly
            // through the Wallpaper Manager.
            boolean setDirectly = false;

            // Below Gingerbread without a fallback, the wallpaper is set directly from the asset
            // stream. Every other case copies the image to the gallery and offers a chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                if (!WallpaperFallback.isSupported()) {
                    setDirectly = true;
                }
            }

            // Perform the copy and/or set
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || (!setDirectly) ) {
                if (wallpaperEnabled) {
                    final Uri galleryUri;
                    final File galleryPath;
            
                    final String photoAsset = getPhotoAssetPath(position);

                    if (photoAsset != "") {
                        // Copy the asset to the device and get the new location
                        galleryUri = copyAssetToGallery(position, wallpaperEnabled);
                    
                        // Get the path
                        galleryPath = new File(galleryUri.getPath());
        
                        // Find the URI for the new file in the media store
                        String path = galleryPath.getAbsolutePath();
                        // The copied file is looked up in the media store by its absolute path to
                        // get a content URI for the chooser.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                new String[] { MediaStore.Images.Media._ID }, 
                                MediaStore.Images.Media.DATA+"=? ",
                                new String[] { path }, 
                                null);
        
                        if (cursor != null && cursor.moveToFirst()) {
                            int contentId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // The content URI is the media store images URI with the row _ID
                            // appended.
                            tempHiresUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(contentId));
                        } else if (galleryPath.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                        
                            // If the media scanner has not indexed the file yet, a row is inserted
                            // for it directly. If the file does not exist either, no chooser is
                            // shown.
                            tempHiresUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    
                        // Create the chooser and setup for the picker
                        if (tempHiresUri != null) {
                            final String mimeType = "image/*";
                        
                            // Attach
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(tempHiresUri, mimeType);
                        
                            intent.putExtra("mimeType", mimeType);
                            
                            final Intent attachIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        
                            // The chooser is started in a new task.
                            attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                // If no activity accepts the attach intent, the fallback screen is
                                // tried first. The direct WallpaperManager path is tried last.
                                startActivity(attachIntent);
                            } catch (ActivityNotFoundException e) {
                                // Failed to find the activity/way to display
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.openFallback(this);
                                } else {
                                    try {
                                        setSystemWallpaper(photoAsset);
                                    } catch (NullPointerException npe) {
                                        // Ignore for now ...
                                    }
                                }
                            }
                        }
                    }				 
                }
            } else {
                // This is the direct path for old platforms.
                setSystemWallpaper(getPhotoAssetPath(position));
            }
        }
    }
    
    /**
     * This sets the system's wallpaper using the Wallpaper Manager and a stream.
     * @param photoAsset the asset path of the photo
     */
    private void setSystemWallpaper(String photoAsset) {
        if (photoAsset != "") {
            try {
                // The flag is raised before setStream, so the broadcast that follows the change
                // finds it set. It is lowered again if the asset cannot be read.
                wallpaperChangePending = true;
    
                try (InputStream streamIn = getResources().getAssets().open(photoAsset)) {
                    WallpaperManager.getInstance(this).setStream(streamIn);
                }
            } catch (IOException e) {
                wallpaperChangePending = false;
            
                // Show a simple error message
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();                                                
            }
        }	    	    	
    }
    
    /*
     * Broadcast and extended receivers
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only wallpaper changes started by setSystemWallpaper show the success message. The
            // flag is cleared so a later change from elsewhere stays silent.
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

	/*
	 * Interface imp
	 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	boolean didContextClick = false;

    	// The item id is the photo position set when the menu was built, not a menu resource id.
    	int selectedPosition = item.getItemId();

    	// Handle the selection
    	if (selectedPosition != -1) {
    		switch (item.getGroupId()) {
    			case 1:
                    if (wallpaperEnabled) {
                        // The rationale dialog's listener reads this field when it requests the
                        // permission later. It must match the code handled in
                        // onRequestPermissionsResult.
                        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST_CODE;

                        // Wallpaper requires app permission before trying to do the transform
                        pendingPosition = selectedPosition;

                        // Perform the permissions process.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The explanation is shown first only when the platform reports it
                            // should be. Its positive button triggers the real request, and cancel
                            // drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);

                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {

                                        switch(which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery99595.this,
                                                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                        }
                                    }
                                };

                                // Runtime permission request dialog.
                                AlertDialog alert = new AlertDialog.Builder(this).setMessage(message)
                                        .setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener)
                                        .create();

                                // Show the dialog
                                alert.show();

                            } else {
                                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
                                        WALLPAPER_PERMISSION_REQUEST_CODE);
                            }
                        } else {
                            // The permission is already held, so the wallpaper flow runs
                            // immediately.
                            setAsWallpaper(pendingPosition);
                        }

                        didContextClick = true;
                    }

    				didContextClick = true;

    				break;
                // Group 2 is consumed without any action.
                case 2:
                    didContextClick = true;

                    break;
			case 3:
			    if (shareEnabled) {
                    // Share
                    final Intent shareIntent;

                    if (shareEnabled) {
                        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is fixed to image/jpeg whatever the asset's extension.
                        sendIntent.setType("image/jpeg");

                        final String photoAsset = getPhotoAssetPath(selectedPosition);

                        if (photoAsset != "") {
                            // The asset path is appended to the provider authority, so the
                            // receiving app reads the image through that content provider instead
                            // of a file.
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.evvero.technology.world.football.highlight.provider.FileAssetProvider/"
                                            + photoAsset));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    } else {
                        shareIntent = null;
                    }

                    // send it, if relevant
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }

                    didContextClick = true;

                    break;
                }

                didContextClick = true;

    			break;
    		default:
    			// Put any others here
    			break;
    		}
    	}

    	// done!
    	if (!didContextClick) {
    		// non-handling
    		return super.onContextItemSelected(item);
    	} else {
    		// handled
    		return true;    		
    	}
    }

    /**
     * The field initializers below run before the constructor and use the outer activity's
     * resources, so the index array is loaded once per adapter.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private Context context;
        private ImageLoader imageLoader = null;
        
        // Seed with the index of photo files.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery99595_photo_index_files);

        public PhotoAdapter(Context context) {
            this.context = context;

            // Initialize
            inflater = LayoutInflater.from(context);
            
            // Initialize the thumbnail cache
            imageLoader = ImageLoader.getInstance(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view.
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            
            return new ThumbnailViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
            // Get the entry.
        	final ThumbnailViewHolder holder = (ThumbnailViewHolder) genericHolder;

            if (holder != null && holder.thumbnail != null) {
                // The thumbnail comes from the index array, but the same gallery asset directory
                // is used as for the full images.
                final String photoFile = "Gallery99595/gallery_654693_574534_99595/" + photoFiles[position];

                // Reset any callbacks
            	final ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, photoFile);

                // Clear existing state
                holder.thumbnail.setTag(photoFile);

            	// Load, which may or may not return an image
                final BitmapDrawable drawable = imageLoader.load(photoFile, callback);

                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    // A synchronous hit clears the tag. A non-null tag therefore means the image
                    // has not been set yet.
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
        
        /**
         * Provide a reference to the type of views the application is using
         */
        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View view) {
                super(view);
                	
				// Setup for view clicks
				view.setOnClickListener(this);
				
				// Only register for context menu when it has any items
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                
                // Cache the thumbnail view
                thumbnail = view.findViewById(R.id.thumbnail);
                
                // Setup the view size
                if (thumbnail != null) {
                    // Every cell is a square of thumbnailSize. onCreate computes it before the
                    // adapter is attached, so holders never see the initial 0.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            
            @Override
            public final void onClick(View v) {
            	// The position is read at click time, not bind time, so it reflects the holder's
            	// current item.
            	final int position = getAdapterPosition();

                try {
                    // The detail activity is looked up by name. If it is missing the tap does
                    // nothing instead of crashing.
                    final Class detailClass = Class.forName("com.evvero.technology.world.football.highlight.Gallery99595_Content");
                	final Intent intent = new Intent(Gallery99595.this, detailClass);
                	
                	// Try to reuse existing activities
                	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	
                	// Place the extras
                	intent.putExtra("index_position", position);
                    
                    // navigate
                    ActivityNavigator.navigate(Gallery99595.this, intent);
                } catch (ClassNotFoundException cnf) {
                    // Swallow. If it has come to this, we at least want to avoid a crash
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
            	
            	// Get the clicked order id for this list
            	final int position = getAdapterPosition();
            	
            	// Set the title of the context menu
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
            	
            	// Add the relevant items to the menu
                if (wallpaperEnabled) {
                    // The item id carries the adapter position, and the group id selects the
                    // action: 1 is wallpaper, 3 is share. The position is -1 when the holder is no
                    // longer bound, and onContextItemSelected ignores that value.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
