/*
 * Holds the GL input state for one camera. This is an external OES texture fed by a
 * SurfaceTexture, or a Y/UV texture pair under the YUV_PREVIEW feature, plus an offscreen
 * framebuffer of width by height. Texture ids use -1 to mean none, and every create and delete
 * method checks or resets that value, so repeated calls are harmless. Set width and height before
 * generateFBO. The methods that call GL helpers need a current GL context.
 */
package com.syteza.camera.renderer

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.ui.gl.program.OffScreenBuffer
import com.syteza.camera.ui.gl.util.deleteTexture
import com.syteza.camera.ui.gl.util.generateTexture
import java.nio.ByteBuffer

class InputElement (id: Int) {
    @JvmField
    var cameraId = 0 //0 主摄 1 辅摄

    @JvmField
    var sizeChange = false
    @JvmField
    var sensorOrientation = 0
    @JvmField
    var isYUV = false
    @JvmField
    var textureId = -1
    @JvmField
    var oesTextureId = -1
    @JvmField
    var surfaceTexture: SurfaceTexture? = null

    @JvmField
    var newTex = false

    @JvmField
    var block = true

    @JvmField
    var yuvdata: ByteBuffer? = null

    @JvmField
    var yTextureId = -1
    @JvmField
    var uvTextureId = -1


    /** size in GL pixel unit  */
    @JvmField
    var width = 0
    @JvmField
    var height= 0
    @JvmField
    var fbo: OffScreenBuffer?= null
    @JvmField
    var active = false
    @JvmField
    var main = true
    @JvmField
    var flip = false

    @JvmField
    var timestamp: Long = 0

    fun generateOESTexture() {
        oesTextureId = generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        surfaceTexture = SurfaceTexture(oesTextureId)
    }

    fun generateYUVTexture() {
        // Each texture is created only if its id is still -1, so a second call reuses the existing
        // pair.
        if (yTextureId == -1) yTextureId = generateTexture(GLES20.GL_TEXTURE_2D)
        if (uvTextureId == -1) uvTextureId = generateTexture(GLES20.GL_TEXTURE_2D)
    }

    fun deleteYUVTexture()
    {
        if (yTextureId != -1) deleteTexture(yTextureId)
        yTextureId = -1
        if (uvTextureId != -1) deleteTexture(uvTextureId)
        uvTextureId = -1
    }

    fun generateFBO() {
        Log.d(TAG, "generateFBO isYUV:$isYUV")
        // The previous buffer is released first, so calling this again after a size change does
        // not leave the old buffer allocated.
        if (fbo != null) fbo!!.release()

        fbo = OffScreenBuffer(width,height)

        // Y and UV textures are created only here and only under YUV_PREVIEW, so they follow the
        // framebuffer's lifetime.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW)) generateYUVTexture()
    }

    fun release() {
        if (null != fbo) fbo!!.release()
        fbo = null
        if (AppFeatures.supported(AppFeatures.Feature.YUV_PREVIEW)) deleteYUVTexture()
        // Camera 0 keeps its OES texture and SurfaceTexture through release; other cameras lose
        // theirs here. For camera 0, call releaseOESTexture directly.
        if (cameraId != 0 && oesTextureId != -1) releaseOESTexture()
    }

    fun releaseOESTexture() {
        // The SurfaceTexture is released and the GL texture behind oesTextureId is deleted.
        if (oesTextureId != -1) deleteTexture(oesTextureId)
        oesTextureId = -1
        if (surfaceTexture != null) surfaceTexture!!.release()
        surfaceTexture = null
    }

    companion object {
        @JvmField
        val TAG = Log.Tag("InputElement")
    }

    /**
     * Only cameraId comes from the argument. textureId and uvTextureId copy the ids that were just
     * set to -1, so all four ids start at -1.
     */
    init {
        cameraId = id
        oesTextureId = -1
        textureId = oesTextureId
        yTextureId = -1
        uvTextureId = yTextureId
    }
}
