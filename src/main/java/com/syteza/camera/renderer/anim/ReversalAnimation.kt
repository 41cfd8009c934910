/*
 * Squeezes the preview viewport to nothing and back along one axis, like a flip, over 50 frames.
 * start captures the area and resets progress. Each animationUpdate lowers mProgress by 0.02 and
 * derives a scale from it. update then shrinks the viewport around its centre by that scale,
 * leaving the other axis at full size.
 */
package com.syteza.camera.renderer.anim

import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.ViewPort

class ReversalAnimation(val mRenderer: IRenderer) : ITexAnimation {

    companion object {
        @JvmField
        val TAG = Log.Tag("ReversalAnimation")
        @JvmStatic
        val REVERSAL_ANIM_COUNTS = 50
        @JvmStatic
        val REVERSAL_SCALE_STEP = 1.0f / REVERSAL_ANIM_COUNTS
    }

    private var mStartAnim = false

    var mViewPort = ViewPort(0, 0, 0, 0)
    private var mPreviewArea = ViewPort(0 ,0 ,0 ,0)
    private var mProgress = 1f
    private var mScale = 1f;

    override fun start(viewPort: ViewPort?) {
        Log.d(TAG, "start")
        if (viewPort == null) return
        mStartAnim = true
        mProgress = 1f
        mScale = 1f
        mPreviewArea.set(viewPort)
    }

    // Scale shrinks from 1 to 0 over the first half of the progress, then grows back to 1.
    override fun animationUpdate() {
        mProgress -= REVERSAL_SCALE_STEP
        if (mProgress > 0.5f) {
            // For example, progress 0.75 gives a scale of 0.5, and progress 0.5, reached at about
            // frame 25, gives a scale of 0.
            mScale = mProgress * 2 - 1
        } else if (mProgress <= 0.5f) {
            mScale = 1 - 2 * mProgress
            if (mProgress <= 0.0f) {
                // The scale for this last step is still passed to update, so the viewport returns
                // to about its full size.
                stop()
            }
        }
        update(mScale)
    }

    fun update(scale: Float) {
        // Landscape view outside PC mode squeezes the height, and any other mode squeezes the
        // width; for example, a width of 1080 at scale 0.5 becomes 540, with left shifted by 270.
        if (mRenderer.displayManager.mIsLandscapeView && !mRenderer.displayManager.mIsPCMode) {
            mViewPort.width = mPreviewArea.width
            mViewPort.height = (mPreviewArea.height * scale).toInt()
            mViewPort.left = mPreviewArea.left
            mViewPort.top = mPreviewArea.top + ((mPreviewArea.height - mViewPort.height) / 2f).toInt()
        } else {
            mViewPort.width = (mPreviewArea.width * scale).toInt()
            mViewPort.height = mPreviewArea.height
            mViewPort.left = mPreviewArea.left + ((mPreviewArea.width - mViewPort.width) / 2f).toInt()
            mViewPort.top = mPreviewArea.top
        }
    }

    override val isRunning: Boolean get() = mStartAnim

    override fun stop() {
        mStartAnim = false
    }
}
