/*
 * Routes pen button broadcasts to three static listeners: a single or long press, a double press,
 * and a slide up or down. registerLenovoPenReceiver installs one receiver for a single action, and
 * onReceive checks the extras before choosing a callback from the press-state extra and the
 * long-press flag. The listeners and receiver are static, so they are shared by every caller.
 * Every setter and both register calls do nothing unless the pen feature is supported, so events
 * are only delivered after registering on a supported build.
 */
package com.syteza.camera.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.developer.debug.Log;

public class LenovoPenHelper {

    private final static Log.Tag TAG = new Log.Tag("LenovoPenHelper");

    /**
     * Each setter overwrites these, so the last caller wins; setting null stops delivery because
     * onReceive checks each one before calling.
     */
    private static LenovoPenClickListener mLenovoPenClickListener;
    private static LenovoPenDoubleClickListener mLenovoPenDoubleClickListener;
    private static LenovoPenSlideUpOrDownListener mLenovoPenSlideUpOrDownListener;
    /**
     * Kept so unRegisterLenovoPenReceiver can pass the same instance back to the context; null
     * means this class holds no receiver.
     */
    private static LenovoPenReceiver mLenovoPenReceiver;

    private static final String ACTION_PEN_DEVICE_CHANGE = "lenovo.intent.action.INPUT_DEVICE_CLICK_STATE_CHANGED";
    private static final String EXTRA_DEVICE_TYPE = "lenovo.intent.extra.DEVICE_TYPE";
    private static final String EXTRA_DEVICE_STATE = "lenovo.intent.extra.DEVICE_STATE";
    private static final String EXTRA_REMOTE_STATE = "remote_state";
    private static final String EXTRA_LENOVO_DEVICE = "lenovo.intent.extra.LENOVO_DEVICE";
    private static final String EXTRA_PEN_STATE = "lenovo.intent.extra.DEVICE_KEYTIMES_STATE";
    private static final String EXTRA_PEN_CLICK_TYPE = "lenovo.intent.extra.LENOVO_KEY_TYPE";
    private static final String EXTRA_LENOVO_DEVICE_TYPE = "lenovo.intent.extra.LENOVO_DEVICE_TYPE";
    private static final String EXTRA_PEN_LONG_CLICK = "lenovo.intent.extra.LENOVO_LONGLICK_STATE";

    /**
     * Values compared with the EXTRA_PEN_STATE extra in onReceive.
     */
    private static final int PEN_ONE_CLICK = 0;
    private static final int PEN_TWO_CLICK = 1;
    private static final int PEN_THREE_CLICK = 2;
    private static final int PEN_LONG_CLICK = 3;
    private static final int PEN_SLIDE_UP= 5;
    private static final int PEN_SLIDE_DOWN = 6;

    public interface LenovoPenClickListener {
        void onPenClicked();
        void onPenLongClicked();
    }

    public interface LenovoPenDoubleClickListener {
        void onPenDoubleClicked();
    }

    public interface LenovoPenSlideUpOrDownListener {
        void onPenSlideUpOrDown();
    }

    public static void setLenovoPenClickListener(LenovoPenClickListener listener) {
        // When the feature is off, the listener is not stored at all, so it can never be called.
        if(!AppFeatures.supported(AppFeatures.Feature.LENOVO_PEN_SUPPORT)) return;
        mLenovoPenClickListener = listener;
    }

    public static void setLenovoPenDoubleClickListener(LenovoPenDoubleClickListener listener) {
        if(!AppFeatures.supported(AppFeatures.Feature.LENOVO_PEN_SUPPORT)) return;
        mLenovoPenDoubleClickListener = listener;
    }

    public static void setLenovoPenSlideUpOrDownListener(LenovoPenSlideUpOrDownListener listener) {
        if(!AppFeatures.supported(AppFeatures.Feature.LENOVO_PEN_SUPPORT)) return;
        mLenovoPenSlideUpOrDownListener = listener;
    }

    /**
     * RECEIVER_EXPORTED lets broadcasts sent by other apps reach this receiver.
     */
    public static void registerLenovoPenReceiver(Context context) {
        if(!AppFeatures.supported(AppFeatures.Feature.LENOVO_PEN_SUPPORT)) return;
        mLenovoPenReceiver = new LenovoPenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PEN_DEVICE_CHANGE);
        context.registerReceiver(mLenovoPenReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void unRegisterLenovoPenReceiver(Context context) {
        if(!AppFeatures.supported(AppFeatures.Feature.LENOVO_PEN_SUPPORT)) return;
        // Returns early when no receiver is held, and the field is cleared after unregistering, so
        // a repeated call does nothing.
        if(mLenovoPenReceiver == null) return;
        context.unregisterReceiver(mLenovoPenReceiver);
        mLenovoPenReceiver = null;
    }

    private static class LenovoPenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(!action.equals(ACTION_PEN_DEVICE_CHANGE)) {
                Log.e(TAG,"action = "+action);
                return;
            }
            // The defaults -1 and 0 mark a missing extra; the event is dropped unless the device
            // flag is true, remote state is nonzero and both type extras are present.
            int deviceType = intent.getIntExtra(EXTRA_DEVICE_TYPE,-1);
            int penClickType = intent.getIntExtra(EXTRA_PEN_CLICK_TYPE,-1);
            int remoteState = intent.getIntExtra(EXTRA_REMOTE_STATE,0);
            boolean lenovoDevice = intent.getBooleanExtra(EXTRA_LENOVO_DEVICE,false);
            if(!lenovoDevice || remoteState == 0 || deviceType == -1 || penClickType == -1) {
                Log.e(TAG," lenovoDevice = "+lenovoDevice + "remoteState = "+ remoteState + " deviceType = "+deviceType +
                        " penClickType = "+penClickType);
                return;
            }
            // A missing state defaults to -1, which matches no constant, so nothing is dispatched.
            int penClickState = intent.getIntExtra(EXTRA_PEN_STATE,-1);
            boolean penLongClick = intent.getBooleanExtra(EXTRA_PEN_LONG_CLICK,false);
            Log.i(TAG, "EXTRA_PEN_STATE = " + penClickState + "EXTRA_PEN_LONG_CLICK = " + penLongClick);
            // A long press only reaches onPenLongClicked with state 0; for example long press with
            // state 1 calls nothing.
            if(penLongClick) {
                if(penClickState == PEN_ONE_CLICK && mLenovoPenClickListener != null) {
                    mLenovoPenClickListener.onPenLongClicked();
                }
            } else {
                // State 0 calls onPenClicked, 1 calls onPenDoubleClicked, and 5 or 6 both call
                // onPenSlideUpOrDown; if the matching listener is null or the state is anything
                // else, the event is ignored.
                if(penClickState == PEN_ONE_CLICK && mLenovoPenClickListener != null) {
                    mLenovoPenClickListener.onPenClicked();
                } else if(penClickState == PEN_TWO_CLICK && mLenovoPenDoubleClickListener != null) {
                    mLenovoPenDoubleClickListener.onPenDoubleClicked();
                } else if(penClickState == PEN_SLIDE_UP || penClickState == PEN_SLIDE_DOWN) {
                    if(mLenovoPenSlideUpOrDownListener != null) {
                        mLenovoPenSlideUpOrDownListener.onPenSlideUpOrDown();
                    }
                }
            }
        }
    }
}
