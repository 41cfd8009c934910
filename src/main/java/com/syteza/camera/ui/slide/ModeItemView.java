/*
 * Draws one mode button: an optional background, a ring whose style comes from the circle type and
 * status, and inside it the mode text, a drawable, or as a fallback the icon or title. Setters
 * store state and mostly call invalidate; onDraw reads all of it at draw time and rotates the
 * canvas against mOrientation about the measured centre. Paints are built in onFinishInflate,
 * which the sizing constructor calls directly. Nothing is drawn until both a title (through
 * initilize) and a circle type are set.
 */
package com.syteza.camera.ui.slide;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;

public class ModeItemView extends View {
	private static final Log.Tag TAG = new Log.Tag("ModeItemView");
	/**
	 * Drawing bounds, inset 1 px from each edge so the 2 px strokes stay inside the view.
	 */
	private RectF mProcessRectF; //用于显示的范围
	private Paint mPaint; //用于绘制灰色圆圈
	private Paint mYellowPaint; //用于绘制mode putton上的不同模式的黄色圆圈圈
	private Paint mProcessPaint; //用于绘制进度圆圈
	private Paint mTextPaint; //用于绘制文字
	/**
	 * Sweep in degrees of the progress arc; onDraw uses it only for PROGRESS_CIRCLE.
	 */
	private float mArcAngle = 0f; //圆圈进度，用于百分比绘制
	private int mWidth; //窗口的宽度
	private int mHeight; //窗口的高度
	private static final float mStrokeWidth = 2f; //所有Paint画笔的笔触厚度
	private String mText = null; //如果有文字就用文字显示
	private Drawable mDrawable = null; //如果有图标就用图标显示
	private Drawable mBgDrawable = null; //背景，如果有背景就显示
	private int mTextSize; //字体的大小
	private int mDrawableSize;
	/**
	 * Arcs start at -90 degrees, the top of the circle, and run clockwise.
	 */
	private static final int mStartAngle = -90;
	/**
	 * Status values for setModeItemStatus; any value other than these three draws like unselected.
	 */
	public static int SLIDE_MODE_SELECTED = 0; //滚轮选中模式
	public static int SLIDE_MODE_UNSELECTED = 1; //非选中状态
	public static int SLIDE_MODE_DISABLE = 2; //不能用状态
	/**
	 * Every constructor except the three-argument one leaves this null, so onDraw returns early
	 * until setCircleType is called.
	 */
	private ModeBean.CIRCLE_TYPE mCircleType ;	
	private int mModeStatus = SLIDE_MODE_SELECTED;
	private int mOrientation;
	private Drawable mIcon;
	private boolean mShowIcon;
	private String mTitle;
	private boolean mShowBackground;

	public ModeItemView(Context context) {
		super(context);
	}
	
	public ModeItemView(Context context,int size,int drawablesize,int drawId,int title) {
		super(context);
		mTextSize = size;
		mDrawableSize = drawablesize;
		if(drawId > 0){
			mIcon = getResources().getDrawable(drawId);
		}
		// mWidth and mHeight are still 0 here, so this rect is (1,1,-1,-1), which is empty, and
		// onDraw replaces it.
		mProcessRectF = new RectF(1, 1, mWidth - 1, mHeight - 1);
		// A view built in code is never inflated, so the paints are created by calling this
		// directly.
		onFinishInflate();
	}

