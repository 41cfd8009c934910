/*
 * Renders a Gaussian-blurred copy of an input texture into an animated viewport. onRender
 * downsamples by BLUR_SCALE into a horizontal-pass FBO, feeds that FBO's texture into a
 * vertical-pass FBO, and draws the result with the DISPLAY shader at the viewport returned by
 * getViewPort. The mStartBlurAnim counter decides whether the FBOs are re-rendered every frame or
 * kept. start() raises it to freeze the current blur, and stop() lowers it, releasing both FBOs
 * once it drops to zero or below. Each getViewPort call advances whichever of the preview-scale or
 * reversal animations is running.
 */
package com.syteza.camera.renderer.texture

import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.ViewPort
import com.syteza.camera.renderer.anim.PreviewScaleAnimation
import com.syteza.camera.renderer.anim.ReversalAnimation
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.util.CoordinateUtil
import com.syteza.camera.ui.gl.program.OffScreenBuffer
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.ui.gl.util.MatrixUtils
import kotlin.math.exp
import kotlin.math.sqrt

class BlurTexture(renderer: IRenderer) : Texture(renderer){
    /**
     * Off-screen targets for the two blur passes, sized to the scaled viewport. They are null
     * until first needed and after releaseFBO.
     */
    private var mHorBlurFBO: OffScreenBuffer? = null
    private var mVerBlurFBO: OffScreenBuffer? = null
    /**
     * Freeze counter: values below BLUR_SKIP_FRAME (0 or less) re-render both passes every frame.
     * start() sets it to 2, which leaves existing FBOs untouched so the last blurred image keeps
     * being shown.
     */
    @Volatile
    private var mStartBlurAnim = 0
    var mIsBlurMode = false
    var mIsSpin =  false
    var mPreviewScaleAnim = PreviewScaleAnimation(mRenderer)
    var mReversalAnim = ReversalAnimation(mRenderer)
    var mScale = 1f
    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        // Spin mode takes precedence over blur mode; otherwise the default radius 60 and offset 3
        // are used.
        val blurRadius = if (mIsSpin)
            SPIN_MODE_RADIUS
        else if (mIsBlurMode)
            BLUR_MODE_RADIUS
        else
            BLUR_RADIUS
        val offset = if (mIsSpin) {
            SPIN_MODE_OFFSET
        } else if (mIsBlurMode) {
            BLUR_MODE_OFFSET
        } else {
            BLUR_OFFSET
        }
        val blurScalar = BLUR_SCALE
        Log.d(TAG, "blur size:$mViewPort")
        // Example: a 1080x2400 viewport blurs at 540x1200. A size that truncates to 0, such as a
        // viewport 1 pixel wide, skips the frame entirely.
        val blurWidth = (mViewPort.width * blurScalar).toInt()
        val blurHeight = (mViewPort.height * blurScalar).toInt()
        if (blurWidth <= 0 || blurHeight <= 0) {
            return
        }
        // FBOs whose size no longer matches are discarded only while not frozen, so a frozen blur
        // keeps its old size even if the viewport changes.
        if (mStartBlurAnim < BLUR_SKIP_FRAME) {
            if (mHorBlurFBO != null
                && ((blurWidth != mHorBlurFBO!!.width
                        || blurHeight != mHorBlurFBO!!.height))
            ) {
                mHorBlurFBO!!.release()
                mHorBlurFBO = null
            }
            if (mVerBlurFBO != null
                && (blurWidth != mVerBlurFBO!!.width
                        || blurHeight != mVerBlurFBO!!.height)
            ) {
                mVerBlurFBO!!.release()
                mVerBlurFBO = null
            }
        }
        // Horizontal pass runs when there is no FBO yet or when not frozen. The sample step is
        // offset/blurWidth along x, e.g. 3/540 ≈ 0.0056.
        if (mHorBlurFBO == null
            || mStartBlurAnim < BLUR_SKIP_FRAME
        ) {
            if (mHorBlurFBO == null) {
                mHorBlurFBO = OffScreenBuffer(blurWidth, blurHeight)
            }
            mHorBlurFBO?.let{
                it.bind()
                clearColor(color)
                viewport(0, 0, blurWidth, blurHeight)
                val coordinateArray = MatrixUtils.getOriginalMatrix()
                MatrixUtils.flip(coordinateArray, false, true)
                mRenderer.getShader(ShaderFactory.Shaders.BLUR)
                    ?.render(
                        0,
                        0, 0, 0,
                        coordinateArray,
                        0,
                        textureId,
                        0f,
                        null,
                        0f,
                        0f,
                        0, 0, 0,
                        0f,
                        0,
                        blurRadius,
                        floatArrayOf(
                            offset / blurWidth, 0.0f
                        ),
                        calculateSumWeight(blurRadius),
                    )
                it.unBind()
            }
        }
        // Vertical pass reads the horizontal result, or the raw input if that FBO is absent. Its
        // step is offset/blurHeight along y, e.g. 3/1200 = 0.0025, completing the two-pass blur.
        if (mVerBlurFBO == null
            || mStartBlurAnim < BLUR_SKIP_FRAME
        ) {
            if (mVerBlurFBO == null) {
                mVerBlurFBO = OffScreenBuffer(blurWidth, blurHeight)
            }
            mVerBlurFBO?.let {
                it.bind()
                clearColor(color)
                viewport(0,0, blurWidth, blurHeight)
                val coordinateArray = MatrixUtils.getOriginalMatrix()
                MatrixUtils.flip(coordinateArray, false, true)
                mRenderer.getShader(ShaderFactory.Shaders.BLUR)
                    ?.render(
                        0,
                        0, 0, 0,
                        coordinateArray,
                        0,
                        mHorBlurFBO?.texture ?: textureId,
                        0f,
                        null,
                        0f,
                        0f,
                        0, 0, 0,
                        0f,
                        0,
                        blurRadius,
                        floatArrayOf(
                            0f,
                            offset / blurHeight,
                        ),
                        calculateSumWeight(blurRadius),
                    )
                it.unBind()
            }
        }
        // Clears the bound target with color before the final draw into the animated viewport.
        clearColor(color)
        val viewPort = getViewPort()
        if (DEBUG)
            Log.d(TAG, "preview change viewPort:$viewPort}")
        viewport(
            viewPort.left,
            viewPort.top,
            viewPort.width,
            viewPort.height
        )
        // Shows the vertical result, else the horizontal one, else the unblurred input.
        mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)?.render(
            0, 0, 0, 0, null,0,
                mVerBlurFBO?.texture ?: mHorBlurFBO?.texture ?: textureId
        )
    }

    override fun release() {
        releaseFBO()
    }

    /**
     * Sums the Gaussian weights for taps from -(radius-1) to radius-1 with sigma = radius/3; this
     * sum is passed to the blur shader alongside the radius. The centre tap is added once and
     * every other tap twice, once for each side. A radius below 1 returns 0. Example: radius 1
     * gives sigma 1/3 and only the centre term 1/sqrt(2π/9) ≈ 1.197.
     */
    private fun calculateSumWeight(
        radius: Int,
    ): Float {
        if (radius < 1) {
            return 0f
        }
        var sumWeight = 0f
        val sigma = radius / 3f
        for (i in 0 until radius) {
            val weight = 1 / sqrt(Math.PI * 2 * sigma * sigma) *
                    exp((-i * i / (2 * sigma * sigma)).toDouble())
            sumWeight += weight.toFloat()
            if (i != 0) {
                sumWeight += weight.toFloat()
            }
        }
        return sumWeight
    }

    /**
     * Each FBO is released only if present and then nulled, so onRender recreates it at the
     * current size.
     */
    fun releaseFBO() {
        mHorBlurFBO?.release()
        mHorBlurFBO = null
        mVerBlurFBO?.release()
        mVerBlurFBO = null
    }

    fun start() {
        if (DEBUG)
            Log.d(TAG, "start blur anim")
        // Sets the counter to 2 (BLUR_SKIP_FRAME + 1): existing FBOs stop being re-rendered, and
        // two stop() calls are needed before they are released.
        mStartBlurAnim = BLUR_SKIP_FRAME + 1
    }

    fun isRunning(): Boolean {
        return mStartBlurAnim > 0
    }

    fun isPreviewScaleRunning(): Boolean {
        return mPreviewScaleAnim.isRunning;
    }

    fun isReversalRunning(): Boolean {
        return mReversalAnim.isRunning;
    }

    /**
     * Ignored while the preview-scale animation runs. Each call lowers the counter by one; once it
     * is 0 or below, the FBOs are freed and onRender goes back to blurring every frame, allocating
     * new FBOs as needed.
     */
    fun stop() {
        if (DEBUG)
            Log.d(TAG, "stop blur anim :" + mPreviewScaleAnim.isRunning)
        if (!mPreviewScaleAnim.isRunning) {
            if (DEBUG)
                Log.d(TAG, "stop blur anim")
            mStartBlurAnim--
            if (!isRunning()) {
                releaseFBO()
            }
        }
    }

    fun cancelPreviewScaleAnimation() {
        if (mPreviewScaleAnim.isRunning)
            mPreviewScaleAnim.cancel()
    }

    /**
     * Seeds the preview-scale animation with the viewport that getViewPort falls back to when
     * nothing is animating, and records the view size.
     */
    fun init(viewPort: ViewPort) {
        mPreviewScaleAnim.init(viewPort)
        updateViewSize(viewPort.width, viewPort.height)
    }

    fun startPreviewAnim(viewPort: ViewPort) {
        mPreviewScaleAnim.start(viewPort)
    }

    fun startReversalAnim(viewPort: ViewPort) {
        mReversalAnim.start(viewPort)
    }

    /**
     * The preview-scale animation takes priority over reversal. The running animation is advanced
     * one step per call, so each extra call per frame advances it again. With neither running, the
     * preview-scale animation's last viewport is used. The result is converted with mScale.
     */
    fun getViewPort(): ViewPort {
        return if (mPreviewScaleAnim.isRunning) {
            mPreviewScaleAnim.animationUpdate()
            CoordinateUtil.convertViewPort(mScale, mPreviewScaleAnim.mViewPort)
        } else if (mReversalAnim.isRunning) {
            mReversalAnim.animationUpdate()
            CoordinateUtil.convertViewPort(mScale, mReversalAnim.mViewPort)
        } else {
            CoordinateUtil.convertViewPort(mScale, mPreviewScaleAnim.mViewPort)
        }
    }


    companion object {
        @JvmField
        val TAG = Log.Tag("BlurTexture")

        /**
         * Gates the debug logs in start, stop and the viewport log in onRender.
         */
        val DEBUG = true

        /**
         * Threshold for mStartBlurAnim: counts below it mean live blurring, and counts at or above
         * it keep the frozen FBOs.
         */
        const val BLUR_SKIP_FRAME = 1

        // 将图像缩小至原来的scalar倍，而后再进行高斯模糊
        const val BLUR_SCALE = 0.5f

        // 高斯模糊的半径
        const val BLUR_RADIUS = 60

        // 计算高斯模糊的偏移
        const val BLUR_OFFSET = 3.0f

        /**
         * Blur mode halves the default radius and uses a step of 1; spin mode keeps radius 30 with
         * a much wider step of 8.
         */
        const val BLUR_MODE_RADIUS = 30
        const val BLUR_MODE_OFFSET = 1.0f

        const val SPIN_MODE_RADIUS = 30
        const val SPIN_MODE_OFFSET = 8f
    }
}
