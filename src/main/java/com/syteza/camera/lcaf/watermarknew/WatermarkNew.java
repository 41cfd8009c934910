/*
 * Draws date-and-time watermark images and drives a native watermark engine through JNI. The
 * constructor creates a native object whose handle, nativeObj, goes into every native call:
 * initWithDeviceName or init configures it, setParam sets placement, process stamps frames, and
 * dinit releases it. The generate methods build NV12 images in Java from glyph assets. Each asset
 * is described by a string-array resource holding the file name, width and height. Glyph planes
 * are stitched side by side and stacked, then the Y plane and the UV plane are joined into one
 * array returned as a DateTimeWatermark.
 */
package com.syteza.camera.lcaf.watermarknew;

import android.content.Context;
import android.util.Size;

import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.lcaf.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WatermarkNew {

    /**
     * Resource array read as [0] asset file name, [1] width, [2] height, like every glyph resource
     * here; getWatermarkVisualWidth takes only its width-to-height ratio from it.
     */
    public static final int WATERMARK_DEVICE_RES_ID = R.array.watermark_lenovo_demo;
    /**
     * Fixed height that the resource ratio is scaled to in getWatermarkVisualWidth, and also the
     * value returned there when the resource height is zero.
     */
    private static final int WATERMARK_DEVICE_VISUAL_HEIGHT = 72;
    /**
     * Image stacked above the date-time row in generateOneLineDateTimeYuv.
     */
    private static final int WATERMARK_DEVICE_NAME_ONLY_RES_ID = R.array.watermark_lenovo_demo_name;
    /**
     * Replaces the ratio-based value for DATE_TIME watermarks before it is passed to native init.
     */
    private static final int WATERMARK_DATE_TIME_VISUAL_WIDTH_DEFAULT = 172;

    /**
     * Reference screen width passed as the last argument of do_init; getScreenWidth picks this or
     * the pad value.
     */
    private static final int SCREEN_WIDTH_DEFAULT_PHONE = 1080;
    private static final int SCREEN_WIDTH_DEFAULT_PAD = 1200;

    /**
     * getWatermarkVisualWidth reads its Context through get(), so the manager must still be
     * reachable whenever init runs.
     */
    private WeakReference<LCAFManager> mLcafManager;
    /**
     * Native handle set by createNativeObj and passed to every native method; dinit sets it to -1.
     */
    private long nativeObj;
    /**
     * Set by initWithDeviceName; once non-null, later calls to that method return at once, and
     * updateMainWatermarkToAlgo falls back to it when given null data.
     */
    private byte[] mDeviceWatermarkData;
    private int mDeviceWatermarkWidth = 0;
    private int mDeviceWatermarkHeight = 0;
    private static final Log.Tag TAG = new Log.Tag("WatermarkNew");

    static {
        // A load failure is only logged, so the class still loads; the first native call would
        // then throw UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("watermarknew_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load watermarknew_jni error", e);
        }
    }

    /**
     * Each instance owns one native object from construction until dinit.
     */
    public WatermarkNew(WeakReference<LCAFManager> mLcafManagerRef) {
        mLcafManager = mLcafManagerRef;
        nativeObj = getNewNativeObj();
    }

    private long getNewNativeObj() {
        return createNativeObj();
    }

    public boolean isInit() {
        return do_isInit(nativeObj);
    }

    /**
     * deviceInformation holds [0] asset name, [1] width, [2] height. Any failure inside, such as a
     * missing asset or an unparsable number, is caught and logged and leaves native init uncalled.
     */
    public void initWithDeviceName(Context context, String[] deviceInformation, int orientation) {
        if (mDeviceWatermarkData != null) {
            return;
        }
        try {
            try (InputStream watermarkStream = context.getAssets().open(deviceInformation[0])) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
                for (int len = 0; (len = watermarkStream.read(bytes)) != -1; ) {
                    bos.write(bytes, 0, len);
                }

                mDeviceWatermarkData = bos.toByteArray();
                mDeviceWatermarkWidth = Integer.parseInt(deviceInformation[1]);
                mDeviceWatermarkHeight = Integer.parseInt(deviceInformation[2]);

                // A direct buffer is used because JNI code can only get a raw address from direct
                // buffers.
                ByteBuffer watermarkBuffer = ByteBuffer.allocateDirect(bos.size());
                watermarkBuffer.put(mDeviceWatermarkData);
                init(watermarkBuffer, mDeviceWatermarkWidth, mDeviceWatermarkHeight,
                        orientation, Common.WatermarkParam.WatermarkType.DEVICE_NAME);

                bos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /*
     * argument height width should equal to watermark's height and width
     */
    public void init(ByteBuffer watermark, int height, int width, int orientation,
            Common.WatermarkParam.WatermarkType type) {
        // Besides the caller's image data, native init receives a visual width derived from the
        // watermark type and a reference screen width chosen by device type.
        do_init(nativeObj, watermark, height, width,
                orientation, getWatermarkVisualWidth(type), getScreenWidth());
    }

    /*
     * x,y means watermark left top point in normal coordinates
     * versW means watermark's actual width rendered and shown on the image
     * versH means watermark's actual height rendered and shown on the image
     */
    public void setParam(int x, int y, int versW, int versH,
            int longEdge, int shortEdge, boolean is34, boolean isVideo, int videoSize) {
        // Pass-through to the native engine; the comment above gives the meaning of x, y, versW
        // and versH.
        do_setParam(nativeObj, x, y, versW, versH, longEdge, shortEdge, is34, isVideo, videoSize);
    }

    public void rgb2NV12(ByteBuffer rgbBuffer, byte[] yuvArray, int width, int height,
            int orientation, int[] position) {
        // Native RGB to NV12 conversion writing into yuvArray; position is handed through
        // unchanged.
        do_rgb2NV12(nativeObj, rgbBuffer, yuvArray, width, height, orientation, position);
    }

    /**
     * Picks the native overload by data source. Both overloads get enum ordinals, so reordering
     * the frame type or color enums changes the values the native side sees.
     */
    public void process(FrameMetadata baseFrameMetaData) {
        if (baseFrameMetaData.getYuvData() != null) {
            // The byte-array path passes width as the stride, treating rows as tightly packed.
            do_process(nativeObj, baseFrameMetaData.getYuvData(), baseFrameMetaData.getWidth(),
                    baseFrameMetaData.getHeight(), baseFrameMetaData.getWidth(),
                    baseFrameMetaData.getFrameType().ordinal(), baseFrameMetaData.getColor().ordinal());
        } else {
            // The buffer path passes the frame's real stride and null for the second buffer.
            do_process(nativeObj, baseFrameMetaData.getYUVDataBuffer(), null, baseFrameMetaData.getWidth(),
                    baseFrameMetaData.getHeight(), baseFrameMetaData.getStride(),
                    baseFrameMetaData.getFrameType().ordinal(), baseFrameMetaData.getColor().ordinal());
        }
    }

    public void dinit() {
        // Nothing here recreates the native object, so after this the instance cannot be used
        // again; a new WatermarkNew is needed.
        do_dInit(nativeObj);
        nativeObj = -1;
    }

    private native long createNativeObj();

    private native int do_init(long nativeObj, ByteBuffer watermark, int height, int width,
            int orientation, int versW, int versH);

    private native int do_setParam(long nativeObj, int x, int y, int versW, int versH,
            int longEdge, int shortEdge, boolean is34, boolean isVideo, int videoSize);

    private native int do_rgb2NV12(long nativeObj, ByteBuffer rgbBuffer, byte[] yuvArray,
            int width, int height, int orientation, int[] position);

    private native boolean do_isInit(long nativeObj);

    private native int do_process(long nativeObj, byte[] yuvData, int width, int height,
            int stride, int frameType, int color);

    private native int do_process(long nativeObj, ByteBuffer f1, ByteBuffer f2, int width,
            int height, int stride, int frameType, int color);

    private native int do_dInit(long nativeObj);

    /**
     * Null data restores the device watermark cached by initWithDeviceName. If that never
     * succeeded, the cached values are still null and zero.
     */
    public void updateMainWatermarkToAlgo(byte[] data, int width, int height) {
        if (data == null) {
            do_updateMainWatermark(nativeObj, mDeviceWatermarkData, mDeviceWatermarkWidth,
                    mDeviceWatermarkHeight);
        } else {
            do_updateMainWatermark(nativeObj, data, width, height);
        }
    }

    private native int do_updateMainWatermark(long nativeObj, byte[] data, int width, int height);

    /**
     * Reads DEVICE_TYPE by reflection. Any lookup failure is logged and treated as a non-pad
     * device. f.get(c) works because a static field ignores its object argument.
     */
    private static boolean isDevicePad() {
        String deviceType;
        try {
            Class<?> c = Class.forName("com.syteza.camera.BuildConfig");
            Field f = c.getField("DEVICE_TYPE");
            deviceType = (String) f.get(c);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "app can't get deviceType");
            deviceType = "";
        }
        return deviceType.equals("TABLET");
    }

    private static int getScreenWidth() {
        return isDevicePad() ? SCREEN_WIDTH_DEFAULT_PAD : SCREEN_WIDTH_DEFAULT_PHONE;
    }

    /**
     * Scales the device resource to the fixed height. For example, a 400x96 resource gives
     * 400*72/96 = 300, while DATE_TIME returns 172 instead. A zero resource height returns 72 for
     * any type.
     */
    private int getWatermarkVisualWidth(Common.WatermarkParam.WatermarkType type) {
        int srcWidth =
                getWidthFromResource(mLcafManager.get().getContext(), WATERMARK_DEVICE_RES_ID);
        int srcHeight =
                getHeightFromResource(mLcafManager.get().getContext(), WATERMARK_DEVICE_RES_ID);

        if (srcHeight == 0) {
            return WATERMARK_DEVICE_VISUAL_HEIGHT;
        }

        // Integer division truncates, so 401*72/96 gives 300, not 300.75.
        int visualWidth = (srcWidth * WATERMARK_DEVICE_VISUAL_HEIGHT) / srcHeight;
        switch (type) {
            case DATE_TIME:
                visualWidth = WATERMARK_DATE_TIME_VISUAL_WIDTH_DEFAULT;
                break;
            case DEVICE_NAME:
            default:
                break;
        }
        return visualWidth;
    }

    /**
     * Immutable holder for an NV12 image; the generate methods fill data with width*height*3/2
     * bytes, Y plane first.
     */
    public static class DateTimeWatermark {
        private final byte[] data;
        private final int width;
        private final int height;

        DateTimeWatermark(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Subtracted from the two-line image width to give the width of the time row, so it must
         * match the difference between the date row and the time row glyph widths.
         */
        public static final int TWO_LINE_DATE_TIME_WIDTH_DIFF = 352;
    }

    /**
     * Builds a two-line image: the date as "YYYY/MM/DD" in large glyphs on top, and "HH:MM:SS" in
     * lite glyphs below. dateTimeStr is split on "_", and fields [1] and [2] are used.
     */
    public DateTimeWatermark generateTwoLineDateTimeYuv(Context context, String dateTimeStr) {
        Size twoLineDateTimeWatermarkSize = getTwoLineDateTimeWatermarkSize(context);
        int width = twoLineDateTimeWatermarkSize.getWidth();
        byte[] yData = null;
        byte[] uvData = null;
        int yCumulativeSize;
        int uvCumulativeSize;

        // Width given to the second row in the vertical join; its glyph widths must add up to
        // exactly this.
        int dateTimeWidthDiff = twoLineDateTimeWatermarkSize.getWidth() -
                DateTimeWatermark.TWO_LINE_DATE_TIME_WIDTH_DIFF;
        // Each row gets half of the total height, which getTwoLineDateTimeWatermarkSize set to
        // twice a glyph height.
        int lineHeight = twoLineDateTimeWatermarkSize.getHeight() / 2;
        String[] dateTimes = dateTimeStr.split("_");

        StringBuilder[] dateTimeBuilders = getTwoLineDateTimeStringBuilder(dateTimes);
        {
            // add year month day.
            yCumulativeSize = 0;
            uvCumulativeSize = 0;
            // yCumulativeSize is the running width of the stitched row. The first glyph joins onto
            // a null left side with width 0, which joinYInHorizontal skips.
            List<Integer> arrayResIdList = buildYuvResourceIdList(dateTimeBuilders[0].toString());
            for (int i : arrayResIdList) {
                yData = joinYInHorizontal(yData, readAsset(context, i),
                        yData == null ? 0 : yCumulativeSize, getWidthFromResource(context, i),
                        lineHeight);
                // readAsset returns a full NV12 glyph, so reverse is false and joinUVInHorizontal
                // skips the glyph's Y plane to reach its UV plane.
                uvData = joinUVInHorizontal(uvData, readAsset(context, i),
                        uvData == null ? 0 : uvCumulativeSize, getWidthFromResource(context, i),
                        lineHeight, false);
                // Both counters grow by the glyph width because an NV12 UV row, with U and V
                // interleaved, is as many bytes wide as a Y row.
                yCumulativeSize += getWidthFromResource(context, i);
                uvCumulativeSize += getWidthFromResource(context, i);
            }
        }

        byte[] dateTimeLineData = null;
        byte[] timeUvData = null;
        {
            // add hour min sec.
            yCumulativeSize = 0;
            uvCumulativeSize = 0;
            List<Integer> arrayResIdList =
                    buildLiteYuvResourceIdList(dateTimeBuilders[1].toString());
            for (int i : arrayResIdList) {
                dateTimeLineData =
                        joinYInHorizontal(dateTimeLineData, readAsset(context, i),
                                dateTimeLineData == null ? 0 : yCumulativeSize,
                                getWidthFromResource(context, i), lineHeight);
                timeUvData = joinUVInHorizontal(timeUvData, readAsset(context, i),
                        timeUvData == null ? 0 : uvCumulativeSize, getWidthFromResource(context, i),
                        lineHeight, false);
                yCumulativeSize += getWidthFromResource(context, i);
                uvCumulativeSize += getWidthFromResource(context, i);
            }
        }

        {
            // join 2 line data
            yData =
                    joinYInVertical(yData, dateTimeLineData, width, dateTimeWidthDiff, lineHeight,
                            lineHeight);
            uvData =
                    joinUVInVertical(uvData, timeUvData, width, dateTimeWidthDiff, lineHeight,
                            lineHeight);
        }

        {
            // combine y and uv planes into an NV12 byte array.
            byte[] yuvData = new byte[twoLineDateTimeWatermarkSize.getWidth()
                    * twoLineDateTimeWatermarkSize.getHeight() * 3 / 2];
            // Y plane first, then the UV plane directly after it, which is the NV12 layout the
            // buffer size assumes.
            System.arraycopy(yData, 0, yuvData, 0, yData.length);
            System.arraycopy(uvData, 0, yuvData, yData.length, uvData.length);
            return new DateTimeWatermark(yuvData, twoLineDateTimeWatermarkSize.getWidth(),
                    twoLineDateTimeWatermarkSize.getHeight());
        }
    }

    /**
     * Builds "YYYY/MM/DD", a spacer glyph and "HH:MM:SS" as one row of lite glyphs. The
     * device-name-only image is stacked above that row, and the resulting block is placed to the
     * right of a logo.
     */
    public DateTimeWatermark generateOneLineDateTimeYuv(Context context, String dateTimeStr) {
        String[] dateTimes = dateTimeStr.split("_");
        Size oneLineDateTimeWatermarkSize = getOneLineDateTimeWatermarkSize(context, dateTimes);
        StringBuilder dateTimeBuilder = getOneLineDateTimeStringBuilder(dateTimes);
        byte[] yData = null;
        byte[] uvData = null;

        int yCumulativeSize = 0;
        int uvCumulativeSize = 0;
        // Each character maps to one lite glyph, and "X" maps to the spacer between date and time.
        List<Integer> arrayResIdList = buildLiteYuvResourceIdList(dateTimeBuilder.toString());
        for (int i : arrayResIdList) {
            yData =
                    joinYInHorizontal(yData, readAsset(context, i), yData == null ? 0
                                    : yCumulativeSize, getWidthFromResource(context, i),
                            oneLineDateTimeWatermarkSize.getHeight());
            uvData =
                    joinUVInHorizontal(uvData, readAsset(context, i),
                            uvData == null ? 0 : uvCumulativeSize, getWidthFromResource(context, i),
                            oneLineDateTimeWatermarkSize.getHeight(), false);
            yCumulativeSize += getWidthFromResource(context, i);
            uvCumulativeSize += getWidthFromResource(context, i);
        }

        {
            // join top and down line
            byte[] topYData = readAssetY(context, WATERMARK_DEVICE_NAME_ONLY_RES_ID);
            byte[] topUvData = readAssetUV(context, WATERMARK_DEVICE_NAME_ONLY_RES_ID);
            int topWidth = getWidthFromResource(context, WATERMARK_DEVICE_NAME_ONLY_RES_ID);
            int topHeight = getHeightFromResource(context, WATERMARK_DEVICE_NAME_ONLY_RES_ID);

            // The top image goes above the row. The block's width becomes the wider of the two,
            // and the narrower one is padded with zeros.
            topYData = joinYInVertical(topYData, yData, topWidth, yCumulativeSize, topHeight,
                    oneLineDateTimeWatermarkSize.getHeight());
            topUvData = joinUVInVertical(topUvData, uvData, topWidth, uvCumulativeSize, topHeight,
                    oneLineDateTimeWatermarkSize.getHeight());
            yData = topYData;
            uvData = topUvData;
            // The UV width is set to the same value because NV12 UV rows have the same byte width
            // as Y rows.
            yCumulativeSize = Math.max(topWidth, yCumulativeSize);
            uvCumulativeSize = yCumulativeSize;
        }

        int watermarkHeight;
        {
            // join left and right line
            int logoResId = getLogoResId();

            byte[] leftYData = readAssetY(context, logoResId);
            byte[] leftUvData = readAssetUV(context, logoResId);
            int leftWidth = getWidthFromResource(context, logoResId);
            int leftHeight = getHeightFromResource(context, logoResId);

            // leftHeight rows are copied from both sides, so the logo height must equal the top
            // image height plus the row height; otherwise the copy reads past the block's data.
            leftYData = joinYInHorizontal(leftYData, yData, leftWidth,
                    yCumulativeSize, leftHeight);
            // reverse is true because both sides are already UV-only planes with no Y plane in
            // front to skip.
            leftUvData = joinUVInHorizontal(leftUvData, uvData, leftWidth,
                    uvCumulativeSize, leftHeight, true);
            yData = leftYData;
            uvData = leftUvData;
            // Final width is logo width plus block width; final height is the logo height.
            yCumulativeSize += leftWidth;
            watermarkHeight = leftHeight;
        }

        {
            // The size here must equal yData.length plus uvData.length so the two copies fill the
            // array exactly.
            byte[] yuvData = new byte[yCumulativeSize * watermarkHeight * 3 / 2];
            System.arraycopy(yData, 0, yuvData, 0, yData.length);
            System.arraycopy(uvData, 0, yuvData, yData.length, uvData.length);
            return new DateTimeWatermark(yuvData, yCumulativeSize, watermarkHeight);
        }
    }

    /**
     * Picks a logo resource from the ApiHelper device flags, checked in order; when no flag is set
     * it falls back to the same resource as IS_INCEPTION.
     */
    private static int getLogoResId() {
        int logoResId;
        if (ApiHelper.IS_TULIP) {
            logoResId = R.array.watermark_logo_single_camera;
        } else if (ApiHelper.IS_INCEPTION) {
            logoResId = R.array.watermark_logo_dual_camera;
        } else if (ApiHelper.IS_HALO) {
            logoResId = R.array.watermark_logo_triple_camera;
        } else {
            logoResId = R.array.watermark_logo_dual_camera;
        }
        return logoResId;
    }

    /**
     * Maps each character to a large glyph: digits 0-9 and "/". Any other character is skipped
     * with no glyph, so "2024/05/01" yields 10 resource ids.
     */
    private static List<Integer> buildYuvResourceIdList(String dateTimeStr) {
        List<Integer> arrayResIdList = new ArrayList<>();
        for (int i = 0; i < dateTimeStr.length(); i++) {
            String currStr = dateTimeStr.substring(i, i + 1);
            try {
                // A single character such as "/" makes parseInt throw, which routes it to the
                // symbol switch below.
                switch (Integer.parseInt(currStr)) {
                    case 0:
                        arrayResIdList.add(R.array.watermark_number_0);
                        break;
                    case 1:
                        arrayResIdList.add(R.array.watermark_number_1);
                        break;
                    case 2:
                        arrayResIdList.add(R.array.watermark_number_2);
                        break;
                    case 3:
                        arrayResIdList.add(R.array.watermark_number_3);
                        break;
                    case 4:
                        arrayResIdList.add(R.array.watermark_number_4);
                        break;
                    case 5:
                        arrayResIdList.add(R.array.watermark_number_5);
                        break;
                    case 6:
                        arrayResIdList.add(R.array.watermark_number_6);
                        break;
                    case 7:
                        arrayResIdList.add(R.array.watermark_number_7);
                        break;
                    case 8:
                        arrayResIdList.add(R.array.watermark_number_8);
                        break;
                    case 9:
                        arrayResIdList.add(R.array.watermark_number_9);
                        break;
                }
            } catch (NumberFormatException e) {
                switch (currStr) {
                    case "/":
                        arrayResIdList.add(R.array.watermark_symbol_slash);
                        break;
                }
            }
        }
        return arrayResIdList;
    }

    /**
     * Lite variant of the glyph mapping that also knows ":" and the "X" spacer. Other characters
     * are dropped, which would make the stitched row narrower than the computed size.
     */
    private static List<Integer> buildLiteYuvResourceIdList(String begHourAndMin) {
        List<Integer> arrayResIdList = new ArrayList<>();
        for (int i = 0; i < begHourAndMin.length(); i++) {
            String currStr = begHourAndMin.substring(i, i + 1);
            try {
                switch (Integer.parseInt(currStr)) {
                    case 0:
                        arrayResIdList.add(R.array.watermark_number_lite_0);
                        break;
                    case 1:
                        arrayResIdList.add(R.array.watermark_number_lite_1);
                        break;
                    case 2:
                        arrayResIdList.add(R.array.watermark_number_lite_2);
                        break;
                    case 3:
                        arrayResIdList.add(R.array.watermark_number_lite_3);
                        break;
                    case 4:
                        arrayResIdList.add(R.array.watermark_number_lite_4);
                        break;
                    case 5:
                        arrayResIdList.add(R.array.watermark_number_lite_5);
                        break;
                    case 6:
                        arrayResIdList.add(R.array.watermark_number_lite_6);
                        break;
                    case 7:
                        arrayResIdList.add(R.array.watermark_number_lite_7);
                        break;
                    case 8:
                        arrayResIdList.add(R.array.watermark_number_lite_8);
                        break;
                    case 9:
                        arrayResIdList.add(R.array.watermark_number_lite_9);
                        break;
                }
            } catch (NumberFormatException e) {
                switch (currStr) {
                    case "/":
                        arrayResIdList.add(R.array.watermark_symbol_lite_slash);
                        break;
                    case ":":
                        arrayResIdList.add(R.array.watermark_symbol_lite_colon);
                        break;
                    case "X":
                        arrayResIdList.add(R.array.watermark_space_date_time);
                        break;
                }
            }
        }
        return arrayResIdList;
    }

    // Places the right Y plane next to the left one, row by row.
    private byte[] joinYInHorizontal(byte[] ldata, byte[] rdata, int lwidth, int rwidth,
            int height) {
        // Both inputs must have height rows of their own widths. For example, with lwidth 4,
        // rwidth 3 and height 2, row 1 copies ldata[4..7] to output offset 7 and rdata[3..5] to
        // offset 11. When lwidth is 0, ldata may be null.
        byte[] csdata = new byte[(lwidth + rwidth) * height];
        for (int i = 0; i < height; i++) {
            int lbeg = lwidth * i;
            int rbeg = rwidth * i;
            int cbeg = lbeg + rbeg;
            if (lwidth != 0) {
                System.arraycopy(ldata, lbeg, csdata, cbeg, lwidth);
            }
            System.arraycopy(rdata, rbeg, csdata, cbeg + lwidth, rwidth);
        }
        return csdata;
    }

    // When reverse is false, rdata is a full NV12 frame and its UV plane follows the Y plane.
    private byte[] joinUVInHorizontal(byte[] ldata, byte[] rdata, int lwidth, int rwidth,
            int height, boolean reverse) {
        // An NV12 UV plane has height/2 rows, each the full width in bytes. With reverse false,
        // rwidth 3 and height 4, reading starts at offset 12, just past the 12-byte Y plane.
        byte[] csdata = new byte[(lwidth + rwidth) * height / 2];
        int recycleBeg = 0;
        if (!reverse) {
            recycleBeg += rwidth * height;
        }
        for (int i = 0; i < height / 2; i++) {
            int lbeg = lwidth * i;
            int rbeg = rwidth * i;
            int cbeg = lbeg + rbeg;
            if (lwidth != 0) {
                System.arraycopy(ldata, lbeg, csdata, cbeg, lwidth);
            }
            System.arraycopy(rdata, rbeg + recycleBeg, csdata, cbeg + lwidth, rwidth);
        }
        return csdata;
    }

    /**
     * Puts ldata above rdata in a buffer as wide as the wider input; the narrower input's rows
     * keep the remaining bytes at zero. Equal widths take the else branch, which works as a plain
     * row copy.
     */
    private byte[] joinYInVertical(byte[] ldata, byte[] rdata, int lwidth, int rwidth,
            int lheight, int rheight) {
        byte[] cmdata;
        if (lwidth > rwidth) {
            cmdata = new byte[(lheight + rheight) * lwidth];
        } else {
            cmdata = new byte[(lheight + rheight) * rwidth];
        }

        // When the top is narrower, its rows are re-strided to rwidth and the wider bottom is
        // copied whole; otherwise the top is copied whole and the bottom is re-strided.
        if (lwidth < rwidth) {
            for (int i = 0; i < lheight; i++) {
                System.arraycopy(ldata, lwidth * i, cmdata, rwidth * i, lwidth);
            }

            int rbeg = rwidth * lheight;
            System.arraycopy(rdata, 0, cmdata, rbeg, rwidth * rheight);
        } else {
            int lbeg = lheight * lwidth;
            System.arraycopy(ldata, 0, cmdata, 0, lbeg);
            for (int i = 0; i < rheight; i++) {
                System.arraycopy(rdata, rwidth * i, cmdata, lwidth * i + lbeg, rwidth);
            }
        }
        return cmdata;
    }

    /**
     * Same stacking as joinYInVertical, but for UV planes of lheight/2 and rheight/2 rows. Equal
     * widths take the else branch here.
     */
    private byte[] joinUVInVertical(byte[] ldata, byte[] rdata, int lwidth, int rwidth,
            int lheight, int rheight) {
        byte[] cmdata;
        if (lwidth > rwidth) {
            cmdata = new byte[(lheight + rheight) * lwidth / 2];
        } else {
            cmdata = new byte[(lheight + rheight) * rwidth / 2];
        }

        if (lwidth > rwidth) {
            int lbeg = lheight * lwidth / 2;
            System.arraycopy(ldata, 0, cmdata, 0, lbeg);
            for (int i = 0; i < rheight / 2; i++) {
                System.arraycopy(rdata, rwidth * i, cmdata, lwidth * i + lbeg,
                        rwidth);
            }
        } else {
            for (int i = 0; i < lheight / 2; i++) {
                System.arraycopy(ldata, lwidth * i, cmdata, rwidth * i, lwidth);
            }

            int rbeg = rwidth * lheight / 2;
            System.arraycopy(rdata, 0, cmdata, rbeg, rwidth * rheight / 2);
        }
        return cmdata;
    }

    private int getWidthFromResource(Context context, int resId) {
        // Index [1] of every watermark string-array resource is the width, and index [2] is the
        // height.
        return Integer.parseInt(context.getResources().getStringArray(resId)[1]);
    }

    private int getHeightFromResource(Context context, int resId) {
        return Integer.parseInt(context.getResources().getStringArray(resId)[2]);
    }

    /**
     * Returns the whole asset, with the Y plane followed by the UV plane for NV12 glyphs, or null
     * after logging any failure.
     */
    private byte[] readAsset(Context context, int resId) {
        String fileName = context.getResources().getStringArray(resId)[0];
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for (int len = 0; (len = in.read(bytes)) != -1; ) {
                bos.write(bytes, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            StreamUtil.closeSilently(in);
        }
        return null;
    }

    /**
     * Keeps only the first width*height bytes, the Y plane. A shorter asset makes arraycopy throw,
     * which is caught and returns null.
     */
    private byte[] readAssetY(Context context, int resId) {
        String fileName = context.getResources().getStringArray(resId)[0];
        int resWidth = Integer.parseInt(context.getResources().getStringArray(resId)[1]);
        int resHeight = Integer.parseInt(context.getResources().getStringArray(resId)[2]);
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for (int len = 0; (len = in.read(bytes)) != -1; ) {
                bos.write(bytes, 0, len);
            }
            byte[] dst = new byte[resWidth * resHeight];
            System.arraycopy(bos.toByteArray(), 0, dst, 0, resWidth * resHeight);
            return dst;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            StreamUtil.closeSilently(in);
        }
        return null;
    }

    /**
     * The UV plane starts at width*height and is half that long; a shorter asset likewise returns
     * null.
     */
    private byte[] readAssetUV(Context context, int resId) {
        String fileName = context.getResources().getStringArray(resId)[0];
        int resWidth = Integer.parseInt(context.getResources().getStringArray(resId)[1]);
        int resHeight = Integer.parseInt(context.getResources().getStringArray(resId)[2]);
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for (int len = 0; (len = in.read(bytes)) != -1; ) {
                bos.write(bytes, 0, len);
            }
            byte[] dst = new byte[resWidth * resHeight / 2];
            System.arraycopy(bos.toByteArray(), resHeight * resWidth, dst, 0,
                    resWidth * resHeight / 2);
            return dst;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            StreamUtil.closeSilently(in);
        }
        return null;
    }

    /**
     * Height is two large glyph heights. Width is the larger of 8 large digits plus 2 slashes and
     * 6 lite digits plus 2 colons. For example, with digits 30 wide, a slash 20, lite digits 20
     * and a colon 10, that is max(280, 140) = 280. Every digit is assumed to be as wide as 0.
     */
    private Size getTwoLineDateTimeWatermarkSize(Context context) {
        int dateTimeImgVersH =
                Integer.parseInt(
                        context.getResources().getStringArray(R.array.watermark_number_0)[2]);
        int dateTimeImgVersW =
                getWidthFromResource(context, R.array.watermark_number_0) * 8 +
                        getWidthFromResource(context, R.array.watermark_symbol_slash) * 2;
        int timeTimeImgVersW = getWidthFromResource(context, R.array.watermark_number_lite_0) * 6
                + getWidthFromResource(context, R.array.watermark_symbol_lite_colon) * 2;
        int imgVersW = dateTimeImgVersW > timeTimeImgVersW ? dateTimeImgVersW : timeTimeImgVersW;

        return new Size(imgVersW, dateTimeImgVersH * 2);
    }

    private Size getOneLineDateTimeWatermarkSize(Context context, String[] dateTimes) {
        int numberHeight =
                Integer.parseInt(
                        context.getResources().getStringArray(R.array.watermark_number_lite_0)[2]);
        // The row has 14 digits (8 for the date, 6 for the time), 2 slashes, 2 colons and one
        // spacer, all read from lite resources.
        int dateTimeImgVersW = getWidthFromResource(context, R.array.watermark_number_lite_0) * 14
                + getWidthFromResource(context, R.array.watermark_symbol_lite_slash) * 2
                + getWidthFromResource(context, R.array.watermark_symbol_lite_colon) * 2
                + getWidthFromResource(context, R.array.watermark_space_date_time);
        return new Size(dateTimeImgVersW, numberHeight);
    }

    /**
     * Expects dateTimes[1] as 8 digits and dateTimes[2] beginning with 6. Inserting at the later
     * index first keeps the earlier index valid: "20240501" becomes "202405/01", then
     * "2024/05/01". "123456" becomes "1234:56", then "12:34:56".
     */
    private static StringBuilder[] getTwoLineDateTimeStringBuilder(String[] dateTimes) {
        StringBuilder formattedDate = new StringBuilder(dateTimes[1]);
        formattedDate.insert(6, "/");
        formattedDate.insert(4, "/");

        StringBuilder formattedTime = new StringBuilder(dateTimes[2].substring(0, 6));
        formattedTime.insert(4, ":");
        formattedTime.insert(2, ":");

        return new StringBuilder[] { formattedDate, formattedTime };
    }

    private static StringBuilder getOneLineDateTimeStringBuilder(String[] dateTimes) {
        StringBuilder formattedDate = new StringBuilder(dateTimes[1]);
        formattedDate.insert(6, "/");
        formattedDate.insert(4, "/");
        // "X" is the spacer marker that buildLiteYuvResourceIdList turns into the gap glyph.
        formattedDate.append("X");

        StringBuilder formattedTime = new StringBuilder(dateTimes[2].substring(0, 6));
        formattedTime.insert(4, ":");
        formattedTime.insert(2, ":");
        return new StringBuilder(formattedDate.toString() + formattedTime);
    }

    private static boolean isTimeAm(String timeStr) {
        // Parses an hour string; values 0 to 11 count as AM.
        return Integer.parseInt(timeStr) < 12;
    }

    /**
     * Appends "AM" or "PM" depending on the flag.
     */
    private static void appendAmPm(StringBuilder formattedTime, boolean isTimeAm) {
        if (isTimeAm) {
            formattedTime.append("A");
        } else {
            formattedTime.append("P");
        }
        formattedTime.append("M");
    }

    /**
     * Rewrites the first two characters as a 12-hour clock: hour 0 becomes "12", and 15 becomes
     * "03". Hours 1 to 12 are left unchanged.
     */
    private static void formatTime(StringBuilder formattedTime, int timePart) {
        if (timePart == 0) {
            formattedTime.replace(0, 2, "12");
        } else if (timePart > 12) {
            formattedTime.replace(0, 2, String.format("%02d", timePart - 12));
        }
    }
}
