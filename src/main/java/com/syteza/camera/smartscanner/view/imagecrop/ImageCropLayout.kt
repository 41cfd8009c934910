/*
 * Shows a picture in the crop display area with a four-corner border the user can drag, and
 * reports whether the edited border is still convex. Both setImage overloads store the source
 * size, EXIF orientation and a border in source pixel coordinates, then post to mHandler.
 * CROP_BOARD builds a scaled, rotated bitmap for the image view; once that view has laid out,
 * CROP_IMAGEVIEW maps the raw border onto the screen into mMapBorder and draws it. Touches then
 * either drag one corner or pan the image and border together, and a circular keep-out view shows
 * the patch under the dragged corner. getCurrentBorder maps mMapBorder back to source pixel space,
 * so mMapBorder is the state every step reads and writes.
 */
package com.syteza.camera.smartscanner.view.imagecrop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.lenovo.device.dolphin.sdk.model.Border
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.smartscanner.R
import com.syteza.camera.smartscanner.view.CircleImageView

import java.io.IOException

import kotlin.math.pow

/**
 * Inflates image_crop_view as its only child, so every findViewById below searches that layout:
 * crop_dispaly is the display area, crop_imageview holds the fitted bitmap, crop_border draws the
 * border and crop_keepout shows the patch around a dragged corner.
 */
class ImageCropLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    View.OnClickListener {
    val TAG = Log.Tag("ImageCropLayout")
    /**
     * Null when the image came in as a Bitmap; the CROP_BOARD step uses this to choose which
     * createMatrixBitmap overload to call.
     */
    var mImagePath: String? = null
    /**
     * EXIF orientation code read from the file, or ORIENTATION_UNDEFINED for a Bitmap;
     * orientationToDegree turns it into 0, 90, 180 or 270.
     */
    var mOriginalOrientation = 0
    /**
     * Source size in full pixels, before any sampling or rotation; rawDataMatrixScreen and
     * screenMatrixBitmap scale against these, swapping them for 90 and 270 degree orientations.
     */
    var mOriginalBitmapWidth = 0
    var mOriginalBitmapHeight = 0
    /**
     * Border in source pixel coordinates, as passed to setImage; lateinit, so CROP_IMAGEVIEW must
     * only run after a setImage call.
     */
    lateinit var mOriginalBorder: Border
    /**
     * Border in this layout's coordinates, which is what the user edits; dispatchTouchEvent drops
     * every touch while its points are null.
     */
    var mMapBorder: Border

    /**
     * Message codes for the two-step setup; CROP_BOARD always queues CROP_IMAGEVIEW when it
     * finishes.
     */
    val CROP_BOARD = 200
    val CROP_IMAGEVIEW = 210
    /**
     * Extra rotation in degrees on top of the EXIF one; both setImage overloads reset it to 0, and
     * the bitmap builders and screenMatrixBitmap add or undo it.
     */
    var mDegree = 0
    /**
     * Last accepted touch position; during a pan it is advanced after each applied move, so each
     * move uses the delta since the previous one.
     */
    var mTouchedX = 0
    var mTouchcedY = 0
    /**
     * Index of the corner being dragged, or -1 when the gesture pans the image instead.
     */
    var mCurrentTouchedPoint = -1
    /**
     * Bit mask of corners grabbed since the last setImage: corner i sets bit 2^i, so grabbing
     * corners 0 and 2 gives 5.
     */
    var mMove = 0
    /**
     * Set by setImage(bitmap) and read only while mImagePath is null.
     */
    lateinit var mBitmap: Bitmap


    /**
     * Half the side of the square patch cut for the keep-out view, so patches are 140 by 140 px;
     * also the margin a finger must keep from each display edge for a patch to be cut.
     */
    val CROPDISTANCE = 70


