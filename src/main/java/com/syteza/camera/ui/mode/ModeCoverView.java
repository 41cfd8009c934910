/*
 * Draws a cover over the camera preview on its own translucent surface: a blurred copy of a
 * preview frame scaled into the preview rectangle, with the area around it painted black, or white
 * in front-light mode. Start methods run on the calling thread; each builds an animation object
 * (fade in, fade out, rectangle scale or flip) and appends the matching executor Runnable to
 * mJobQueue. checkPendingJobs posts the head of the queue to a worker HandlerThread only while
 * mProcessing is false, and every executor calls it again when its frame loop ends. Each executor
 * redraws about every 20 ms until its animation reaches its target or its time budget runs out,
 * and it updates mModeCoverState, which the start methods read to decide whether to cancel the
 * current animation, continue from it, or ignore the request. The worker exists only between
 * surfaceCreated and surfaceDestroyed, and the start methods return early while the surface is
 * unavailable.
 */
package com.syteza.camera.ui.mode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.util.GaussianBlurHelper;

import java.util.ArrayList;

/**
 * Implements SurfaceHolder.Callback on itself so the worker thread lives and dies with the
 * surface, and PreviewAreaChangedListener so preview-area updates reach mPreviewRect; listeners
 * passed to the start methods are handed to the animation objects, not called here.
 */
@Deprecated
public class ModeCoverView extends SurfaceView implements SurfaceHolder.Callback, PreviewStatusListener.PreviewAreaChangedListener {
    private static final Log.Tag TAG = new Log.Tag("ModeCoverView");
    private static final boolean DEBUG = false;
    /**
     * Target frame spacing in milliseconds: each frame sleeps for whatever part of the 20 ms its
     * drawing did not use, giving at most about 50 frames per second.
     */
    private static final long INTERVAL_TIME = 20;

    /**
     * Surface size from surfaceChanged; the background bars beside the preview rect extend to
     * these edges, and both stay 0 until the first surfaceChanged.
     */
    private int mSufaceHeight;
    private int mSurfaceWidth;
    private HandlerThread mWorkThread;
    /**
     * True between surfaceCreated and surfaceDestroyed; start methods refuse work without it, and
     * running frame loops check it before each canvas lock.
     */
    private boolean mSurfaceAvaliable;
    /**
     * FIFO of executor Runnables waiting for the worker; also the lock under which mPreviewBitmap
     * is swapped, so the fade-out's identity check and a fade-in's replacement do not interleave.
     */
    private final ArrayList<Runnable> mJobQueue = new ArrayList<>();
    /**
     * Handler on the current worker looper; executors and one-off redraws are posted here.
     */
    private Handler mWorkHandler;

    /**
     * Blurred frame drawn in the cover, set by startFadeInAnimation and cleared when a fade-out
     * finishes; fade-out, scale and reversal requests need it non-null.
     */
    private Bitmap mPreviewBitmap;
    private AlphaAnimation mFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;
    private ReversalAnimation mReversalAnimation;
    private RectScaleAnimation mScaleAnimation;

    /**
     * Written by the executors on the worker thread as animations begin and finish, and read by
     * the start methods on the calling thread to pick a starting value or skip the request.
     */
    private ModeCoverState mModeCoverState = ModeCoverState.UNCOVERED;
    /**
     * Resting rectangle where the bitmap is drawn when no scale is running; it also sets the edges
     * of the background bars.
     */
    private RectF mPreviewRect;
    /**
     * Destination of a requested scale, held until the scale ends or is skipped and then moved
     * into mPreviewRect.
     */
    private RectF mPendingPreviewRect;
    /**
     * Interpolated rectangle of the current scale frame; null outside mScaleExecutor.
     */
    private RectF mAnimaPreviewRect;
    private Paint mPreviewPaint;
    private Paint mBgPaint;
    /**
     * Work time of the latest fade frame; starts at INTERVAL_TIME and widens the fade loops' time
     * budget by that much.
     */
    private long mFrameDuration;
    /**
     * True while an executor's frame loop runs; checkPendingJobs posts nothing while it is set, so
     * the next job is posted by the running executor when it finishes.
     */
    private boolean mProcessing;
    private boolean mFrontLightMode;
    private boolean mLandscapeUI;
    /**
     * Last configuration orientation seen; it starts at 0, so the first portrait or landscape
     * configuration counts as a change.
     */
    private int mLastLayoutOrientation;

