/*
 * Static helpers for the scanner screen. They map a detected document Border from one image's size
 * and orientation into another's, turn a YUV camera frame into an RGBA Bitmap with RenderScript,
 * read EXIF rotation in degrees, make a grayscale copy of a bitmap, and handle small file tasks:
 * the PDF directory, MediaStore removal, timestamps and file names. The methods share no state
 * except the log tag. Each call builds its own Matrix, RenderScript context or formatter, so the
 * calls need no particular order.
 */
package com.syteza.camera.smartscanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.media.ExifInterface
import android.os.Environment
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type

import com.lenovo.device.dolphin.sdk.model.Border
import com.lenovo.device.dolphin.sdk.model.DocType
import com.syteza.camera.developer.debug.Log

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

public class MiscUtility {

    companion object {
        private val TAG: Log.Tag = Log.Tag("ScannerCaptureModule")

        /**
         * Packs the border points into an x,y float array and maps them all with one Matrix:
         * rotate, shift back into positive coordinates, scale to the destination size, then offset
         * by dstImageLeft/dstImageTop. The mapped floats are truncated to ints for the new Border.
         * An empty border returns a fresh Border without touching the sizes.
         */
        fun transformMatrixBorder(srcBorder: Border, srcImageWidth: Int, srcImageHeight: Int, srcImageOrientation: Int, dstImageWidth: Int, dstImageHeight: Int, dstImageOrientation: Int, dstImageLeft: Int, dstImageTop: Int): Border {
            val resultBorder = Border()
            if (srcBorder.points.size == 0) {
                return resultBorder
            }
            val bounds = FloatArray(srcBorder.points.size * 2)
            for (i in srcBorder.points.indices) {
                bounds[i * 2] = srcBorder.points[i].x.toFloat()
                bounds[i * 2 + 1] = srcBorder.points[i].y.toFloat()
            }
            // This is the rotation from source to destination orientation. With source 90 and
            // destination 0, (360 - 0 + 90) % 360 = 90. When both orientations are in 0..359, the
            // result stays in 0..359.
            val degree = (360 - dstImageOrientation + srcImageOrientation) % 360.0f
            val matrix = Matrix()
            matrix.setRotate(degree)
            // Rotating about the origin pushes points into negative space, and each translate
            // moves them back. For 180, (x, y) becomes (W - x, H - y). For example, with a 100x50
            // source, point (10, 20) becomes (90, 30). Scaling to a 200x100 destination then gives
            // (180, 60). Any degree other than 90, 180 or 270 takes the last branch, which rotates
            // without compensating.
            if (degree == 90.0f) {
                matrix.postTranslate(srcImageHeight.toFloat(), 0.0f)
                matrix.postScale(dstImageHeight.toFloat() / srcImageWidth.toFloat(), dstImageWidth.toFloat() / srcImageHeight.toFloat())
            } else if (degree == 180.0f) {
                matrix.postTranslate(srcImageWidth.toFloat(), srcImageHeight.toFloat())
                matrix.postScale(dstImageWidth.toFloat() / srcImageWidth.toFloat(), dstImageHeight.toFloat() / srcImageHeight.toFloat())
            } else if (degree == 270.0f) {
                matrix.postTranslate(0.0f, srcImageWidth.toFloat())
                matrix.postScale(dstImageHeight.toFloat() / srcImageWidth.toFloat(), dstImageWidth.toFloat() / srcImageHeight.toFloat())
            } else {
                matrix.postTranslate(0.0f, 0.0f)
                matrix.postScale(dstImageWidth.toFloat() / srcImageWidth.toFloat(), dstImageHeight.toFloat() / srcImageHeight.toFloat())
            }
            // The offset is applied last, after scaling, so it is in destination pixels.
            matrix.postTranslate(dstImageLeft.toFloat(), dstImageTop.toFloat())
            // The last argument is the point count, which is half the float array length.
            matrix.mapPoints(bounds, 0, bounds, 0, bounds.size shr 1)
            val points = arrayOfNulls<Point>(bounds.size / 2)
            for (i in points.indices) {
                // toInt truncates toward zero, so 179.9 becomes 179.
                points[i] = Point(bounds[i * 2].toInt(), bounds[i * 2 + 1].toInt())
            }
            resultBorder.points = points
            return resultBorder
        }

        /**
         * Copies data into a one-dimensional byte allocation of data.size elements. The YUV
         * intrinsic then writes a previewWidth x previewHeight RGBA allocation, which is copied
         * into a new ARGB_8888 bitmap. Each call creates and destroys its own RenderScript
         * context. The result is null when the context, the script or either allocation is
         * missing.
         */
        fun convertYuvToRGB(context: Context, data: ByteArray, previewWidth: Int, previewHeight: Int): Bitmap? {
            val rs = RenderScript.create(context)
            val yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))
            var bitmap: Bitmap? = null
            if (rs != null && yuvToRgbIntrinsic != null) {
                val yuvTypeBuilder = Type.Builder(rs, Element.U8(rs))
                yuvTypeBuilder.setX(data.size)
                val yuvType = yuvTypeBuilder.create()
                val inAllocation = Allocation.createTyped(rs, yuvType, Allocation.USAGE_SCRIPT)
                yuvType.destroy()
                val rgbaTypeBuilder = Type.Builder(rs, Element.RGBA_8888(rs))
                rgbaTypeBuilder.setX(previewWidth)
                rgbaTypeBuilder.setY(previewHeight)
                val rgbaType = rgbaTypeBuilder.create()
                val outAllocation = Allocation.createTyped(rs, rgbaType, Allocation.USAGE_SCRIPT)
                rgbaType.destroy()
                // The bitmap is only created when both allocations exist. Otherwise the method
                // cleans up and returns null.
                if (inAllocation != null && outAllocation != null) {
                    inAllocation.copyFrom(data)
                    yuvToRgbIntrinsic.setInput(inAllocation)
                    yuvToRgbIntrinsic.forEach(outAllocation)
                    bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
                    outAllocation.copyTo(bitmap)
                }
                if (inAllocation != null) {
                    inAllocation.destroy()
                }
                if (outAllocation != null) {
                    outAllocation.destroy()
                }
            }
            // These run whether or not the conversion happened, so every native object created
            // above is released.
            yuvToRgbIntrinsic?.destroy()
            rs?.destroy()
            return bitmap
        }

        @JvmStatic
        fun docTypeToRecognizeTag(docType: DocType?): Int {
            return 0
        }

        @JvmStatic
        fun recognizeTagToRecognizeText(context: Context, recognizedTag: Int): String? {
            return null
        }

        @JvmStatic
        fun getPDFSaveDir(): String {
            // This only builds the path. It does not create the directory.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath + File.separator + "Smart Scanner"
        }

        @JvmStatic
        fun removeImageFromMediaStore(context: Context, path: String) {
            // Deletes the MediaStore image row whose _data column equals the path. Only when no
            // row was removed does it fall back to deleting the file directly, and only if the
            // path names an existing regular file.
            if (context.contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf(path)) <= 0) {
                try {
                    val file = File(path)
                    if (file.exists() && file.isFile) {
                        val deleteVideoResult = file.delete()
                        Log.v(TAG, "delete file  $path; $deleteVideoResult")
                    }
                } catch (e: NullPointerException) {
                    Log.v(TAG, "try to delete a null file!")
                }
            }
        }

        /**
         * 获取当前时间 到秒 20180702040020
         */
        fun getCurShortTime(): String {
            // Uses the device's default time zone and locale, and produces 14 digits.
            val sdf = SimpleDateFormat("yyyyMMddHHmmss")
            val date = Date(System.currentTimeMillis())
            return sdf.format(date)
        }

        /**
         * Returns the text between the last slash and the last dot. "/a/b/photo.jpg" gives
         * "photo", "name.txt" gives "name", and "/a/noext" gives "noext". A path with neither
         * character comes back unchanged. When the last dot comes before the last slash, as in
         * "/a.b/file", the result is empty.
         */
        fun getFileName(path: String): String {
            var nameString = path
            val stringBuilder = path
            val index = stringBuilder.lastIndexOf("/")
            val end = stringBuilder.lastIndexOf(".")
            if (index != -1 && end != -1) {
                if (index < end) {
                    nameString = path.substring(index + 1, end)
                } else {
                    nameString = ""
                }
            } else if (index != -1 && end == -1) {
                nameString = path.substring(index + 1)
            } else if (index == -1 && end != -1) {
                nameString = path.substring(0, end)
            }
            return nameString
        }

        /**
         * Returns 0, 90, 180 or 270 from the EXIF tag. It returns -1 when the tag is missing or
         * describes a mirrored or transposed image, and 0 when the file can't be read. Only
         * IOException is caught, so a null path throws from the !! instead.
         */
        fun getExifOrientation(imagePath: String?): Int {
            var degree = 0
            try {
                val exifinterface = ExifInterface(imagePath!!)
                val orientation = exifinterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                degree = exifOrientationToInteger(orientation)
            } catch (ex: IOException) {
                Log.e(TAG, "getExifOrientation error, please check")
            }
            return degree
        }

        /**
         * Draws the source onto a new bitmap of the same size through a zero-saturation color
         * matrix, which leaves only gray levels. The source bitmap is left as it is. The result is
         * null for null or recycled input, or when OutOfMemoryError or IllegalArgumentException is
         * thrown.
         */
        fun bitmapToGrayscale(bmp: Bitmap?): Bitmap? {
            var grayscaleBitmap: Bitmap? = null
            try {
                if (bmp != null && !bmp.isRecycled) {
                    val paint = Paint()
                    val height = bmp.height
                    val width = bmp.width
                    // A bitmap can report a null config. In that case the copy falls back to
                    // ARGB_8888.
                    val resultBitmap = Bitmap.createBitmap(width, height, bmp.config ?: Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(resultBitmap)
                    val colorMatrix = ColorMatrix()
                    colorMatrix.setSaturation(0f)
                    val colorMatrixFilter = ColorMatrixColorFilter(colorMatrix)
                    paint.colorFilter = colorMatrixFilter
                    canvas.drawBitmap(bmp, 0f, 0f, paint)
                    grayscaleBitmap = resultBitmap
                }
            } catch (e: OutOfMemoryError) {
            } catch (e: IllegalArgumentException) {
            }
            return grayscaleBitmap
        }

        /**
         * Converts exif orientation to number of degrees
         *
         * @param exifOrientation Exif orientation
         * @return Number of degrees, or -1 if unknown
         */
        private fun exifOrientationToInteger(exifOrientation: Int): Int {
            // Any constant not listed below keeps the initial -1.
            var degree = -1
            when (exifOrientation) {
                ExifInterface.ORIENTATION_UNDEFINED -> degree = -1
                ExifInterface.ORIENTATION_NORMAL -> degree = 0
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
            return degree
        }
    }
}
