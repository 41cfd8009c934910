/*
 * Sends usage events to a content provider in the background. DataUtils is a lazily created
 * singleton that holds a ContentResolver and a "send_data" HandlerThread. trackEvent stamps a
 * timestamp and the Event id into a ContentValues and posts it to that thread, where sendDataInner
 * inserts it at UE_APP_URI. The builder methods fill ContentValues under EventKey names, and the
 * enums supply event ids and the ordinal codes that are reported. release stops the thread and
 * clears the singleton, and CallFrom is a one-shot flag that setCallFrom stores and getCallFrom
 * consumes.
 */
package com.syteza.camera.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;

public class DataUtils {
    private static final Log.Tag TAG = new Log.Tag("DataUtils");
    public static final String PKGNAME = "com.syteza.camera";

    /**
     * Each constant overrides getName with its own code, and trackEvent stores that string under
     * the Event column, so changing a code makes the event report under a different id.
     */
    public enum EventID {
        WIDGET {
            @Override
            public String getName() {
                return "ZCA111";
            }
        },

        PHOTO_OR_VIDEO_INFO {
            @Override
            public String getName() {
                return "ZCA113";
            }
        },

        SETTINGS_QR {
            @Override
            public String getName() {
                return "ZCA114";
            }
        },

        QR_RECOGNITION_COUNT {
            @Override
            public String getName() {
                return "ZCA115";
            }
        },

        QR_MENU_CLICK {
            @Override
            public String getName() {
                return "ZCA117";
            }
        },

        SETTINGS_SOUND {
            @Override
            public String getName() {
                return "ZCA118";
            }
        },

        SETTINGS_VIDEO_SAVE_COUNT {
            @Override
            public String getName() {
                return "ZCA119";
            }
        },

        SETTINGS_VOLUME_KEY {
            @Override
            public String getName() {
                return "ZCA120";
            }
        },

        SETTINGS_OCR {
            @Override
            public String getName() {
                return "ZCA121";
            }
        },

        INTERCONNECT_HOST_INFO {
            @Override
            public String getName() {
                return "ZCA122";
            }
        },

        INTERCONNECT_DONKEY_INFO {
            @Override
            public String getName() {
                return "ZCA133";
            }
        },

        INTERCONNECT_LAYOUT_SWITCH {
            @Override
            public String getName() {
                return "ZCA123";
            }
        },

        AISCAN_ENTER {
            @Override
            public String getName() {
                return "ZCA124";
            }
        },

        AISCAN_DOC_TAKEPIC {
            @Override
            public String getName() {
                return "ZCA125";
            }
        },

        AISCAN_DOC_SAVE {
            @Override
            public String getName() {
                return "ZCA126";
            }
        },

        AISCAN_IDCARD_ENTER {
            @Override
            public String getName() {
                return "ZCA127";
            }
        },

        AISCAN_IDCARD_SAVE {
            @Override
            public String getName() {
                return "ZCA128";
            }
        },

        OCR_BTN_CLICK {
            @Override
            public String getName() {
                return "ZCA129";
            }
        },

        OCR_BTN_CLICK_FAILED {
            @Override
            public String getName() {
                return "ZCA130";
            }
        },

        OCR_CALL_NOTE {
            @Override
            public String getName() {
                return "ZCA131";
            }
        },

        CONTINUOUS_CAPTURE {
            @Override
            public String getName() {
                return "ZCA132";
            }
        };

        /**
         * Abstract, so adding a constant without its own code does not compile.
         */
        public abstract String getName();
    }

    public enum QROperation{
        INVALID,
        COPY,
        OPEN,
    };

    /**
     * getName gives the column name the builder methods use as a ContentValues key; the constant
     * name and the stored key can differ, for example GRIDLINE is stored as "line".
     */
    public enum EventKey {
        STATUS {
            @Override
            public String getName() {
                return "status";
            }
        },
        WIDGET_NAME {
            @Override
            public String getName() {
                return "widget_name";
            }
        },

        START_TIME {
            @Override
            public String getName() {
                return "starttime";
            }
        },

        END_TIME {
            @Override
            public String getName() {
                return "endtime";
            }
        },

        CAMERA_ID {
            @Override
            public String getName() {
                return "camera_id";
            }
        },

