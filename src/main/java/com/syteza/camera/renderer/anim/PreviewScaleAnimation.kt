/*
 * Slides the preview viewport from its previous area to a new one over about ten frames. init
 * seeds both the target area and mViewPort. start saves the old target, stores the new one and
 * their difference. Each animationUpdate then lowers mScale by 0.1 and sets mViewPort to the
 * target minus that difference scaled by mScale.
 */
package com.syteza.camera.renderer.anim

import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.ViewPort

class PreviewScaleAnimation(val mRenderer: IRenderer): ITexAnimation {

    companion object {
        @JvmField
        val TAG = Log.Tag("PreviewScaleAnimation")
        @JvmStatic
        val PREVIEW_ANIM_COUNTS = 10
        @JvmStatic
        val PREVIEW_SCALE_STEP = 1.0f / PREVIEW_ANIM_COUNTS
    }

    private var mStartAnim = false

    var mViewPort = ViewPort(0, 0, 0, 0)
    private var mLastPreviewArea = ViewPort(0, 0, 0, 0)
    private var mPreviewArea = ViewPort(0 ,0 ,0 ,0)
    private var mPreviewChangeArea = ViewPort(0 ,0 ,0 ,0)
    private var mScale: Float = 1.0f

    fun init(viewPort: ViewPort) {
        mPreviewArea.set(viewPort)
        mViewPort.set(viewPort)
    }

    override fun start(viewPort: ViewPort?) {
        Log.d(TAG, "start")
        if (viewPort == null) return
        mStartAnim = true
        mScale = 1f
        mLastPreviewArea.set(mPreviewArea)
        mPreviewArea.set(viewPort)
        mPreviewChangeArea = mPreviewArea.minus(mLastPreviewArea)
    }

    override fun animationUpdate() {
        mScale -= PREVIEW_SCALE_STEP
        // Once mScale falls below one step it is snapped to 0, so the final frame shows exactly
        // mPreviewArea.
        if (mScale < PREVIEW_SCALE_STEP) {
            Log.d(TAG, "animationUpdate stop mScale:$mScale")
            mScale = 0f
            stop()
        }
        mViewPort.set(mPreviewArea.minus(mPreviewChangeArea.times(mScale)))
    }

    override val isRunning: Boolean get() = mStartAnim

    override fun stop() {
        mStartAnim = false
    }

    fun cancel() {
        // Ends the slide by jumping straight to the target area.
        mStartAnim = false
        mViewPort.set(mPreviewArea)
    }
}
