package com.syteza.camera.manager;

import android.view.View;

import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.HintView;

/**
 * Shows the short text hints over the preview: a top hint (scene, flash and HDR prompts), a
 * bottom hint and a clickable bottom hint, and the recording time.
 */
public interface HintManager {

    /** What the current module reports for the top prompts. */
    interface StatusListener {
        boolean isFlashOn();

        boolean isHdrOn();

        /** The id of the hint for the AI scene, or 0 when there is none. */
        int getAISceneId();
    }

    interface RecordCountDownListener {
        /** The recording reached its maximum duration. */
        void onRecordCountDownTimeOut();
    }

    interface OnShowBottomClickHintListener {
        void onClickHintListener(View view);
    }

    void load(View parentView);

    /********************** Top hint **********************/

    void showTopHint(int id);

    void showTopHint(boolean always, int id);

    void showTopHint(boolean always, HintView.PRIOR priorType, int id);

    void hideTopHint(int id);

    void hideTopHint(boolean always, int id);

    int getTempTopHint();

    void setAiScenceClassify(int classify);

    void showHdrTopPrompt(OneCamera.HDR hdr);

    void hideHdrTopPrompt(boolean clear);

    void showFlashTopPrompt(OneCamera.Flash flash);

    void hideFlashTopPrompt(boolean clear);

    void setStateListener(StatusListener l);

    void updateScannerModeBar(boolean isShowScannerModeBar);

    /********************** Bottom hint **********************/

    void showBottomHint(int id);

    void showBottomHint(boolean always, int id);

    void showBottomHint(int id, int style);

    void showBottomHint(boolean always, int id, int style);

    void showBottomHint(String id);

    void showBottomHint(boolean always, String id);

    void showBottomHint(String id, int style);

    void showBottomHint(boolean always, String id, int style);

    void hideBottomHint();

    void hideBottomHint(boolean always, int id);

    void hideBottomHint(boolean always, String id);

    void showBottomClickHint(int id);

    void showBottomClickHint(String id);

    void showBottomClickHint(int textId, boolean hasBgId);

    void showBottomClickHint(String textId, boolean hasAction);

    void hideBottomClickHint();

    void enableBottomClickHint(boolean enable);

    void setOnShowBottomClickHintClickListener(OnShowBottomClickHintListener listener);

    void setFrontLight(boolean isFrontLight);

    /** Hides the top and bottom hints. */
    void hideHint();

    /********************** Recording time **********************/

    void startRecord(long maxDuration, RecordCountDownListener l);

    void stopRecord();

    void pauseRecord();

    void setRecordTimeViewShown(boolean show);
}