        PKG_NAME {
            @Override
            public String getName() {
                return "pkg";
            }
        },

        TYPE {
            @Override
            public String getName() {
                return "type";
            }
        },

        POSITION {
            @Override
            public String getName() {
                return "position";
            }
        },

        VIDEO_DURATION {
            @Override
            public String getName() {
                return "video_duration";
            }
        },

        VIDEO_QUALITY {
            @Override
            public String getName() {
                return "video_quality";
            }
        },

        PICTURE_SIZE {
            @Override
            public String getName() {
                return "picture_size";
            }
        },

        BRIGHTNESS {
            @Override
            public String getName() {
                return "brightness";
            }
        },

        HDR {
            @Override
            public String getName() {
                return "hdr";
            }
        },

        BOKEH {
            @Override
            public String getName() {
                return "bokeh";
            }
        },

        BEAUTY {
            @Override
            public String getName() {
                return "beauty";
            }
        },

        FILTER {
            @Override
            public String getName() {
                return "filter";
            }
        },

        ZOOM {
            @Override
            public String getName() {
                return "zoom";
            }
        },

        FLASH {
            @Override
            public String getName() {
                return "flash";
            }
        },

        COUNTDOWN {
            @Override
            public String getName() {
                return "countdown";
            }
        },

        AIASSISTANT {
            @Override
            public String getName() {
                return "aiassistant";
            }
        },

        GRIDLINE {
            @Override
            public String getName() {
                return "line";
            }
        },

        LOCATION {
            @Override
            public String getName() {
                return "location";
            }
        },

        WATERMARK {
            @Override
            public String getName() {
                return "watermark";
            }
        },

        MIRROR {
            @Override
            public String getName() {
                return "mirror";
            }
        },

        DYNAMIC {
            @Override
            public String getName() {
                return "dynamic";
            }
        },

        SHUTTER {
            @Override
            public String getName() {
                return "shutter";
            }
        },

        WINDOW {
            @Override
            public String getName() {
                return "window";
            }
        },

        VIDEO_SOUND_SOURCE {
            @Override
            public String getName() {
                return "video_sound_source";
            }
        },

        VIDEO_COUNT {
            @Override
            public String getName() {
                return "video_count";
            }
        },
        ID {
            @Override
            public String getName() {
                return "id";
            }
        },
        COUNT {
            @Override
            public String getName() {
                return "count";
            }
        };

        public abstract String getName();
    }

    /**
     * widget
     */
    public enum WIDGET_STATUS{
        /**
         * Ordinals are the reported status: trackEventWidget sends DELETE as 0 and ADD as 1, so
         * reordering these constants changes the values sent.
         */
        DELETE,
        ADD
    }

    public enum SettingSwitch{
        OFF,
        ON
    }

    public enum InterConnetVideoCount{
        INVALID,
        TWOADDONE,
        TWOSINGLE,
        ONEMIXED
    }

    public enum InterConnetHost{
        INVALID,
        HOST,
        DONKEY

    }

    public enum InterConnetLayoutSwitch{
        INVALID,
        VLOG,
        DOUBLE,
        DONKEY
    }

    /**
     * aiscan
     */
    public enum SCAN_ENTRY_STATUS{
        INVALID,
        AI,
        NNAVIGATION,
        WIDGET
    }

    public enum SCAN_SAVE_TYPE{
        INVALID,
        ORIGINAL,
        BLACKANDWHITE,
        ENHANCE
    }

    public enum SCAN_SAVE_STATUS{
        INVALID,
        PDF,
        JPG
    }

    /**
     * photo and video
     */
    public enum CAMERA_POSITION{
        INVALID,
        FRONT,
        BACK
    }

    public enum CAMERA_MODULE{
        INVALID,
        CAPTURE,
        VIDEO
    }


    /**
     * win status
     */
    public enum WIN_STATUS{
        INVALID,
        NOMAL,
        MULTIWINDOWMODE
    }


    public enum HDR_STATUS{
        off,
        on,
        auto
    }


    public enum FLASH_STATUS{
        off,
        on,
        auto,
        torch
    }

