/*
 * Helpers for scanned images and their page records. bitmap2File writes a bitmap from a
 * ScannerData as a JPEG and has the media scanner index it; the scan callback then stores the Uri
 * and posts a status on ScannerEventBus. deleteFile and deleteFileList remove a page's original
 * and enhanced files under one of three delete modes. getDefaultBorder uses getImageDegree to
 * build a whole-image border, and printLog with array2String formats borders for the debug log.
 */
package com.syteza.camera.smartscanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import com.lenovo.device.dolphin.sdk.model.Border
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.events.smartscanner.BaseType
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus
import com.syteza.camera.smartscanner.ScannerData
import com.syteza.camera.smartscanner.pdf.PdfImageInfo
import com.syteza.camera.smartscanner.pdf.PdfImageInfoManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FileUtils {

    companion object {
        var TAG = Log.Tag("FileUtils")

        /**
         * Delete modes passed to deleteFile and deleteFileList as their type argument; any other
         * value removes only the original image.
         */
        const val DELETE_IMAGE_ALL = 0
        const val DELETE_IMAGE_ONLY_SRC = 1
        const val DELETE_IMAGE_UNSELECTED = 2

        /**
         * Returns the text after the last separator, e.g. "/a/b/scan.jpg" gives "scan.jpg"; a path
         * with no separator comes back unchanged, and one ending in a separator gives an empty
         * string.
         */
        fun getFileName(filePath: String): String {
            val start = filePath.lastIndexOf(File.separator)
            return if (isEmpty(filePath) || start == -1) {
                filePath
            } else {
                filePath.substring(start + 1)
            }
        }

        fun isEmpty(str: CharSequence): Boolean {
            return str.length == 0
        }

        /**
         * Maps the EXIF orientation tag to 0, 90, 180 or 270; a missing tag, any mirrored
         * orientation or an IOException while reading the file all give 0.
         */
        fun getImageDegree(path: String): Int {
            var degree = 0
            try {
                val exifInterface = ExifInterface(path)
                val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                Log.i(TAG, "orientation is $orientation")
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                }

            } catch (e: IOException) {
                Log.e(TAG, e.message)
            }
            return degree
        }

        /**
         * Picks the bitmap by type: "src" uses srcBitmap, while "onlySave", "enhance" and
         * "pdfEnhance" use enhanceBitmap; any other type writes nothing. The Uri reaches callers
         * later, from the scan callback, through mScannerData.uri and mPdfManager.setUri, and the
         * method itself returns null on every path.
         */
        fun bitmap2File(
            context: Context,
            mScannerData: ScannerData,
            type: String,
            mPdfManager: PdfImageInfoManager
        ): Uri? {
            val bitmap: Bitmap? = when (type) {
                "onlySave" -> {
                    mScannerData.enhanceBitmap
                }

                "enhance" -> {
                    mScannerData.enhanceBitmap
                }

                "src" -> {
                    mScannerData.srcBitmap
                }

                "pdfEnhance" -> {
                    mScannerData.enhanceBitmap
                }

                else -> {
                    null
                }
            }
            val filePath = mScannerData.outPath

            // A null or recycled bitmap skips both the write and the scan.
            if (bitmap != null && !bitmap.isRecycled) {
                Log.i(TAG, "[bitmap2File] path is = $filePath, bitmap is = $bitmap")

                // outPath must contain a '/', because lastIndexOf returns -1 otherwise and
                // substring(0, -1) throws.
                val parent = filePath.substring(0, filePath.lastIndexOf('/'))
                File(parent).also {
                    if (!it.exists()) it.mkdirs()
                }

                File(filePath).also {
                    if (!it.exists())
                        try {
                            it.createNewFile()
                        } catch (e: IOException) {
                            Log.e(TAG, e.message)
                        }
                }

                try {
                    // A false result from compress becomes an IOException, so the shared catch
                    // logs it and returns before any scan starts.
                    BufferedOutputStream(FileOutputStream(File(filePath))).use { bos ->
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                            throw IOException("JPEG compression did not complete")
                        }
                        bos.flush()
                    }
                } catch (e: IOException) {
                    Log.e(TAG, e.message)
                    return null
                }

                // The callback runs after the file is indexed, so status events fire only once the
                // Uri is known; "onlySave" posts PDF_SINGLE_PREVIEW only for a recaptured image,
                // and uses postValue where the other types use post.
                MediaScannerConnection.scanFile(
                    context, arrayOf(filePath), null
                ) { path, uri ->
                    mScannerData.uri = uri
                    when (type) {
                        "onlySave" -> {
                            if (mPdfManager.isCurrentImageRecapture()) {
                                ScannerEventBus.status().postValue(BaseType.Status.PDF_SINGLE_PREVIEW)
                            }
                        }

                        "enhance" -> {
                            ScannerEventBus.status().post(BaseType.Status.SAVED)
                        }

                        "src" -> {
                            ScannerEventBus.status().post(BaseType.Status.SAVED_SRC)
                        }

                        "pdfEnhance" -> {
                            ScannerEventBus.status().post(BaseType.Status.SAVED_PDF_ENHANCE)
                        }
                    }

                    // Every type ends by recording the path and Uri in the PDF manager.
                    mPdfManager.setUri(path, uri)

                }
            }
            return null
        }

        /**
         * The original image is removed, unless it is also the page's enhanced image (a page not
         * enhanced). The enhanced image is removed for DELETE_IMAGE_ALL, or for
         * DELETE_IMAGE_UNSELECTED when the item is not selected. Delete results are ignored.
         */
        fun deleteFile(pdfImageInfo: PdfImageInfo, type: Int) {
            var deleteFile = File(pdfImageInfo.originalImagePath)
            if (pdfImageInfo.originalImagePath != pdfImageInfo.enhancedImagePath) deleteFile.delete()
            when (type) {
                DELETE_IMAGE_ALL -> {
                    deleteFile = File(pdfImageInfo.enhancedImagePath)
                    deleteFile.delete()
                }

                DELETE_IMAGE_ONLY_SRC -> {

                }

                DELETE_IMAGE_UNSELECTED -> {
                    if (!pdfImageInfo.isSelect()) {
                        deleteFile = File(pdfImageInfo.enhancedImagePath)
                        deleteFile.delete()
                    }
                }

                else -> {}
            }
        }

        /**
         * Applies the same delete mode to each item in order; an empty list deletes nothing.
         */
        fun deleteFileList(list: List<PdfImageInfo>, type: Int) {
            for (bean in list) {
                deleteFile(bean, type)
            }
        }


        /**
         * Joins the file name, both borders' points and the size into one log line, with no
         * separators between the parts.
         */
        fun printLog(
            fileName: String,
            borderAuto: Border,
            borderManu: Border,
            width: Int,
            height: Int
        ) {
            val logInfo =
                "Enhance_onSuccess ${fileName}${array2String(borderAuto.points)}" +
                        "${array2String(borderManu.points)}width:${width}height:${height}"
            Log.d(TAG, logInfo)
        }

        /**
         * Writes each point as x,y inside braces, e.g. a single Point(3, 4) gives {3,4} and an
         * empty array gives {}; consecutive points get no separator.
         */
        fun array2String(points: Array<Point>): String {
            val iMax = points.size - 1
            if (iMax == -1) return "{}"

            val b = StringBuilder()
            b.append('{')
            var i = 0
            while (true) {
                b.append(points[i].x).append(",").append(points[i].y)
                if (i == iMax) return b.append('}').toString()
                i++
            }
        }

        /**
         * inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels; these are
         * swapped for a 90 or 270 rotation so the border fits the upright image. A 4000x3000 file
         * tagged 90 gives corners (0,0), (3000,0), (3000,4000), (0,4000).
         */
        fun getDefaultBorder(file: File): Border {
            val ops = BitmapFactory.Options()
            ops.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, ops)

            val degree = getImageDegree(file.absolutePath)
            val width: Int = if (degree != 90 && degree != 270) {
                ops.outWidth
            } else {
                ops.outHeight
            }

            val height: Int = if (degree != 90 && degree != 270) {
                ops.outHeight
            } else {
                ops.outWidth
            }

            val defaultPoints = arrayOf(
                Point(0, 0),
                Point(width, 0),
                Point(width, height),
                Point(0, height)
            )
            val defaultBorder = Border()
            defaultBorder.points = defaultPoints
            return defaultBorder
        }

    }

}
