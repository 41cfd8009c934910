package com.syteza.camera.smartscanner.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

public class ShowPdfAnimationListener(private val alphaAnim: ObjectAnimator, private val animatorSet: AnimatorSet, private val scannerLayout: ScannerLayout) : Animator.AnimatorListener {

    /**
     * Notifies the start of the animation.
     *
     * @param animation The started animation.
     */
    override fun onAnimationStart(animation: Animator) {}

    /**
     * Notifies the end of the animation; reverses the animator set at once
     * and hides the PDF preview image.
     *
     * @param animation The animation which reached its end.
     */
    override fun onAnimationEnd(animation: Animator) {
        // Detached first so that alphaAnim ending again, e.g. during the reverse below, does not
        // re-enter this method.
        alphaAnim.removeListener(this)
        // Zero duration makes reverse() restore the start values at once instead of playing
        // backwards.
        animatorSet.duration = 0
        animatorSet.reverse()
        scannerLayout.hidePdfPreviewImageView()
    }

    /**
     * Notifies the cancellation of the animation.
     *
     * @param animation The animation which was canceled.
     */
    override fun onAnimationCancel(animation: Animator) {}

    /**
     * Notifies the repetition of the animation.
     *
     * @param animation The animation which was repeated.
     */
    override fun onAnimationRepeat(animation: Animator) {}

}