    /********************BIG DATA for AI******************/
    public enum AI_SCENE_STATUS {
        /**
         * getBigDataForAI yields only OTHER, ANIMAL, PLANT, FLOWER, LANDSCAPE, SKY and SUNRISESET
         * from this list.
         */
        OFF,
        OTHER,
        ANIMAL,
        PLANT,
        FLOWER,
        LANDSCAPE,
        SKY,
        SUNRISESET,
        FOOD
    }
    /********************WATERMARK******************/
    public enum WATERMARK_STATUS{
        /**
         * getWaterMarkIndex reports these ordinals as strings, OFF "0", TIME "1", DEVICE "2", BOTH
         * "3", so the declaration order is part of the reported data.
         */
        OFF,
        TIME,
        DEVICE,
        BOTH
    }

    /**
     * Every event is inserted at this single URI; sendDataInner logs a missing provider or
     * permission and reports false.
     */
    private static final String UE_APP_URI = "content://com.lenovo.ue.device.provider/app";
    /**
     * trackEvent adds both of these columns to every event after the caller's values, so a caller
     * key with either name is overwritten.
     */
    private static final String TIMESTAMP = "timestamp";
    private static final String EVENT = "Event";
    public static final int UE_SWITCH_TRUE = 1;
    public static final int UE_SWITCH_FALSE = 0;
    public static final String FIELD_INVALID_VALUE = "NA";
    /**
     * Set by getInstance and cleared by release, so the next getInstance after a release builds a
     * new instance with a new send_data thread.
     */
    private static DataUtils sInstance;
    private ContentResolver mResolver;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Holds a source until getCallFrom reads it once; the default and the value after each read is
     * NORMAL.
     */
    private CallFrom mCallFrom = CallFrom.NORMAL;

