package com.syteza.camera.session;

import android.net.Uri;

import com.google.common.base.Optional;
import com.syteza.camera.exif.ExifInterface;

/**
 * Saves the images of a stack (several images that belong to one capture) next to each other,
 * in a folder named after the capture.
 */
public interface StackSaver {
    /**
     * Saves one image of the stack and returns its MediaStore Uri, absent when it could not be
     * stored.
     */
    Optional<Uri> saveStackedImage(byte[] jpeg, String title, int width, int height,
            int orientation, ExifInterface exif);
}