    /**
     * Bound to the looper of the thread that builds the view; myLooper()!! throws if that thread
     * has none. The work is split in two because CROP_BOARD needs the display's measured size, and
     * CROP_IMAGEVIEW needs the image view laid out with the new bitmap.
     */
    private val mHandler: Handler = object : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == CROP_BOARD) {
                // Start time for the debug log below, which reports how long decoding and scaling
                // took.
                val cytime = System.currentTimeMillis()
                var bitmap_created: Bitmap? = null
                // A null path means the picture came from setImage(bitmap), so the in-memory
                // bitmap is scaled; otherwise the file is decoded again from disk.
                if (mImagePath == null) {
                    if (mBitmap == null || mBitmap.isRecycled)
                        return
                    bitmap_created = createMatrixBitmap(
                        findViewById<RelativeLayout>(R.id.crop_dispaly).measuredWidth,
                        findViewById<RelativeLayout>(R.id.crop_dispaly).measuredHeight
                    )
                }else {
                    bitmap_created = createMatrixBitmap(
                        mImagePath!!,
                        findViewById<RelativeLayout>(R.id.crop_dispaly).measuredWidth,
                        findViewById<RelativeLayout>(R.id.crop_dispaly).measuredHeight
                    )
                }
                findViewById<RecycledImageView>(R.id.crop_imageview).setImageBitmap(
                    bitmap_created
                )
                findViewById<RecycledImageView>(R.id.crop_imageview).visibility = VISIBLE
                Log.d(TAG, "cytime border:" + (System.currentTimeMillis() - cytime))
                // Posting on the image view runs after its pending layout, so rawDataMatrixScreen
                // reads the left, top, width and height that match the new bitmap.
                findViewById<RecycledImageView>(R.id.crop_imageview).post { sendEmptyMessage(CROP_IMAGEVIEW) }
            } else if (msg.what == CROP_IMAGEVIEW) {
                // Rebuilds the screen border from the raw one, which drops any corner moves or
                // pans made before.
                mMapBorder = rawDataMatrixScreen(mOriginalBorder)
                // The convexity flag travels with the border; init gave the border view one line
                // color for convex and one for concave.
                findViewById<ImageCropBorder>(R.id.crop_border).setBorder(
                    mMapBorder,
                    isPolygonConvex(mMapBorder.points)
                )
                findViewById<ImageCropBorder>(R.id.crop_border).visibility = VISIBLE
                // Runs only after the image and border are drawn, so the display snapshot it takes
                // shows both.
                initKeepOutImage()
            }
        }
    }

    init {
        // Inflating with a null root means the XML root's layout_ attributes are ignored, and
        // addView gives it default LinearLayout params.
        val view = LayoutInflater.from(context).inflate(R.layout.image_crop_view, null)
        addView(view)
        // Gives mMapBorder an empty Border before any touch can reach dispatchTouchEvent.
        mMapBorder = Border()
        findViewById<ImageCropBorder>(R.id.crop_border).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Colors come from resources, and circleImageFromCropDisplayLayout reads the same four
        // colors when it paints the keep-out patch.
        findViewById<ImageCropBorder>(R.id.crop_border).setBorderConvexLineColor(ContextCompat.getColor(context, R.color.imagecrop_borderline_convex))
        findViewById<ImageCropBorder>(R.id.crop_border).setBorderConcaveLineColor(ContextCompat.getColor(context, R.color.imagecrop_borderline_concave))
        findViewById<ImageCropBorder>(R.id.crop_border).setCircleRingColor(ContextCompat.getColor(context, R.color.imagecrop_circlering))
        findViewById<ImageCropBorder>(R.id.crop_border).setCircleCenterColor(ContextCompat.getColor(context, R.color.imagecrop_circlecenter))

    }

    /**
     * Told after each finger lift whether the current border is convex.
     */
    var mCropCallback: CropCallback? = null

    fun setCropCallback(callback: CropCallback?) {
        mCropCallback = callback
    }

    interface CropCallback {
        fun onCropValid(valid: Boolean)
    }

    /**
     * Reads only the image bounds and EXIF tag here, so no pixels are decoded until the display
     * has been measured. If ExifInterface throws, nothing has been stored yet and no message is
     * posted, so the previous image and border stay as they were.
     */
    fun setImage(path: String, border: Border) {
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds the call returns no bitmap and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeFile(path, options)
            val orientation = ExifInterface(path)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            mImagePath = path
            mOriginalBorder = border
            mMove = 0
            mDegree = 0
            mOriginalBitmapWidth = options.outWidth
            mOriginalBitmapHeight = options.outHeight
            mOriginalOrientation = orientation
            // Posting on the display delays CROP_BOARD until after its layout pass, so
            // measuredWidth and measuredHeight are set.
            findViewById<RelativeLayout>(R.id.crop_dispaly).post { mHandler.sendEmptyMessage(CROP_BOARD) }
        } catch (e: IOException) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * Hides the image and border until the handler shows them again with the new picture.
     */
    fun setImage(bitmap: Bitmap, border: Border) {
        findViewById<RecycledImageView>(R.id.crop_imageview).visibility = INVISIBLE
        findViewById<ImageCropBorder>(R.id.crop_border).visibility = INVISIBLE
        mOriginalBorder = border
        mMove = 0
        mDegree = 0
        mBitmap = bitmap
        mImagePath = null
        // UNDEFINED maps to 0 degrees in orientationToDegree and to the else branch of
        // rawDataMatrixScreen, so the bitmap is treated as upright.
        mOriginalOrientation = ExifInterface.ORIENTATION_UNDEFINED
        mOriginalBitmapWidth = mBitmap.width
        mOriginalBitmapHeight = mBitmap.height
        findViewById<RelativeLayout>(R.id.crop_dispaly).post {
            mHandler.sendEmptyMessage(
                CROP_BOARD
            )
        }
    }

    fun clearBorderPoints() {
        findViewById<ImageCropBorder>(R.id.crop_border).clear()
    }

    /**
     * Only detaches the bitmaps from both image views; it does not call recycle on them.
     */
    fun recycleCropImage() {
        if (findViewById<View>(R.id.crop_keepout) != null) {
            findViewById<CircleImageView>(R.id.crop_keepout).setImageBitmap(null)
        }
        if (findViewById<View>(R.id.crop_imageview) != null) {
            findViewById<RecycledImageView>(R.id.crop_imageview).setImageBitmap(null)
        }
    }

    /**
     * Sizes the keep-out view to a square a quarter of the shorter side; for example 1080 by 1920
     * gives 270 px. The comparison uses width and height from the last layout, which are both 0 on
     * the first pass, so the first pass takes measuredHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val expectedLength =
            (if (width < height) measuredWidth else measuredHeight) / 4
        layoutParams.width = expectedLength
        layoutParams.height = expectedLength
        findViewById<CircleImageView>(R.id.crop_keepout).layoutParams = layoutParams
    }

    /**
     * Returning false before a border is mapped refuses the whole gesture, so neither this layout
     * nor its children receive it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (mMapBorder.points == null) {
            return false
        }
        return super.dispatchTouchEvent(event)
    }



    /**
     * A touch near a corner drags that corner; any other touch pans the image view and shifts the
     * border by the same amount.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y1: Int
        val x1: Int
        var leftX: Int
        var leftY: Int
        var rightX: Int
        var rightY: Int
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouchedX = event.x.toInt()
                mTouchcedY = event.y.toInt()
                // Corner hit tests happen only for a valid border, so a touch on an invalid one
                // always pans.
                if (mMapBorder.isValid) {
                    // Every corner is tested, so when two corners lie within reach the higher
                    // index ends up in mCurrentTouchedPoint while mMove gets both bits.
                    for (i in 0 until mMapBorder.points.size) {

                        // Hit box is a 75 px square around each corner: a touch at (100, 100)
                        // grabs a corner at (160, 40) since both gaps are 60.
                        if (Math.abs(mTouchedX - mMapBorder.points[i].x) <= 75 && Math.abs(
                                mTouchcedY - mMapBorder.points[i].y
                            ) <= 75
                        ) {
                            mCurrentTouchedPoint = i

                            mMove = mMove or 2.0.pow(i.toDouble()).toInt()
                            // The horizontal gap between display and image view; the same gap is
                            // used as the margin on all four sides in the test below.
                            val imageView_x_offset =
                                (findViewById<RelativeLayout>(R.id.crop_dispaly).width - findViewById<RecycledImageView>(
                                    R.id.crop_imageview
                                ).width) / 2
                            if (mMapBorder.points[i].x >= findViewById<RelativeLayout>(R.id.crop_dispaly).width - imageView_x_offset || mMapBorder.points[i].x <= imageView_x_offset || mMapBorder.points[i].y >= findViewById<RelativeLayout>(
                                    R.id.crop_dispaly
                                ).height - imageView_x_offset || mMapBorder.points[i].y <= imageView_x_offset
                            ) {
                                // A grabbed corner at or beyond that margin starts with the
                                // keep-out view hidden.
                                findViewById<CircleImageView>(R.id.crop_keepout).setVisibility(View.INVISIBLE)
                            }
                        }
                    }
                }
                // Returning true on DOWN is what makes the MOVE and UP events of this gesture come
                // here.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                x1 = event.x.toInt()
                y1 = event.y.toInt()
                // Corner drag: the point is changed in place inside mMapBorder and the border view
                // is redrawn with the new convexity.
                if (mCurrentTouchedPoint >= 0) {
                    mMapBorder.points[mCurrentTouchedPoint].x = x1
                    mMapBorder.points[mCurrentTouchedPoint].y = y1
                    findViewById<ImageCropBorder>(R.id.crop_border).setBorder(
                        mMapBorder,
                        isPolygonConvex(mMapBorder.points)
                    )
                    // The keep-out view is moved first, then its picture is rebuilt from a fresh
                    // snapshot that includes the moved corner.
                    updateKeepOutImagePosition(x1, y1)
                    circleImageFromCropDisplayLayout(x1, y1)
                } else {
                    // Pan: the new bounds are the current bounds plus the finger delta since the
                    // last applied move.
                    leftX = x1 - mTouchedX + findViewById<RecycledImageView>(R.id.crop_imageview).left
                    leftY = y1 - mTouchcedY + findViewById<RecycledImageView>(R.id.crop_imageview).top
                    rightX = findViewById<RecycledImageView>(R.id.crop_imageview).right + x1 - mTouchedX
                    rightY =
                        findViewById<RecycledImageView>(R.id.crop_imageview).bottom + y1 - mTouchcedY
                    var moveXCondition = false
                    var moveYCondition = false
                    // Horizontally the view may leave the display by up to 75 percent of its width
                    // on either side; for a width of 800 that means leftX must stay above -600.
                    // Reaching a limit clamps the bounds but also clears the move flag.
                    if (leftX <= -findViewById<RecycledImageView>(R.id.crop_imageview).getWidth() * 0.75) {
                        leftX = (-findViewById<RecycledImageView>(R.id.crop_imageview).getWidth() * 0.75).toInt()
                        rightX = findViewById<RecycledImageView>(R.id.crop_imageview).getWidth() + leftX
                        moveXCondition = false
                    } else if (rightX >= findViewById<RelativeLayout>(R.id.crop_dispaly).getMeasuredWidth() + findViewById<RecycledImageView>(
                            R.id.crop_imageview
                        ).getWidth() * 0.75
                    ) {
                        rightX =
                            (findViewById<RelativeLayout>(R.id.crop_dispaly).getMeasuredWidth() + findViewById<RecycledImageView>(
                                R.id.crop_imageview
                            ).getWidth() * 0.75).toInt()
                        leftX =
                            rightX - findViewById<RecycledImageView>(R.id.crop_imageview).getWidth()
                        moveXCondition = false
                    } else {
                        moveXCondition = true
                    }
                    // Vertically the limit is 25 percent of the height; a height of 600 keeps
                    // leftY above -150.
                    if (leftY <= -findViewById<RecycledImageView>(R.id.crop_imageview).getHeight() * 0.25) {
                        leftY =
                            (-findViewById<RecycledImageView>(R.id.crop_imageview).getHeight() * 0.25).toInt()
                        rightY =
                            leftY + findViewById<RecycledImageView>(R.id.crop_imageview).getHeight()
                        moveYCondition = false
                    } else if (rightY >= findViewById<RelativeLayout>(R.id.crop_dispaly).getMeasuredHeight() + findViewById<RecycledImageView>(
                            R.id.crop_imageview
                        ).getHeight() * 0.25
                    ) {
                        rightY =
                            (findViewById<RelativeLayout>(R.id.crop_dispaly).getMeasuredHeight() + findViewById<RecycledImageView>(
                                R.id.crop_imageview
                            ).getHeight() * 0.25).toInt()
                        leftY =
                            rightY - findViewById<RecycledImageView>(R.id.crop_imageview).getHeight()
                        moveYCondition = false
                    } else {
                        moveYCondition = true
                    }
                    // The move is applied only when neither axis hit a limit; otherwise the whole
                    // event is ignored and the touch origin is kept, so the next move is measured
                    // from the last applied point.
                    if (moveXCondition && moveYCondition) {
                        // layout is called directly, so the view moves without a new layout pass.
                        findViewById<RecycledImageView>(R.id.crop_imageview).layout(leftX, leftY, rightX, rightY)
                        // The border is shifted by the same delta so it stays on the same image
                        // pixels.
                        mMapBorder = moveImageMapBorderPoints(
                            x1 - mTouchedX,
                            y1 - mTouchcedY,
                            mMapBorder
                        )
                        findViewById<ImageCropBorder>(R.id.crop_border).setBorder(
                            mMapBorder,
                            isPolygonConvex(mMapBorder.points)
                        )
                        mTouchedX = x1
                        mTouchcedY = y1
                    }
                }
                return true
            }
            // Ends a drag or pan: hides the keep-out view after a corner drag, clears the corner
            // index and reports convexity to the callback.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mCurrentTouchedPoint != -1) {
                    findViewById<CircleImageView>(R.id.crop_keepout).setVisibility(View.INVISIBLE)
                }
                mCurrentTouchedPoint = -1

                if (mCropCallback != null) {
                    mCropCallback!!.onCropValid(isPolygonConvex(mMapBorder.points))
                }
            }
        }
        return true
    }

    /**
     * Draws the whole display into an RGB_565 bitmap and cuts the 140 by 140 patch at its centre.
     * Bitmap.createBitmap throws if the display is smaller than 140 px in either direction.
     */
    fun initKeepOutImage() {
        val canvasBitmap = Bitmap.createBitmap(
            findViewById<RelativeLayout>(R.id.crop_dispaly).getWidth(),
            findViewById<RelativeLayout>(R.id.crop_dispaly).getHeight(),
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(canvasBitmap)
        findViewById<RelativeLayout>(R.id.crop_dispaly).draw(canvas)
        val keepOutBitmap = Bitmap.createBitmap(
            canvasBitmap,
            findViewById<RelativeLayout>(R.id.crop_dispaly).getWidth() / 2 - CROPDISTANCE,
            findViewById<RelativeLayout>(R.id.crop_dispaly).getHeight() / 2 - CROPDISTANCE,
            2 * CROPDISTANCE,
            2 * CROPDISTANCE
        )
        findViewById<CircleImageView>(R.id.crop_keepout).setImageBitmap(keepOutBitmap)
        canvasBitmap.recycle()
    }

    /**
     * Snapshots the display, paints the two edges meeting the dragged corner plus a dot and ring
     * at the corner onto the snapshot, and cuts a 140 by 140 patch centred on the finger for the
     * keep-out view.
     */
    fun circleImageFromCropDisplayLayout(x: Int, y: Int) {
        val canvasBitmap = Bitmap.createBitmap(
            findViewById<RelativeLayout>(R.id.crop_dispaly).getWidth(),
            findViewById<RelativeLayout>(R.id.crop_dispaly).getHeight(),
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(canvasBitmap)
        findViewById<RelativeLayout>(R.id.crop_dispaly).draw(canvas)

        // Edge color follows convexity, in the same colors init gave the border view.
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        if (isPolygonConvex(mMapBorder.points)) {
            paint.color = ContextCompat.getColor(context, R.color.imagecrop_borderline_convex)
        } else {
            paint.color = ContextCompat.getColor(context, R.color.imagecrop_borderline_concave)
        }
        paint.strokeWidth = 2F
        // Neighbours use a wrap-around index over four corners: for corner 0 the previous one is
        // (0 - 1 + 4) % 4 = 3 and the next is 1.
        canvas.drawLine(
            mMapBorder.points[(mCurrentTouchedPoint - 1 + 4) % 4].x.toFloat(),
            mMapBorder.points[(mCurrentTouchedPoint - 1 + 4) % 4].y.toFloat(),
            mMapBorder.points[mCurrentTouchedPoint].x.toFloat(),
            mMapBorder.points[mCurrentTouchedPoint].y.toFloat(),
            paint
        )
        canvas.drawLine(
            mMapBorder.points[mCurrentTouchedPoint].x.toFloat(),
            mMapBorder.points[mCurrentTouchedPoint].y.toFloat(),
            mMapBorder.points[(mCurrentTouchedPoint + 1) % 4].x.toFloat(),
            mMapBorder.points[(mCurrentTouchedPoint + 1) % 4].y.toFloat(),
            paint
        )

        // A filled dot and then a 2 px ring of the same 10 px radius mark the dragged corner.
        paint.color = ContextCompat.getColor(context, R.color.imagecrop_circlecenter)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(
            mMapBorder.points[mCurrentTouchedPoint].x.toFloat(),
            mMapBorder.points[mCurrentTouchedPoint].y.toFloat(),
            10F,
            paint
        )

        paint.color = ContextCompat.getColor(context, R.color.imagecrop_circlering)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2F
        canvas.drawCircle(
            mMapBorder.points[mCurrentTouchedPoint].x.toFloat(),
            mMapBorder.points[mCurrentTouchedPoint].y.toFloat(),
            10F,
            paint
        )

        // The patch is cut only when the finger is more than 70 px inside every display edge, so
        // createBitmap stays in bounds; on a display 1080 wide, x must be 71 to 1009.
        if (x < findViewById<RelativeLayout>(R.id.crop_dispaly).getWidth() - CROPDISTANCE && x > CROPDISTANCE && y < findViewById<RelativeLayout>(
                R.id.crop_dispaly
            ).getHeight() - CROPDISTANCE && y > CROPDISTANCE
        ) {
            findViewById<CircleImageView>(R.id.crop_keepout).visibility = View.VISIBLE
            val keepOutBitmap = Bitmap.createBitmap(
                canvasBitmap,
                x - CROPDISTANCE,
                y - CROPDISTANCE,
                2 * CROPDISTANCE,
                2 * CROPDISTANCE
            )
            findViewById<CircleImageView>(R.id.crop_keepout).setImageBitmap(keepOutBitmap)
        } else {
            findViewById<CircleImageView>(R.id.crop_keepout).visibility = View.INVISIBLE
        }
        canvasBitmap.recycle()
    }


    /**
     * Only the three pure rotations map to nonzero angles; flip and transpose codes, UNDEFINED and
     * NORMAL all give 0.
     */
    fun orientationToDegree(orientation: Int): Int {
        var degree: Int
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                degree = 180
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                degree = 90
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                degree = 270
            }
            else -> degree = 0
        }
        return degree
    }

    /**
     * Decodes the file, rotates it by the EXIF angle plus mDegree, translates it back to positive
     * coordinates and scales it to fill 75 percent of the display on the limiting side, keeping
     * the aspect ratio. Example: 4000 by 3000 at 90 degrees on a 1080 by 1600 display has scale
     * 3000/4000 = 0.75 above viewScale 0.675, so sx = 810, sy = 1080, and the result is 810 by
     * 1080.
     */
    fun createMatrixBitmap(path: String, width: Int, height: Int): Bitmap {
        val matrix: Matrix = Matrix()
        var inSampleSize = 1
        val options = BitmapFactory.Options()

        options.inPreferredConfig = Bitmap.Config.RGB_565
        // Files 4096 px or larger on either side are decoded at half size; bitmapWidth and
        // bitmapHeight then hold the sampled size.
        if (mOriginalBitmapHeight >= 4096 || mOriginalBitmapWidth >= 4096) {
            inSampleSize = 2
        }
        options.inSampleSize = inSampleSize
        val source = BitmapFactory.decodeFile(path, options)

        val bitmapWidth = source.width
        val bitmapHeight = source.height
        val fDpWidth = width.toFloat()
        val fDpHeight = height.toFloat()
        val viewScale = fDpWidth / fDpHeight
        // Combined angle, reduced modulo 360 before choosing a branch.
        val degree = (mDegree + orientationToDegree(mOriginalOrientation)) % 360
        matrix.setRotate(degree.toFloat())
        if (degree.toFloat() == 90f) {
            val fHeight = bitmapHeight.toFloat()
            // Rotating by 90 maps (x, y) to (-y, x), putting the image at negative x, so shifting
            // right by its height brings it back.
            matrix.postTranslate(fHeight, 0f)
            val scale = fHeight / bitmapWidth
            var sx: Float
            var sy: Float
            if (scale > viewScale) {
                sx = fDpWidth * 0.75f
                sy = sx / scale
            } else {
                sy = fDpHeight * 0.75f
                sx = sy * scale
            }
            matrix.postScale(sx / fHeight, sy / bitmapWidth)
        } else if (degree.toFloat() == 180f) {
            val fWidth = bitmapWidth.toFloat()
            val fHeight = bitmapHeight.toFloat()
            // Rotating by 180 maps (x, y) to (-x, -y), so the image is shifted by its full width
            // and height.
            matrix.postTranslate(fWidth, fHeight)
            val scale = fWidth / fHeight
            var sx: Float
            var sy: Float
            if (scale > viewScale) {
                sx = fDpWidth * 0.75f
                sy = sx / scale
            } else {
                sy = fDpHeight * 0.75f
                sx = sy * scale
            }
            matrix.postScale(sx / fWidth, sy / fHeight)
        } else if (degree.toFloat() == 270f) {
            val fWidth = bitmapWidth.toFloat()
            // Rotating by 270 maps (x, y) to (y, -x), so the image is shifted down by its width.
            matrix.postTranslate(0f, fWidth)
            val scale = bitmapHeight.toFloat() / fWidth
            var sx: Float
            var sy: Float
            if (scale > viewScale) {
                sx = fDpWidth * 0.75f
                sy = sx / scale
            } else {
                sy = fDpHeight * 0.75f
                sx = sy * scale
            }
            matrix.postScale(sx / bitmapHeight, sy / fWidth)
        } else {
            matrix.postTranslate(0f, 0f)
            val scale = bitmapWidth.toFloat() / bitmapHeight
            var sx: Float
            var sy: Float
            if (scale > viewScale) {
                sx = fDpWidth * 0.75f
                sy = fDpWidth * 0.75f / scale
            } else {
                sy = fDpHeight * 0.75f
                sx = fDpHeight * 0.75f * scale
            }
            matrix.postScale(sx / bitmapWidth, sy / bitmapHeight)
        }
        val ret: Bitmap =
            Bitmap.createBitmap(source, 0, 0, bitmapWidth, bitmapHeight, matrix, false)
        // createBitmap may hand back the source itself, so the source is recycled only when a new
        // bitmap came back.
        if (ret != source) {
            source.recycle()
        }
        return ret
    }

    /**
     * Same 75 percent fit as the file overload but with no rotation and no sampling; mBitmap
     * itself is left untouched. Example: 1200 by 1600 into 1080 by 1600 has scale 0.75 above
     * 0.675? No: 0.75 is above 0.675, so sx = 810 and sy = 1080.
     */
    fun createMatrixBitmap(width: Int, height: Int): Bitmap {
        val ret: Bitmap
        val matrix = Matrix()
        val bitmapWidth = mBitmap.width
        val bitmapHeight = mBitmap.height
        val fDpWidth = width.toFloat()
        val fDpHeight = height.toFloat()
        val viewScale = fDpWidth / fDpHeight
        matrix.postTranslate(0f, 0f)
        val scale = bitmapWidth.toFloat() / bitmapHeight
        var sx: Float
        var sy: Float
        if (scale > viewScale) {
            sx = fDpWidth * 0.75f
            sy = fDpWidth * 0.75f / scale
        } else {
            sy = fDpHeight * 0.75f
            sx = fDpHeight * 0.75f * scale
        }
        matrix.postScale(sx / bitmapWidth, sy / bitmapHeight)
        ret = Bitmap.createBitmap(mBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false)
        return ret
    }

    /**
     * Scales raw coordinates by image view size over source size, with source width and height
     * swapped for 90 and 270, then offsets by the view's left and top; the points are not rotated
     * and mDegree is not used. Example: source 4000 by 3000, view 810 by 607 at (135, 400): (2000,
     * 1500) becomes (540, 703), the y of 703.5 truncated.
     */
    fun rawDataMatrixScreen(border: Border): Border {
        /*maps raw data points onto the screen
        *  rawDataPoint * transformMatrix = screenPoint
        * */
        var transformMatrix: Matrix = Matrix()

        var screenBorder: Border

        when(mOriginalOrientation){
            ExifInterface.ORIENTATION_NORMAL ->{
                transformMatrix.setScale(
                    findViewById<RecycledImageView>(R.id.crop_imageview).width.toFloat() / mOriginalBitmapWidth,
                    findViewById<RecycledImageView>(R.id.crop_imageview).height.toFloat() / mOriginalBitmapHeight
                )
                transformMatrix.postTranslate(
                    findViewById<RecycledImageView>(R.id.crop_imageview).left.toFloat(),
                    findViewById<RecycledImageView>(R.id.crop_imageview).top.toFloat()
                )
            }
            ExifInterface.ORIENTATION_ROTATE_90 ->{
                transformMatrix.setScale(
                    findViewById<RecycledImageView>(R.id.crop_imageview).width.toFloat() / mOriginalBitmapHeight,
                    findViewById<RecycledImageView>(R.id.crop_imageview).height.toFloat() / mOriginalBitmapWidth
                )
                transformMatrix.postTranslate(
                    findViewById<RecycledImageView>(R.id.crop_imageview).left.toFloat(),
                    findViewById<RecycledImageView>(R.id.crop_imageview).top.toFloat()
                )
            }
            ExifInterface.ORIENTATION_ROTATE_180 ->{
                transformMatrix.setScale(
                    findViewById<RecycledImageView>(R.id.crop_imageview).width.toFloat() / mOriginalBitmapWidth,
                    findViewById<RecycledImageView>(R.id.crop_imageview).height.toFloat() / mOriginalBitmapHeight
                )
                transformMatrix.postTranslate(
                    findViewById<RecycledImageView>(R.id.crop_imageview).left.toFloat(),
                    findViewById<RecycledImageView>(R.id.crop_imageview).top.toFloat()
                )
            }
            ExifInterface.ORIENTATION_ROTATE_270 ->{
                transformMatrix.setScale(
                    findViewById<RecycledImageView>(R.id.crop_imageview).width.toFloat() / mOriginalBitmapHeight,
                    findViewById<RecycledImageView>(R.id.crop_imageview).height.toFloat() / mOriginalBitmapWidth
                )
                transformMatrix.postTranslate(
                    findViewById<RecycledImageView>(R.id.crop_imageview).left.toFloat(),
                    findViewById<RecycledImageView>(R.id.crop_imageview).top.toFloat()
                )
            }
            else ->{
                transformMatrix.setScale(
                    findViewById<RecycledImageView>(R.id.crop_imageview).width.toFloat() / mOriginalBitmapWidth,
                    findViewById<RecycledImageView>(R.id.crop_imageview).height.toFloat() / mOriginalBitmapHeight
                )
                transformMatrix.postTranslate(
                    findViewById<RecycledImageView>(R.id.crop_imageview).left.toFloat(),
                    findViewById<RecycledImageView>(R.id.crop_imageview).top.toFloat()
                )
            }
        }

        // Flattens the points to x, y pairs for Matrix.mapPoints.
        val srcBorder = FloatArray(border.points.size * 2);
        for (i in border.points.indices){
            srcBorder[i * 2] = border.points[i].x.toFloat()
            srcBorder[i * 2 + 1] = border.points[i].y.toFloat()
        }
        val destBorder = FloatArray(srcBorder.size)
        // The last argument counts points, not floats, hence the shift right by one.
        transformMatrix.mapPoints(destBorder, 0, srcBorder, 0, srcBorder.size shr 1)
        screenBorder = Border()
        screenBorder.points = Array<Point>(border.points.size){
            // toInt truncates toward zero, so each round trip through float coordinates can lose
            // up to one pixel.
            Point(destBorder[it * 2].toInt(), destBorder[it * 2 + 1].toInt())
        }
        return screenBorder
    }


    /**
     * Returns a new Border with every point moved by (diffX, diffY); the input is not changed, so
     * (10, 20) moved by (5, -3) becomes (15, 17).
     */
    fun moveImageMapBorderPoints(diffX: Int, diffY: Int, border: Border): Border {
        var transformMatrix: Matrix = Matrix()
        var rawDataBorder: Border

        transformMatrix.setTranslate(diffX.toFloat(), diffY.toFloat())


        val srcBorder = FloatArray(border.points.size * 2);
        for (i in border.points.indices){
            srcBorder[i * 2] = border.points[i].x.toFloat()
            srcBorder[i * 2 + 1] = border.points[i].y.toFloat()
        }
        val destBorder = FloatArray(srcBorder.size)
        transformMatrix.mapPoints(destBorder, 0, srcBorder, 0, srcBorder.size shr 1)
        rawDataBorder = Border()
        rawDataBorder.points = Array<Point>(border.points.size){
            Point(destBorder[it * 2].toInt(), destBorder[it * 2 + 1].toInt())
        }

        return rawDataBorder
    }

    /**
     * Maps a screen border from the image rectangle before a quarter turn to the rectangle after
     * it: move to the old rectangle's origin, rotate 90 degrees, shift right by the old height,
     * scale to the new size and move to the new origin. Example: old rectangle at (0, 0) sized 400
     * by 300, new one the same place sized 300 by 400: the top-right point (400, 0) becomes (0,
     * 400), then (300, 400), the bottom-right.
     */
    fun rotateBorderByDegrees90(border: Border,
        preLeft: Float, preTop: Float, preWidth: Float, preHeight: Float,
        lastLeft: Float, lastTop: Float, lastWidth: Int, lastHeight: Float): Border {
        var transformMatrix: Matrix = Matrix()

        var screenBorder: Border

        transformMatrix.setTranslate(-(preLeft), -(preTop))
        transformMatrix.postRotate(90f)
        transformMatrix.postTranslate(preHeight, 0f)
        transformMatrix.postScale(lastWidth / preHeight, lastHeight / preWidth)
        transformMatrix.postTranslate(lastLeft, lastTop)

        val srcBorder = FloatArray(border.points.size * 2);
        for (i in border.points.indices){
            srcBorder[i * 2] = border.points[i].x.toFloat()
            srcBorder[i * 2 + 1] = border.points[i].y.toFloat()
        }
        val destBorder = FloatArray(srcBorder.size)
        transformMatrix.mapPoints(destBorder, 0, srcBorder, 0, srcBorder.size shr 1)
        screenBorder = Border()
        screenBorder.points = Array<Point>(border.points.size){
            Point(destBorder[it * 2].toInt(), destBorder[it * 2 + 1].toInt())
        }
        return screenBorder
    }

    /**
     * Inverse of rawDataMatrixScreen: removes the view offset, undoes mDegree, and scales view
     * size back to the source size, swapped for 90 and 270 degree orientations. Continuing the
     * example there, (540, 703) becomes (2000, 1497), so truncation costs a few source pixels.
     */
    fun screenMatrixBitmap(border: Border): Border {
        /*maps screen points back onto the raw data
        *  screenPoint * transformMatrix = rawDataPoint
        * */
        var transformMatrix = Matrix()
        var rawDataBorder: Border
        transformMatrix.setTranslate(
            -(findViewById<RecycledImageView>(R.id.crop_imageview).left).toFloat(),
            -(findViewById<RecycledImageView>(R.id.crop_imageview).top).toFloat()
        )

        // orientationToDegree returns only 0, 90, 180 or 270, so one branch below always sets both
        // sizes.
        val degree = orientationToDegree(mOriginalOrientation)
        var originalWidth : Int = 0
        var originalHeight : Int = 0
        when(degree){
            0 ->{
                originalWidth = mOriginalBitmapWidth
                originalHeight = mOriginalBitmapHeight
            }
            90 ->{
                originalWidth = mOriginalBitmapHeight
                originalHeight = mOriginalBitmapWidth
            }
            180 ->{
                originalWidth = mOriginalBitmapWidth
                originalHeight = mOriginalBitmapHeight
            }
            270 ->{
                originalWidth = mOriginalBitmapHeight
                originalHeight = mOriginalBitmapWidth
            }
        }
        // With mDegree 0 this rotates by 360, which leaves points where they are, and the else
        // branch below applies.
        val rotateDegree = (mDegree % 360).toFloat()
        transformMatrix.postRotate(360 - rotateDegree)
        if (rotateDegree == 90f) {
            transformMatrix.postScale(
                originalHeight.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).width,
                originalWidth.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).height,
            )
            transformMatrix.postTranslate(0f, originalHeight.toFloat())
        } else if (rotateDegree == 180f) {
            transformMatrix.postScale(originalWidth.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).width,
                    originalHeight.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).height)
            transformMatrix.postTranslate(originalWidth.toFloat(), originalHeight.toFloat())
        } else if (rotateDegree == 270f) {
            transformMatrix.postScale(originalHeight.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).width,
                originalWidth.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).height,
            )
            transformMatrix.postTranslate(originalWidth.toFloat(), 0f)
        } else {
            transformMatrix.postScale(originalWidth.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).width,
                    originalHeight.toFloat() / findViewById<RecycledImageView>(R.id.crop_imageview).height)
            transformMatrix.postTranslate(0f, 0f)
        }

        val srcBorder = FloatArray(border.points.size * 2);
        for (i in border.points.indices){
            srcBorder[i * 2] = border.points[i].x.toFloat()
            srcBorder[i * 2 + 1] = border.points[i].y.toFloat()
        }
        val destBorder = FloatArray(srcBorder.size)
        transformMatrix.mapPoints(destBorder, 0, srcBorder, 0, srcBorder.size shr 1)
        rawDataBorder = Border()
        rawDataBorder.points = Array<Point>(border.points.size){
            Point(destBorder[it * 2].toInt(), destBorder[it * 2 + 1].toInt())
        }

        return rawDataBorder
    }

    // convex when the cross products of all consecutive edge pairs share one sign
    fun isPolygonConvex(vertices: Array<Point>): Boolean {
        // Fewer than four points always count as convex.
        if (vertices.size < 4) {
            return true
        }
        // The first cross product fixes the sign and every later one must match it; a zero counts
        // as not positive, so one collinear triple among positive turns fails. A square (0,0),
        // (10,0), (10,10), (0,10) gives -100 at every step and passes.
        var flag = false
        val k = vertices.size
        val n = vertices.size
        for (i in 0 until n) {
            // Cross product of edge i to i+1 with edge i+1 to i+2, using indices modulo the point
            // count so the last edges wrap to the start.
            val tmp = ((vertices[(i + 2) % k].x - vertices[(i + 1) % k].x) * (vertices[(i + 1) % k].y - vertices[i].y)
                    - (vertices[(i + 2) % k].y - vertices[(i + 1) % k].y) * (vertices[(i + 1) % k].x - vertices[i].x))
            if (i == 0) {
                flag = tmp > 0
            } else {
                if (flag != tmp > 0) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Returns a new Border in the same source coordinates setImage took, built from the edited
     * screen border.
     */
    fun getCurrentBorder(): Border {
        return screenMatrixBitmap(mMapBorder)
    }

    /**
     * Counts as valid while no border has been mapped; otherwise valid means convex.
     */
    val isCurrentValidBorder: Boolean
        get() {
            if (mMapBorder.points == null) {
                return true
            }
            return isPolygonConvex(mMapBorder.points)
        }

    /**
     * Centres the keep-out view horizontally on the finger and puts it 300 px above: a 270 px view
     * at finger (500, 900) is laid out at left 365 and top 465. There is no clamping, so near the
     * top it can lie partly off-screen.
     */
    fun updateKeepOutImagePosition(x: Int, y: Int) {
        val keepOutLeftX: Int = x - findViewById<CircleImageView>(R.id.crop_keepout).getWidth() / 2
        val keepOutLeftY: Int =
            y - findViewById<CircleImageView>(R.id.crop_keepout).getHeight() / 2 - 300
        val keepOutRightX: Int = keepOutLeftX + findViewById<CircleImageView>(R.id.crop_keepout).getWidth()
        val keepOutRightY: Int = keepOutLeftY + findViewById<CircleImageView>(R.id.crop_keepout).getHeight()
        findViewById<CircleImageView>(R.id.crop_keepout).layout(
            keepOutLeftX,
            keepOutLeftY,
            keepOutRightX,
            keepOutRightY
        )
    }

    /**
     * A null token removes every queued CROP_BOARD and CROP_IMAGEVIEW message from mHandler.
     */
    fun destroy() {
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View) {

    }
}
