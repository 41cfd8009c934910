/*
 * Times camera and image-algorithm stages in milliseconds and keeps a running average for each
 * stage. Callers bracket a stage with startPerformanceTest and endPerformanceTest, or call
 * invalidPerformanceTest to drop the run in progress. Each of these first checks the stage's
 * DeveloperKeys switch and returns at once when it is off. A completed run updates the stage's
 * Item, logs it and rebuilds a text summary that is stored through DeveloperKeys for display. One
 * shared instance from instance() holds all state, and setContext must be called before the first
 * completed run, because the summary reads string resources through mContext.
 */
package com.syteza.camera.developer.performance;

import android.content.Context;

import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.R;
import com.syteza.camera.developer.debug.Log;

public class PerformanceTest {

    /**
     * Stages that can be timed. ALL_TYPES has no Item of its own and serves only as the select-all
     * value for resetPerformanceResult.
     */
    public enum TYPE {
        OPEN_CAMERA_CP, OPEN_CAMERA_WP, SWITCH_TO_BACK, SWITCH_TO_FRONT, CHANGE_MODE,
        CLICK_TO_YUV, YUV_TO_BG, SAVE, EXIT_CAMERA,
        PORTRAIT_SEG_TEST,

        ALGO_HDR, ALGO_IMAGE_REFINER, ALGO_SUPER_RESOLUTION, ALGO_SUPER_NIGHT,
        ALGO_DUAL_BOKEH, ALGO_BEAUTY, ALGO_SINGLE_BOKEH, ALGO_DISTORTION_CORRECTION,
        ALGO_YUV_CROP, ALGO_YUV_SCALE, ALGO_WDR,
        ALGO_DENOISE, ALGO_EFFECT_FILTER, ALGO_WATERMARK, ALGO_ARCSOFT_SUPER_PORTRAIT, ALGO_ARCSOFT_LOWLIGHT_SHOT,
        ALGO_BST_AI_CAPTURE,
        ALL_TYPES
    };

    private static final Log.Tag TAG = new Log.Tag("PerformanceTest");

    private static PerformanceTest mInstance = null;
    /**
     * One Item per TYPE except ALL_TYPES, stored at the TEST_ index constants rather than in enum
     * order.
     */
    private final Item[] mTestItems;
    private Context mContext;
    /**
     * Set when an OPEN_CAMERA_CP start passes its switch, and cleared when that stage ends. While
     * it is set, OPEN_CAMERA_WP start and end calls are ignored.
     */
    private boolean mCPAvailable = false;
    ////////////////////////////////////
    // test type
    ////////////////////////////////////
    private static final int TEST_OPEN_CAMERA_CP = 0;
    /**
     * Slot indices into mTestItems; each value from 0 to 26 is used exactly once. TEST_ALL_TYPES
     * equals the array length and is never used as an index.
     */
    private static final int TEST_OPEN_CAMERA_WP = 1;
    private static final int TEST_CLICK_TO_YUV = 2;
    private static final int TEST_YUV_TO_BG = 3;
    private static final int TEST_SAVE = 4;
    private static final int TEST_EXIT_CAMERA = 5;
    private static final int TEST_PORTRAIT_SEG_TEST = 6;
    private static final int TEST_ALGO_HDR = 7;
    private static final int TEST_ALGO_IMAGE_REFINER = 8;
    private static final int TEST_ALGO_SUPER_RESOLUTION = 9;
    private static final int TEST_ALGO_SUPER_NIGHT = 10;
    private static final int TEST_ALGO_DUAL_BOKEH = 11;

    private static final int TEST_ALGO_BEAUTY = 12;
    private static final int TEST_ALGO_SINGLE_BOKEH = 13;
    private static final int TEST_ALGO_DISTORTION_CORRECTION = 14;

    private static final int TEST_ALGO_YUV_CROP = 15;
    private static final int TEST_ALGO_YUV_SCALE = 16;
    private static final int TEST_ALGO_WDR = 17;

