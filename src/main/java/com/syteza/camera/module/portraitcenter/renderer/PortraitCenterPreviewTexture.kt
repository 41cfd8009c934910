/*
 * Draws the portrait-center camera preview into the preview frame buffer that mInfo supplies. It
 * draws either one full-viewport camera image, or that image with a rounded small window laid over
 * it. onRender binds the buffer, clears it, then picks a draw path from mMultiType. Both paths
 * rotate the texture matrix by minus the sensor orientation of the input element at mCameraId. In
 * vlog mode the window comes from mVlogSmallViewRect: it is mapped to GL viewport coordinates and
 * filled from a lazily created off-screen buffer that the auto-framing processor writes. The
 * finished frame buffer is also what recording reads.
 */
package com.syteza.camera.module.portraitcenter.renderer

import android.graphics.RectF
import android.opengl.GLES30

import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.portraitcenter.R
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.algo.TexAlgoManager
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.texture.ExtraTexture
import com.syteza.camera.ui.gl.program.OffScreenBuffer
import com.syteza.camera.ui.gl.util.blendFunc
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.disable
import com.syteza.camera.ui.gl.util.enable
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.ui.gl.util.MatrixUtils
import com.syteza.camera.util.AndroidContext

class PortraitCenterPreviewTexture(
    renderer: IRenderer,
    mInfo: Info
) : ExtraTexture(renderer) {

    val mInfo: Info
    private var mPortraitCenterPreview: OffScreenBuffer? = null
    var mVlogSmallViewRect: RectF? = null
    /**
     * Rewritten on each vlog frame, to 16/9 in portrait or 9/16 in landscape, and then passed to
     * the ROUND_RECT shader.
     */
    var radius = 16F / 9F
    /**
     * Only the two companion values select a draw path. Any other value leaves the frame buffer
     * just cleared to the background color.
     */
    var mMultiType: Int = PORTRAIT_CENTER_MODE_INDEX_SINGLE

    var mIsMultiViewChanged = false

    /**
     * A per-frame copy of mVlogSmallViewRect, so the viewport and the buffer size in one frame
     * come from the same values.
     */
    private var mLockedSmallViewPort = RectF(0.0f, 0.0f, 0.0f, 0.0f)

    /**
     * Index into mInfo.getInputElements() for the texture, orientation, size and timestamp, so it
     * must be within that list.
     */
    var mCameraId = 0

    init {
        this.mInfo = mInfo
    }

    /**
     * On render
     *
     * @param textureId 输入纹理 Id
     * @param color 背景色
     * @param matrix 纹理矩阵
     */
    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        // Nothing is drawn while the viewport has no area, or when mInfo has no preview frame
        // buffer.
        if(mViewPort.width == 0 || mViewPort.height == 0) return
        val nrFrameBuffer = mInfo.getPreviewFBO() ?: return

        nrFrameBuffer.bind()
        clearColor(color)

        if(mMultiType == PORTRAIT_CENTER_MODE_INDEX_VLOG) {
            drawVLogPreview()
        } else if(mMultiType == PORTRAIT_CENTER_MODE_INDEX_SINGLE) {
            drawSinglePreview()
        }

        nrFrameBuffer.unBind()
    }

    /* 绘制单屏Preview */
    private fun drawSinglePreview() {

        val inputElements = mInfo.getInputElements()
        val sensorTexMatrix = MatrixUtils.getOriginalMatrix()
        // For example, a sensor orientation of 90 rotates the matrix by -90.
        MatrixUtils.rotate(sensorTexMatrix, -inputElements[mCameraId].sensorOrientation.toFloat())
        viewport(0, 0, mViewPort.width, mViewPort.height)

        // display result
        val displayTextureId: Int = inputElements[mCameraId].textureId
        mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)?.render(
            0, 0,
            0, 0,
            sensorTexMatrix,
            0, displayTextureId,
            0.0f, null,
            0.0f,
            0.0f,
            0, 0,
            0,
            0.0f,
            0, 0,
            null,
            0f
        )
    }

    /* 绘制小窗视频或照片 */
    private fun drawVLogPreview() {
        // Blending is on so the window's alpha blends over the big view. It is switched off again
        // at the end of this method.
        enable(GLES30.GL_BLEND)
        blendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        val inputElements = mInfo.getInputElements()

        // draw big view
        val sensorTexMatrix = MatrixUtils.getOriginalMatrix()
        MatrixUtils.rotate(sensorTexMatrix, -inputElements[mCameraId].sensorOrientation.toFloat())
        viewport(0, 0, mViewPort.width, mViewPort.height)

        // display result
        val displayTextureId: Int = inputElements[mCameraId].textureId
        mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)?.render(
            0, 0,
            0, 0,
            sensorTexMatrix,
            0, displayTextureId,
            0.0f, null,
            0.0f,
            0.0f,
            0, 0,
            0,
            0.0f,
            0, 0,
            null,
            0f
        )

        // draw small view
        val smallViewTexMatrix = MatrixUtils.getOriginalMatrix()
        MatrixUtils.rotate(smallViewTexMatrix, -inputElements[mCameraId].sensorOrientation.toFloat())
        mLockedSmallViewPort = RectF(mVlogSmallViewRect)

        // 计算小窗可视区域
        if (MultiDisplayManager.isLandscapeScreen()) {
            // Landscape swaps the axes. With a view height of 2000 and a rect of 40,100,400,740,
            // this gives viewport(100, 1600, 640, 360).
            viewport(
                (mLockedSmallViewPort.top - 0).toInt(),
                (mViewPort.height - mLockedSmallViewPort.left - mLockedSmallViewPort.width()).toInt(),
                mLockedSmallViewPort.height().toInt(),
                mLockedSmallViewPort.width().toInt()
            )
            radius = 9F / 16f
        } else {
            // The y value is flipped because the GL origin is at the bottom. With a height of
            // 2000, the rect 40,100,400,740 gives viewport(40, 1260, 360, 640).
            viewport(
                (mLockedSmallViewPort.left - 0).toInt(),
                (mViewPort.height - mLockedSmallViewPort.bottom).toInt(),
                mLockedSmallViewPort.width().toInt(),
                mLockedSmallViewPort.height().toInt()
            )
            radius = 16F / 9F
        }

        // 绘制小窗照片
        if (mPortraitCenterPreview == null) {
            mPortraitCenterPreview = OffScreenBuffer(
                mLockedSmallViewPort.width().toInt(),
                mLockedSmallViewPort.height().toInt()
            )
        }
        mPortraitCenterPreview?.texture?.let {
            // draw portrait center preview
            val nrTextureId: Int =
                mInfo.getAlgoProcessor(TexAlgoManager.DrawOrder.MORPHO_AUTO_FRAMING.index)
                    ?.processWithId(
                        inputElements[mCameraId].textureId,
                        it,
                        mCameraId,
                        inputElements[mCameraId].width,
                        inputElements[mCameraId].height,
                        mLockedSmallViewPort.width().toInt(),
                        mLockedSmallViewPort.height().toInt()
                    )!!

            // The filled off-screen texture is drawn into the window viewport set above.
            mRenderer.getShader(ShaderFactory.Shaders.ROUND_RECT)?.render(
                0, 0,
                0, 0,
                smallViewTexMatrix,
                0,
                mPortraitCenterPreview!!.texture,
                0.0f, null,
                0.10f,
                radius,
                1, 0,
                0,
                0.01f,
                0, 0,
                null,
                0f
            )
        }

        disable(GLES30.GL_BLEND)
    }

    override fun release() {
        mPortraitCenterPreview?.release()
        // Cleared so that the next vlog frame builds a new buffer.
        mPortraitCenterPreview = null
    }

    override fun getRecordTexture(index: Int): Int {
        // Recording reads the whole preview frame buffer, or gets -1 when mInfo has none.
        return mInfo.getPreviewFBO()?.texture ?: -1
    }

    override fun getRecordTextureSize(index: Int): com.syteza.camera.util.Size? {
        // Index 20481 reports the viewport size. Every other index reports the main input
        // element's size.
        if (index == 20481){
            return com.syteza.camera.util.Size(mViewPort.width, mViewPort.height)
        }else{
            return com.syteza.camera.util.Size(mInfo.mainInputElement.width, mInfo.mainInputElement.height)
        }
    }

    override fun getRecordTextureTimeStamp(index: Int): Long {
        return mInfo.getInputElements()[mCameraId].timestamp
    }

    /* 更改多屏显示变量 */
    fun exchangeMultiView() {
        // This only flips the flag. Nothing in this class reads it.
        mIsMultiViewChanged = !mIsMultiViewChanged
    }

    fun getSmallViewCollisionRect(): RectF? {
        if (mVlogSmallViewRect == null) {
            return null
        }
        // The rect grows by the margin on each side. With a margin of 16, the rect 40,100,400,740
        // becomes -24,84,416,756.
        val margin = AndroidContext.instance().get().resources.getDimension(R.dimen.vlog_small_view_margin)

        val left = mVlogSmallViewRect!!.left - margin
        val top = mVlogSmallViewRect!!.top - margin
        val right = mVlogSmallViewRect!!.right + margin
        val bottom = mVlogSmallViewRect!!.bottom + margin

        return RectF(left, top, right, bottom)
    }

    companion object {
        const val PORTRAIT_CENTER_MODE_INDEX_VLOG = 0

        const val PORTRAIT_CENTER_MODE_INDEX_SINGLE = 1
    }
}
