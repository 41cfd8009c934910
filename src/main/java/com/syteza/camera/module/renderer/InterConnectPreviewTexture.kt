/*
 * Builds the interconnect preview in the preview FBO from two sources: the local camera input
 * elements and a RemoteTexture fed with I420 frames. onRender creates the RemoteTexture lazily and
 * lets it render. It then binds the FBO, clears it and draws one of three layouts chosen by
 * mMultiType. In vlog, one source fills the screen and the other fills a small inset, and
 * mIsMultiViewChanged swaps which is which. Double splits the screen using cropped custom VBOs,
 * and single shows only the remote stream. The class also answers record-texture queries and
 * builds orientation matrices from the sensor orientation and display rotation.
 */
package com.syteza.camera.module.renderer

import android.graphics.RectF
import android.hardware.Camera
import android.opengl.Matrix
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.interconnect.R
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.ViewPort
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.renderer.texture.ExtraTexture
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.MatrixUtils
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.util.AndroidContext
import com.syteza.camera.util.Size
import java.nio.ByteBuffer

class InterConnectPreviewTexture(
    renderer: IRenderer,
    val mInfo: Info
) : ExtraTexture(renderer) {

    companion object {
        val TAG = Log.Tag("DirectorPreviewTexture")
        private const val DEPUTY_PREVIEW = 0x5003
        private const val LOCAL_PREVIEW = 0x5002
        const val INTER_CONNECT_MODE_INDEX_VLOG = 0
        const val INTER_CONNECT_MODE_INDEX_DOUBLE = 1
        const val INTER_CONNECT_MODE_INDEX_SINGLE = 2
    }

    /**
     * Created on the first onRender that has a non-empty viewport, then released and set to null
     * in release.
     */
    private var mRemoteTexture: RemoteTexture? = null
    /**
     * INVALID_VBO_ID means the VBO has not been created yet or was deleted by release; the first
     * double-layout draw creates it.
     */
    private var mCustomDoublePositionVBO: Int = VboManager.INVALID_VBO_ID
    private var mCustomDoubleVerticalVBO: Int = VboManager.INVALID_VBO_ID

    /**
     * Used both as an index into the input elements and as the facing value compared with
     * CAMERA_FACING_FRONT.
     */
    var mCameraId = 0
    /**
     * Any value other than the three mode constants leaves the FBO cleared with nothing drawn.
     */
    var mMultiType = INTER_CONNECT_MODE_INDEX_VLOG
    var mIsMultiViewChanged = false
    private var mLockedSmallViewPort: RectF = RectF(0f, 0f, 0f, 0f)
    /**
     * Given in renderer view coordinates with a top-left origin, not GL coordinates.
     */
    var mVlogSmallViewRect: RectF? = RectF(0f, 0f, 0f, 0f)
    /**
     * The GL viewport of the vlog inset, which InterConnectDisplayTexture reads to draw its
     * outline.
     */
    var mSmallRectViewPort = ViewPort(0, 0, 0, 0)

    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        // An empty viewport skips everything, including creating the RemoteTexture.
        if (mViewPort.width == 0 || mViewPort.height == 0) {
            return
        }
        if (null == mRemoteTexture) {
            mRemoteTexture = RemoteTexture(mRenderer, mInfo)
        }
        // The remote texture renders before the preview FBO is bound, so its own drawing does not
        // land in the preview.
        mRemoteTexture?.run {
            onRender(textureId, color, matrix)
        }

        val preview = mInfo.getPreviewFBO() ?: return

        preview.bind()
        clearColor(color)

        if (mMultiType == INTER_CONNECT_MODE_INDEX_VLOG) {
            drawVlogPreview()
        } else if (mMultiType == INTER_CONNECT_MODE_INDEX_DOUBLE) {
            drawDoublePreview()
        } else if (mMultiType == INTER_CONNECT_MODE_INDEX_SINGLE) {
            drawSinglePreview()
        }

        preview.unBind()
    }

    /**
     * The full-screen source is drawn first and the inset second, so the inset is painted over it.
     */
    private fun drawVlogPreview() {
        val elements = mInfo.getInputElements()
        viewport(0, 0, mViewPort.width, mViewPort.height) //VLOG full screen
        // When swapped, the remote stream fills the screen, and elements[0] stands in until a
        // remote texture exists.
        if (mIsMultiViewChanged) {
            val shader = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
            shader?.run {
                render(
                    texMatrix = interDebutyVideoMatrix,
                    textureId = (mRemoteTexture?.getRemoteTexture() ?: elements[0].textureId)
                )
            }
        } else {
            val textureId = elements[mCameraId].textureId
            val shader = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
            shader?.run {
                render(
                    texMatrix = interVideoMatrix,
                    textureId = textureId
                )
            }
        }

        // A RemoteTexture whose viewport has zero width or height skips the inset. With no
        // RemoteTexture at all, the inset is still drawn.
        if (null != mRemoteTexture && mRemoteTexture?.mViewPort?.width == 0) {
            return
        }
        if (null != mRemoteTexture && mRemoteTexture?.mViewPort?.height == 0) {
            return
        }

        // For example, a rect (100,200,400,600) in a 1080x1920 portrait or PC viewport gives
        // x=100, y=1920-600=1320, w=300, h=400. In a 1920x1080 landscape viewport it gives
        // x=1920-600=1320, y=1080-400=680, w=400, h=300, with width and height swapped.
        mLockedSmallViewPort = RectF(mVlogSmallViewRect)
        if (mRenderer.getDisplayManager().mIsPCMode) {
            mSmallRectViewPort = ViewPort(
                mLockedSmallViewPort.left.toInt(),
                (mViewPort.height - mLockedSmallViewPort.bottom).toInt(), //vlogSmallVies is Renderer view,not opengl view
                mLockedSmallViewPort.width().toInt(),
                mLockedSmallViewPort.height().toInt()
            )
        } else if (MultiDisplayManager.isLandscapeScreen()) {
            mSmallRectViewPort = ViewPort(
                (mViewPort.width - mLockedSmallViewPort.bottom).toInt(),
                (mViewPort.height - mLockedSmallViewPort.right).toInt(),
                mLockedSmallViewPort.height().toInt(),
                mLockedSmallViewPort.width().toInt()
            )
        } else {
            mSmallRectViewPort = ViewPort(
                mLockedSmallViewPort.left.toInt(),
                (mViewPort.height - mLockedSmallViewPort.bottom).toInt(), //vlogSmallVies is Renderer view,not opengl view
                mLockedSmallViewPort.width().toInt(),
                mLockedSmallViewPort.height().toInt()
            )
        }
        viewport(mSmallRectViewPort.left, mSmallRectViewPort.top, mSmallRectViewPort.width, mSmallRectViewPort.height)

        if (mIsMultiViewChanged) {
            //draw local preview in vlog small screen
            val textureId = elements[mCameraId].textureId
            val shader = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
            shader?.run {
                render(
                    texMatrix = interVideoMatrix,
                    textureId = textureId
                )
            }
        } else {
            //draw deputy preview in vlog small screen
            val shader = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
            shader?.run {
                render(
                    texMatrix = interDebutyVideoMatrix,
                    textureId = (mRemoteTexture?.getRemoteTexture() ?: elements[0].textureId)
                )
            }
        }
    }

    /**
     * Without a remote texture this returns at once and the FBO stays cleared.
     */
    private fun drawSinglePreview() {
        val remote = mRemoteTexture?.getRemoteTexture() ?: return
        viewport(0, 0, mViewPort.width, mViewPort.height) //SINGLE full screen
        val shader = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
        shader?.run {
            render(
                texMatrix = interDebutyVideoMatrix,
                textureId = remote
            )
        }
    }

    /**
     * In PC mode the local camera takes the right half and the remote stream the left half.
     * Otherwise GL's bottom-left origin puts the local camera at the bottom. For example, with
     * 1080x1920 the local viewport is (0,0,1080,960) and the remote one is (0,960,1080,960).
     */
    private fun drawDoublePreview() {
        // Only the first successful call creates the VBOs; later calls find valid ids and do
        // nothing.
        initCustomDoublePreviewVBO(VboManager.VboType.VERTICES.getData())
        val elements = mInfo.getInputElements()
        if (mRenderer.getDisplayManager().mIsPCMode) {
            viewport(mViewPort.width / 2, 0, mViewPort.width / 2, mViewPort.height)
        } else {
            viewport(0, 0, mViewPort.width, mViewPort.height / 2)
        }
        val textureId = elements[mCameraId].textureId
        val shader = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
        shader?.run {
            render(
                posVboId = mCustomDoublePositionVBO,
                texVboId = mCustomDoubleVerticalVBO,
                texMatrix = interVideoMatrix,
                textureId = textureId
            )
        }


        if (mRenderer.getDisplayManager().mIsPCMode) {
            viewport(0, 0, mViewPort.width / 2, mViewPort.height)
        } else {
            viewport(0, mViewPort.height / 2, mViewPort.width, mViewPort.height / 2)
        }
        val shader1 = mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)
        shader1?.run {
            render(
                posVboId = mCustomDoublePositionVBO,
                texVboId = mCustomDoubleVerticalVBO,
                texMatrix = interDebutyVideoMatrix,
                textureId = (mRemoteTexture?.getRemoteTexture() ?: elements[0].textureId)
            )
        }
    }

    /**
     * The crop works on a clone, so the array passed in stays untouched. If getVboManager returns
     * null, the id stays INVALID and the next call tries again.
     */
    private fun initCustomDoublePreviewVBO(textureVertices: FloatArray) {
        if (mCustomDoublePositionVBO == VboManager.INVALID_VBO_ID) {
            mCustomDoublePositionVBO = mRenderer.getVboManager()?.getVboId(VboManager.VboType.VERTICES_NORMALS) ?: VboManager.INVALID_VBO_ID
        }
        if (mCustomDoubleVerticalVBO == VboManager.INVALID_VBO_ID) {
            val customTextureVertices = textureVertices.clone()
            MatrixUtils.cropCenterBg(customTextureVertices, 0.5f, 1.0f)
            mCustomDoubleVerticalVBO =
                mRenderer.getVboManager()?.getCustomVbo(customTextureVertices) ?: VboManager.INVALID_VBO_ID
        }
    }


    /**
     * Each VBO is deleted only if it was created, then reset to INVALID, so a second release does
     * nothing. The next double draw and the next onRender create the VBOs and the RemoteTexture
     * again.
     */
    override fun release() {
        if (mCustomDoublePositionVBO != VboManager.INVALID_VBO_ID) {
            mRenderer.getVboManager()?.deleteCustomVbo(mCustomDoublePositionVBO)
            mCustomDoublePositionVBO = VboManager.INVALID_VBO_ID
        }
        if (mCustomDoubleVerticalVBO != VboManager.INVALID_VBO_ID) {
            mRenderer.getVboManager()?.deleteCustomVbo(mCustomDoubleVerticalVBO)
            mCustomDoubleVerticalVBO = VboManager.INVALID_VBO_ID
        }
        mRemoteTexture?.release()
        mRemoteTexture = null
    }

    /**
     * Takes effect on the next vlog draw.
     */
    fun exchangeMultiView() {
        // switch middle screen content
        mIsMultiViewChanged = !mIsMultiViewChanged
    }

    /**
     * Does nothing until the first onRender has created the RemoteTexture.
     */
    fun setDonkeyZoomValue(zoomValue: Float) {
        mRemoteTexture?.setDonkeyZoomValue(zoomValue)
    }

    /**
     * Grows the rect by the margin on every side. For example, a margin of 16 turns
     * (100,200,400,600) into (84,184,416,616).
     */
    fun getSmallViewCollisionRect(): RectF? {
        if (null == mVlogSmallViewRect) {
            return null
        }
        val margin = AndroidContext.instance().get().resources.getDimension(R.dimen.vlog_small_view_margin)
        val left = mVlogSmallViewRect!!.left - margin
        val top = mVlogSmallViewRect!!.top - margin
        val right = mVlogSmallViewRect!!.right + margin
        val bottom = mVlogSmallViewRect!!.bottom + margin
        return RectF(left, top, right, bottom)
    }

    fun getOesTextureId(): Int {
        return mInfo.mainInputElement.oesTextureId
    }

    /**
     * DEPUTY_PREVIEW and any other index fall to the remote texture, and -1 is returned when none
     * exists.
     */
    override fun getRecordTexture(index: Int): Int? {
        return when (index) {
            LOCAL_PREVIEW -> {
                mInfo.mainInputElement.textureId // NO FBO
            }
            20481 -> {
                mInfo.getPreviewFBO()?.texture ?: -1
            }
            else -> {
                mRemoteTexture?.getRemoteTexture()
                    ?: -1
            }
        }
    }


    /**
     * Every index other than 20481, including the remote one, reports the main input element's
     * size.
     */
    override fun getRecordTextureSize(index: Int): Size {
        return when (index) {
            20481 -> {
                Size(mViewPort.width, mViewPort.height)
            }
            else -> {
                Size(mInfo.mainInputElement.width, mInfo.mainInputElement.height)
            }
        }
    }

    /**
     * The index is ignored: element 1 is used for the front camera and element 0 otherwise.
     */
    override fun getRecordTextureTimeStamp(index: Int): Long? {
        val element = mInfo.getInputElements()
        return if (cameraFacingFront()) {
            element[1].timestamp
        } else {
            element[0].timestamp
        }
    }

    /**
     * Runs inside the renderer's runSyncLock and does nothing before the RemoteTexture exists.
     */
    fun updateInterVideoData(width: Int, height: Int, i420Buffer: ByteBuffer) {
        mRenderer.runSyncLock {
            mRemoteTexture?.updateInterVideoData(width, height, i420Buffer)
        }
    }

    /**
     * A new matrix is built on every access. The front camera is flipped on both axes, then the
     * matrix is rotated by the display rotation minus the back sensor's orientation. For example,
     * a sensor at 90 and a display at 0 give a rotation of -90.
     */
    private val interVideoMatrix: FloatArray
        get() {
            val matrix = FloatArray(16)
            Matrix.setIdentityM(matrix, 0)
            if (cameraFacingFront()) {
                MatrixUtils.flip(matrix, true, true)
            }
            MatrixUtils.rotate(
                matrix,
                -mInfo.getInputElement(Camera.CameraInfo.CAMERA_FACING_BACK).sensorOrientation.toFloat()
                        + mRenderer.getDisplayManager().mPreviewRotationDegree
            )
            return matrix
        }

    /**
     * The sign of the sensor orientation follows the facing of mCameraId. For example, a front
     * sensor at 270 and a display at 90 give 360, while a back sensor at 90 and a display at 0
     * give -90.
     */
    private val interDebutyVideoMatrix: FloatArray
        get() {
            val matrix = MatrixUtils.getOriginalMatrix()
            if (cameraFacingFront()) {
                MatrixUtils.rotate(
                    matrix,
                    mInfo.getInputElement(mCameraId).sensorOrientation.toFloat()
                            + mRenderer.getDisplayManager().mPreviewRotationDegree
                )
            } else {
                MatrixUtils.rotate(
                    matrix,
                    -mInfo.getInputElement(mCameraId).sensorOrientation.toFloat()
                            + mRenderer.getDisplayManager().mPreviewRotationDegree
                )
            }
            return matrix
        }

    /**
     * Relies on mCameraId being equal to the facing constant.
     */
    fun cameraFacingFront(): Boolean {
        return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

}
