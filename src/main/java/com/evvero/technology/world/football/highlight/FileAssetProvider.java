/*
 * A ContentProvider that serves files from the app's assets by URI path, with the leading slash
 * dropped. Both open methods return an AssetFileDescriptor from the AssetManager set in onCreate,
 * so onCreate must run before them. query returns one metadata row, every URI is typed image/jpeg,
 * and insert, update and delete change nothing.
 */
package com.evvero.technology.world.football.highlight;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Builds the error text from an app string resource formatted with the URI.
     */
    private static String unableToOpenMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for every URI, whatever the asset actually holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // "/img/a.jpg" becomes "img/a.jpg". An empty path, or any IOException from openFd (such as
        // a missing or compressed asset), becomes FileNotFoundException.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same path handling as openAssetFile; the MIME filter and options are not consulted.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // fileSize stays 0 when the path is empty or the asset cannot be opened, since the
        // exception is swallowed and query still returns a row.
        long fileSize = 0;
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetPath);
                if (assetFileDescriptor != null) {
                    fileSize = assetFileDescriptor.getLength();
                    // The descriptor is opened only to read its length and is closed right away.
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
            }
        }
        String[] cols = null;
        // A zero size drops the _size column instead of reporting 0. A 2048-byte "/a.jpg" gives
        // ["a.jpg", 2048, "image/jpeg", "a.jpg"], while an unreadable one gives ["a.jpg",
        // "image/jpeg", "a.jpg"]. The projection argument is ignored.
        if (fileSize == 0) {
            cols = new String[]{"_display_name", "mime_type", "_data"};
        } else {
            cols = new String[]{"_display_name", "_size", "mime_type", "_data"};
        }
        MatrixCursor cursor = new MatrixCursor(cols);
        if (fileSize == 0) {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), Long.valueOf(fileSize), "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always reports zero rows changed.
        return 0;
    }
}