    /**
     * Builds the instance from AndroidContext.instance().get() on the first call or the first call
     * after release.
     */
    public static DataUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DataUtils(AndroidContext.instance().get());
        }
        return sInstance;
    }

    private DataUtils(Context context) {
        initResolver(context);
    }

    /**
     * Each step is guarded so that only what is missing gets created. getLooper waits for a
     * started, live thread to prepare its looper, so mHandler is normally set here; if the looper
     * comes back null, mHandler stays null and trackEvent has no handler to post to.
     */
    private void initResolver(Context context) {
        mResolver = context.getContentResolver();
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("send_data");
        }
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }
        if (mHandler == null) {
            Looper looper = mHandlerThread.getLooper();
            if (looper != null) {
                mHandler = new Handler(looper);
            }
        }
    }

    /**
     * quitSafely lets messages that are already due still run, and any of them that reaches
     * sendDataInner after mResolver is nulled returns false. This instance's mHandler still points
     * at the quit thread, so posts through it are dropped and the instance should not be used
     * after release.
     */
    public void release() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mResolver = null;
        sInstance = null;
    }

    /**
     * Runs on the send_data thread. Only a released resolver, IllegalArgumentException (thrown when
     * no provider answers the URI) and SecurityException become false. In that case the event is
     * dropped, never retried.
     */
    private boolean sendDataInner(ContentValues values) {
        try {
            // Reads the field once into a local, so a release that nulls mResolver between the
            // check and the insert cannot cause a null dereference.
            ContentResolver resolver = mResolver;
            if (resolver == null) {
                return false;
            }
            // The returned Uri is not checked; true means only that insert did not throw.
            resolver.insert(Uri.parse(UE_APP_URI), values);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG,"[sendDataInner] no UE installed: "+e);
        }catch (SecurityException e) {
            Log.e(TAG,"[sendDataInner] no permission :"+e);
        }
        return false;
    }

    /**
     * Sends an event carrying only the timestamp and Event columns.
     */
    public void trackEvent(String event) {
        trackEvent(event, new ContentValues());
    }

    /**
     * Wraps a single key/value pair in a new ContentValues; the next overload does the same for a
     * String value.
     */
    public void trackEvent(String event, String contentKey, int contentValue) {
        ContentValues values = new ContentValues();
        values.put(contentKey, contentValue);
        trackEvent(event, values);
    }

    public void trackEvent(String event, String contentKey, String contentValue) {
        ContentValues values = new ContentValues();
        values.put(contentKey, contentValue);
        trackEvent(event, values);
    }

    /**
     * The timestamp, in milliseconds as a string, and the Event id are written on the caller's
     * thread into the caller's own ContentValues, which send_data reads later. Callers must not
     * change or reuse values after this call. The outcome is only logged, so callers get no
     * failure signal.
     */
    public void trackEvent(String event, ContentValues values) {
        values.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        values.put(EVENT, event);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean result = sendDataInner(values);
                String content = values.toString();
                Log.d(TAG,"sendData result is "+result+ ":"+content);
            }
        });
    }

    /**
     * Reports only the two widget broadcasts: APPWIDGET_UPDATE sends status 1, the ADD ordinal,
     * and APPWIDGET_DELETED sends status 0, the DELETE ordinal, each with the widget name. Any
     * other action is only logged.
     */
    public void trackEventWidget(String action, String statusWidget) {
        Log.d(TAG, "onReceive: action = " + action);
        if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
            trackEvent(EventID.WIDGET.getName(),getInstance().getWidgetOrScannerContentValues(DataUtils.WIDGET_STATUS.ADD.ordinal(),statusWidget));
        } else if ("android.appwidget.action.APPWIDGET_DELETED".equals(action)) {
            trackEvent(EventID.WIDGET.getName(),getInstance().getWidgetOrScannerContentValues(DataUtils.WIDGET_STATUS.DELETE.ordinal(),statusWidget));
        }
    }

    /**
     * Stores status as an int under "status" and statusWidget under "widget_name".
     */
    public ContentValues getWidgetOrScannerContentValues(int status,String statusWidget) {
        ContentValues values = new ContentValues();
        values.put(DataUtils.EventKey.STATUS.getName(),status);
        values.put(DataUtils.EventKey.WIDGET_NAME.getName(),statusWidget);
        return values;
    }

    /**
     * Stores all three ints under "status", "type" and "count".
     */
    public ContentValues getScannerSavedContentValues(int status,int type, int count) {
        ContentValues values = new ContentValues();
        values.put(DataUtils.EventKey.STATUS.getName(),status);
        values.put(DataUtils.EventKey.TYPE.getName(),type);
        values.put(DataUtils.EventKey.COUNT.getName(),count);
        return values;
    }

    /**
     * Stores the times as longs and count under "video_count", not under "count".
     */
    public ContentValues getInterConnectContentValues(long start_time,long end_time,String type,String count) {
        ContentValues values = new ContentValues();
        values.put(DataUtils.EventKey.START_TIME.getName(),start_time);
        values.put(DataUtils.EventKey.END_TIME.getName(),end_time);
        values.put(DataUtils.EventKey.TYPE.getName(),type);
        values.put(DataUtils.EventKey.VIDEO_COUNT.getName(),count);
        return values;
    }


    /**
     * Uses the same "video_count" key as the four-argument overload, paired with "video_duration",
     * and adds no times or type.
     */
    public ContentValues getInterConnectContentValues(String videoDuration,String videoCount) {
        ContentValues values = new ContentValues();
        values.put(DataUtils.EventKey.VIDEO_DURATION.getName(),videoDuration);
        values.put(DataUtils.EventKey.VIDEO_COUNT.getName(),videoCount);
        return values;
    }

    /**
     * Copies 23 fields of info into keys named by EventKey; info must be non-null.
     */
    public ContentValues getTakeInfoContentValues(PhotoAndVideoDataInfo info) {
        ContentValues values = new ContentValues();
        values.put(DataUtils.EventKey.PKG_NAME.getName(),info.getPkg());
        values.put(DataUtils.EventKey.TYPE.getName(),info.getType());
        values.put(DataUtils.EventKey.POSITION.getName(),info.getPosition());
        values.put(DataUtils.EventKey.CAMERA_ID.getName(),info.getCameraid());
        values.put(DataUtils.EventKey.VIDEO_DURATION.getName(),info.getVideoDuration());
        values.put(DataUtils.EventKey.VIDEO_QUALITY.getName(),info.getVideoQuality());
        values.put(DataUtils.EventKey.PICTURE_SIZE.getName(),info.getPictureSize());
        values.put(DataUtils.EventKey.BRIGHTNESS.getName(),info.getBrightness());
        values.put(DataUtils.EventKey.HDR.getName(),info.getHdr());
        values.put(DataUtils.EventKey.BOKEH.getName(),info.getBokeh());
        values.put(DataUtils.EventKey.BEAUTY.getName(),info.getBeauty());
        values.put(DataUtils.EventKey.FILTER.getName(),info.getFilter());
        values.put(DataUtils.EventKey.ZOOM.getName(),info.getZoom());
        values.put(DataUtils.EventKey.FLASH.getName(),info.getFlash());
        values.put(DataUtils.EventKey.COUNTDOWN.getName(),info.getCountdown());
        values.put(DataUtils.EventKey.AIASSISTANT.getName(),info.getAiassistant());
        values.put(DataUtils.EventKey.GRIDLINE.getName(), info.getLine());
        values.put(DataUtils.EventKey.LOCATION.getName(), info.getLocation());
        values.put(DataUtils.EventKey.WATERMARK.getName(), info.getWatermark());
        values.put(DataUtils.EventKey.MIRROR.getName(), info.getMirror());
        values.put(DataUtils.EventKey.DYNAMIC.getName(), info.getDynamic());
        values.put(DataUtils.EventKey.SHUTTER.getName(), info.getShutter());
        values.put(DataUtils.EventKey.WINDOW.getName(), info.getWindow());
        return values;
    }

    /**
     * watermark must be non-null because equals is called on it. It is matched against three
     * string resources in turn, and anything else reports OFF. Example: the device-name value
     * gives the DEVICE ordinal 2, returned as "2".
     */
    public String getWaterMarkIndex(String watermark){
        int watermarkIndex;

        if(watermark.equals(AndroidContext.instance().get().getString(R.string.watermark_type_date_time_value))){
            watermarkIndex = DataUtils.WATERMARK_STATUS.TIME.ordinal();
        }else if(watermark.equals(AndroidContext.instance().get().getString(R.string.watermark_type_device_name_value))){
            watermarkIndex = DataUtils.WATERMARK_STATUS.DEVICE.ordinal();
        }else if(watermark.equals(AndroidContext.instance().get().getString(R.string.watermark_type_device_name_date_time_value))){
            watermarkIndex = DataUtils.WATERMARK_STATUS.BOTH.ordinal();
        }else{
            watermarkIndex = DataUtils.WATERMARK_STATUS.OFF.ordinal();
        }
        return String.valueOf(watermarkIndex);
    }

    /**
     * Maps an AI scene id to the reported scene category; unknown ids map to OTHER.
     */
    public AI_SCENE_STATUS getBigDataForAI(int sceneId){
        // Starts at OTHER, so an id with no case, such as 2, leaves the switch unchanged, while
        // case 17 sets OTHER explicitly. Examples: 9 and 18 both give PLANT, and 0 and 1 both give
        // ANIMAL.
        AI_SCENE_STATUS status = AI_SCENE_STATUS.OTHER;
        switch(sceneId){
            case 17:
                status = AI_SCENE_STATUS.OTHER;
                break;
            case 0:
            case 1:
                status = AI_SCENE_STATUS.ANIMAL;
                break;
            case 9:
            case 18:
                status = AI_SCENE_STATUS.PLANT;
                break;
            case 3:
                status = AI_SCENE_STATUS.FLOWER;
                break;
            case 10:
                status = AI_SCENE_STATUS.LANDSCAPE;
                break;
            case 11:
                status = AI_SCENE_STATUS.SKY;
                break;
            case 6:
                status = AI_SCENE_STATUS.SUNRISESET;
                break;
        }
        return status;
    }

    /**
     * Returns the current call source and resets it to NORMAL.
     */
    public CallFrom getCallFrom() {
        // Example: after setCallFrom(VOLUME), the first getCallFrom returns VOLUME and the next
        // returns NORMAL, so only one reader sees a given source.
        CallFrom tempCallFrom = mCallFrom;
        mCallFrom = CallFrom.NORMAL;
        return tempCallFrom;
    }

    /**
     * Overwrites any source that has not been read yet.
     */
    public void setCallFrom(CallFrom from) {
        mCallFrom = from;
    }

    public enum CallFrom{
        INVALID,
        VOLUME,
        NORMAL,
        VOICE
    }

}
