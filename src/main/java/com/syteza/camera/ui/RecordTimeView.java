/*
 * A transparent SurfaceView that draws a blinking dot and an elapsed or countdown recording time
 * as hh:mm:ss. startRecord, pauseRecord and stopRecord post their state changes to a worker thread
 * created in surfaceCreated, while one-second ticks are scheduled on a handler bound to the
 * constructing thread by updateRecordTime and feed RecordTime.updateShowTime. RecordTime adds up
 * paused segments in pretotal and, when a countdown is set, reports timeout to the listener. A
 * repeating animator drives the dot's alpha; each tick or alpha change only requests a redraw, and
 * onDraw reads the current text.
 */
package com.syteza.camera.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syteza.camera.common.R;
import com.syteza.camera.manager.HintManager;

import java.util.Locale;

public class RecordTimeView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String DEFAUT_RECORD_TIME = "00:00:00";
    /**
     * One tick and one full blink cycle, in milliseconds.
     */
    private static final long REFRESH_TIME_DURATION = 1000;

    /**
     * text paint
     */
    private final Paint mTextPaint = new Paint();

    /**
     * dot paint
     */
    private final Paint mDotPaint = new Paint();

    /**
     * text size
     */
    private int mTextSize;

    /**
     * text color
     */
    private int mTextColor;

    /**
     * magrin between dot and text
     */
    private int mMagrin;

    /**
     * padding only for both side.exp:left,right
     */
    private int mPadding;

    /**
     * dot size
     */
    private int mDotSize;

    /**
     * dot color
     */
    private int mDotColor;

    /**
     * record time object.
     */
    private RecordTime mRecordTime;

    /**
     * record time animator. <br>
     * 1:visible.<br>
     * 0:invisible.<br>
     * 1:visible.<br>
     */
    private ValueAnimator mAnimatormAnimator;

    /**
     * fontMetrics
     */
    private Paint.FontMetricsInt mFontMetrics;

    /**
     * video status
     */
    private enum VIDEO_STATUS {
        //start
        START,
        //pause
        PAUSE,
        //stop
        STOP,
    }

    /**
     * Starts at STOP; only START lets updateRecordTime schedule ticks and lets surfaceCreated
     * restart the blink.
     */
    private VIDEO_STATUS mStatus = VIDEO_STATUS.STOP;

    /**
     * Set directly by startRecord and stopRecord on the calling thread; onDraw draws nothing while
     * it is false.
     */
    public boolean mShown;

    /**
     * Bound to the looper of the thread that constructs the view; it carries only the one-second
     * ticks, so clearing its queue stops counting.
     */
    private final Handler mHandler = new Handler();

    private final Rect textrect = new Rect();

    private HandlerThread mWorkThread;

    /**
     * Null until the first surfaceCreated, so record commands issued before then are dropped.
     */
    private Handler mWorkHandler;

    private HintManager.RecordCountDownListener mListener;

    public RecordTimeView(Context context) {
        super(context);
        init(null, context);
    }

    public RecordTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mWorkThread = new HandlerThread("RecordTimeVIew");
        mWorkThread.start();
        Looper looper = mWorkThread.getLooper();
        if (looper != null) {
            mWorkHandler = new Handler(looper);
        }
        if (mStatus == VIDEO_STATUS.START) {
            mWorkHandler.post(() -> {
                startAnimator(true);
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mWorkThread != null) {
            if (mStatus != VIDEO_STATUS.STOP) {
                stopRecord();
            }
            mWorkThread.quitSafely();
            mWorkThread = null;
        }
    }

    /**
     * Registers the surface callbacks and makes the surface translucent and on top so only the dot
     * and text show; setWillNotDraw(false) lets onDraw be called. Missing attributes fall back to
     * pixel defaults such as 36 for text size, and colour 0, which is fully transparent.
     */
    protected void init(AttributeSet attrs, Context context) {
        //add back ground wants SurfaceView can be transparent
        getHolder().addCallback(this);
        setWillNotDraw(false);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RecordTimeView);
        mTextSize = a.getDimensionPixelSize(R.styleable.RecordTimeView_textSize, 36);
        mTextColor = a.getColor(R.styleable.RecordTimeView_textColor, 0);
        mMagrin = a.getDimensionPixelSize(R.styleable.RecordTimeView_magrin, 20);
        mPadding = a.getDimensionPixelSize(R.styleable.RecordTimeView_padding, 10);
        mDotSize = a.getDimensionPixelSize(R.styleable.RecordTimeView_dotSize, 10);
        mDotColor = a.getColor(R.styleable.RecordTimeView_dotColor, 0);
        a.recycle();

        initPaint();
    }

    /**
     * Creates the animator once, then starts or cancels it; it fades the dot alpha from 255 to 0
     * and back every second without end, and each frame asks for a redraw.
     */
    private void startAnimator(boolean isopen) {
        if (mAnimatormAnimator == null) {
            mAnimatormAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
            mAnimatormAnimator.setDuration(REFRESH_TIME_DURATION);
            mAnimatormAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimatormAnimator.addUpdateListener(valueAnimator -> {
                final Float f = (Float) valueAnimator.getAnimatedValue();
                if (f != null) {
                    mDotPaint.setAlpha((int) (f * 255));
                    postInvalidate();
                }
            });
        }

        if (isopen) {
            mAnimatormAnimator.start();
        } else {
            mAnimatormAnimator.cancel();
        }
    }

    private void initPaint() {
        setFrontLightMode(false);
        // Read after the text paint is set up, since the metrics depend on the text size just
        // applied.
        mFontMetrics = mTextPaint.getFontMetricsInt();

        mDotPaint.setColor(mDotColor);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setDither(true);
        mDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until startRecord sets mShown.
        if (!mShown) {
            return;
        }

        drawDot(canvas);
        drawText(canvas, DEFAUT_RECORD_TIME);
    }

    private void drawDot(Canvas canvas) {
        // Dot is centred vertically with its left edge at mPadding; integer halving rounds odd
        // sizes down, e.g. size 11 gives radius 5.
        canvas.drawCircle(mPadding + mDotSize / 2, getHeight() / 2, mDotSize / 2, mDotPaint);
    }

    private void drawText(Canvas canvas, String text) {
        if (mRecordTime == null) {
            return;
        }

        // Text area lies right of the dot and margin; with centre alignment the text is drawn at
        // its horizontal centre.
        final RectF rectF = new RectF(mDotSize + mPadding + mMagrin, 0, getWidth() - mPadding, getHeight());
        // baseline that centers the text vertically
        final int startX = (int) (rectF.top + (rectF.bottom - rectF.top) / 2 - mFontMetrics.top - (mFontMetrics.bottom - mFontMetrics.top) / 2);
        // E.g., height 60 with metrics top -38 and bottom 10 gives baseline 30 + 38 - 24 = 44.
        canvas.drawText(mRecordTime.showtime, rectF.centerX(), startX, mTextPaint);
    }

    /**
     * set front light mode
     *
     * @param isAdd whether front light mode is on
     */
    public void setFrontLightMode(boolean isAdd) {
        // Front light mode draws a 2 px outline in the stroke-border colour; otherwise the text is
        // filled in the attribute colour.
        if (isAdd) {
            mTextPaint.setColor(getResources().getColor(com.syteza.camera.R.color.stroke_border));
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setDither(true);
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setStrokeWidth(2.0f);
        } else {
            mTextPaint.setColor(mTextColor);
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setDither(true);
            mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setStrokeWidth(1.0f);
        }
    }

    public void setRecordCountDownListener(HintManager.RecordCountDownListener listener) {
        mListener = listener;
    }

    /**
     * start record.don't pause between start and before pause or new start.
     *
     */
    public void startRecord(long countdownTime) {
        // On the worker, RecordTime is created only if none exists, so a start after pause keeps
        // pretotal and resumes; countdownTime is used only for a new RecordTime. start is reset to
        // now and the tick chain begins.
        mShown = true;
        if (mWorkHandler != null) {
            mWorkHandler.post(() -> {
                mStatus = VIDEO_STATUS.START;
                if (mRecordTime == null) {
                    mRecordTime = new RecordTime(countdownTime);
                }
                startAnimator(true);
                mRecordTime.start = SystemClock.uptimeMillis();
                updateRecordTime();
            });
        }
    }

    /**
     * pause Record
     */
    public void pauseRecord() {
        // Folds the running segment into pretotal, stops ticks and blinking, and leaves the dot
        // fully opaque.
        if (mWorkHandler != null) {
            mWorkHandler.post(() -> {
                mStatus = VIDEO_STATUS.PAUSE;
                mHandler.removeCallbacksAndMessages(null);
                if (mRecordTime != null) {
                    mRecordTime.updateShowTime(true);
                }
                startAnimator(false);
                mDotPaint.setAlpha(255);
                RecordTimeView.this.postInvalidate();
            });

        }
    }

    /**
     * stop record and clear memory.
     */
    public void stopRecord() {
        // Clears mShown at once so the next draw is empty, then on the worker stops ticks and
        // blink and drops RecordTime so the next start counts from zero.
        mShown = false;
        if (mWorkHandler != null) {
            mWorkHandler.post(() -> {
                mHandler.removeCallbacksAndMessages(null);
                mStatus = VIDEO_STATUS.STOP;
                startAnimator(false);
                if (mRecordTime != null) {
                    mRecordTime.clear();
                    mRecordTime = null;
                }
                RecordTimeView.this.postInvalidate();
            });
        }
    }

    /**
     * update record time. exp:00:00:00
     */
    public void updateRecordTime() {
        final RecordTime recordTime = mRecordTime;
        // Ends the chain when not recording or once a countdown is reached; the tick rechecks
        // mStatus because a pause may land between scheduling and running.
        if (mStatus != VIDEO_STATUS.START || recordTime == null
                || (recordTime.countdown > 0 && recordTime.countdown - recordTime.total <= 0)) {
            return;
        }

        //when second ++ by +1.it always postDelay next second after onDraw
        //as (1000 - last Millisecond) to make sure time always right.
        final long delay = REFRESH_TIME_DURATION
                - (SystemClock.uptimeMillis() - recordTime.start + recordTime.pretotal) % REFRESH_TIME_DURATION;
        // E.g., 2350 ms elapsed including pretotal gives 1000 - 350 = 650 ms, so the tick lands on
        // the next whole second.
        mHandler.postDelayed(() -> {
            final RecordTime time = mRecordTime;
            if (mStatus == VIDEO_STATUS.START) {
                if (time != null) {
                    time.updateShowTime(false);
                }
                updateRecordTime();
            }
        }, delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mTextPaint.getTextBounds(DEFAUT_RECORD_TIME, 0, DEFAUT_RECORD_TIME.length(), textrect);
        final int measureWidth = MeasureSpec.makeMeasureSpec(textrect.width() + mDotSize + mMagrin + mPadding * 2, MeasureSpec.AT_MOST);
        super.onMeasure(measureWidth, heightMeasureSpec);
    }

    /**
     * Timing for one recording across pauses: pretotal is the time of finished segments, start the
     * uptime when the current segment began, total the rounded sum.
     */
    class RecordTime {
        private static final int TIME_BASE = 60;
        private static final int ONE_HOUR_TO_S = 60 * 60;
        private static final int ONE_SECOND_TO_MS = 1000;
        // last time
        long pretotal;
        // current total record time
        long total = 0;
        // current relative time since boot in
        long start;
        // timer's text show in record time.
        String showtime = DEFAUT_RECORD_TIME;
        // countdown
        long countdown;

        RecordTime(long count) {
            // With a countdown, the first text shows the full remaining time, e.g. 90000 ms gives
            // 00:01:30; otherwise it stays 00:00:00.
            countdown = count;
            if (countdown > 0) {
                showtime = formatTime(countdown - total, false);
            }
        }

        /**
         * clear saved info
         */
        public void clear() {
            start = 0;
            total = 0;
            pretotal = 0;
            showtime = DEFAUT_RECORD_TIME;
        }

        /**
         * update the total record time and its text; on pause the total is kept as the new base.
         *
         * @param pause
         * pause or not
         */
        public void updateShowTime(boolean pause) {
            // Pause saves the unrounded total as the new base; the shown value is rounded to whole
            // seconds, e.g. 4600 ms becomes 5000.
            total = SystemClock.uptimeMillis() - start + pretotal;
            if (pause) {
                pretotal = total;
            }

            total = Math.round(total * 1.0f / ONE_SECOND_TO_MS) * (long) ONE_SECOND_TO_MS;

            // countdown
            showtime = formatTime(countdown > 0 ? countdown - total : total, false);

            // stop the updates & notify the listener when the countdown runs out
            if (countdown > 0 && countdown - total <= 0) {
                // Removes the pending tick so the display stops at the countdown end.
                mHandler.removeCallbacksAndMessages(null);

                if (mListener != null) {
                    mListener.onRecordCountDownTimeOut();
                }
            }
        }

        /**
         * Splits milliseconds into hours, minutes and seconds, e.g. 3725000 ms is 3725 s, giving
         * 01:02:05; hours do not wrap.
         */
        private String formatTime(long time, boolean isSaveMs) {
            int sec = (int) time / ONE_SECOND_TO_MS;
            int ms = (int) (time % 1000) / 10;
            int hour = (sec / TIME_BASE) / TIME_BASE;
            int minite = (sec / TIME_BASE) % TIME_BASE;

            sec %= TIME_BASE;
            return isSaveMs ?
                    String.format(Locale.ENGLISH, "%02d:%02d:%02d.%02d", hour, minite, sec, ms)
                    : String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minite, sec);
        }
    }

    /**
     * Null before the first start and after stop.
     */
    public RecordTime getRecordTime() {
        return mRecordTime;
    }
}
