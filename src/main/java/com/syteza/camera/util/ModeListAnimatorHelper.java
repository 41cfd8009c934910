/*
 * Builds a staggered fade-and-slide entrance for list items and a fade-out exit. Registered items
 * are split into three groups by position modulo 3, and each group's animators play together in
 * one AnimatorSet. startEnterAnim starts the groups 30 ms apart. createExitAnimator must run
 * before startExitAnim; otherwise no exit plays and the callback is never called.
 */
package com.syteza.camera.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation for entering/leaving Mode List
 */
public class ModeListAnimatorHelper {

    /**
     * Index i holds animators for items whose group is i; the AnimatorSet at the same index plays
     * that list.
     */
    private final List<Animator>[] mAnimatorList = new ArrayList[3];
    private final AnimatorSet[] mAnimatorSet = new AnimatorSet[3];

    private Animator mExitAnimator;

    public ModeListAnimatorHelper() {
        for (int i = 0; i < mAnimatorSet.length; i++) {
            mAnimatorList[i] = new ArrayList<>();
            mAnimatorSet[i] = new AnimatorSet();
        }
    }

    public void registerItemAnimator(View view, int position) {
        // Example: position 4 gives 4 % 3 = 1, then (4 - 1) % 3 = 0, so group 1; position 5 falls
        // through to group 2.
        int listIdx = (position % 3 == 0) ? 0
            : ((position - 1) % 3 == 0) ? 1
            : 2;
        // Each item fades from 0.2 to full alpha while sliding 200 px back to its resting place
        // over 400 ms, with a slight overshoot.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat("alpha", 0.2f, 1.0f),
            PropertyValuesHolder.ofFloat("translationX", 200f, 0f));
        anim.setDuration(400);
        anim.setInterpolator(new OvershootInterpolator(1.0f));
        addAnimator(listIdx, anim);
    }

    /**
     * listIdx must be 0 to 2, or the array access throws.
     */
    public void addAnimator(int listIdx, Animator animator) {
        mAnimatorList[listIdx].add(animator);
        mAnimatorSet[listIdx].playTogether(mAnimatorList[listIdx]);
    }

    /**
     * Replaces any earlier exit animator with a 200 ms fade to transparent on the given view.
     */
    public void createExitAnimator(View view) {
        mExitAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        mExitAnimator.setDuration(200);
    }


    public void startEnterAnim() {
        if (mAnimatorSet == null || mAnimatorSet.length == 0)
            return;
        // Group 0 starts at once, group 1 after 30 ms and group 2 after 60 ms.
        int extraDelay = 0;
        for (AnimatorSet animatorSet : mAnimatorSet) {
            animatorSet.setStartDelay(extraDelay);
            animatorSet.start();
            extraDelay += 30;
        }
    }

    public void startExitAnim(final AnimCompletionCallback callback) {
        if (mExitAnimator == null)
            return;

        // Drops listeners from earlier calls so only this call's callback is notified.
        mExitAnimator.removeAllListeners();
        mExitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null)
                    callback.onCompletion();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On Android a cancel is followed by an end notification, so removing the listener
                // here keeps the callback from running twice.
                animation.removeListener(this);
                if (callback != null)
                    callback.onCompletion();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mExitAnimator.start();
    }

    public interface AnimCompletionCallback {
        void onCompletion();
    }

}
