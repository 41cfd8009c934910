/*
 * Builds a one-page PDF from two ID-card photos. generatePDFFromOriginImg passes each photo
 * through getEnhancedBitmap, which detects the card border and enhances it with the Dolphin local
 * image engine. combineIDCard then stacks both results on a white page-shaped bitmap, and
 * generatePDF scales that onto a single page and writes it to the path. Both enhancements must
 * succeed before a page is built, and the enhanced bitmaps are recycled afterwards either way.
 */
package com.syteza.camera.smartscanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import com.lenovo.device.dolphin.sdk.Dolphin
import com.lenovo.device.dolphin.sdk.DolphinException
import com.lenovo.device.dolphin.sdk.ImageEngine
import com.lenovo.device.dolphin.sdk.model.DocType
import com.syteza.camera.developer.debug.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.min

class IDCardHelper {
    companion object {
        val TAG = Log.Tag("IDCardHelper")

        /**
         * The page is A4 shrunk by SCALE_FACTOR, so 2100 and 2970 become 1890 and 2673;
         * generatePDF shrinks the A4 media size in mils by the same factor.
         */
        val SCALE_FACTOR = 0.90f
        val PAGE_WIDTH_A4 = (2100 * SCALE_FACTOR).toInt()
        val PAGE_HEIGHT_A4 = (2970 * SCALE_FACTOR).toInt()
        val ID_CARD_WIDTH = 856
        val ID_CARD_HEIGHT = 540

        fun generatePDFFromOriginImg(
            originBitmap1: Bitmap,
            originBitmap2: Bitmap,
            path: String,
            context: Context
        ): Boolean {
            // Returns true only when both cards are enhanced and the file is written; a
            // DolphinException or an undetected border gives false. The caller's original bitmaps
            // are not recycled here.
            var enhancedBitmap1: Bitmap? = null
            var enhancedBitmap2: Bitmap? = null
            try {

                val imageEngine = Dolphin.getInstance().getImageEngine(Dolphin.EngineType.LOCAL)
                enhancedBitmap1 = getEnhancedBitmap(imageEngine, originBitmap1)
                enhancedBitmap2 = getEnhancedBitmap(imageEngine, originBitmap2)
                if (enhancedBitmap1 != null && enhancedBitmap2 != null) {
                    val combinedIDCard = combineIDCard(enhancedBitmap1, enhancedBitmap2)
                    return generatePDF(combinedIDCard, path, context)
                }
            } catch (e: DolphinException) {
                Log.e(TAG, e.message)
            } finally {
                enhancedBitmap1?.recycle()
                enhancedBitmap2?.recycle()
            }
            return false
        }

        fun generatePDF(
            combinedBitmap: Bitmap,
            path: String,
            context: Context
        ): Boolean {
            // The bitmap is scaled separately on each axis to fill the whole canvas, so it takes
            // the page's aspect ratio unless it already matches.
            val mediaSize = PrintAttributes.MediaSize(
                "smallA4", "smallA4",
                (PrintAttributes.MediaSize.ISO_A4.widthMils * SCALE_FACTOR).toInt(),
                (PrintAttributes.MediaSize.ISO_A4.heightMils * SCALE_FACTOR).toInt()
            )
            val attributes =
                PrintAttributes.Builder().setMediaSize(mediaSize)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
            val document = PrintedPdfDocument(context, attributes)
            val pageInfo = document.startPage(0)
            val canvas = pageInfo.canvas
            val width = canvas.width
            val height = canvas.height
            val width1 = combinedBitmap.width
            val height1 = combinedBitmap.height
            val matrix = Matrix()
            matrix.postScale(width * 1.0f / width1, height * 1.0f / height1)
            canvas.drawBitmap(combinedBitmap, matrix, Paint())
            document.finishPage(pageInfo)
            val destinationFile = File(path)
            var result = false
            try {
                FileOutputStream(destinationFile).use { fileOutputStream ->
                    document.writeTo(fileOutputStream)
                    fileOutputStream.flush()
                }
                // result turns true only after writeTo and flush finish; the document is closed
                // even when writing failed with an IOException.
                result = true
            } catch (e: FileNotFoundException) {
                Log.e(TAG, e.message)
            } catch (e: IOException) {
                Log.e(TAG, e.message)
            }
            document.close()
            return result
        }

        /**
         * The page size comes from the first card alone: its long side times 1890 over 856 sets
         * the width, and its short side times 2673 over 540 sets the height, in integer math. A
         * 1712x1080 card gives a 3780x5346 page. The first card is centered in the top half and
         * the second in the bottom half, each drawn at its own size.
         */
        fun combineIDCard(enhancedIDCard1: Bitmap, enhancedIDCard2: Bitmap): Bitmap {
            val maxWidth = max(enhancedIDCard1.width, enhancedIDCard1.height)
            val minWidth = min(enhancedIDCard1.width, enhancedIDCard1.height)
            val width = maxWidth * PAGE_WIDTH_A4 / ID_CARD_WIDTH
            val height = minWidth * PAGE_HEIGHT_A4 / ID_CARD_HEIGHT

            val pdfBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(pdfBitmap)
            canvas.drawColor(Color.WHITE) // 填充背景颜色为白色
            canvas.drawBitmap(
                enhancedIDCard1,
                (width - enhancedIDCard1.width) / 2f,
                (height / 2f - enhancedIDCard1.height) / 2f,
                null
            )
            canvas.drawBitmap(
                enhancedIDCard2,
                (width - enhancedIDCard2.width) / 2f,
                height / 2f + (height / 2f - enhancedIDCard2.height) / 2f,
                null
            )
            return pdfBitmap
        }

        /**
         * Returns null both when no border is found and when the engine throws, so the caller
         * treats the two cases alike.
         */
        fun getEnhancedBitmap(
            imageEngine: ImageEngine,
            originBitmap: Bitmap
        ): Bitmap? {
            try {
                val borderResult = imageEngine.detectBorder(
                    originBitmap, DocType.ID_CARD, null
                )
                if (borderResult.isBorderDetected) {
                    val enhancedBitmap1 =
                        imageEngine.enhance(originBitmap, borderResult.border, DocType.ID_CARD)
                    return enhancedBitmap1
                }
            } catch (e: DolphinException) {
                Log.e(TAG, e.message)
            }
            return null
        }

    }
}
