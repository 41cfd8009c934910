/*
 * Holds the mutable state of one scan session: source, enhanced and ID-card bitmaps, the ID-card
 * file paths, the detected border, the preview size and live tracking data. Callers fill the
 * fields as a scan proceeds. The clear methods recycle bitmaps or delete ID-card files, and the
 * default-border methods build a full-image quadrilateral.
 */
package com.syteza.camera.smartscanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.util.Size
import com.lenovo.device.dolphin.sdk.model.Border
import com.lenovo.device.dolphin.sdk.model.BorderResult
import com.lenovo.device.dolphin.sdk.model.DocType
import java.io.File

class ScannerData {
    var srcBitmap: Bitmap? = null
    var enhanceBitmap: Bitmap? = null
    var idCaredBitmap1: Bitmap? = null
    var idCaredBitmap2: Bitmap? = null
    var uri:Uri? = null
    lateinit var outPath:String
    var borderResult: BorderResult? = null
    var previewSize: Size? = null
    lateinit var trackingData: ByteArray
    var trackingInfo: TrackInfo = TrackInfo()
    var mode=DocType.DOCUMENT
    var enhanceMode:DocType = DocType.ORDINARY_TEXT
    lateinit var idCaredPath1:String
    lateinit var idCaredPath2:String


    /**
     * Recycling frees the pixel memory, so nothing else may still draw these bitmaps. Nulling the
     * fields keeps later calls away from recycled bitmaps and makes repeat calls harmless.
     */
    fun clearIDCardBitmap(){
        idCaredBitmap1?.recycle()
        idCaredBitmap1=null
        idCaredBitmap2?.recycle()
        idCaredBitmap2=null
    }

    fun clearBitmap(){
        srcBitmap?.recycle()
        srcBitmap=null
        enhanceBitmap?.recycle()
        enhanceBitmap=null
    }

    fun clearSrcBitmap(){
        srcBitmap?.recycle()
        srcBitmap=null
    }

    fun isModeDoc():Boolean{
        return mode==DocType.DOCUMENT
    }


    /**
     * The isInitialized checks let this run before any path was set, where reading an unset
     * lateinit path would throw.
     */
    fun clearIdCardImage(){
        clearIdCard1()
        if (this::idCaredPath2.isInitialized){
            val file = File(idCaredPath2)
            if (file.exists()){
                file.delete()
            }
        }
    }

    fun clearIdCard1(){
        if (this::idCaredPath1.isInitialized){
            val file = File(idCaredPath1)
            if (file.exists()){
                file.delete()
            }
        }
    }

    /**
     * Corners run clockwise from the top-left: a 1000x800 image gives (0,0), (1000,0), (1000,800),
     * (0,800). The bitmap is decoded only for its size and is recycled at once.
     */
    fun getDefaultBorder(file: File):Border{
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        val array = arrayOf(
            Point(0,0),
            Point(bitmap.width,0),
            Point( bitmap.width,bitmap.height),
            Point(0, bitmap.height)
        )
        bitmap.recycle()
        return Border().apply {
            points=array
        }
    }

    /**
     * If srcBitmap is null, points are not set here.
     */
    fun getDefaultBorder():Border{
        val border = Border()
        srcBitmap?.let {
            val array = arrayOf(
                Point(0,0),
                Point(it.width,0),
                Point( it.width,it.height),
                Point(0, it.height)
            )
            border.points=array
        }

        return border

    }

    class TrackInfo {
        var border: Array<Point>? = null
        var stable = false

        // Sets both values and returns this instance for chaining
        fun builder(border: Array<Point>, stable: Boolean): TrackInfo {
            this.border = border
            this.stable = stable
            return this
        }
    }
}
