package com.syteza.camera.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.syteza.camera.async.CameraOpenCloseThread;
import com.syteza.camera.data.SecureDataHelper;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.CameraStorageManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.manager.MoreSettingsManager;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.module.ModuleController;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.session.CaptureSessionManager;
import com.syteza.camera.settings.ResolutionSetting;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.DialogHelper;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.util.SoundPlayer;

/**
 * The app-level controller the modules, their UIs and the managers talk to. It is implemented by
 * the camera activity, which owns the handlers, the managers and the current module.
 */
public interface IAppController {

    /********************** Context and threads **********************/

    AppCompatActivity getActivity();

    /** The activity as a context, for dialogs and views. */
    Context getActivityContext();

    /** The application context, for resources and services. */
    Context getAndroidContext();

    CameraServices getServices();

    Handler getUiHandler();

    Handler getCameraHandler();

    Handler getAuxCameraHandler();

    CameraOpenCloseThread getCameraOpenCloseThread();

    /********************** Managers **********************/

    OrientationManager getOrientationManager();

    SettingsManager getSettingsManager();

    ResolutionSetting getResolutionSetting();

    SurfaceManager getSurfaceManager();

    ButtonManager getButtonManager();

    MoreSettingsManager getMoreSettingsManager();

    SlideManager getSlideManager();

    HintManager getHintManager();

    MultiDisplayManager getDisplayManager();

    CameraStorageManager getCameraStorageManager();

    CaptureSessionManager getCaptureSessionManager();

    OneCameraOpener getCameraOpener();

    FatalErrorHandler getFatalErrorHandler();

    SoundPlayer getSoundPlayer();

    DialogHelper getDialogHelper();

    SecureDataHelper getSecureDataHelper();

    MediaSaver getMediaSaver();

    /********************** Modules **********************/

    ModuleController getCurrentModule();

    int getCurrentModuleIndex();

    int getLastModuleIndex();

    /**
     * @return the id of the registered module for a mode index, or -1 when no module is
     *         registered under it.
     */
    int getModuleId(int modeIndex);

    /** Settings scope of the current camera. */
    String getCameraScope();

    /** Settings scope of the current module. */
    String getModuleScope();

    /** Switches back from a voice-assistant launch to the normal camera. */
    void changeToNormalMode();

    /********************** Preview **********************/

    void setPreviewStatusListener(PreviewStatusListener previewStatusListener);

    void addPreviewAreaSizeChangedListener(PreviewStatusListener.PreviewAreaChangedListener listener);

    void removePreviewAreaSizeChangedListener(PreviewStatusListener.PreviewAreaChangedListener listener);

    void onPreviewStarted();

    /** Asks the app to call the module back once the main preview surface is ready. */
    void waitPreviewSufaceReady(boolean wait);

    /********************** State **********************/

    boolean isPaused();

    boolean isSecureCamera();

    boolean isGoogleAssistantMode();

    boolean isBeautySelfieMode();

    boolean isColdStart();

    void setmIsColdStart(boolean isColdStart);

    /** Whether the camera must stay open for the next module instead of being closed. */
    boolean keepCameraNeeded();

    boolean getNeedCloseAfterPause();

    void setNeedCloseAfterPause(boolean needClose);

    void keepActivityScreenOn(boolean keepOn);

    /** The reason the scanner was started with (e.g. from the pen), or null. */
    String getScannerReason();

    /** Status of the local AI model service (1 while it is busy). */
    int getAILocalLLMStatus();

    /********************** Media **********************/

    void notifyNewMedia(Uri uri);

    void onVideoDone();
}
