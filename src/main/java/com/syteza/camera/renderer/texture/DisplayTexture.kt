/*
 * Draws the camera preview texture to the screen through the display shader, then overlays two
 * front-light arrow icons and any extra texture on top. Each frame first advances the front-light
 * animation. While the animation is on or starting, the preview viewport is recomputed from the
 * animation scale by CoordinateUtil.convertViewPort. The icons are placed against that same
 * viewport, so they move with the preview. The icon texture is created lazily, reused across
 * frames and freed by release. When full preview dumping is enabled, the composed surface is read
 * back with the unscaled viewport encoded in the name.
 */
package com.syteza.camera.renderer.texture

import com.syteza.camera.app.OrientationManager.DeviceOrientation
import com.syteza.camera.core.R
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.ViewPort
import com.syteza.camera.renderer.anim.FrontLightAnimation
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.util.CoordinateUtil
import com.syteza.camera.ui.gl.util.MatrixUtils
import com.syteza.camera.ui.gl.util.clearColor
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.dumpPreviewInfo
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.util.AndroidContext
import com.syteza.camera.util.BitmapUtil

class DisplayTexture(renderer: IRenderer, val mInfo: Info) :
    Texture(renderer) {

    var mFrontLightTexture: BitmapTexture? = null

    var mFrontLightAnimation = FrontLightAnimation()

    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        // The animation is advanced before its flags and scale are read, so the viewport and icons
        // in this frame use this frame's state.
        mFrontLightAnimation.animationUpdate()

        clearColor(color)

        // The scaled viewport is only a local copy and mViewPort is left unchanged, so the dump
        // below always reports the unscaled rectangle.
        var viewPort = mViewPort
        if (mFrontLightAnimation.mIsFrontLight || mFrontLightAnimation.mStartAnim) {
            viewPort = CoordinateUtil.convertViewPort(mFrontLightAnimation.mScale, mViewPort)
        }

        viewport(viewPort.left, viewPort.top, viewPort.width, viewPort.height)

        // If the display shader is missing, the preview is skipped, but the icons and the extra
        // texture are still drawn.
        mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)?.render(textureId = textureId)

        drawFrontLightIcons(viewPort)

        //draw extra texture
        mExtraTexture?.onRender(color = color)

        // The dump comes after every overlay, so the captured surface includes the icons and the
        // extra texture.
        if (AlgorithmDebugHelper.isAllPreviewDumpEnabled()) {
            val ts = mInfo.processingFrameTsStep
            dumpPreviewInfo(mInfo.processingFrameDebug, "\n\n[DisplayTexture]${ts}:\n  mViewPort:${mViewPort}")
            val display = "${ts}_display_l${mViewPort.left}_t${mViewPort.top}_w${mViewPort.width}_h${mViewPort.height}"
            val sufix = "${display}"
            dumpFrame(mRenderer.surfaceWidth, mRenderer.surfaceHeight, sufix )
        }
    }

    override fun release() {
        mFrontLightTexture?.release()
    }

    private fun drawFrontLightIcons(viewPort: ViewPort) {
        // This uses the same condition that selects the scaled viewport in onRender, so the icons
        // appear only while the preview is scaled.
        if (!mFrontLightAnimation.mIsFrontLight && !mFrontLightAnimation.mStartAnim) return

        if (mFrontLightTexture == null) {
            // The texture is created once on first need and kept for later frames; release frees
            // it.
            mFrontLightTexture = BitmapTexture(renderer = mRenderer)
        }

        mFrontLightTexture?.also { texture ->
            texture.setBitmap{
                BitmapUtil.makeBitmapByResource(
                    AndroidContext.instance().get().resources,
                    R.drawable.ic_front_light_arrows,
                    40000
                )
            }

            // This return leaves drawFrontLightIcons itself, because `also` is inline. If the
            // bitmap failed to load, no icon is drawn.
            if (texture.mBitmap == null) return

            texture.onPreDraw()

            val vMatrix = MatrixUtils.getOriginalMatrix()
            val rMatrix = MatrixUtils.getOriginalMatrix()

            // (x1, y1) is the first icon and (x2, y2) the second, always in diagonally opposite
            // corners. Example with viewport (0, 0, 1080, 1440), in the else branch: first icon at
            // (30, 30), second at (1005, 1365).
            var x1 = 0
            var y1 = 0
            var x2 = 0
            var y2 = 0
            when (texture.mOrientation) {
                // For 90 and 270 degrees the diagonal is mirrored: with the same viewport, the
                // first icon goes to (30, 1365) and the second to (1005, 30). The second icon is
                // turned 180 degrees against the first.
                DeviceOrientation.CLOCKWISE_90, DeviceOrientation.CLOCKWISE_270 -> {
                    x1 = viewPort.left + FRONTLIGHT_ICON_MARGIN
                    y1 = viewPort.top + viewPort.height - FRONTLIGHT_ICON_SIZE - FRONTLIGHT_ICON_MARGIN
                    x2 = viewPort.left + viewPort.width - FRONTLIGHT_ICON_SIZE - FRONTLIGHT_ICON_MARGIN
                    y2 = viewPort.top + FRONTLIGHT_ICON_MARGIN
                    MatrixUtils.rotate(rMatrix, 180f)
                }
                else -> {
                    x1 = viewPort.left + FRONTLIGHT_ICON_MARGIN
                    y1 = viewPort.top + FRONTLIGHT_ICON_MARGIN
                    x2 = viewPort.left + viewPort.width - FRONTLIGHT_ICON_SIZE - FRONTLIGHT_ICON_MARGIN
                    y2 = viewPort.top + viewPort.height - FRONTLIGHT_ICON_SIZE - FRONTLIGHT_ICON_MARGIN
                    // In the remaining orientations, each icon gets a flip on a different axis
                    // instead of a rotation.
                    MatrixUtils.flip(vMatrix, false, true)
                    MatrixUtils.flip (rMatrix, true, false)
                }
            }

            // One texture draws both icons, so its view position must be updated before each
            // onRender call.
            texture.updateViewSize(
                FRONTLIGHT_ICON_SIZE,
                FRONTLIGHT_ICON_SIZE,
                x1, y1
            )
            texture.onRender(matrix = vMatrix)

            texture.updateViewSize(
                FRONTLIGHT_ICON_SIZE,
                FRONTLIGHT_ICON_SIZE,
                x2, y2
            )
            texture.onRender(matrix = rMatrix)
        }
    }

    companion object {
        @JvmField
        val TAG = Log.Tag("DisplayTexture")

        /**
         * Icon size and corner margin, in the same units as the viewport coordinates.
         */
        private const val FRONTLIGHT_ICON_SIZE = 45
        private const val FRONTLIGHT_ICON_MARGIN = 30
    }
}