    public ModeCoverView(Context context) {
        super(context);
        init();
    }

    public ModeCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModeCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ModeCoverView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets up the surface and both paints; called by every constructor.
     */
    private void init() {
        getHolder().addCallback(this);
        // A translucent format stacked on top of the window lets fully cleared pixels show what
        // lies beneath, so clearing the canvas removes the cover.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        // Filtering and dithering smooth the bitmap as it is scaled into rectangles of a different
        // size; its alpha is rewritten on each fade frame.
        mPreviewPaint = new Paint();
        mPreviewPaint.setAntiAlias(true);
        mPreviewPaint.setFilterBitmap(true);
        mPreviewPaint.setDither(true);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setFilterBitmap(true);
        mBgPaint.setDither(true);
        // Black is the normal bar colour; setFrontLight switches it to white.
        mBgPaint.setColor(Color.BLACK);


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh worker thread is started for every new surface, because surfaceDestroyed quits
        // the previous one.
        mWorkThread = new HandlerThread("ModeCoverView");
        mWorkThread.start();
        Looper looper = mWorkThread.getLooper();
        // getLooper returns null only if the thread is not alive; then mWorkHandler keeps its
        // previous value.
        if (looper != null) {
            mWorkHandler = new Handler(looper);
        }
        mSurfaceAvaliable = true;

        // Resetting to UNCOVERED lets the next startFadeInAnimation start from zero alpha instead
        // of being ignored as already covered.
        mModeCoverState = ModeCoverState.UNCOVERED;
        mProcessing = false;
        mLandscapeUI = MultiDisplayManagerKt.isLandscapeView(getContext());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only the size and the landscape flag are recorded; nothing is redrawn until the next
        // animation or redraw job.
        mSurfaceWidth = width;
        mSufaceHeight = height;
        mLandscapeUI = MultiDisplayManagerKt.isLandscapeView(getContext());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag first makes any loop still running on the worker stop drawing;
        // quitSafely does not interrupt that loop, which sleeps out the rest of its budget.
        mSurfaceAvaliable = false;
        mWorkThread.quitSafely();
        mModeCoverState = ModeCoverState.UNCOVERED;
    }


    /**
     * Starts a scale only when the rect really changes. Example: current 0,0,1080,1440 and new
     * 0,0,1080,1920 records the new rect as pending and animates towards it; if no cover is shown,
     * startScaleAniamtion applies it at once.
     */
    public void setPreviewRect(RectF previewRect) {
        if(!previewRect.equals(mPreviewRect)) {
            mPendingPreviewRect = previewRect;
            startScaleAniamtion(previewRect);
        } else {
            // An equal rect drops any older pending target; a scale still running then settles on
            // a copy of its own target.
            mPendingPreviewRect = null;
            mPreviewRect = previewRect;
        }
    }

    @Override
    public void onPreviewAreaChanged(RectF previewRect) {
        // Adopts the new area immediately, without animation, unless it equals the current rect or
        // the target of a pending scale; those are left to setPreviewRect and the scale executor.
        if (!previewRect.equals(mPreviewRect) && !previewRect.equals(mPendingPreviewRect)) {
            mPreviewRect = previewRect;
        }
    }

    /**
     * Replaces the cover image with a blurred copy of previewBitmap and queues a fade to full
     * opacity.
     */
    public void startFadeInAnimation(Bitmap previewBitmap, Animation.AnimationListener listener) {
        if (!mSurfaceAvaliable || previewBitmap == null) {
            return;
        }

        // A queued fade-out that has not started is dropped so it cannot hide the cover right
        // after this fade-in.
        synchronized (mJobQueue) {
            mJobQueue.remove(mFadeOutExecutor);
        }
        // Blurring runs on the calling thread before any lock is taken; only the field swap is
        // done under mJobQueue.
        Bitmap blurredBitmap = GaussianBlurHelper.generateBlurredBitmap(previewBitmap, 50, 0);
        synchronized (mJobQueue) {
            mPreviewBitmap = blurredBitmap;
        }
        float alpha = 0.0f;
        // Picks the starting alpha: reversing a fade-out continues from its current value, e.g.
        // 0.4 gives a fade from 0.4 to 1.0, while UNCOVERED or a reversal starts from 0.
        if(mModeCoverState == ModeCoverState.FADE_OUT_ANIMATING) {
            alpha = mFadeOutAnimation.getFloatValue();
            mFadeOutAnimation.cancel();
        } else if(mModeCoverState == ModeCoverState.FADE_IN_ANIMATING
            || mModeCoverState == ModeCoverState.COVERED_IDEL
            || mModeCoverState == ModeCoverState.SCALE_ANIMATING) {
            // When the cover is already showing, fading in or scaling, no new fade is queued; the
            // new bitmap, already stored, is drawn by later frames.
            return;
        }

        mFadeInAnimation = new AlphaAnimation(alpha, 1.0f);
        mFadeInAnimation.setAnimationListener(listener);

        // Queued behind any scale or reversal; checkPendingJobs posts it now only if the worker is
        // idle.
        synchronized (mJobQueue) {
            mJobQueue.add(mFadeInExecutor);
        }
        checkPendingJobs();
    }


