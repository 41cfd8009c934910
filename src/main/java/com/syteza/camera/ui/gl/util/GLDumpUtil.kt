/*
 * Debug helpers that write GL frame contents and text into a dump folder under the DCIM directory
 * of external storage. dumpFrame reads RGBA pixels, either from the bound framebuffer or from a
 * given texture attached to a new framebuffer, and saves them as a JPEG named debugName.
 * dumpPreviewInfo appends text to a file of that name.
 */
package com.syteza.camera.ui.gl.util

import android.graphics.Bitmap
import android.opengl.GLES30
import android.os.Environment
import android.util.Log
import com.syteza.camera.developer.common.DevFileUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

private const val TAG = "GLDumpUtil"

/**
 * dump GL
 */
fun dumpFrame(width: Int, height: Int, debugName: String, tex: Int = -1) {
    val path = Environment.getExternalStorageDirectory().toString() + "/DCIM/dump"
    DevFileUtil.createDirectory(File(path))
    val fileName = "$path/${debugName}.jpg"

    // Each RGBA pixel takes 4 bytes, so a 1920x1080 read needs 8294400 bytes.
    val buf = ByteBuffer.allocateDirect(width * height * 4)
    buf.order(ByteOrder.LITTLE_ENDIAN)
    // Only a positive texture id triggers the attach. The default of -1 reads whatever framebuffer
    // is already bound.
    if(tex>0){
        bindFramebuffer(GLES30.GL_FRAMEBUFFER, generateFbo())
        framebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, tex,0)
    }

    buf.rewind();
    GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, buf);
    var bos: BufferedOutputStream? = null;
    try {
        bos = BufferedOutputStream(FileOutputStream(fileName))
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        buf.rewind()
        // The bytes are copied without conversion, and ARGB_8888 stores each pixel as R, G, B, A
        // bytes, the same order as the GL_RGBA read.
        bmp.copyPixelsFromBuffer(buf)
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos)
        bmp.recycle();
    } catch (ex: Exception) {
        Log.e(TAG, "dumpFrame error, please check");
    } finally {
        try {
            bos?.close();
        } catch (ex: Exception) {
            Log.e(TAG, "dumpFrame close output stream error, please check");
        }
    }
    if(tex>0){
        // This binds the default framebuffer rather than restoring whatever was bound before the
        // call.
        bindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
    }

}


fun dumpPreviewInfo(debugName: String, data: String?){
    if (data == null) return

    val path = Environment.getExternalStorageDirectory().toString() + "/DCIM/dump"
    DevFileUtil.createDirectory(File(path))
    val fileName = "$path/${debugName}"

    val mDataFile = File(fileName)
    if (mDataFile.exists()) {
        mDataFile.appendText(data)
    } else {
        mDataFile.writeText(data)
    }
}
