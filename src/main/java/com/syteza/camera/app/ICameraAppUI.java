/*
 * Declares the UI surface that module code drives, grouped as view lookup, module specs,
 * interaction locks, bottom bar and shutter, modes, preview, zoom, count down and faces. Most
 * animation calls come in start/stop pairs, so a caller that starts an animation state is expected
 * to end it with its matching stop. The lock setters and the face pause/resume pair likewise work
 * as toggles that must be reversed by a later call. Only signatures are declared, so behaviour
 * comes from the implementing class.
 */
package com.syteza.camera.app;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.Face;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.renderer.Info;
import com.syteza.camera.renderer.TextureManager;
import com.syteza.camera.renderer.view.RendererView;
import com.syteza.camera.ui.CountDownView;
import com.syteza.camera.ui.EffectFilterUIHelper;
import com.syteza.camera.ui.PreviewOverlay;
import com.syteza.camera.ui.focus.FocusRing;
import com.syteza.camera.widget.GlorifyTab;

/**
 * The app-level UI the modules drive: preview views, bottom bar, mode bar, zoom, count down,
 * faces and the interaction locks.
 */
public interface ICameraAppUI {

    /********************** Views **********************/

    /** The root the module UIs look their views up in. */
    ViewGroup getModuleRootView();

    /** The container module layouts are inflated into. */
    ViewGroup getModuleUI();

    /**
     * Accessor for the focus ring view, used together with the focus calls in the preview group
     * below.
     */
    FocusRing getFocusRing();

    GlorifyTab getGlorifyTab();

    EffectFilterUIHelper getEffectFilterUIHelper();

    RendererView getRenderView();

    TextureManager getTextureManager();

    Info getInfo();

    Rect getBottomBarRect();

    Rect getModeSelectRect();

    /********************** Module specs **********************/

    void applyModuleSpecs(HardwareSpec hardwareSpec, UISpec uiSpec);

    /**
     * Takes no arguments, unlike applyModuleSpecs above, so it cannot depend on a particular
     * HardwareSpec or UISpec.
     */
    void resetToDefaultModuleUI();

    /**
     * The int flags value is passed through as given; this interface defines no constants for it,
     * so callers must use values the implementation understands.
     */
    void updateAllUI(int flags);

    void loadAfterPreview();

    ButtonManager.IButtonCallback getSettingsCallback();

    ButtonManager.IButtonCallback getGridLinesCallback();

    void setExpandedSettingsItemClicked(boolean clicked);

    void setHdrState(boolean opened);

    void setFrontLightType(int type);

    void setGlorifyTabVisibility(boolean visible);

    /********************** Interaction locks **********************/

    void setDisableAllUserInteractions(boolean disable);

    /**
     * Each lock setter takes a boolean, so one passing true should be matched by a later call with
     * false, or the control stays locked.
     */
    void setDisableShutterAllUserInteractions(boolean disable);

    void setDisableModeScrollerAction(boolean disable);

    void setDisableSnapShotAction(boolean disable);

    void disableBottomBarIntercept(boolean disable);

    /********************** Bottom bar and shutter **********************/

    void animateBottomBarToCaptureStart();

    /**
     * Burst, timer, video, voice and scanner each have a Start and a Stop method; calls should
     * stay paired so the bar returns to its idle layout.
     */
    void animateBottomBarToBurstStart();

    void animateBottomBarToBurstStop();

    void animateBottomBarToTimerStart();

    void animateBottomBarToTimerStop();

    void animateBottomBarToVideoStart();

    void animateBottomBarToVideoStop();

    void animateBottomBarToVoiceStart();

    void animateBottomBarToVoiceStop();

    void animateBottomBarToScannerStart();

    void animateBottomBarToScannerStop();

    boolean isShutterEnabled();

    void shutterButtonRequestFocus();

    void setShutterButtonDisableIcon(boolean disable);

    boolean isRecordingSnapshot();

    void startFlashAnimation(boolean shortFlash);

    void updateCaptureIndicatorThumbnail(Bitmap bitmap);

    void showStickyBottom();

    void hideStickyBottom();

    boolean isShownStickyBottom();

    /********************** Modes **********************/

    void onModeSelected(int modeIndex);

    void onTofModeSelected(boolean selected);

    boolean isModeListOpened();

    /********************** Preview **********************/

    void updatePreviewAspectRatio(float aspectRatio);

    void showBlurUntilPreviewReady();

    void hideBlurPreview();

    void onAnimateChangeCamera();

    void singleTapUpOnPreview();

    boolean isFocusAvailableArea(int x, int y);

    void stopFocusAnimation();

    /**
     * The isZoom flag lets one scale gesture listener be registered for zooming or for some other
     * pinch use.
     */
    void setPreviewScaleListener(ScaleGestureDetector.OnScaleGestureListener listener, boolean isZoom);

    void updateDumpInfo(String info);

    boolean isCurrentInUseViewShown();

    void setCameraInUseViewShown(boolean shown);

    /********************** Zoom **********************/

    void initializeZoom(float maxZoom, float minZoom, float zoom, float[] zoomValueList,
                        boolean showZoomSwitch, PreviewOverlay.OnZoomChangedListener listener,
                        boolean supportAudioZoom, boolean showTvMiddleOnly);

    boolean isZoomEnable();

    void showZoomView(boolean show);

    void setShowZoomValue(boolean show);

    void resetZoomBarValue(float zoom);

    void updateZoomUI(int flags);

    float getCurrentRatio();

    /********************** Count down **********************/

    void startCountDown(int seconds);

    /**
     * cancelCountDown and isCountingDown are declared apart from startCountDown, so a caller can
     * check and stop a running count before starting another.
     */
    void cancelCountDown();

    boolean isCountingDown();

    /**
     * isCountDownCapture is declared apart from isCountingDown, so the two queries need not agree.
     */
    boolean isCountDownCapture();

    void setCountDownStatusListener(CountDownView.OnCountDownStatusListener listener);

    void onCountDownPreviewAreaChanged(RectF previewArea);

    void updateCountDownViewOriention();

    /********************** Faces **********************/

    void onStartFaceDetection(boolean mirror, Rect cameraBound);

    /**
     * camera2 Face bounds are given in sensor active-array coordinates, which is why
     * onStartFaceDetection and updateCameraBound pass the camera's bound rectangle alongside them.
     */
    void onFaceDetection(Face[] faces);

    void updateCameraBound(Rect cameraBound);

    /**
     * pauseFaceDetection and resumeFaceDetection form a pair; each pause should be followed by a
     * resume, or face updates stay held back.
     */
    void pauseFaceDetection();

    void resumeFaceDetection();

    void clearFaces();

    /**
     * setFaceBlocked takes a boolean and is declared apart from the pause/resume pair, so the two
     * calls need not agree.
     */
    void setFaceBlocked(boolean blocked);

    void setFaceViewDebug(boolean debug);
}
