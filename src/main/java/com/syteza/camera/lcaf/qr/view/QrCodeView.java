/*
 * Draws a faint square outline and bright corner brackets over a detected QR code.
 * qrCodePositioning maps ZXing result points into the scaled image area with QrUtils.transform,
 * then updateQrPath centres and widens the first two points, rebuilds the square from them and
 * builds both paths. onDraw rotates and pads the canvas before stroking the paths. The area ratio,
 * image size and view size should be set before positioning. Nothing is drawn until resume is
 * called, and pause or clean erase the overlay.
 */
package com.syteza.camera.lcaf.qr.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.qr.QrUtils;
import com.syteza.camera.manager.MultiDisplayManagerKt;

/**
 * Framework view for display QR code boundary
 */
public class QrCodeView extends View {
    private static final Log.Tag TAG = new Log.Tag("QrCodeView");
    private final Context mContext;
    private Paint mPaint;
    private Path qrPath, qrPathCorner;
    private Point[] mPoints;
    /**
     * Row i holds two bracket arm ends for corner i: [0],[1] lead toward the next corner, and
     * [2],[3] lead back toward the previous one.
     */
    private int[][] mCornerPoints;
    private boolean asClearCanvas = false;
    private boolean enableDrawQrView = false;
    /**
     * mChangeRotation is the previous orientation minus the new one, and onDraw uses it to rotate
     * the canvas.
     */
    private int glViewOrient, mDataType, mChangeRotation = 0;
    private boolean mAdaptiveScreen = false;
    private boolean mShowQrCodeView = true;
    private float screenScaleX = 1F, screenScaleY = 1F;
    private int mViewWidth = 0, mViewHeight = 0,imageWidth=0, imageHeight =0, mPreviewWidth=0, mPreviewHeight=0;
    private double mAreaRatio;
    private static final float QR_SIZE_OFFSET_PERCENT = 0.25f;
    private static final float QR_CORNER_SIZE_PERCENT = 0.20f;


