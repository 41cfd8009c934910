/*
 * Computes the on-screen bounds of a preview rectangle during a 250 ms flip about its vertical
 * centre line. A graphics Camera builds a 3D rotation matrix that is mapped onto a copy of the
 * rectangle on each call. getCurDegree returns the raw 0–180 angle from the latest in-progress
 * call, so it is meaningful only after getAnimationMatrix has run.
 */
package com.syteza.camera.ui.mode;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.syteza.camera.developer.debug.Log;

public class ReversalAnimation extends Animation {

    private static final Log.Tag TAG = new Log.Tag("ReversalAnimation");

    private static final int DEFAULT_DURATION = 250;

    private static final float DEPTH_Z = 640f;
    public static final float mFromDegree = 0.0f;
    public static final float mToDegree = 180.0f;
    private float mDegree;
    private final RectF mPreviewRect;
    private final Camera mCamera;
    private final Matrix mMatrix;
    private final float mCenterX;
    private final float mCenterY;

    public ReversalAnimation(RectF previewRectF) {
        mPreviewRect = previewRectF;
        mCamera = new Camera();
        mMatrix = new Matrix();
        mCenterX = mPreviewRect.centerX();
        mCenterY = mPreviewRect.centerY();
        // Set directly rather than through setDuration.
        mDuration= DEFAULT_DURATION;
    }

    public RectF getAnimationMatrix() {
        // A fresh copy on each call leaves mPreviewRect unchanged.
        RectF rectF = new RectF(mPreviewRect);
        mMatrix.reset();
        long currentTime = System.currentTimeMillis();
        // After the end, the matrix is still the identity from reset(), so the original bounds
        // come back.
        if (currentTime > (mStartTime + mDuration)) {
            mMatrix.mapRect(rectF);
            return rectF;
        }
        float normalizedTime = (float) (currentTime - mStartTime) / (float) mDuration;
        if (mInterpolator != null) {
            normalizedTime = mInterpolator.getInterpolation(normalizedTime);
        }
        normalizedTime = Math.min(1.0f,normalizedTime);
        // From halfway on, 180 is subtracted, so the applied angle runs 0 to 90 and then -90 to 0.
        // A fraction of 0.75 gives 135, applied as -45, which keeps the face toward the viewer.
        boolean rotated = (normalizedTime >= 0.5f);
        float rotation = mFromDegree + ((mToDegree - mFromDegree) * normalizedTime);
        mDegree = rotation;
        rotation = rotated ? rotation - 180 : rotation;
        // A parabola that is 0 at both ends and peaks at 640 at the midpoint; a fraction of 0.25
        // gives 480.
        float z = DEPTH_Z * 4.0f * (1.0f - normalizedTime) * normalizedTime;
        mCamera.save();
        mCamera.translate(0,0,z);
        mCamera.rotateY(rotation);
        mCamera.getMatrix(mMatrix);
        mCamera.setLocation(mCamera.getLocationX(),mCamera.getLocationY(),-50.0f);
        mCamera.restore();

        // The pre and post translations move the pivot to the rectangle's centre, so it turns in
        // place.
        mMatrix.preTranslate(-mCenterX, -mCenterY);
        mMatrix.postTranslate(mCenterX, mCenterY);

        mMatrix.mapRect(rectF);
        return rectF;
    }

    public float getCurDegree() {
        return mDegree;
    }

}
