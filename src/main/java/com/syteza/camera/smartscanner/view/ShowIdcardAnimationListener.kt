/*
 * Ends the ID card preview animation when the alpha animator finishes. It snaps the animator set
 * back to its start values and asks the layout to hide the preview.
 */
package com.syteza.camera.smartscanner.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator

public class ShowIdcardAnimationListener(private val alphaAnim: ObjectAnimator, private val animatorSet: AnimatorSet, private val scannerLayout: ScannerLayout) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            // The listener removes itself, so it fires only once for alphaAnim.
            alphaAnim.removeListener(this)
            // With a zero duration, reverse() jumps straight back to the start values with no
            // visible animation.
            animatorSet.duration = 0
            animatorSet.reverse()
            scannerLayout.hideIdcardPreviewImageView()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}

    }