    private static final int TEST_ALGO_DENOISE = 18;
    private static final int TEST_ALGO_EFFECT_FILTER = 19;
    private static final int TEST_ALGO_WATERMARK = 20;
    private static final int TEST_SWITCH_TO_BACK = 21;
    private static final int TEST_SWITCH_TO_FRONT = 22;
    private static final int TEST_CHANGE_MODE = 23;
    private static final int TEST_ALGO_ARCSOFT_SUPER_PORTRAIT = 24;
    private static final int TEST_ALGO_ARCSOFT_LOWLIGHT_SHOT = 25;
    private static final int TEST_ALGO_BST_AI_CAPTURE = 26;
    private static final int TEST_ALL_TYPES = 27;

    PerformanceTest() {
        // The 28 enum values minus ALL_TYPES give 27 slots. A new TYPE needs its own index and
        // assignment here, because getTypeItem reads ttype from every slot and an empty slot would
        // throw.
        mTestItems = new Item[TYPE.values().length - 1];
        mTestItems[TEST_OPEN_CAMERA_CP] = new Item(TYPE.OPEN_CAMERA_CP, R.string.title_open_camera_cp);
        mTestItems[TEST_OPEN_CAMERA_WP] = new Item(TYPE.OPEN_CAMERA_WP, R.string.title_open_camera_wp);
        mTestItems[TEST_CLICK_TO_YUV] = new Item(TYPE.CLICK_TO_YUV, R.string.title_click_to_yuv);
        mTestItems[TEST_YUV_TO_BG] = new Item(TYPE.YUV_TO_BG, R.string.title_yuv_to_bg);
        mTestItems[TEST_SAVE] = new Item(TYPE.SAVE, R.string.title_save);
        mTestItems[TEST_EXIT_CAMERA] = new Item(TYPE.EXIT_CAMERA, R.string.title_exit_camera);
        mTestItems[TEST_PORTRAIT_SEG_TEST] = new Item(TYPE.PORTRAIT_SEG_TEST, R.string.title_portrait_seg_test);

        mTestItems[TEST_ALGO_HDR] = new Item(TYPE.ALGO_HDR, R.string.title_algo_hdr);
        mTestItems[TEST_ALGO_IMAGE_REFINER] = new Item(TYPE.ALGO_IMAGE_REFINER, R.string.title_algo_image_refiner);
        mTestItems[TEST_ALGO_SUPER_RESOLUTION] = new Item(TYPE.ALGO_SUPER_RESOLUTION, R.string.title_algo_super_resolution);
        mTestItems[TEST_ALGO_SUPER_NIGHT] = new Item(TYPE.ALGO_SUPER_NIGHT, R.string.title_algo_super_night);
        mTestItems[TEST_ALGO_DUAL_BOKEH] = new Item(TYPE.ALGO_DUAL_BOKEH, R.string.title_algo_dual_bokeh);

        mTestItems[TEST_ALGO_BEAUTY] = new Item(TYPE.ALGO_BEAUTY, R.string.title_algo_beauty);
        mTestItems[TEST_ALGO_SINGLE_BOKEH] = new Item(TYPE.ALGO_SINGLE_BOKEH, R.string.title_algo_single_bokeh);
        mTestItems[TEST_ALGO_DISTORTION_CORRECTION] = new Item(TYPE.ALGO_DISTORTION_CORRECTION, R.string.title_algo_distortion_correction);

        mTestItems[TEST_ALGO_YUV_CROP] = new Item(TYPE.ALGO_YUV_CROP, R.string.title_algo_yuv_crop);
        mTestItems[TEST_ALGO_YUV_SCALE] = new Item(TYPE.ALGO_YUV_SCALE, R.string.title_algo_yuv_scale);
        mTestItems[TEST_ALGO_WDR] = new Item(TYPE.ALGO_WDR, R.string.title_algo_wdr);

        mTestItems[TEST_ALGO_DENOISE] = new Item(TYPE.ALGO_DENOISE, R.string.title_algo_denoise);
        mTestItems[TEST_ALGO_EFFECT_FILTER] = new Item(TYPE.ALGO_EFFECT_FILTER, R.string.title_algo_effect_filter);
        mTestItems[TEST_ALGO_WATERMARK] = new Item(TYPE.ALGO_WATERMARK, R.string.title_algo_watermark);
        mTestItems[TEST_SWITCH_TO_BACK] = new Item(TYPE.SWITCH_TO_BACK, R.string.title_switch_to_back);
        mTestItems[TEST_SWITCH_TO_FRONT] = new Item(TYPE.SWITCH_TO_FRONT, R.string.title_switch_to_front);
        mTestItems[TEST_CHANGE_MODE] = new Item(TYPE.CHANGE_MODE, R.string.title_change_mode);
        mTestItems[TEST_ALGO_ARCSOFT_SUPER_PORTRAIT] = new Item(TYPE.ALGO_ARCSOFT_SUPER_PORTRAIT, R.string.title_algo_arc_portrait);
        mTestItems[TEST_ALGO_ARCSOFT_LOWLIGHT_SHOT] = new Item(TYPE.ALGO_ARCSOFT_LOWLIGHT_SHOT, R.string.title_algo_arc_lowlight_shot);
        mTestItems[TEST_ALGO_BST_AI_CAPTURE] = new Item(TYPE.ALGO_BST_AI_CAPTURE, R.string.title_algo_bst_ai);
    }

