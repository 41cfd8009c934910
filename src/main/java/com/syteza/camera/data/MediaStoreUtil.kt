/*
 * Top-level helpers for writing media records through MediaStore. The two URI helpers pick the
 * image or video collection for a volume, and use the primary external volume when no name is
 * given. The insert, delete and update wrappers catch any Throwable and log it instead of passing
 * it to the caller.
 */
package com.syteza.camera.data

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

const val TAG = "MediaStoreUtil"

fun getImageMediaUri(volumeName: String?): Uri {
    return volumeName?.let { MediaStore.Images.Media.getContentUri(it) }
        ?: MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
}

fun getVideoMediaUri(volumeName: String?): Uri {
    return volumeName?.let { MediaStore.Video.Media.getContentUri(it) }
        ?: MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
}

/**
 * Returns null when the insert throws or when the resolver itself returns null, so callers must
 * check the result before writing to it.
 */
fun insertUri(resolver: ContentResolver, uri: Uri, values: ContentValues): Uri? {
    var insertUri: Uri? = null
    try {
        insertUri = resolver.insert(uri, values)
    } catch (t: Throwable) {
        Log.e(TAG, "Failed to insert MediaStore$t")
    }
    return insertUri
}

fun deleteUri(resolver: ContentResolver, uri: Uri) {
    try {
        // The selection and its arguments are null, so the call targets only the row the uri
        // names. A failure here is only logged, so the caller cannot tell whether the delete
        // happened.
        resolver.delete(uri, null, null)
    } catch (t: Throwable) {
        Log.e(TAG, "Failed to delete MediaStore$t")
    }
}

fun updateUri(resolver: ContentResolver, uri: Uri, values: ContentValues) {
    try {
        // As with deleteUri, a failed update is only logged and the method still returns normally.
        resolver.update(uri, values, null, null)
    } catch (t: Throwable) {
        Log.e(TAG, "Failed to update MediaStore$t")
    }
}
