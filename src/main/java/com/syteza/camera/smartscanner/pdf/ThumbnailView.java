/*
 * Draws an image as a rounded-corner square thumbnail. setThumbnail shrinks the bitmap to a 48dp
 * square, center-cropping it if it is not square. initPaint maps that square into a 48dp shader,
 * rotated by orientation. onDraw fills a rounded rectangle with that shader.
 */
package com.syteza.camera.smartscanner.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ThumbnailView extends View {

    /**
     * Null until a square bitmap reaches initPaint; until then onDraw draws nothing.
     */
    private Paint mPaint;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mPaint != null){
            // Both sides use the measured width, with 15px corner radii. The shader covers only
            // 48dp, so a larger view shows clamped edge pixels beyond that.
            canvas.drawRoundRect(0,0,getMeasuredWidth(),getMeasuredWidth(), 15, 15,mPaint);
        }
    }

    private void initPaint(Bitmap bitmap, int orientation){
        if(bitmap == null){
            return;
        }
        // A non-square bitmap is ignored and the previous paint is kept.
        if(bitmap.getWidth() != bitmap.getHeight()){
            return;
        }
        BitmapShader bitmapShader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,BitmapShader.TileMode.CLAMP);
        int  size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        RectF bitmapRectF =new RectF (0,0,bitmap.getWidth(), bitmap.getHeight());
        RectF viewRectF =new RectF (0,0,size, size);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(bitmapRectF,viewRectF, Matrix.ScaleToFit.FILL);
        // Rotation is about the bitmap's center before it is scaled. A square rotated about its
        // center stays within the same square, so 90 turns the image a quarter turn in place.
        matrix.preRotate(orientation, bitmapRectF.width()/2, bitmapRectF.height()/2);
        bitmapShader.setLocalMatrix(matrix);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(bitmapShader);
    }

    public void setThumbnail(Bitmap bitmap,int orientation){
        // 设定要输出的尺寸为48*48dp
        int  outputSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap , outputSize, outputSize);
        // Ensures initPaint gets a square bitmap; otherwise it would ignore it.
        initPaint(bitmap.getWidth() == bitmap.getHeight() ? bitmap : cropCenterBitmap(bitmap) , orientation);
        invalidate();
    }

    /**
     * Takes the largest centered square. Example: a 60x40 bitmap gives x offset 60/2 - 40/2 = 10
     * and a 40x40 result.
     */
    private Bitmap cropCenterBitmap(Bitmap originalBitmap){
        int bitmapWidth = originalBitmap.getWidth();
        int bitmapHeight = originalBitmap.getHeight();
        Bitmap centerBitmap = null;
        if(bitmapWidth >= bitmapHeight){
            centerBitmap = Bitmap.createBitmap(originalBitmap, bitmapWidth / 2 - bitmapHeight / 2, 0, bitmapHeight, bitmapHeight);
        }else{
            centerBitmap = Bitmap.createBitmap(originalBitmap, 0, bitmapHeight / 2 - bitmapWidth / 2, bitmapWidth, bitmapWidth);
        }
        return centerBitmap;
    }
}