    /**
     * Created on the first call and then shared, so all callers add to one set of timings.
     */
    public static PerformanceTest instance() {
        if (mInstance == null) {
            mInstance = new PerformanceTest();
        }
        return mInstance;
    }

    /**
     * The same context is also handed to DeveloperKeys.
     */
    public void setContext(Context context) {
        mContext = context;
        DeveloperKeys.setContext(context);
    }

    /**
     * Linear search over the slots. It returns null only for ALL_TYPES, which has no Item.
     */
    private PerformanceTest.Item getTypeItem(PerformanceTest.TYPE type) {
        for (PerformanceTest.Item item : mTestItems) {
            if (item.ttype.equals(type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Maps each stage to the DeveloperKeys switch that enables it. Several stages share one
     * switch: the two open-camera stages, CLICK_TO_YUV with the mode and camera-switch stages, and
     * YUV_TO_BG with SAVE. PORTRAIT_SEG_TEST is always enabled, and ALL_TYPES falls to the default
     * and is disabled.
     */
    private boolean isAvailable(PerformanceTest.TYPE type) {
        boolean ret = false;
        switch (type) {
            case OPEN_CAMERA_CP:
                ret = DeveloperKeys.isPerformanceOpenCamera();
                break;
            case OPEN_CAMERA_WP:
                ret = DeveloperKeys.isPerformanceOpenCamera();
                break;
            case CLICK_TO_YUV:
            case CHANGE_MODE:
            case SWITCH_TO_BACK:
            case SWITCH_TO_FRONT:
                ret = DeveloperKeys.isPerformanceClickYUV();
                break;
            case YUV_TO_BG:
            case SAVE:
                ret = DeveloperKeys.isPerformanceYUVSave();
                break;
            case EXIT_CAMERA:
                ret = DeveloperKeys.isPerformanceExitCamera();
                break;
            case PORTRAIT_SEG_TEST:
                ret = true;
                break;

            case ALGO_HDR:
                ret = DeveloperKeys.isPerformanceAlgoHdr();
                break;
            case ALGO_IMAGE_REFINER:
                ret = DeveloperKeys.isPerformanceAlgoImageRefiner();
                break;
            case ALGO_SUPER_RESOLUTION:
                ret = DeveloperKeys.isPerformanceAlgoSuperResolution();
                break;
            case ALGO_SUPER_NIGHT:
                ret = DeveloperKeys.isPerformanceAlgoSuperNight();
                break;
            case ALGO_DUAL_BOKEH:
                ret = DeveloperKeys.isPerformanceAlgoDualBokeh();
                break;
            case ALGO_BEAUTY:
                ret = DeveloperKeys.isPerformanceAlgoBeauty();
                break;
            case ALGO_SINGLE_BOKEH:
                ret = DeveloperKeys.isPerformanceAlgoSingleBokeh();
                break;
            case ALGO_DISTORTION_CORRECTION:
                ret = DeveloperKeys.isPerformanceAlgoDistortionCorrection();
                break;
            case ALGO_YUV_CROP:
                ret = DeveloperKeys.isPerformanceAlgoYuvCrop();
                break;
            case ALGO_YUV_SCALE:
                ret = DeveloperKeys.isPerformanceAlgoYuvScale();
                break;
            case ALGO_WDR:
                ret = DeveloperKeys.isPerformanceAlgoWdr();
                break;
            case ALGO_DENOISE:
                ret = DeveloperKeys.isPerformanceAlgoDenoise();
                break;
            case ALGO_EFFECT_FILTER:
                ret = DeveloperKeys.isPerformanceAlgoEffectFilter();
                break;
            case ALGO_WATERMARK:
                ret = DeveloperKeys.isPerformanceAlgoWatermark();
                break;
            case ALGO_ARCSOFT_SUPER_PORTRAIT:
                ret = DeveloperKeys.isPerformanceAlgoBeauty();
                break;
            case ALGO_ARCSOFT_LOWLIGHT_SHOT:
                ret = DeveloperKeys.isPerformanceAlgoArcLowlightShot();
                break;
            case ALGO_BST_AI_CAPTURE:
                ret = DeveloperKeys.isPerformanceAlgoBstAi();
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * A second start before the matching end overwrites the start time, so the run is timed from
     * the latest start.
     */
    public void startPerformanceTest(PerformanceTest.TYPE type) {
        if (!isAvailable(type)) return;
        if (type == PerformanceTest.TYPE.OPEN_CAMERA_CP) {
            mCPAvailable = true;
        }
        // The flag is set before this check, so once a CP start is seen, WP starts are skipped
        // until CP ends.
        if (mCPAvailable && type == PerformanceTest.TYPE.OPEN_CAMERA_WP) {
            return;
        }

        PerformanceTest.Item item = getTypeItem(type);
        if (item != null) {
            item.setStartTime(System.currentTimeMillis());
            Log.d(TAG, "--" + item.ttype.toString() + " start------------------------------------");
        }
    }

    /**
     * Only when a start time was recorded does this log the duration and average and republish the
     * summary. Without a recorded start, setConsume returns false and nothing changes.
     */
    public void endPerformanceTest(PerformanceTest.TYPE type) {
        if (!isAvailable(type)) return;
        if (mCPAvailable && type == PerformanceTest.TYPE.OPEN_CAMERA_WP) {
            return;
        }
        // The flag is cleared before the Item is updated, so OPEN_CAMERA_WP is timed again even if
        // this CP end had no valid start.
        if (mCPAvailable && type == PerformanceTest.TYPE.OPEN_CAMERA_CP) {
            mCPAvailable = false;
        }

        PerformanceTest.Item item = getTypeItem(type);
        if (item != null) {
            if (item.setConsume(System.currentTimeMillis())) {
                String head = "";
                // The stage name is added as a prefix to the two stats lines only when
                // isCameraTestOn returns true.
                if (DeveloperKeys.isCameraTestOn()) {
                    head = item.ttype.toString() + "--";
                }
                Log.d(TAG, head + item.ttimes + " time:" + "consume(" + item.tconsume + ")ms");
                Log.d(TAG, head + "AVG(" + item.tavg + ")ms");
                Log.d(TAG, "--------------------------------------" + item.ttype.toString() + " end--");
                if (type == TYPE.SAVE) {
                    PerformanceTest.Item itemYuv = getTypeItem(TYPE.CLICK_TO_YUV);
                    PerformanceTest.Item itemBg = getTypeItem(TYPE.YUV_TO_BG);
                    // The capture total adds the three averages. For example, click-to-YUV 120,
                    // YUV-to-background 80 and save 50 give 250 ms.
                    float totalTime = itemYuv.tavg + itemBg.tavg + item.tavg;
                    Log.d(TAG, "capture total time :" + totalTime + " ms");
                }

                // PerformanceResultActivity reads this stored text in onResume.
                DeveloperKeys.setPerformanceResult(getPerformanceResult());
            }
        }
    }

    /**
     * Setting -1 voids the run, because setConsume rejects any start at or below zero, so the next
     * end call for this stage changes nothing. mCPAvailable is left as it is.
     */
    public void invalidPerformanceTest(PerformanceTest.TYPE type) {
        if (!isAvailable(type)) return;
        PerformanceTest.Item item = getTypeItem(type);
        if (item != null) {
            item.setStartTime(-1);
            Log.d(TAG, "--" + item.ttype.toString() + " invaild------------------------------------");
        }
    }

    /**
     * ALL_TYPES resets every Item, and any other type resets only its own. The stored summary is
     * cleared in both cases and rebuilt at the next completed run. A null type returns before
     * anything is cleared.
     */
    public void resetPerformanceResult(PerformanceTest.TYPE type) {
        if (type == null) return;
        for (PerformanceTest.Item item : mTestItems) {
            if (type == TYPE.ALL_TYPES || type.equals(item.ttype)) {
                item.reset();
            }
        }
        DeveloperKeys.setPerformanceResult("");
    }

    /**
     * Lists, in slot order, only stages with at least one run and a positive average, each with
     * its run count and average in ms. An Item whose runs averaged 0 ms is left out. SAVE also
     * gets a capture-total line, summed as in endPerformanceTest.
     */
    private String getPerformanceResult() {
        StringBuilder result = new StringBuilder();
        for (PerformanceTest.Item item : mTestItems) {
            if (item.tavg > 0 && item.ttimes > 0) {
                result.append(mContext.getResources().getString(item.ttypename)).append(":  测试次数(").
                        append(item.ttimes).append(") 平均耗时(").append(item.tavg).append(")ms").append("\n\n");
                if (item.ttype == TYPE.SAVE) {
                    PerformanceTest.Item itemYuv = getTypeItem(TYPE.CLICK_TO_YUV);
                    PerformanceTest.Item itemBg = getTypeItem(TYPE.YUV_TO_BG);
                    // Skipping here drops only the total line; the SAVE line has already been
                    // appended.
                    if (itemYuv == null || itemBg == null) continue;
                    float totalTime = itemYuv.tavg + itemBg.tavg + item.tavg;
                    result.append(mContext.getResources().getString(R.string.title_capture_total_time)).append(": ").
                            append("平均耗时(").append(totalTime).append(")ms").append("\n\n");
                }
            }
        }
        return result.toString();
    }

    /**
     * Timing state for one stage. tstart is 0 when idle, -1 after invalidation, and the start time
     * from System.currentTimeMillis while a run is in progress.
     */
    static class Item {

        public PerformanceTest.TYPE ttype;
        /**
         * String resource id used as the stage title in the summary.
         */
        public int ttypename;
        public long tstart = 0;
        public long tconsume;
        /**
         * Number of completed runs; tavg below is their running mean in ms.
         */
        public int ttimes;
        public float tavg;

        Item(PerformanceTest.TYPE type, int name) {
            ttype = type;
            ttimes = 0;
            tavg = 0;
            ttypename = name;
        }

        protected void setStartTime(long time) {
            tstart = time;
        }

        /**
         * Returns false without changes unless a positive start was recorded. Example: tavg 100
         * over 2 runs plus a new 130 ms run gives (100*2 + 130) / 3 = 110.
         */
        protected boolean setConsume(long endTime) {
            if (tstart <= 0) return false;
            tconsume = endTime - tstart;
            // A zero average counts as no history. The first sample, or the first after runs that
            // averaged 0 ms, becomes the average directly, while ttimes keeps counting.
            if (tavg > 0) {
                tavg = (tavg * ttimes + tconsume) / (ttimes + 1);
            } else {
                tavg = tconsume;
            }
            ttimes++;
            // Clearing the start stops a second end call from counting the same run twice.
            tstart = 0;
            return true;
        }

        /**
         * Clears all counters, including any run in progress.
         */
        protected void reset() {
            tstart = 0;
            tconsume = 0;
            tavg = 0;
            ttimes = 0;
        }
    }

}
