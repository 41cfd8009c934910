package com.syteza.camera.app;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.syteza.camera.developer.debug.Log;

/**
 * Tells the gallery about media the app finished writing.
 */
public class MediaSaver {
    private static final Log.Tag TAG = new Log.Tag("MediaSaver");

    /**
     * Looks up the MediaStore row of a finished video file and notifies the observers of that
     * row, so a gallery showing it picks up the final file.
     *
     * @param filePath the file's absolute path, as stored in the row's DATA column.
     * @param videoType the kind of video (normal, slow motion, ...), for the log.
     * @return the row's uri, or null when no row has that path.
     */
    public Uri addToGalleryUri(ContentResolver resolver, String filePath, int videoType) {
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                uri = Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "query " + filePath + " failed: " + e);
        }
        Log.d(TAG, "addToGalleryUri type " + videoType + " " + filePath + " -> " + uri);
        if (uri != null) {
            resolver.notifyChange(uri, null);
        }
        return uri;
    }
}
