/*
 * Draws a device logo, a two-row date and time stamp, or a logo with a one-line date and time onto
 * video frames using OpenGL ES 3.0. loadVideoWaterMarkBitmap sets the watermark type and queues a
 * runnable on AsyncTask.SERIAL_EXECUTOR, which decodes the bitmaps that type needs and allocates
 * the time canvases. On the GL thread, draw calls generateVideoWaterMarkTextures. That method
 * uploads each bitmap once it exists, then redraws and re-uploads the time bitmap at most once a
 * second. draw then sets a viewport for the current rotation and renders with alpha blending. The
 * renderer's monitor guards the time canvases shared by the loader thread and the GL thread, and
 * releaseBitmap and releaseTexture free the CPU side and the GPU side separately.
 */
package com.syteza.camera.ui.gl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.common.R;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.ui.gl.program.GLShader;
import com.syteza.camera.ui.gl.util.GlToolBoxKt;
import com.syteza.camera.ui.gl.util.MatrixUtils;
import com.syteza.camera.ui.gl.util.OpenglUtil;
import com.syteza.camera.util.Size;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the decoded glyph and logo bitmaps, the canvases the stamp is drawn into, and one GL
 * texture per watermark type. Fields written by the loader runnable are read by the GL thread.
 */
public class VideoWatermarkRenderer implements IVideoWatermarkRenderer {
    private static final Log.Tag TAG = new Log.Tag("VideoWatermark");
    /**
     * buildBmpIndexArray maps each digit character to its numeric value, so indices 0 to 9 select
     * digit glyphs and the symbol indices follow them. This one selects the slash in the full-size
     * glyph array.
     */
    private static final int SLASH_INDEX = 10;
    /**
     * Slash glyph index in the lite glyph array, used when buildBmpIndexArray is called with
     * isLite true.
     */
    private static final int LITE_SLASH_INDEX = 11;
    /**
     * Colon glyph index, used in both modes; in the two-row stamp the colon only appears in the
     * time row, which is drawn from the lite glyphs.
     */
    private static final int LITE_COLON_INDEX = 10;
    /**
     * Glyph index for the "X" marker that updateWatermarkLogoTimeBitmap inserts between the date
     * and the time; it indexes the lite array.
     */
    private static final int SPACE_DATE_TIME_INDEX = 12;
    /**
     * Pixel x at which updateWatermarkLogoTimeBitmap starts laying out glyphs on top of the
     * part-one image.
     */
    private static final int VIDEO_WATERMARK_LOGO_TIME_START_X = 126;
    /**
     * Glyphs in the logo-time bitmap start at half this value from the top and are scaled to half
     * this value in height, so they fill a band 36 pixels tall.
     */
    private static final int VIDEO_WATERMARK_VISUAL_HEIGHT = 72;
    /**
     * Used for resources, strings and dimensions on both the loader thread and the GL thread.
     */
    private final Context mContext;
    private Bitmap mLogo;
    /**
     * Full-size glyphs, used for the date row of the two-row stamp.
     */
    private Bitmap[] mLetters;
    /**
     * Two-row canvas for the TIME type: date in the top half, time in the bottom half; re-uploaded
     * as a texture whenever it is redrawn.
     */
    private Bitmap mTime;
    /**
     * Decoded background artwork for LOGO_TIME; it is stretched over the whole logo-time canvas on
     * each redraw.
     */
    private Bitmap mLogoTimePart1;
    /**
     * Canvas for LOGO_TIME, sized to the part-one artwork so the glyphs overlay it.
     */
    private Bitmap mLogoTime;
    /**
     * Smaller glyphs, used for the time row of the two-row stamp and for the whole LOGO_TIME line.
     */
    private Bitmap[] mLettersLite;
    /**
     * Wall-clock millis of the last accepted redraw, shared by both update methods; it limits
     * redraws to one per second.
     */
    private long mLastCheckTime;
    /**
     * Written by loadVideoWaterMarkBitmap and read by the loader runnable and by the GL thread;
     * starting at NONE means nothing is drawn until a type is set.
     */
    private VideoWaterMarkType mType = VideoWaterMarkType.NONE;
    /**
     * Textures are created lazily on the GL thread; each one stays null until its bitmap has been
     * loaded.
     */
    private VideoWatermarkBitmapTexture mLogoTexture;
    private VideoWatermarkBitmapTexture mTimeTexture;
    private VideoWatermarkBitmapTexture mLogoTimeTexture;
    /**
     * Runs on the serial executor and reads mType when it runs, not when it was queued, so it
     * loads bitmaps for the latest selected type. Each branch skips work that is already done, so
     * running it again is cheap.
     */
    private final Runnable mLoadVideoWaterMarkBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            // The logo drawable is picked from the LGSI_MODE feature, then the ApiHelper device
            // flags, with isRow() choosing between the two variants of each.
            if (mType == VideoWaterMarkType.LOGO && mLogo == null) {
                if (AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)) {
                    mLogo = BitmapFactory.decodeResource(
                            mContext.getResources(),
                            R.drawable.ic_video_water_mark_lenovo_demo
                    );
                } else if (ApiHelper.IS_LAPIS) {
                    if (ApiHelper.isRow()) {
                        mLogo = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_watermark_lapis_row
                        );
                    } else {
                        mLogo = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_watermark_lapis_prc
                        );
                    }
                } else if (ApiHelper.IS_KIRBY) {
                    if (ApiHelper.isRow()) {
                        mLogo = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_watermark_kirby_row
                        );
                    } else {
                        mLogo = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_watermark_kirby_prc
                        );
                    }
                } else {
                    if (ApiHelper.IS_INCEPTION && ApiHelper.isRow()) {
                        mLogo = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_watermark_inception_row
                        );
                    } else {
                        mLogo = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_watermark_inception_prc
                        );
                    }
                }
            }
            // Both glyph arrays are loaded inside the mLetters check, so the lite glyphs are
            // loaded here only when the full glyphs were not yet present.
            if (mType == VideoWaterMarkType.TIME) {
                if (mLetters == null) {
                    TypedArray watermarks = null;
                    try {
                        watermarks =  mContext.getResources().obtainTypedArray(R.array.video_water_mark_letters);
                        mLetters = new Bitmap[watermarks.length()];
                        for (int i = 0; i < watermarks.length(); i++) {
                            mLetters[i] = BitmapFactory.decodeResource(
                                    mContext.getResources(),
                                    watermarks.getResourceId(i, 0)
                            );
                        }
                        // lite letters for the time row
                        if (mLettersLite == null) {
                            // The first TypedArray is recycled before the variable is reused,
                            // because the finally block can only recycle the array assigned last.
                            if (watermarks != null) {
                                watermarks.recycle();
                            }
                            watermarks = mContext.getResources().obtainTypedArray(R.array.video_water_mark_letters_lite);
                            mLettersLite = new Bitmap[watermarks.length()];
                            for (int i = 0; i < watermarks.length(); i++) {
                                mLettersLite[i] = BitmapFactory.decodeResource(
                                        mContext.getResources(),
                                        watermarks.getResourceId(i, 0)
                                );
                            }
                        }
                    } finally {
                        if (watermarks != null) {
                            watermarks.recycle();
                        }
                    }
                }
                // The canvas size comes from dimension resources, and the first drawing of glyphs
                // happens inside it.
                if (mTime == null) {
                    int width = (int) mContext.getResources().getDimension(R.dimen.video_water_mark_time_width);
                    int height = (int) mContext.getResources().getDimension(R.dimen.video_water_mark_time_height);
                    // The renderer's lock is the same one held by the synchronized
                    // generateVideoWaterMarkTextures, so the GL thread cannot upload mTime between
                    // its allocation and this first redraw attempt.
                    synchronized (VideoWatermarkRenderer.this) {
                        mTime = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        updateWatermarkTimeBitmap();
                    }
                }
            }
            // Skipped once mLogoTime exists. The part-one drawable follows the same selection
            // order as the logo above.
            if (mType == VideoWaterMarkType.LOGO_TIME && mLogoTime == null) {
                if (AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)) {
                    mLogoTimePart1 = BitmapFactory.decodeResource(
                            mContext.getResources(),
                            R.drawable.ic_video_water_mark_lenovo_demo_time_part
                    );
                } else if (ApiHelper.IS_LAPIS) {
                    if (ApiHelper.isRow()) {
                        mLogoTimePart1 = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_waterarmk_logo_time_part_1_lapis_row
                        );
                    } else {
                        mLogoTimePart1 = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_waterarmk_logo_time_part_1_lapis_prc
                        );
                    }
                } else if (ApiHelper.IS_KIRBY) {
                    if (ApiHelper.isRow()) {
                        mLogoTimePart1 = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_waterarmk_logo_time_part_1_kirby_row
                        );
                    } else {
                        mLogoTimePart1 = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_waterarmk_logo_time_part_1_kirby_prc
                        );
                    }
                } else {
                    if (ApiHelper.IS_INCEPTION && ApiHelper.isRow()) {
                        mLogoTimePart1 = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_waterarmk_logo_time_part_1_inception_row
                        );
                    } else {
                        mLogoTimePart1 = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.video_waterarmk_logo_time_part_1_inception_prc
                        );
                    }
                }
                TypedArray watermarks = null;
                try {
                    // The TypedArray is obtained even when the lite glyphs are already loaded; the
                    // finally block recycles it in both cases.
                    watermarks = mContext.getResources().obtainTypedArray(R.array.video_water_mark_letters_lite);
                    if(mLettersLite == null){
                        mLettersLite = new Bitmap[watermarks.length()];
                        for (int i = 0; i < watermarks.length(); i++) {
                            mLettersLite[i] = BitmapFactory.decodeResource(
                                    mContext.getResources(),
                                    watermarks.getResourceId(i, 0)
                            );
                        }
                    }
                } finally {
                    if (watermarks != null) {
                        watermarks.recycle();
                    }
                }
                // Locked for the same reason as the mTime allocation:
                // generateVideoWaterMarkTextures must not see mLogoTime before its first draw.
                synchronized (VideoWatermarkRenderer.this) {
                    mLogoTime = Bitmap.createBitmap(
                            mLogoTimePart1.getWidth(),
                            mLogoTimePart1.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    updateWatermarkLogoTimeBitmap();
                }
            }
        }
    };

    public VideoWatermarkRenderer(Context context) {
        this.mContext = context;
    }

    /**
     * Maps the setting value to a type by comparing it with three string resources; any other
     * value gives NONE. type must be non-null, because equals is called on it. The type changes at
     * once, but loading is asynchronous, so draw may see the new type before its texture exists.
     */
    @Override
    public void loadVideoWaterMarkBitmap(String type) {
        if (type.equals(mContext.getString(R.string.watermark_type_date_time_value))) {
            mType = VideoWaterMarkType.TIME;
        } else if (type.equals(mContext.getString(R.string.watermark_type_device_name_value))) {
            mType = VideoWaterMarkType.LOGO;
        } else if (type.equals(mContext.getString(R.string.watermark_type_device_name_date_time_value))) {
            mType = VideoWaterMarkType.LOGO_TIME;
        } else {
            mType = VideoWaterMarkType.NONE;
        }
        // The serial executor runs queued loads one at a time in submission order, so two loads
        // never decode into the same fields at once.
        AsyncTask.SERIAL_EXECUTOR.execute(mLoadVideoWaterMarkBitmapRunnable);
    }

    /**
     * Returns a one-element array for the active type. That element is null until
     * generateVideoWaterMarkTextures has created the texture, and draw skips it then. NONE returns
     * null.
     */
    public VideoWatermarkBitmapTexture[] getVideoWaterMarkTexture() {
        VideoWatermarkBitmapTexture[] textures;
        switch (mType) {
            case LOGO:
                textures = new VideoWatermarkBitmapTexture[1];
                textures[0] = mLogoTexture;
                break;
            case TIME:
                textures = new VideoWatermarkBitmapTexture[1];
                textures[0] = mTimeTexture;
                break;
            case LOGO_TIME:
                textures = new VideoWatermarkBitmapTexture[1];
                textures[0] = mLogoTimeTexture;
                break;
            case NONE:
            default:
                textures = null;
                break;
        }
        return textures;
    }

    /**
     * Must run on a thread with a current GL context. It is synchronized with the loader
     * runnable's allocation blocks. The first call after a bitmap appears creates its texture;
     * later calls only refresh the time textures.
     */
    public synchronized void generateVideoWaterMarkTextures() {
        boolean timeLoaded = false;
        if (mType == VideoWaterMarkType.TIME ) {
            // The width is fixed by a dimension and the height keeps the bitmap's aspect ratio.
            // For example, a 300x100 bitmap with a 240 px dimension gives a 240x80 texture. The
            // margin is used as both the x and the y offset.
            if (mTimeTexture == null && mTime != null) {
                int textureId = OpenglUtil.init2DTextureID();
                float margin = mContext.getResources().getDimension(R.dimen.video_water_mark_margin);
                float timeWidth = mContext.getResources().getDimension(R.dimen.video_water_mark_time_width);
                float timeHeight = mTime.getHeight() * timeWidth / mTime.getWidth();
                mTimeTexture = new VideoWatermarkBitmapTexture(
                        textureId, timeWidth, timeHeight, margin, margin
                );
                timeLoaded = true;
                // Redraws before the first full upload so the texture starts with the current
                // time. The call may return false within a second of the last redraw, in which
                // case the loader's earlier drawing is uploaded.
                updateWatermarkTimeBitmap();
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures TIME texImage2D start");
                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, mTime, 0);
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures TIME texImage2D end");
            }

            // timeLoaded stops a second upload in the same call. Otherwise this refresh happens
            // only when the update method actually redrew, and it replaces the pixels of the
            // existing texture in place.
            if (!timeLoaded && updateWatermarkTimeBitmap() && mTimeTexture != null) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTimeTexture.mTextureId);
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures TIME texSubImage2D start");
                GLUtils.texSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, mTime);
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures TIME texSubImage2D end");
            }
        }

        // The logo never changes, so it is uploaded once. Its height is fixed and its width keeps
        // the aspect ratio: a 400x100 logo with a 50 px height becomes 200x50.
        if (mType == VideoWaterMarkType.LOGO && mLogoTexture == null && mLogo != null) {
            int textureId = OpenglUtil.init2DTextureID();
            GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures LOGO texImage2D start");
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, mLogo, 0);
            GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures LOGO texImage2D end");
            float margin = mContext.getResources().getDimension(R.dimen.video_water_mark_margin);
            float logoHeight = mContext.getResources().getDimension(R.dimen.video_water_mark_logo_height);
            float logoWidth = mLogo.getWidth() * logoHeight / mLogo.getHeight();
            mLogoTexture = new VideoWatermarkBitmapTexture(
                    textureId, logoWidth, logoHeight, margin, margin
            );
        }

        // Mirrors the TIME branch: create and fully upload once, then rewrite the texture with
        // texSubImage2D after each redraw. Here the height is fixed, not the width.
        if (mType == VideoWaterMarkType.LOGO_TIME) {
            boolean logoTimeLoaded = false;
            if (mLogoTimeTexture == null && mLogoTime != null) {
                logoTimeLoaded = true;
                int textureId = OpenglUtil.init2DTextureID();
                updateWatermarkLogoTimeBitmap();
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures LOGO_TIME texImage2D start");
                GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, mLogoTime, 0);
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures LOGO_TIME texImage2D end");
                float margin = mContext.getResources().getDimension(R.dimen.video_water_mark_margin);
                float logoTimeHeight = mContext.getResources().getDimension(R.dimen.video_water_mark_logo_time_height);
                float logoTimeWidth = mLogoTime.getWidth() * logoTimeHeight / mLogoTime.getHeight();
                mLogoTimeTexture = new VideoWatermarkBitmapTexture(
                        textureId, logoTimeWidth, logoTimeHeight, margin, margin
                );
            }
            if (!logoTimeLoaded && updateWatermarkLogoTimeBitmap() && mLogoTimeTexture != null) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mLogoTimeTexture.mTextureId);
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures LOGO_TIME texSubImage2D start");
                GLUtils.texSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, mLogoTime);
                GlToolBoxKt.checkGlError("generateVideoWaterMarkTextures LOGO_TIME texSubImage2D end");
            }
        }
    }
    /**
     * Called per frame with the output size and rotation. It returns early under the LGSI_MODE or
     * AOSP_MODE features, so no watermark is drawn then, even if bitmaps were loaded.
     */
    @Override
    public void draw(int w, int h, int angle, GLShader shader) {
        if (AppFeatures.supported(AppFeatures.Feature.LGSI_MODE)
                || AppFeatures.supported(AppFeatures.Feature.AOSP_MODE)) {
            return;
        }
        generateVideoWaterMarkTextures();
        GlToolBoxKt.checkGlError("processVideoWaterMark generateVideoWaterMarkTextures");
        VideoWatermarkBitmapTexture[] textures = getVideoWaterMarkTexture();
        if (textures == null) {
            return;
        }
        for (VideoWatermarkBitmapTexture bitmapTexture : textures) {
            if (bitmapTexture == null) {
                continue;
            }
            int textureId = bitmapTexture.mTextureId;
            Size csMainScreenSize = MultiDisplayManager.getMainScreenSize();
            // Scales the texture size by the ratio of the longer output side to the longer
            // main-screen side. For example, 3840x2160 output on a 2400x1080 screen gives 1.6. The
            // margins are not scaled by this factor.
            float scale = (float) Math.max(w, h) * 1f / Math.max(csMainScreenSize.width(), csMainScreenSize.height());
            float width = bitmapTexture.mWidth * scale;
            float height = bitmapTexture.mHeight * scale;
            float startX = bitmapTexture.mStartX;
            float startY = bitmapTexture.mStartY;
            // When the shorter output side is exactly 720, the margins and the size are all
            // reduced to two thirds.
            boolean is720P = Math.min(w, h) == 720;
            if (is720P) {
                startX = startX * (2f / 3);
                startY = startY * (2f / 3);
                width = width * (2f / 3);
                height = height * (2f / 3);
            }
            float[] mtx = MatrixUtils.getOriginalMatrix();
            MatrixUtils.rotate(mtx, angle);
            MatrixUtils.flip(mtx, false, true);
            // Places the viewport so the watermark sits at the same corner of the rotated picture.
            // At 90 and 270 degrees the viewport's width and height are swapped. Any other angle
            // leaves the previous viewport unchanged.
            switch (angle) {
                case 90:
                    GLES30.glViewport(w - (int) startY - (int) height, (int) (startX), (int) height, (int) width);
                    break;
                case 270:
                    GLES30.glViewport((int) startY, h - (int) width - (int) startX, (int) height, (int) width);
                    break;
                case 180:
                    GLES30.glViewport(w - (int) startX - (int) width, h - (int) startY - (int) height, (int) width, (int) height);
                    break;
                case 0:
                    GLES30.glViewport((int) startX, (int) startY, (int) width, (int) height);
                    break;
            }
            // Blending with source alpha lets the transparent parts of the bitmap show the frame
            // underneath. It is turned off afterwards so later passes are not blended.
            GLES30.glEnable(GLES30.GL_BLEND);
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
            shader.render(textureId, mtx);
            GLES30.glDisable(GLES30.GL_BLEND);
        }
        GlToolBoxKt.checkGlError("processVideoWaterMark");
    }

    /**
     * Returns true only when it redrew. It returns false when there is no canvas or when less than
     * a second has passed since the last redraw. The caller uses this to decide whether to
     * re-upload.
     */
    private boolean updateWatermarkLogoTimeBitmap() {
        if (mLogoTime == null) {
            return false;
        }
        long time = System.currentTimeMillis();
        long diff = Math.abs(time - mLastCheckTime);
        if (diff < 1000) {
            return false;
        }
        String timeStr = formatDateTime(time);
        StringBuilder builder = new StringBuilder(timeStr);
        // The formatted string has a 10-character date followed directly by the time. Inserting
        // "X" at position 10, the value of LITE_COLON_INDEX, gives "yyyy/MM/ddXHH:mm:ss". The X
        // then maps to SPACE_DATE_TIME_INDEX.
        builder.insert(LITE_COLON_INDEX, "X"); // separate date and time with a space
        int[] arr = buildBmpIndexArray(builder.toString(), true);
        Canvas canvas = new Canvas(mLogoTime);
        // Clears to transparent so the previous second's glyphs don't remain under the new ones.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //part 1
        canvas.drawBitmap(
                mLogoTimePart1, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null
        );
        //part 2
        float height = mLettersLite[0].getHeight();
        // Every glyph uses the height of the first lite glyph. For example, a 48 px glyph gives 72
        // / 2 / 48 = 0.75, so each glyph is drawn 36 px tall with its width scaled by 0.75.
        float scale = VIDEO_WATERMARK_VISUAL_HEIGHT / 2f / (height);
        Rect srcRect = new Rect(0, 0, 0, 0);
        Rect dstRect = new Rect(VIDEO_WATERMARK_LOGO_TIME_START_X, VIDEO_WATERMARK_VISUAL_HEIGHT / 2, 0, 0);
        Paint paint = new Paint();
        // Alpha 179 out of 255 draws the glyphs at about 70% opacity over the part-one image.
        paint.setAlpha(179);
        // Lays the glyphs out left to right from x = 126. Each one advances the pen by its own
        // truncated scaled width, so narrow symbols take less space than digits.
        for (int index = 0; index < arr.length; index++) {
            srcRect.right = mLettersLite[arr[index]].getWidth();
            srcRect.bottom = mLettersLite[arr[index]].getHeight();
            dstRect.bottom = dstRect.top + (int) (height * scale);
            dstRect.right = (int) (dstRect.left + mLettersLite[arr[index]].getWidth() * scale);
            canvas.drawBitmap(mLettersLite[arr[index]], srcRect, dstRect, paint);
            dstRect.left += (int) (mLettersLite[arr[index]].getWidth() * scale);
        }

        // If the redraw ran more than 1.1 s late, the clock restarts from now. Otherwise it moves
        // forward exactly one second so redraws stay on a fixed one-second grid. For example, from
        // last = T, a redraw at T+1040 sets last to T+1000 rather than T+1040. Math.abs also
        // forces a redraw when the wall clock moves back by a second or more.
        if (diff > 1100) {
            mLastCheckTime = time;
        } else {
            mLastCheckTime += 1000;
        }
        return true;
    }

    /**
     * Uses the same one-second gate and return contract as updateWatermarkLogoTimeBitmap. It draws
     * an 18-character string in two rows of the mTime canvas.
     */
    private boolean updateWatermarkTimeBitmap() {
        if (mTime == null) {
            return false;
        }
        long time = System.currentTimeMillis();
        long diff = Math.abs(time - mLastCheckTime);
        if (diff < 1000) {
            return false;
        }
        int[] arr;
        String timeStr = formatDateTime(time);
        arr = buildBmpIndexArray(timeStr, false);
        Canvas canvas = new Canvas(mTime);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int height = mLetters[0].getHeight();
        // The scale only sets glyph widths, since each row's top and bottom are set to half the
        // canvas. For example, a 100 px canvas with 80 px glyphs gives 100 / 80 / 2 = 0.625. The
        // lite glyphs reuse this scale, which comes from the full glyph height.
        float scale = (float) mTime.getHeight() * 1f / (height) / 2;
        Rect srcRect = new Rect(0, 0, 0, 0);
        Rect dstRect = new Rect(0, 0, 0, 0);
        Paint paint = new Paint();
        // Alpha 204 out of 255 draws these glyphs at about 80% opacity.
        paint.setAlpha(204);
        for (int index = 0; index < arr.length; index++) {
            // The first 10 characters are the date "yyyy/MM/dd". Index 10 begins "HH:mm:ss", so
            // the pen returns to the left edge for the second row.
            if (index == 10) { // time part starts on the second row
                dstRect.left = 0; // 归0
            }
            if (index < 10) { // date row
                srcRect.right = mLetters[arr[index]].getWidth();
                srcRect.bottom = mLetters[arr[index]].getHeight();
                dstRect.right = (int) (dstRect.left + mLetters[arr[index]].getWidth() * scale);
                dstRect.top = 0;
                dstRect.bottom = mTime.getHeight() / 2;
                canvas.drawBitmap(mLetters[arr[index]], srcRect, dstRect, paint);
                dstRect.left += (int) (mLetters[arr[index]].getWidth() * scale);
            } else { // time row
                srcRect.right = mLettersLite[arr[index]].getWidth();
                srcRect.bottom = mLettersLite[arr[index]].getHeight();
                dstRect.right = (int) (dstRect.left + mLettersLite[arr[index]].getWidth() * scale);
                dstRect.top = mTime.getHeight() / 2;
                dstRect.bottom = mTime.getHeight();
                canvas.drawBitmap(mLettersLite[arr[index]], srcRect, dstRect, paint);
                dstRect.left += (int) (mLettersLite[arr[index]].getWidth() * scale);
            }
        }

        // Same clock advance as in updateWatermarkLogoTimeBitmap. The two methods share
        // mLastCheckTime, and only the active type's method is called.
        if (diff > 1100) {
            mLastCheckTime = time;
        } else {
            mLastCheckTime += 1000;
        }

        return true;
    }

    /**
     * The pattern has no separator between the date and the time, so the output is always 18
     * characters. The English locale keeps the digits ASCII, which buildBmpIndexArray can parse.
     */
    private static String formatDateTime(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss", Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Turns each character into a glyph index. Digits map to their value, '/' to 10 or 11
     * depending on isLite, ':' to 10, and 'X' to 12. Any other character keeps the array default
     * of 0, the digit-zero glyph.
     */
    private static int[] buildBmpIndexArray(String timeStr, boolean isLite) {
        int[] arr;
        arr = new int[timeStr.length()];
        for (int index = 0; index < timeStr.length(); index++) {
            String s = timeStr.substring(index, index + 1);
            try {
                arr[index] = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                switch (s) {
                    case "/":
                        arr[index] = isLite ? LITE_SLASH_INDEX : SLASH_INDEX;

                        break;
                    case ":":
                        arr[index] = LITE_COLON_INDEX;
                        break;
                    case "X":
                        arr[index] = SPACE_DATE_TIME_INDEX;
                }
            }
        }
        return arr;
    }

    /**
     * Recycles every decoded and drawn bitmap and nulls the fields, so the next loader run decodes
     * them again. GL textures already uploaded are not touched; releaseTexture frees them.
     */
    @Override
    public void releaseBitmap() {
        if (mLogo != null) {
            mLogo.recycle();
            mLogo = null;
        }
        if (mLetters != null && mLetters.length > 0) {
            for (Bitmap bitmap : mLetters) {
                bitmap.recycle();
            }
            mLetters = null;
        }
        if (mTime != null) {
            mTime.recycle();
            mTime = null;
        }
        if (mLogoTimePart1 != null) {
            mLogoTimePart1.recycle();
            mLogoTimePart1 = null;
        }
        if (mLogoTime != null) {
            mLogoTime.recycle();
            mLogoTime = null;
        }
        if (mLettersLite != null && mLettersLite.length > 0) {
            for (Bitmap bitmap : mLettersLite) {
                bitmap.recycle();
            }
            mLettersLite = null;
        }
    }

    /**
     * Must run with the GL context current. Nulling the fields makes
     * generateVideoWaterMarkTextures create new textures from the bitmaps on the next draw, if the
     * bitmaps are still loaded.
     */
    @Override
    public void releaseTexture() {
        if (mLogoTexture != null) {
            GLES30.glDeleteTextures(1, new int[] {mLogoTexture.mTextureId}, 0);
            mLogoTexture = null;
        }
        if (mTimeTexture != null) {
            GLES30.glDeleteTextures(1, new int[] {mTimeTexture.mTextureId}, 0);
            mTimeTexture = null;
        }
        if (mLogoTimeTexture != null) {
            GLES30.glDeleteTextures(1, new int[] {mLogoTimeTexture.mTextureId}, 0);
            mLogoTimeTexture = null;
        }
    }

    /**
     * Chosen by loadVideoWaterMarkBitmap. NONE makes getVideoWaterMarkTexture return null, so draw
     * renders nothing.
     */
    enum VideoWaterMarkType {
        NONE,
        LOGO,
        TIME,
        LOGO_TIME
    }
    /**
     * Holds a GL texture id with its base size and corner offsets in pixels. draw scales the size
     * by the output-to-screen ratio, and scales both size and offsets for 720-line output.
     */
    private static class VideoWatermarkBitmapTexture {

        public int mTextureId;
        public float mRatioX, mRatioY;
        public final float mStartY;
        public final float mStartX;
        public final float mWidth;
        public final float mHeight;

        VideoWatermarkBitmapTexture(
                int textureId,
                float width, float height,
                float startX, float startY
        ) {
            this.mTextureId = textureId;
            this.mWidth = width;
            this.mHeight = height;
            this.mStartX = startX;
            this.mStartY = startY;
        }

    }
}
