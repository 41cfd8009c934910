package com.syteza.camera.data;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.syteza.camera.developer.debug.Log;

/**
 * Loads previews of stored media.
 */
public class LocalDataUtil {
    private static final Log.Tag TAG = new Log.Tag("LocalDataUtil");
    /** Longest side of a video thumbnail, in pixels. */
    private static final int THUMBNAIL_MAX_SIDE = 512;

    /**
     * A frame from the start of the video at path, scaled down to a thumbnail; null when the file
     * cannot be read.
     */
    public static Bitmap loadVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            int width = frame.getWidth();
            int height = frame.getHeight();
            int longest = Math.max(width, height);
            if (longest <= THUMBNAIL_MAX_SIDE) {
                return frame;
            }
            float scale = THUMBNAIL_MAX_SIDE / (float) longest;
            Bitmap thumbnail = Bitmap.createScaledBitmap(frame, Math.round(width * scale),
                    Math.round(height * scale), true);
            if (thumbnail != frame) {
                frame.recycle();
            }
            return thumbnail;
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to load video thumbnail " + path, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, "Failed to release retriever", e);
            }
        }
    }
}