	public ModeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
	}

	public ModeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttributes(context, attrs);
		mCircleType = ModeBean.CIRCLE_TYPE.GREY_CIRCLE;
	}

	public ModeItemView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		parseAttributes(context, attrs);
	}

    private void parseAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        // The sizes are read before the try block; a missing attribute gives 0.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.ModeItemView, 0, 0);
        mTextSize = ta.getDimensionPixelSize(R.styleable.ModeItemView_text_size, 0);
        mDrawableSize = ta.getDimensionPixelSize(R.styleable.ModeItemView_drawable_size, 0);
        try {
            int textResId = ta.getResourceId(R.styleable.ModeItemView_text, 0);
			if (textResId > 0) {
			    mText = getResources().getString(textResId);
			}
			int drawable = ta.getResourceId(R.styleable.ModeItemView_drawable, 0);
			if (drawable > 0) {
                mDrawable = getResources().getDrawable(drawable);
			}
			mBgDrawable = getResources().getDrawable(R.drawable.ic_mode_bg);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			ta.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#99ffffff"));
		mYellowPaint = new Paint();
		mYellowPaint.setAntiAlias(true);
		mYellowPaint.setDither(true);
		mYellowPaint.setStrokeWidth(mStrokeWidth);
		mYellowPaint.setStyle(Paint.Style.STROKE);
		mYellowPaint.setColor(getResources().getColor(R.color.ruler_color_light_yellow));
		mProcessPaint = new Paint();
		mProcessPaint.setAntiAlias(true);
		mProcessPaint.setDither(true);
		mProcessPaint.setStrokeWidth(mStrokeWidth);
		mProcessPaint.setStyle(Paint.Style.STROKE);
		mProcessPaint.setColor(getResources().getColor(R.color.ruler_color_yellow));
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setDither(true);
		mTextPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(getResources().getColor(R.color.ruler_color_yellow));
		
		mTextPaint.setTextSize(mTextSize);
	}

	/**
	 * Reads the laid-out size, so it only gives a usable rect after layout.
	 */
	private void init() {
		mWidth = getWidth();
		mHeight = getHeight();
		mProcessRectF = new RectF(1, 1, mWidth -1, mHeight - 1);

	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Built lazily at the first draw from the laid-out size when no usable rect exists yet.
		if (mProcessRectF == null || mProcessRectF.isEmpty()) {
			init();
		}
		// Counter-rotates the content so it stays upright; the pivot uses the size cached by
		// onMeasure.
		canvas.rotate(-mOrientation,mWidth/2,mHeight/2);
		if (mTitle == null) return;
		if (mCircleType == null)
			return;

        if (mBgDrawable != null && mShowBackground) {
			mBgDrawable.setBounds((int) mProcessRectF.left, (int) mProcessRectF.top, (int) mProcessRectF.right, (int) mProcessRectF.bottom);
			mBgDrawable.draw(canvas);
        }
		boolean isShowContent = false;
		if ( mCircleType !=  ModeBean.CIRCLE_TYPE.NO_CIRCLE) {
		    // 加灰色背景, 灰色圆圈, 黄色圆圈, 进度
			if (mModeStatus == SLIDE_MODE_DISABLE) {
	            canvas.drawCircle(mProcessRectF.centerX(), mProcessRectF.centerY(),
	                    mProcessRectF.width() / 2, mPaint);
			} else {
	            switch(mCircleType) {
	                case GREY_CIRCLE:
	                    canvas.drawCircle(mProcessRectF.centerX(), mProcessRectF.centerY(),
	                            mProcessRectF.width() / 2, mPaint);
	                    break;
	                case YELLOW_CIRCLE:
	                    canvas.drawCircle(mProcessRectF.centerX(), mProcessRectF.centerY(),
	                            mProcessRectF.width() / 2, mYellowPaint);
	                    break;
	                case PROGRESS_CIRCLE:
	                    // Draws the yellow progress sweep from the top, then the light-yellow
	                    // remainder: an mArcAngle of 90 fills the first quarter and leaves 270
	                    // degrees.
	                    canvas.drawArc(mProcessRectF, mStartAngle, mArcAngle, false, mProcessPaint);
	                    canvas.drawArc(mProcessRectF, mStartAngle + mArcAngle, 360 - mArcAngle,
	                            false, mYellowPaint);
	                    break;
	                default:
	                    break;
	            }
	            if ((mModeStatus == SLIDE_MODE_SELECTED)
	                    && (mText != null)) {
	                 // 画圆圈加文字
	                 Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
	                 // Putting the baseline at centreY plus a quarter of the font height roughly
	                 // centres the text vertically.
	                 int h = (int) (fontMetrics.bottom - fontMetrics.top);
	                 canvas.drawText(mText, mProcessRectF.centerX()
	                         - mTextPaint.measureText(mText) / 2,
	                            mProcessRectF.centerY() + h / 4f,
	                            mTextPaint);  //画圆圈加文字
	                 isShowContent = true;
	             }
	             // Drawn whenever set, even when unselected, as a square of mDrawableSize centred
	             // in the rect. The half size uses integer division, so a size of 25 gives 12.
	             if (mDrawable != null) {
	                     isShowContent = true;
	                     mDrawable.setBounds((int)(mProcessRectF.centerX() - mDrawableSize/2), (int)(mProcessRectF.centerY() - mDrawableSize/2), (int)(mProcessRectF.centerX() + mDrawableSize/2), (int)(mProcessRectF.centerY() + mDrawableSize/2));
	                     mDrawable.draw(canvas); //画圆圈加图片
	             }
	        }
        }
		// Fallback when neither text nor a drawable was drawn, which includes NO_CIRCLE and
		// disabled items: the icon if set, otherwise the title.
		if(!isShowContent&&mShowIcon){
			if(mIcon !=null){

				mIcon.setBounds((int)(mProcessRectF.centerX() - mDrawableSize/2), (int)(mProcessRectF.centerY() - mDrawableSize/2), (int)(mProcessRectF.centerX() + mDrawableSize/2), (int)(mProcessRectF.centerY() + mDrawableSize/2));
				mIcon.draw(canvas); 
			}else{
				Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
				int h = (int) (fontMetrics.bottom - fontMetrics.top);
				canvas.drawText(mTitle, mProcessRectF.centerX()
						- mTextPaint.measureText(mTitle) / 2,
						mProcessRectF.centerY() + h / 4f,
						mTextPaint); //画模式下面的文字
			}
		}
	}

	public void setText(int id) {
		// An id of 0 or less clears the text.
		setText(id > 0 ? getResources().getString(id) : null);
	}

	public void setText(String text) {
		this.mText = text;
		invalidate();
	}

	public void setDrawable(int drawableId) {
		mDrawable = drawableId > 0 ? getResources().getDrawable(drawableId) : null;
		invalidate();
	}

	public void setSize(int textsize, int drawablesize) {
		// The text size reaches mTextPaint only in onFinishInflate, so after that only the
		// drawable size takes effect.
		mTextSize = textsize;
		mDrawableSize = drawablesize;
	}

	public void setArcAngle(int progress, int min, int max) {
		// Progress above min as a share of max - min, in degrees: 50 of 0..100 gives 180. This is float
		// division, so max == min yields infinity or NaN rather than throwing.
		mArcAngle = 1.0f * (progress - min) / (max - min) * 360;
		invalidate();
	}
	
	public void setArcAngle(int start_angle) {
		mArcAngle = start_angle;
		invalidate();
	}
	
	public void setCircleType(ModeBean.CIRCLE_TYPE type) {
		// There is no invalidate here, so the new type shows at the next redraw.
		mCircleType = type;
	}
	
	public void setModeItemStatus(int modestatus) {
		mModeStatus = modestatus;
		invalidate();
	}
	
	public void setOrientation(int orientation) {
	    // Redraws only when the angle actually changes.
	    if (mOrientation != orientation) {
           mOrientation =orientation;
           invalidate();
	    }
	}
	
	public void setShowBackground(boolean showbackground) {
		// There is no invalidate here, so the change shows at the next redraw.
		mShowBackground = showbackground;
	}
	
	public void initilize(int titleId,int drawId,boolean showIcon){
	    // Ids of 0 or less clear the title or icon; a null title makes onDraw draw nothing.
	    if (titleId > 0) {
             mTitle = getResources().getString(titleId);
	    } else {
	         mTitle = null;
	    }

	    if (drawId > 0) {
	        mIcon = getResources().getDrawable(drawId);
	    } else {
	        mIcon = null;
	    }
		mShowIcon = showIcon;
	}
	
	public String getTitle(){
		return mTitle;
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the rotation pivot in onDraw.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        Log.d(TAG, "width :"+this.getMeasuredWidth()+",height:"+this.getMeasuredHeight());
    }
}
