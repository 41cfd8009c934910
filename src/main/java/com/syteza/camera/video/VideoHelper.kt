package com.syteza.camera.video

import android.content.ContentResolver
import android.content.Context
import android.media.CamcorderProfile
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Range
import com.syteza.camera.developer.debug.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val HELPER_TAG = Log.Tag("VideoHelper")

/** Frame rates from this value up count as high-frame-rate recording. */
private const val HIGH_FPS_THRESHOLD = 60

/**
 * The title of a video started now, e.g. "VID_20240101_120000".
 */
fun createVideoFileName(context: Context): String {
    val format = SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US)
    return format.format(Date(System.currentTimeMillis()))
}

/**
 * Opens the MediaStore row's file for writing the video; null when there is no row or it cannot
 * be opened.
 */
fun getVideoFileDescriptor(context: Context, uri: Uri?): ParcelFileDescriptor? {
    if (uri == null) {
        return null
    }
    return try {
        context.contentResolver.openFileDescriptor(uri, "rw")
    } catch (e: Exception) {
        Log.e(HELPER_TAG, "open file descriptor fail: $uri", e)
        null
    }
}

/**
 * The file path of a MediaStore row: its DATA column, or, when the provider gives none and
 * fromRelativePath is set, the path built from its RELATIVE_PATH and DISPLAY_NAME under external
 * storage. Null when the row cannot be read.
 */
fun getAbsoluteFilePath(resolver: ContentResolver, uri: Uri?, fromRelativePath: Boolean): String? {
    if (uri == null) {
        return null
    }
    val projection = arrayOf(
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.RELATIVE_PATH,
        MediaStore.MediaColumns.DISPLAY_NAME
    )
    try {
        resolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) {
                return null
            }
            val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            val data = if (dataIndex >= 0) cursor.getString(dataIndex) else null
            if (!data.isNullOrEmpty() || !fromRelativePath) {
                return data
            }
            val relativeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)
            val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val name = if (nameIndex >= 0) cursor.getString(nameIndex) else null
            if (name.isNullOrEmpty()) {
                return null
            }
            val relative = if (relativeIndex >= 0) cursor.getString(relativeIndex) else null
            val directory = File(Environment.getExternalStorageDirectory(), relative ?: "")
            return File(directory, name).absolutePath
        }
    } catch (e: Exception) {
        Log.e(HELPER_TAG, "query path fail: $uri", e)
    }
    return null
}

/**
 * A readable name of a CamcorderProfile quality, for logs, e.g. "1080p".
 */
fun getStringVideoQuality(context: Context, quality: Int): String {
    return when (quality) {
        CamcorderProfile.QUALITY_LOW -> "low"
        CamcorderProfile.QUALITY_HIGH -> "high"
        CamcorderProfile.QUALITY_QCIF -> "QCIF"
        CamcorderProfile.QUALITY_CIF -> "CIF"
        CamcorderProfile.QUALITY_480P -> "480p"
        CamcorderProfile.QUALITY_720P -> "720p"
        CamcorderProfile.QUALITY_1080P -> "1080p"
        CamcorderProfile.QUALITY_QVGA -> "QVGA"
        CamcorderProfile.QUALITY_2160P -> "2160p"
        CamcorderProfile.QUALITY_VGA -> "VGA"
        CamcorderProfile.QUALITY_4KDCI -> "4K DCI"
        CamcorderProfile.QUALITY_QHD -> "QHD"
        CamcorderProfile.QUALITY_2K -> "2K"
        CamcorderProfile.QUALITY_8KUHD -> "8K"
        else -> "quality $quality"
    }
}

/**
 * True when the fps range reaches the high-frame-rate band (60 fps and up); false for null.
 */
fun isHighFps(fpsRange: Range<Int>?): Boolean {
    return fpsRange != null && fpsRange.upper >= HIGH_FPS_THRESHOLD
}