    /**
     * Queues a fade of the cover to transparent; the listener goes to the new AlphaAnimation.
     */
    public void startFadeOutAnimation(Animation.AnimationListener listener) {
        // Without a bitmap there is no cover to fade, e.g. after an earlier fade-out has finished.
        if (!mSurfaceAvaliable || mPreviewBitmap == null) {
            return;
        }
        synchronized (mJobQueue) {
            // Every add of the fade-out is preceded by this removal, so repeated calls leave a
            // single queued fade-out carrying the latest listener.
            mJobQueue.remove(mFadeOutExecutor);

            float alpha = 1.0f;
            // A fade-in being drawn with no scale queued is reversed from its current alpha. With
            // a scale queued, the fade-in is left to finish and the scale runs before this job, so
            // the fade-out starts from 1.0.
            if(mModeCoverState == ModeCoverState.FADE_IN_ANIMATING && !mJobQueue.contains(mScaleExecutor)) {
                alpha = mFadeInAnimation.getFloatValue();
                mFadeInAnimation.cancel();
            } else if(mModeCoverState == ModeCoverState.FADE_OUT_ANIMATING) {
                // A fade-out already running keeps going with its own listener.
                return;
            }

            mFadeOutAnimation = new AlphaAnimation(alpha, 0.0f);
            mFadeOutAnimation.setAnimationListener(listener);

            mJobQueue.add(mFadeOutExecutor);
        }
        checkPendingJobs();
    }

    /**
     * Animates the cover's rectangle towards rectF; when no cover is shown, it instead moves any
     * pending rect straight into mPreviewRect.
     */
    public void startScaleAniamtion(RectF rectF) {
        if (!mSurfaceAvaliable || mPreviewBitmap == null || mModeCoverState == ModeCoverState.UNCOVERED) {
            if(mPendingPreviewRect != null) {
                mPreviewRect = mPendingPreviewRect;
                mPendingPreviewRect = null;
            }
            return;
        }

        synchronized (mJobQueue) {
            // A queued fade-out is dropped, so the cover stays up through the resize.
            mJobQueue.remove(mFadeOutExecutor);
        }

        RectF fromRectF = new RectF(mPreviewRect);
        // A scale interrupted midway restarts from the rect it has reached, so the cover does not
        // jump back to the old resting position.
        if(mModeCoverState == ModeCoverState.SCALE_ANIMATING) {
            fromRectF = mScaleAnimation.getScaleRectF();
            mScaleAnimation.cancel();
        }

        mScaleAnimation = new RectScaleAnimation(fromRectF, rectF);

        synchronized (mJobQueue) {
            mJobQueue.add(mScaleExecutor);
        }
        checkPendingJobs();
    }

    /**
     * Posts only the head of the queue, and only while no executor is running; each executor calls
     * this again at its end, so queued jobs run one after another in the order they were added.
     */
    private void checkPendingJobs() {
        synchronized (mJobQueue) {
            if (mJobQueue.size() != 0 && !mProcessing) {
                mWorkHandler.post(mJobQueue.remove(0));
            }
        }
    }