    public QrCodeView(Context context) {
        super(context, null);
        init();
        mContext = context;
    }

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        mContext = context;
    }
    public void setImageSize(int imageWidth, int imageHeight){
        this.imageWidth=imageWidth;
        this.imageHeight=imageHeight;
        if(!mAdaptiveScreen)
            setViewSize(imageWidth, imageHeight);
    }

    public void qrCodePositioning(ResultPoint[] resultPoints, int Orient, int dataType, boolean isScanned) {
        // Points are still updated while paused; onDraw skips drawing when enableDrawQrView is
        // false.
        if (null == resultPoints || !mShowQrCodeView) {
            return;
        }
        mDataType = dataType;
        mChangeRotation = glViewOrient - Orient;
        glViewOrient = Orient;
        // For example, a 1000x800 image with ratio 0.6 gives a 600x480 area.
        int scalingWidth = (int)(imageWidth* mAreaRatio);
        int scalingHeight = (int)(imageHeight * mAreaRatio);
        mPoints = QrUtils.transform(Orient, scalingWidth,scalingHeight,
                resultPoints, dataType, isScanned);
        updateQrPath();
        invalidate();
        Log.d(TAG,
                "qrCodePositioning: scalingWidth: " + scalingWidth + "  scalingHeight: " + scalingHeight + " glViewOrient： " + glViewOrient);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qrPath = new Path();
        qrPathCorner = new Path();
        mPaint.setStrokeWidth(8.0f);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!enableDrawQrView || !mShowQrCodeView) {
            return;
        }
        if (!asClearCanvas && qrPath != null && mPoints != null) {
            int vPaddingTop = getPaddingTop(), hPaddingLeft = getPaddingStart();
            // For example, a change of -90 gives (360+90)%360 = 90 and a rotation of -90 degrees,
            // while a change of 0 gives no rotation.
            canvas.rotate(-((360 - mChangeRotation) % 360));
            if (mChangeRotation != 0) {
                // After a rotation the drawing is shifted by the orientation-adjusted image size,
                // which updateQrPath writes into the fields.
                canvas.translate(imageWidth, imageHeight);
            }
            // This padding comes from setQrCodeViewPadding and centres the overlay.
            canvas.translate(hPaddingLeft, vPaddingTop);
            mPaint.setStrokeJoin(Paint.Join.MITER);
            mPaint.setStrokeMiter(4.0f);
            mPaint.setColor(Color.WHITE);
            // The outline is drawn at alpha 50 out of 255, and the corner brackets that follow at
            // full opacity.
            mPaint.setAlpha(50);
            canvas.drawPath(qrPath, mPaint);
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(255);
            canvas.drawPath(qrPathCorner, mPaint);
        } else
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private void updateQrPath() {
        // Clearing the flag lets new points draw again after clean().
        asClearCanvas = false;
        if (null == mPoints || mPoints.length == 0) {
            return;
        }
        qrPath.reset();
        qrPathCorner.reset();
        Point point = QrUtils.orientSize(glViewOrient,imageWidth,imageHeight);
        // The image size fields are overwritten with the orientation-adjusted size, so later calls
        // start from that value.
        imageWidth = point.x;
        imageHeight = point.y;
        if(mAdaptiveScreen){
            screenScaleX = (float) mViewWidth/imageWidth;
            screenScaleY = (float)mViewHeight/imageHeight;
        }
        // These offsets centre the scaled area inside the full image; with ratio 0.6 and width
        // 1000, the x offset is 0.2*1000 = 200.
        int offsetWidth = (int)((1-mAreaRatio)/2* (imageWidth)),
                offsetHeight = (int)((1-mAreaRatio)/2* (imageHeight));
        for (Point pt : mPoints) {
            if (pt != null) {
                pt.x += offsetWidth;
                pt.y += offsetHeight;
            }
        }
        // Only points 0 and 1 are widened and, when adaptive, scaled; points 2 and 3 are then
        // derived from them.
        calOffsetPositions();
        // Points 2 and 3 come from turning the vector from p1 to p0 by 90 degrees. For example,
        // p0=(100,0) and p1=(0,0) give p2=(0,-100) and p3=(100,-100). The array must hold at least
        // four non-null points.
        mPoints[2].x = mPoints[1].x + (mPoints[0].y - mPoints[1].y);
        mPoints[2].y = mPoints[1].y - (mPoints[0].x - mPoints[1].x);
        mPoints[3].x = mPoints[0].x + (mPoints[0].y - mPoints[1].y);
        mPoints[3].y = mPoints[0].y - (mPoints[0].x - mPoints[1].x);

        qrPath.moveTo(mPoints[0].x, mPoints[0].y);
        qrPath.lineTo(mPoints[1].x, mPoints[1].y);
        qrPath.lineTo(mPoints[2].x, mPoints[2].y);
        qrPath.lineTo(mPoints[3].x, mPoints[3].y);
        qrPath.close();
        mCornerPoints = new int[4][4];

        for (int i = 0; i < mPoints.length; i++) {
            calCornerPositions(i);
        }
        for (int i = 0; i < mPoints.length; i++) {
            int[] separatePoint = mCornerPoints[i];
            qrPathCorner.moveTo(separatePoint[0], separatePoint[1]);
            qrPathCorner.lineTo(mPoints[i].x, mPoints[i].y);
            qrPathCorner.lineTo(separatePoint[2], separatePoint[3]);
        }
    }

    private void calOffsetPositions() {
        Point textPointOne, textPointTwo;
        textPointOne = mPoints[0];
        textPointTwo = mPoints[1];
        double textWidth = Math.abs(textPointOne.x - textPointTwo.x);
        double textHeight = Math.abs(textPointOne.y - textPointTwo.y);
        int directionX = (textPointOne.x > textPointTwo.x) ? 1 : -1;
        int directionY = (textPointOne.y > textPointTwo.y) ? 1 : -1;
        int offsetWidth = (int)(QR_SIZE_OFFSET_PERCENT * textWidth);
        int offsetHeight = (int)(QR_SIZE_OFFSET_PERCENT * textHeight);

        // For example, p0=(200,100) and p1=(100,100) give dirX=1, dirY=-1 and offsets 25 and 0.
        // That moves p0 to (225,125) and p1 to (75,125), so the edge grows from 100 to 150.
        mPoints[0].x = textPointOne.x + offsetWidth * directionX - offsetHeight * directionY;
        mPoints[0].y = textPointOne.y + offsetHeight * directionY + offsetWidth * directionX;
        mPoints[1].x = textPointTwo.x - offsetWidth * directionX - offsetHeight * directionY;
        mPoints[1].y = textPointTwo.y - offsetHeight * directionY + offsetWidth * directionX;
        if(mAdaptiveScreen){
            mPoints[0].x = (int)(mPoints[0].x*screenScaleX);
            mPoints[0].y = (int)(mPoints[0].y*screenScaleY);
            mPoints[1].x = (int)(mPoints[1].x*screenScaleX);
            mPoints[1].y = (int)(mPoints[1].y*screenScaleY);
        }
    }

    private void calCornerPositions(int cornerIndex) {

        Point textPointOne, textPointTwo;
        int index = cornerIndex + 1;
        // The index wraps so corner 3 pairs with corner 0.
        if (index > 3) {
            index = 0;
        }
        textPointOne = mPoints[cornerIndex];
        textPointTwo = mPoints[index];
        double textWidth = Math.abs(textPointOne.x - textPointTwo.x);
        double textHeight = Math.abs(textPointOne.y - textPointTwo.y);
        int directionX = (textPointOne.x > textPointTwo.x) ? -1 : 1;
        int directionY = textPointOne.y > textPointTwo.y ? -1 : 1;
        int v = (int)(QR_CORNER_SIZE_PERCENT * textWidth);
        int h = (int)(QR_CORNER_SIZE_PERCENT * textHeight);

        // For example, p_i=(0,0) and p_next=(100,0) give arm ends (20,0) for corner i and (80,0)
        // for the next corner, each 20 percent of the edge from its own vertex.
        mCornerPoints[cornerIndex][0] = textPointOne.x + v * directionX;
        mCornerPoints[cornerIndex][1] = textPointOne.y + h * directionY;
        mCornerPoints[index][2] = textPointOne.x + (int)((1-QR_CORNER_SIZE_PERCENT)*textWidth ) * directionX;
        mCornerPoints[index][3] = textPointOne.y + (int)((1-QR_CORNER_SIZE_PERCENT)*textHeight) * directionY;
    }

    public void resume() {
        enableDrawQrView = true;
    }

    public void pause() {
        // When the view is hidden by UI mode, drawing stays enabled and nothing is cleared.
        if (mShowQrCodeView) {
            enableDrawQrView = false;
            clean();
        }
    }

    public void clean() {
        if (mShowQrCodeView) {
            mPoints = null;
            qrPath.reset();
            qrPathCorner.reset();
            asClearCanvas = true;
            invalidate();
        }
    }

    public void setQrCodeViewPadding() {
      if(mViewWidth == 0 || mViewHeight == 0)
        return;
        int mViewPaddingTop = 0, mViewPaddingLeft = 0;
        if(!MultiDisplayManagerKt.isLandscapeView(getContext())) {
            // For example, a content height of 2000 with a 1080x1440 view gives a top padding of
            // (2000-1440)/2 = 280.
            mViewPaddingTop = (QrUtils.getContentViewSize((Activity)mContext).height() - Math.max(mViewWidth, mViewHeight))/2;
        }else{
            mViewPaddingLeft = (QrUtils.getContentViewSize((Activity)mContext).width() - Math.max(mViewWidth, mViewHeight))/2;
        }
        setPadding(mViewPaddingLeft, mViewPaddingTop, 0, 0);
    }

    public void setUiMode(int uiMode){
        // Nothing in this class sets mShowQrCodeView back to true once mode 2 hides the view.
        if(uiMode == 2)
            mShowQrCodeView = false;
    }
    public void setAreaRatio(double AreaRatio){
        mAreaRatio = AreaRatio;
    }
    public void setAdaptiveScreen(boolean AdaptiveScreen){
        mAdaptiveScreen = AdaptiveScreen;
    }
    public void setViewSize(int width, int height){
        mViewWidth = width;
        mViewHeight = height;
    }
    public void setPreviewSize(int width, int height){
        mPreviewWidth = width;
        mPreviewHeight = height;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to the views beneath.
        return false;
    }
}