    /**
     * Queues a flip of the cover around mPreviewRect; pending scale and fade-out jobs are dropped
     * first so they do not run after it.
     */
    public void startReversalAnimation(Animation.AnimationListener listener) {
        if (!mSurfaceAvaliable || mPreviewBitmap == null) {
            return;
        }
        synchronized (mJobQueue) {
            mJobQueue.remove(mScaleExecutor);
            mJobQueue.remove(mFadeOutExecutor);
        }
        // A reversal already drawing is canceled and replaced; its executor reads
        // mReversalAnimation on every frame, so it goes on with the new object.
        if (mModeCoverState == ModeCoverState.REVERSAL_ANIMARING) {
            mReversalAnimation.cancel();
        }

        mReversalAnimation = new ReversalAnimation(new RectF(mPreviewRect));
        mReversalAnimation.setAnimationListener(listener);
        synchronized (mJobQueue) {
            mJobQueue.add(mReversalExecutor);
        }
        checkPendingJobs();
    }


    /**
     * Draws the resting cover: the bitmap in mPreviewRect at the paint's current alpha, with
     * background bars around it. The scale and reversal executors call it to leave a settled final
     * frame.
     */
    private void clearAnimationEffect() {
        if (!mSurfaceAvaliable || mPreviewBitmap == null) {
            return;
        }

        // lockCanvas returns null when the surface cannot be drawn, in which case nothing is
        // drawn.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // With the ZUI_PAD_COMPATIBLE feature all four sides are filled: left and right bars
            // span the full height, top and bottom bars span from 0 to the rect's right edge.
            if(AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
            } else {
                // Otherwise only two bars are drawn: left and right in landscape UI, top and
                // bottom in portrait. Example portrait: rect 0,240,1080,1680 on a 1080x1920
                // surface fills rows 0..240 and 1680..1920.
                if(mLandscapeUI) {
                    canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                } else {
                    canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                }
                canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                if(mLandscapeUI) {
                    canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                } else {
                    canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                }
            }
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void cancelAllAnimation() {

    }

    /**
     * Wipes the whole surface to transparent, which removes the cover image and bars without
     * changing mModeCoverState.
     */
    private void clearBgColor() {
        if(!mSurfaceAvaliable) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if(canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Fade-in frame loop run on the worker: each frame sets the paint alpha from mFadeInAnimation
     * and redraws the resting cover layout.
     */
    private final Runnable mFadeInExecutor = new Runnable() {

        @Override
        public void run() {
            // Set here, on the worker, so checkPendingJobs holds back the rest of the queue until
            // this loop ends.
            mProcessing = true;

            long startTime = System.currentTimeMillis();
            long duration = mFadeInAnimation != null ? mFadeInAnimation.mDuration : 0;
            long frameStart = System.currentTimeMillis();
            // The time budget is the animation duration plus the previous frame's work time, which
            // starts at 20 ms. Example: a 300 ms fade paced at 20 ms allows about 15 frames; a
            // duration of 0 still allows one frame.
            for (mFrameDuration = INTERVAL_TIME; frameStart < startTime + duration + mFrameDuration; frameStart = System.currentTimeMillis()) {
                // A done or canceled animation skips drawing; the loop then only sleeps out the
                // rest of its budget before the next job is posted.
                if (mFadeInAnimation != null && !mFadeInAnimation.hasDone() && !mFadeInAnimation.hasCanceled()) {
                    if (!mFadeInAnimation.isRunning()) {
                        // The state changes on the first frame, not when the fade is requested, so
                        // until then start methods still see the previous state.
                        mModeCoverState = ModeCoverState.FADE_IN_ANIMATING;
                        mFadeInAnimation.running();
                    }
                    int alpha = mFadeInAnimation.getIntegerValue();
                    mPreviewPaint.setAlpha(alpha);

                    // Rechecked every frame because the surface may be destroyed or the bitmap
                    // recycled while the loop runs.
                    if (mSurfaceAvaliable && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                        Canvas canvas = getHolder().lockCanvas();
                        if (canvas != null) {
                            if(AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                                canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                                if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                                    canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                                }
                                canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                                canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                            } else{
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                if(mLandscapeUI) {
                                    canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                                } else {
                                    canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                                }
                                if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                                    canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                                }
                                if(mLandscapeUI) {
                                    canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                                } else {
                                    canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                                }
                            }
                            getHolder().unlockCanvasAndPost(canvas);
                        }
                    }

                    // Ends the fade only when the integer alpha over 255 exactly equals the
                    // target, i.e. 255 for a target of 1.0; otherwise the loop runs until its
                    // budget ends.
                    if ((alpha / 255.0f == mFadeInAnimation.mToAlpha)) {
                        mFadeInAnimation.done();
                        mModeCoverState = ModeCoverState.COVERED_IDEL;
                        break;
                    }
                }

                // The frame's work time is measured and the thread sleeps for the rest of
                // INTERVAL_TIME; e.g. 6 ms of drawing sleeps 14 ms, and a frame over 20 ms gets no
                // sleep.
                mFrameDuration = System.currentTimeMillis() - frameStart;
                if (INTERVAL_TIME > mFrameDuration) {
                    try {
                        Thread.sleep(INTERVAL_TIME - mFrameDuration);
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            // Cleared before checkPendingJobs so the next queued job can be posted.
            mProcessing = false;
            checkPendingJobs();
        }
    };

    /**
     * Fade-out frame loop: same pacing and layout as the fade-in, with the alpha heading to 0.
     */
    private final Runnable mFadeOutExecutor = new Runnable() {

        @Override
        public void run() {
            mProcessing = true;
            // Captures the bitmap this fade started with, so a fade-in that swaps in a new bitmap
            // mid-fade keeps it.
            final Bitmap fadingBitmap = mPreviewBitmap;
            long startTime = System.currentTimeMillis();
            long duration = mFadeOutAnimation != null ? mFadeOutAnimation.mDuration : 0;
            long frameStart = System.currentTimeMillis();
            for (mFrameDuration = INTERVAL_TIME; frameStart < startTime + duration + mFrameDuration; frameStart = System.currentTimeMillis()) {
                if (mFadeOutAnimation != null && !mFadeOutAnimation.hasDone() && !mFadeOutAnimation.hasCanceled()) {
                    if (!mFadeOutAnimation.isRunning()) {
                        mModeCoverState = ModeCoverState.FADE_OUT_ANIMATING;
                        mFadeOutAnimation.running();
                    }
                    int alpha = mFadeOutAnimation.getIntegerValue();
                    mPreviewPaint.setAlpha(alpha);

                    if (mSurfaceAvaliable && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                        Canvas canvas = getHolder().lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if(AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)){
                                canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                                canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                                canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                                canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                                canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                            } else {
                                if (mLandscapeUI) {
                                    canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                                } else {
                                    canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                                }
                                canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                                if (mLandscapeUI) {
                                    canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                                } else {
                                    canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                                }
                            }
                            getHolder().unlockCanvasAndPost(canvas);
                        }
                    }

                    // Reaching the target removes the cover: the bitmap is dropped unless a fade-in
                    // has replaced it, and the surface cleared. After that, fade-out, scale and
                    // reversal requests return early
                    // until the next fade-in supplies a bitmap.
                    if ((alpha== mFadeOutAnimation.mToAlpha )) {
                        mFadeOutAnimation.done();
                        mModeCoverState = ModeCoverState.UNCOVERED;
                        synchronized (mJobQueue) {
                            if (mPreviewBitmap == fadingBitmap) {
                                mPreviewBitmap = null;
                            }
                        }
                        clearBgColor();
                        break;
                    }
                }

                mFrameDuration = System.currentTimeMillis() - frameStart;
                if (INTERVAL_TIME > mFrameDuration) {
                    try {
                        Thread.sleep(INTERVAL_TIME - mFrameDuration);
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            mProcessing = false;
            checkPendingJobs();
        }
    };

    /**
     * Scale frame loop: draws the bitmap into the interpolated rect of mScaleAnimation each frame,
     * moving the bars with it, and settles mPreviewRect when the scale ends or is canceled.
     */
    private final Runnable mScaleExecutor = new Runnable() {

        @Override
        public void run() {
            mProcessing = true;
            long startTime = System.currentTimeMillis();
            long duration = mScaleAnimation != null? mScaleAnimation.mDuration : 0;

            long nextFrameStart;
            // Unlike the fades, the budget has no extra frame: the loop runs while the frame start
            // is within the duration.
            for (long frameStart = System.currentTimeMillis(); frameStart <= startTime + duration ; frameStart = nextFrameStart) {
                if (mScaleAnimation != null && !mScaleAnimation.hasDone() && !mScaleAnimation.hasCanceled()) {
                    if (!mScaleAnimation.isRunning()) {
                        mModeCoverState = ModeCoverState.SCALE_ANIMATING;
                        mScaleAnimation.running();
                    }

                    // Taken before drawing; it becomes the next frameStart, so frames are spaced
                    // from their start times.
                    nextFrameStart = System.currentTimeMillis();

                    mAnimaPreviewRect = mScaleAnimation.getScaleRectF();

                    if (mSurfaceAvaliable && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                        Canvas canvas = getHolder().lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            if(AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                                canvas.drawRect(new RectF(0.0f, 0.0f, mAnimaPreviewRect.left, mSufaceHeight), mBgPaint);
                                canvas.drawRect(new RectF(0.0f, 0.0f, mAnimaPreviewRect.right, mAnimaPreviewRect.top), mBgPaint);
                                canvas.drawBitmap(mPreviewBitmap, null, mAnimaPreviewRect, mPreviewPaint);
                                canvas.drawRect(new RectF(mAnimaPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                                canvas.drawRect(new RectF(0.0f, mAnimaPreviewRect.bottom, mAnimaPreviewRect.right, mSufaceHeight), mBgPaint);
                            } else  {
                                if(mLandscapeUI) {
                                    canvas.drawRect(new RectF(0.0f, 0.0f, mAnimaPreviewRect.left, mSufaceHeight), mBgPaint);
                                } else {
                                    canvas.drawRect(new RectF(0.0f, 0.0f, mAnimaPreviewRect.right, mAnimaPreviewRect.top), mBgPaint);
                                }
                                canvas.drawBitmap(mPreviewBitmap, null, mAnimaPreviewRect, mPreviewPaint);
                                if(mLandscapeUI) {
                                    canvas.drawRect(new RectF(mAnimaPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                                } else {
                                    canvas.drawRect(new RectF(0.0f, mAnimaPreviewRect.bottom, mAnimaPreviewRect.right, mSufaceHeight), mBgPaint);
                                }
                            }
                            getHolder().unlockCanvasAndPost(canvas);
                        }
                    }

                    // Done only when the interpolated rect exactly equals the target.
                    if (mAnimaPreviewRect.equals(mScaleAnimation.mToRectF)) {
                        mScaleAnimation.done();
                        mModeCoverState = ModeCoverState.COVERED_IDEL;
                        // A pending rect from setPreviewRect takes precedence over the animation's
                        // own target; either one becomes the new resting rect.
                        if(mPendingPreviewRect != null) {
                            mPreviewRect = mPendingPreviewRect;
                            mPendingPreviewRect = null;
                        } else {
                            mPreviewRect = new RectF(mScaleAnimation.mToRectF);
                        }
                        // Redraws the final frame at the new resting rect.
                        clearAnimationEffect();
                        break;
                    }
                } else {
                    // The field holds a canceled animation: the rect is settled as on completion
                    // and the loop ends early.
                    if(mScaleAnimation != null && mScaleAnimation.hasCanceled()){
                        if(mPendingPreviewRect != null) {
                            mPreviewRect = mPendingPreviewRect;
                            mPendingPreviewRect = null;
                        } else {
                            mPreviewRect = new RectF(mScaleAnimation.mToRectF);
                        }
                        clearAnimationEffect();
                        break;
                    }
                    // No frame is drawn, but the timestamp still advances the loop.
                    nextFrameStart = System.currentTimeMillis();
                }

                long interval = System.currentTimeMillis() - frameStart;
                if (INTERVAL_TIME > interval) {
                    try {
                        Thread.sleep(INTERVAL_TIME - interval);
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            // Reset so no stale interpolated rect remains after the loop.
            mAnimaPreviewRect = null;
            mProcessing = false;
            checkPendingJobs();
        }
    };

    /**
     * Reversal frame loop: fills the whole surface with the background and draws the bitmap into
     * the rectangle the animation returns for each frame, then restores the resting layout.
     */
    private final Runnable mReversalExecutor = new Runnable() {

        @Override
        public void run() {
            mProcessing = true;
            long startTime = System.currentTimeMillis();
            long duration = mReversalAnimation != null ? mReversalAnimation.mDuration : 0;

            // The budget is the duration plus two frame intervals, e.g. 300 ms becomes 340 ms.
            for (long frameStart = System.currentTimeMillis(); frameStart < startTime + duration + INTERVAL_TIME * 2; frameStart = System.currentTimeMillis()) {
                if (mReversalAnimation != null && !mReversalAnimation.hasDone() && !mReversalAnimation.hasCanceled()) {
                    if (!mReversalAnimation.isRunning()) {
                        mModeCoverState = ModeCoverState.REVERSAL_ANIMARING;
                        mReversalAnimation.running();
                    }

                    RectF rectF = mReversalAnimation.getAnimationMatrix();
                    float degree = mReversalAnimation.getCurDegree();

                    if (mSurfaceAvaliable && mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
                        Canvas canvas = getHolder().lockCanvas();
                        if (canvas != null) {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // The full-surface fill replaces the side bars, so every area outside
                            // the flipping bitmap's rect is covered on every frame.
                            canvas.drawRect(new RectF(0, 0, mSurfaceWidth, mSufaceHeight), mBgPaint);
                            canvas.drawBitmap(mPreviewBitmap, null, rectF, mPreviewPaint);
                            getHolder().unlockCanvasAndPost(canvas);
                        }
                    }

                    // Ends only at exactly 180 degrees; the resting frame is then drawn and the
                    // cover left idle.
                    if (degree == 180.0f) {
                        mReversalAnimation.done();
                        clearAnimationEffect();
                        mModeCoverState = ModeCoverState.COVERED_IDEL;
                        break;
                    }
                } else if (mReversalAnimation != null && (mReversalAnimation.hasDone() || mReversalAnimation.hasCanceled())) {
                    clearAnimationEffect();
                    break;
                }

                long interval = System.currentTimeMillis() - frameStart;
                if (INTERVAL_TIME > interval) {
                    try {
                        Thread.sleep(INTERVAL_TIME - interval);
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            mProcessing = false;
            checkPendingJobs();
        }
    };

    /**
     * Switches the bar colour between white for front-light mode and black; a repeated call with
     * the same mode does nothing.
     */
    public void setFrontLight(boolean frontLightMode) {
        if(this.mFrontLightMode == frontLightMode) {
            return;
        }
        this.mFrontLightMode = frontLightMode;
        if(mFrontLightMode) {
            this.mBgPaint.setColor(Color.WHITE);
        } else {
            this.mBgPaint.setColor(Color.BLACK);
        }
        // Redraws at once only when no executor is running; a running loop picks up the new colour
        // on its next frame because it draws with the same mBgPaint.
        if(mWorkHandler != null && mPreviewRect != null && !mProcessing) {
            mWorkHandler.post(() -> {
                Canvas canvas = getHolder().lockCanvas();
                if(canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    // Without a bitmap, only the bars are drawn.
                    if(mPreviewBitmap != null && !mPreviewBitmap.isRecycled()){
                        canvas.drawBitmap(mPreviewBitmap, null, mPreviewRect, mPreviewPaint);
                    }
                    if(AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                        canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                        canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                        canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                        canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                    } else if(mLandscapeUI) {
                        canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.left, mSufaceHeight), mBgPaint);
                        canvas.drawRect(new RectF(mPreviewRect.right, 0.0f, mSurfaceWidth, mSufaceHeight), mBgPaint);
                    } else {
                        canvas.drawRect(new RectF(0.0f, 0.0f, mPreviewRect.right, mPreviewRect.top), mBgPaint);
                        canvas.drawRect(new RectF(0.0f, mPreviewRect.bottom, mPreviewRect.right, mSufaceHeight), mBgPaint);
                    }
                    getHolder().unlockCanvasAndPost(canvas);
                }
            });
        }
    }

    /**
     * Any state but UNCOVERED counts, including a fade-out still in progress.
     */
    public boolean isCovered() {
        return mModeCoverState != ModeCoverState.UNCOVERED;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only a real orientation change clears the cover.
        if(mLastLayoutOrientation != newConfig.orientation) {
            mLastLayoutOrientation = newConfig.orientation;
            // Posted only when the worker is idle and alive; the clear removes the cover and bars
            // from the screen but leaves mModeCoverState unchanged, so isCovered can still report
            // true.
            if(mWorkHandler != null  && mPreviewRect != null && !mProcessing && mWorkThread != null && mWorkThread.isAlive() && !mWorkThread.isInterrupted()) {
               mWorkHandler.post(this::clearBgColor);
            }
        }
    }

    /**
     * UNCOVERED follows a surface change or a finished fade-out, COVERED_IDEL a finished fade-in,
     * scale or reversal, and each executor sets its own animating state while it draws.
     */
    enum ModeCoverState {
        UNCOVERED,
        COVERED_IDEL,
        FADE_IN_ANIMATING,
        REVERSAL_ANIMARING,
        SCALE_ANIMATING,
        FADE_OUT_ANIMATING
    }
}
