/*
 * Hosts the camera screen and its modules, and serves as the controller every module reads its
 * threads, managers and settings from. onCreate starts two looper threads and the open/close
 * thread, then builds the helpers, the app UI and its managers, registers the modules and
 * receivers, and checks permissions. Only once the critical permissions are held does startModules
 * open the module chosen from the launch intent. The activity life cycle is passed on to that
 * module, and switchToModule replaces it by closing one and opening the next. Capture-session
 * events arrive on the main thread and reach the current module only when it is a CameraModule.
 */
package com.syteza.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syteza.ai.aiservice.sdklite.AIManager;
import com.syteza.ai.aiservice.sdklite.AIManagerCallback;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraApp;
import com.syteza.camera.app.CameraAppUI;
import com.syteza.camera.app.CameraServices;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.MediaSaver;
import com.syteza.camera.app.ModuleManager;
import com.syteza.camera.app.ModuleManagerImpl;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.app.OrientationManagerImpl;
import com.syteza.camera.async.CameraOpenCloseThread;
import com.syteza.camera.data.SecureDataHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.device.ActiveCameraDeviceTracker;
import com.syteza.camera.exception.FatalErrorHandler;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.ButtonManagerImpl;
import com.syteza.camera.data.Storage;
import com.syteza.camera.manager.CameraStorageManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.manager.HintManagerImpl;
import com.syteza.camera.manager.MoreSettingsManager;
import com.syteza.camera.manager.MoreSettingsManagerImpl;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.manager.SlideManagerImpl;
import com.syteza.camera.manager.SurfaceManager;
import com.syteza.camera.module.CameraModule;
import com.syteza.camera.module.ModuleController;
import com.syteza.camera.module.ModulesInfo;
import com.syteza.camera.one.OneCameraException;
import com.syteza.camera.one.OneCameraModule;
import com.syteza.camera.one.OneCameraOpener;
import com.syteza.camera.renderer.texture.CameraTexture;
import com.syteza.camera.capture.ImageCaptureManager;
import com.syteza.camera.session.CaptureSessionFactoryImpl;
import com.syteza.camera.session.CaptureSessionManager;
import com.syteza.camera.session.CaptureSessionManagerImpl;
import com.syteza.camera.settings.ResolutionSetting;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.DialogHelper;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.util.CTSHelper;
import com.syteza.camera.util.LenovoPenHelper;
import com.syteza.camera.util.LocationHelper;
import com.syteza.camera.util.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen. It owns the threads, the managers and the current module, builds the app UI
 * and runs the module's life cycle with its own: permissions first, then the module registered
 * for the launch (photo by default) is created, initialised and resumed; the mode bar switches
 * modules by pausing and destroying one and starting the next.
 */
public class CameraActivity extends AppCompatActivity implements IAppController {
    private static final Log.Tag TAG = new Log.Tag("CameraActivity");

    /** Module ids the launch intents select. */
    private static final int MODULE_PHOTO = 0;
    private static final int MODULE_VIDEO = 1;
    /**
     * Ids 11 and 20 are the modules that serve another app's capture request; isIntentModule
     * treats only these two as such, and the app UI is built in that mode when the launch intent
     * maps to either.
     */
    private static final int MODULE_INTENT_VIDEO = 11;
    private static final int MODULE_INTENT_CAPTURE = 20;

    /**
     * Secure variants of the still-camera and image-capture actions; either one sets
     * mSecureCamera, and getModuleIdForIntent maps each to the same module as its plain action.
     */
    private static final String ACTION_STILL_IMAGE_CAMERA_SECURE =
            "android.media.action.STILL_IMAGE_CAMERA_SECURE";
    private static final String ACTION_IMAGE_CAPTURE_SECURE =
            "android.media.action.IMAGE_CAPTURE_SECURE";

    /** Screen stays on this long after the last interaction. */
    private static final long SCREEN_DELAY_MS = 2 * 60 * 1000;

    /**
     * Main-thread handler: AI status updates, preview-start handling, error toasts and the
     * screen-on timer are all posted through it, so they can be triggered from any thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Both loopers are started in onCreate and quit in onDestroy; modules reach them only through
     * getCameraHandler and getAuxCameraHandler, which return null before onCreate.
     */
    private HandlerThread mCameraThread;
    private HandlerThread mAuxCameraThread;
    private Handler mCameraHandler;
    private Handler mAuxCameraHandler;
    /**
     * Started in onCreate and stopped in onDestroy, and handed to modules by
     * getCameraOpenCloseThread.
     */
    private final CameraOpenCloseThread mCameraOpenCloseThread = new CameraOpenCloseThread();

    /**
     * Taken from the shared services instance in onCreate; the settings manager and secure data
     * helper both come from it.
     */
    private CameraServices mServices;
    private SettingsManager mSettingsManager;
    private OrientationManagerImpl mOrientationManager;
    private ResolutionSetting mResolutionSetting;
    private SurfaceManager mSurfaceManager;
    /**
     * The bottom-bar, more-settings, slide and hint managers are built in onCreate after the app
     * UI, since each takes the UI or its bottom bar slots, and each loads into the UI's module
     * root view.
     */
    private ButtonManagerImpl mButtonManager;
    private MoreSettingsManagerImpl mMoreSettingsManager;
    private SlideManagerImpl mSlideManager;
    private HintManagerImpl mHintManager;
    /**
     * Refreshed with the multi-window state and configuration at create, on resume, on
     * configuration change and on multi-window change.
     */
    private final MultiDisplayManager mDisplayManager = new MultiDisplayManager();
    /**
     * Registered with mStorageCallback in onCreate and unregistered in onDestroy.
     */
    private final CameraStorageManager mCameraStorageManager = new CameraStorageManager();
    private CaptureSessionManager mCaptureSessionManager;
    private OneCameraOpener mCameraOpener;
    private SoundPlayer mSoundPlayer;
    private final DialogHelper mDialogHelper = new DialogHelper();
    private final MediaSaver mMediaSaver = new MediaSaver();
    private final PermissionHelper mPermissionHelper = new PermissionHelper();
    private CameraAppUI mCameraAppUI;

    /**
     * Filled by ModulesInfo.setupModules in onCreate; every module id used by openModule,
     * switchToModule and getModuleId is looked up here.
     */
    private final ModuleManagerImpl mModuleManager = new ModuleManagerImpl();
    /**
     * The running module; null before startModules, between closeModule and openModule during a
     * switch, when openModule finds no agent, and after onDestroy.
     */
    private ModuleController mCurrentModule;
    private ModuleManager.ModuleAgent mCurrentAgent;
    /**
     * Ids of the current and previous module, both -1 until the first openModule. openModule
     * copies the current id into mLastModuleIndex before replacing it: going from photo 0 to video
     * 1 leaves last 0 and current 1.
     */
    private int mCurrentModuleIndex = -1;
    private int mLastModuleIndex = -1;

    /**
     * Set by the module through setPreviewStatusListener and cleared by closeModule, so the next
     * module never sees the old one's listener.
     */
    private PreviewStatusListener mPreviewStatusListener;
    /**
     * Each listener appears at most once; addPreviewAreaSizeChangedListener rejects null and
     * duplicates.
     */
    private final List<PreviewStatusListener.PreviewAreaChangedListener> mPreviewAreaListeners =
            new ArrayList<>();
    /**
     * True while a module waits for the main preview surface before opening its camera; set by
     * waitPreviewSufaceReady and cleared when onPreviewSurfaceReady opens the camera or
     * closeModule runs.
     */
    private boolean mWaitPreviewSurface;

    /**
     * Starts true, so a module opened before the first onResume is not resumed by openModule;
     * onResume resumes it instead, and it is resumed exactly once.
     */
    private boolean mPaused = true;
    private boolean mIsColdStart = true;
    private boolean mNeedCloseAfterPause;
    /**
     * Guards startModules so the first module opens only once, even when onCreate and a later
     * permission result both find the permissions granted.
     */
    private boolean mModulesStarted;
    /**
     * Fixed from the launch intent in onCreate; when true, notifyNewMedia records each new item
     * with the secure data helper.
     */
    private boolean mSecureCamera;
    private boolean mGoogleAssistantMode;
    /** Set by a front-camera selfie launch; no launch of this build asks for one. */
    private boolean mBeautySelfieMode;
    /** The reason the scanner was launched for; no launch of this build gives one. */
    private String mScannerReason;

    /**
     * Created only when the AI LLM status feature is supported, so it stays null otherwise, and it
     * is set back to null in onDestroy.
     */
    private AIManager mAIManager;
    /**
     * Last status posted by the service callbacks; 0 at start and again after the service
     * disconnects.
     */
    private int mAILocalLLMStatus;

    /**
     * Each failure goes through showErrorAndFinish, which shows a toast and finishes the activity;
     * only a camera disabled by security policy gets its own message, every other case the
     * cannot-connect one.
     */
    private final FatalErrorHandler mFatalErrorHandler = new FatalErrorHandler() {
        @Override
        public void onCameraOpenFailure() {
            showErrorAndFinish(R.string.camera_error_cannot_connect);
        }

        @Override
        public void onCameraOpenFailure(Reason reason) {
            showErrorAndFinish(reason == Reason.CAMERA_DISABLED_BY_SECURITY_POLICY
                    ? R.string.camera_error_disabled : R.string.camera_error_cannot_connect);
        }

        @Override
        public void onGenericCameraAccessFailure() {
            showErrorAndFinish(R.string.camera_error_cannot_connect);
        }
    };

    /**
     * Unmount and storage-unavailable events are forwarded only when the current module is a
     * CameraModule; other modules never see them.
     */
    private final CameraStorageManager.StorageCallback mStorageCallback =
            new CameraStorageManager.StorageCallback() {
        @Override
        public void onSDCardMounted() {
            Log.d(TAG, "SD card mounted");
        }

        @Override
        public void onSDCardUnMounted() {
            if (mCurrentModule instanceof CameraModule) {
                ((CameraModule) mCurrentModule).onSDCardUnMounted();
            }
        }

        @Override
        public void onStorageAvailable() {
        }

        @Override
        public void onStorageUnAvailable(long message) {
            // The long argument is passed unchanged to the module's onStorageUpdate.
            if (mCurrentModule instanceof CameraModule) {
                ((CameraModule) mCurrentModule).onStorageUpdate(message);
            }
        }
    };

    /** CameraIntentReceiver tells a running camera about a new launch gesture. */
    private final BroadcastReceiver mCamStartReceiver = new BroadcastReceiver() {
        // The broadcast counts as a user interaction, so the current module receives it through
        // onUserInteraction just as it would a touch.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "launch while running: "
                    + intent.getStringExtra(CameraIntentReceiver.EXTRA_CAMERA_LAUNCH_SOURCE));
            onUserInteraction();
        }
    };

    /**
     * Posted with a delay by keepActivityScreenOn, and removed both in onPause and at the start of
     * every keepActivityScreenOn call, so only the latest timer can clear the flag.
     */
    private final Runnable mClearScreenOnRunnable =
            () -> getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    /**
     * The sessions' stages, on the main thread: the shutter bar's thumbnail, the new media, and the
     * current module's picture and session callbacks.
     */
    private final CaptureSessionManager.SessionListener mSessionListener =
            new CaptureSessionManager.SessionListener() {
        // Returns the current module only when it is a CameraModule and the session manager still
        // knows the uri; any other case gives null, so the callers below drop the event.
        private CameraModule moduleFor(Uri sessionUri) {
            ModuleController module = getCurrentModule();
            return module instanceof CameraModule
                    && mCaptureSessionManager.getSession(sessionUri) != null ? (CameraModule) module : null;
        }

        @Override
        public void onSessionQueued(Uri sessionUri) {
        }

        @Override
        public void onSessionStart(Uri sessionUri) {
            CameraModule module = moduleFor(sessionUri);
            if (module != null) {
                module.onPictureStart(mCaptureSessionManager.getSession(sessionUri));
            }
        }

        @Override
        public void onSessionProgress(Uri sessionUri, float progress) {
            CameraModule module = moduleFor(sessionUri);
            if (module != null) {
                module.onSessionProgress(mCaptureSessionManager.getSession(sessionUri));
            }
        }

        @Override
        public void onSessionCaptureIndicatorUpdate(Bitmap bitmap, int rotationDegrees) {
            // Goes to the app UI whether or not a camera module is current; the rotation is not
            // passed on.
            mCameraAppUI.updateCaptureIndicatorThumbnail(bitmap);
        }

        @Override
        public void onSessionThumbnailUpdate(Uri sessionUri) {
        }

        @Override
        public void onSessionCaptureDone(Uri sessionUri) {
            CameraModule module = moduleFor(sessionUri);
            if (module != null) {
                module.onPictureTaken(mCaptureSessionManager.getSession(sessionUri));
                // The camera is done with the capture: the module unlocks the shell when it has
                // no other capture unfinished.
                module.onPreviewReady();
            }
        }

        @Override
        public void onSessionDone(Uri sessionUri) {
            // Storage maps the session uri to its content uri; notifyNewMedia returns at once if
            // that is null.
            notifyNewMedia(Storage.getContentUriForSessionUri(sessionUri));
            // A session is done: memory is given back and the frames still cached are checked for
            // a timeout.
            ImageCaptureManager.releaseMemory();
            ImageCaptureManager.getInstance().checkSeqFrames();
            CameraModule module = moduleFor(sessionUri);
            if (module != null) {
                module.onSessionDone(mCaptureSessionManager.getSession(sessionUri));
            }
        }

        @Override
        public void onSessionFailed(Uri sessionUri, int reason, boolean keepEntry) {
            // Like a finished capture, a failed one is followed by onPreviewReady, so the module
            // gets the same chance to unlock the shell after a failure.
            CameraModule module = moduleFor(sessionUri);
            if (module != null) {
                module.onPictureFail(mCaptureSessionManager.getSession(sessionUri));
                module.onPreviewReady();
            }
        }

        @Override
        public void onSessionCanceled(Uri sessionUri) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        CameraApp.getInstance().onActivityCreate();
        mServices = CameraServicesImpl.instance();
        mSettingsManager = mServices.getSettingsManager();

        // The threads start before any manager or module exists, so the handler getters already
        // return live handlers when modules are constructed.
        mCameraThread = new HandlerThread("CameraHandler");
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper());
        mAuxCameraThread = new HandlerThread("AuxCameraHandler");
        mAuxCameraThread.start();
        mAuxCameraHandler = new Handler(mAuxCameraThread.getLooper());
        mCameraOpenCloseThread.start();

        mOrientationManager = new OrientationManagerImpl(this, mUiHandler);
        mDisplayManager.update(this, isInMultiWindowMode(), getResources().getConfiguration());
        mSurfaceManager = new SurfaceManager(CameraTexture.CAM_NUMS);
        mResolutionSetting = new ResolutionSetting(mSettingsManager);
        // Session files are kept under a sessions folder in the app cache directory.
        mCaptureSessionManager = new CaptureSessionManagerImpl(
                new CaptureSessionFactoryImpl(getContentResolver()),
                new File(getCacheDir(), "sessions"));
        mCaptureSessionManager.addSessionListener(mSessionListener);
        // Without an opener the error handler posts a toast and finish, but onCreate runs on with
        // mCameraOpener left null.
        try {
            mCameraOpener = OneCameraModule.provideOneCameraOpener(
                    ActiveCameraDeviceTracker.instance());
            // The device configuration learns the reported camera ids before any module sizes its arrays.
            OneCameraModule.provideOneCameraManager();
        } catch (OneCameraException e) {
            Log.e(TAG, "no camera opener", e);
            mFatalErrorHandler.onGenericCameraAccessFailure();
        }
        mSoundPlayer = new SoundPlayer(getAndroidContext());

        // Both flags are read from the intent and launch state at creation only.
        mSecureCamera = isSecureIntent(getIntent());
        mGoogleAssistantMode = CTSHelper.isGoogleAssistantLaunch(this);

        // The managers the modules' constructors read must exist before the first module.
        mHintManager = new HintManagerImpl(this);
        // isIntentModule is true only for ids 11 and 20, i.e. the image- and video-capture
        // actions, so the UI is built for a capture request only then.
        mCameraAppUI = new CameraAppUI(this, isIntentModule(getModuleIdForIntent(getIntent())));
        mSlideManager = new SlideManagerImpl(this, mCameraAppUI);
        mMoreSettingsManager = new MoreSettingsManagerImpl(this, mCameraAppUI);
        mButtonManager = new ButtonManagerImpl(mCameraAppUI.getBottomBarSlots());
        // The UI must load first: the hint, slide and more-settings managers each load into the
        // UI's module root view.
        mCameraAppUI.load();
        mHintManager.load(mCameraAppUI.getModuleRootView());
        mSlideManager.load(mCameraAppUI.getModuleRootView());
        mMoreSettingsManager.load(mCameraAppUI.getModuleRootView());

        // Modules must be registered before startModules, which looks up the launch module in
        // mModuleManager.
        ModulesInfo.setupModules(getAndroidContext(), mModuleManager);

        mCameraStorageManager.register(this, mStorageCallback);
        LocalBroadcastManager.getInstance(this).registerReceiver(mCamStartReceiver,
                new IntentFilter(CameraIntentReceiver.ACTION_CAM_START));
        LenovoPenHelper.registerLenovoPenReceiver(this);
        // On connect the status callback is registered and the current status fetched; every
        // update, and the reset to 0 on disconnect, is posted to the main thread because
        // onAIStatusChanged touches the current module.
        if (AppFeatures.supported(AppFeatures.Feature.AI_LLM_STATUS_FEATURE)) {
            mAIManager = new AIManager(this, new AIManagerCallback() {
                @Override
                public void onServiceConnected() {
                    mAIManager.registerLLMStatusCallback(status ->
                            mUiHandler.post(() -> onAIStatusChanged(status)));
                    mUiHandler.post(() -> onAIStatusChanged(mAIManager.getLocalLLMStatus()));
                }

                @Override
                public void onServiceDisconnect() {
                    mUiHandler.post(() -> onAIStatusChanged(0));
                }
            });
        }

        // If permissions are already held the first module opens now; otherwise the request result
        // arrives in onRequestPermissionsResult, which calls startModules once all critical ones
        // are granted.
        if (mPermissionHelper.hasCriticalPermissions(this, criticalPermissions())) {
            startModules();
        } else {
            mPermissionHelper.requestCriticalPermissions(this, mDialogHelper);
        }
    }

    /**
     * Camera and audio are always required; from API 33 (TIRAMISU) reading images is added, so API
     * 33 gives three entries and API 32 gives two.
     */
    private static String[] criticalPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.CAMERA);
        permissions.add(android.Manifest.permission.RECORD_AUDIO);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissions.add(android.Manifest.permission.READ_MEDIA_IMAGES);
        }
        return permissions.toArray(new String[0]);
    }

    private static boolean isSecureIntent(Intent intent) {
        // A null intent gives a null action, so the result is false.
        String action = intent == null ? null : intent.getAction();
        return ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || ACTION_IMAGE_CAPTURE_SECURE.equals(action);
    }

    /** The module a launch intent asks for. */
    private int getModuleIdForIntent(Intent intent) {
        // Image capture, plain or secure, maps to 20; video capture to 11; the video camera action
        // to 1; the still camera, plain or secure, to 0. Any other action, or a null intent, falls
        // back to the module manager's default.
        String action = intent == null ? null : intent.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            return MODULE_INTENT_CAPTURE;
        }
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            return MODULE_INTENT_VIDEO;
        }
        if (MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action)) {
            return MODULE_VIDEO;
        }
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action)
                || ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)) {
            return MODULE_PHOTO;
        }
        int defaultId = mModuleManager.getDefaultModuleIndex();
        // A negative default, e.g. -1 when none is set, falls back to the photo module 0.
        return defaultId >= 0 ? defaultId : MODULE_PHOTO;
    }

    private boolean isIntentModule(int moduleId) {
        return moduleId == MODULE_INTENT_CAPTURE || moduleId == MODULE_INTENT_VIDEO;
    }

    /** Runs once the critical permissions are granted. */
    private void startModules() {
        if (mModulesStarted) {
            return;
        }
        mModulesStarted = true;
        // Optional permissions are requested only here, after every critical one is held, and only
        // once because of the guard above.
        mPermissionHelper.requestOptionalPermissions(this, mDialogHelper);
        openModule(getModuleIdForIntent(getIntent()), false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is first handed to the helper, which may show dialogs; the critical set is
        // then rechecked, and startModules ignores any call after the first.
        mPermissionHelper.onRequestPermissionsResult(this, requestCode, permissions,
                grantResults, mDialogHelper);
        if (mPermissionHelper.hasCriticalPermissions(this, criticalPermissions())) {
            startModules();
        }
    }

    /********************** Modules **********************/

    private void openModule(int moduleId, boolean fromSwitch) {
        ModuleManager.ModuleAgent agent = mModuleManager.getModuleAgent(moduleId);
        // An unregistered id changes nothing; during a switch the old module is already closed, so
        // no module is current afterwards.
        if (agent == null) {
            Log.w(TAG, "module " + moduleId + " is not registered");
            return;
        }
        // The previous id is saved before the new one is stored, which is what getLastModuleIndex
        // reports.
        mLastModuleIndex = mCurrentModuleIndex;
        mCurrentModuleIndex = moduleId;
        mCurrentAgent = agent;
        // The UI learns the new id before the module is created and initialised.
        mCameraAppUI.onModuleChanged(moduleId);
        mCurrentModule = agent.createModule(this, mCameraAppUI);
        // The module listens to settings changes from creation until closeModule removes it.
        mSettingsManager.addListener(mCurrentModule);
        // fromSwitch is false for the first module opened by startModules and true when
        // switchToModule opens one.
        mCurrentModule.init(fromSwitch);
        if (mCurrentModule instanceof CameraModule) {
            ((CameraModule) mCurrentModule).initializeCustomBottomBar();
        }
        mCameraAppUI.applyModuleSpecs(mCurrentModule.getHardwareSpec(),
                mCurrentModule.getUISpec());
        // Resumed only while the activity runs; a module opened while paused is resumed by
        // onResume.
        if (!mPaused) {
            mCurrentModule.resume();
        }
        Log.i(TAG, "module " + moduleId + " (" + agent.getScopeNamespace() + ") started");
    }

    private void closeModule() {
        if (mCurrentModule == null) {
            return;
        }
        // Pause is skipped while the activity is paused, because onPause has already paused the
        // module; destroy always runs, and the preview listener and surface wait are reset so
        // nothing from the old module reaches the next.
        if (!mPaused) {
            mCurrentModule.pause();
        }
        mCurrentModule.destroy();
        mSettingsManager.removeListener(mCurrentModule);
        mPreviewStatusListener = null;
        mWaitPreviewSurface = false;
        mCurrentModule = null;
    }

    /** Pauses the current module and starts the one with this id. */
    public void switchToModule(int moduleId) {
        // Ignored before modules start, for the current id, for an unregistered id, and while the
        // current module is recording.
        if (!mModulesStarted || moduleId == mCurrentModuleIndex
                || mModuleManager.getModuleAgent(moduleId) == null) {
            return;
        }
        if (mCurrentModule != null && mCurrentModule.isRecording()) {
            return;
        }
        Log.i(TAG, "switch module " + mCurrentModuleIndex + " -> " + moduleId);
        // The capture manager is told of the mode change before the old module closes.
        ImageCaptureManager.getInstance().switchmode();
        closeModule();
        // The module UI is cleared between closing the old module and opening the new one, so the
        // new module starts on an empty layout.
        mCameraAppUI.clearModuleUI();
        openModule(moduleId, true);
    }

    private void onAIStatusChanged(int status) {
        // The status is stored even with no camera module current, so getAILocalLLMStatus still
        // returns it to the next module.
        mAILocalLLMStatus = status;
        if (mCurrentModule instanceof CameraModule) {
            ((CameraModule) mCurrentModule).onAIStatusChanged(status);
        }
    }

    private void showErrorAndFinish(int messageId) {
        // Posting lets this be called from camera threads; the isFinishing check means that when
        // several failures arrive, only the first shows a toast and finishes.
        mUiHandler.post(() -> {
            if (isFinishing()) {
                return;
            }
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    /********************** Activity life cycle **********************/

    @Override
    protected void onStart() {
        super.onStart();
        CameraApp.getInstance().onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        CameraApp.getInstance().onActivityResume();
        // Cleared before the module resumes, so the module and onPreviewSurfaceReady see the
        // activity as running.
        mPaused = false;
        mDisplayManager.update(this, isInMultiWindowMode(), getResources().getConfiguration());
        mOrientationManager.resume();
        mSoundPlayer.loadAllSounds();
        mCameraAppUI.resume();
        ImageCaptureManager.getInstance().resume();
        LocationHelper.Companion.getInstance().connect();
        if (mCurrentModule != null) {
            mCurrentModule.resume();
        }
        // The screen is kept on, then cleared after SCREEN_DELAY_MS (2 × 60 × 1000 = 120000 ms)
        // unless a later call restarts the timer.
        keepActivityScreenOn(false);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Set first, so onPreviewSurfaceReady will not open a camera once pausing has begun, and a
        // closeModule after this point skips a second pause.
        mPaused = true;
        // Frames timed out are dropped before the module asks whether a capture is unfinished.
        ImageCaptureManager.getInstance().pause();
        ImageCaptureManager.getInstance().checkSeqFrames();
        if (mCurrentModule != null) {
            mCurrentModule.pause();
        }
        LocationHelper.Companion.getInstance().disconnect();
        mCameraAppUI.pause();
        mOrientationManager.pause();
        mSoundPlayer.unloadAllSounds();
        // The pending timer is dropped and the flag cleared at once, so the screen is not held on
        // while paused.
        mUiHandler.removeCallbacks(mClearScreenOnRunnable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraApp.getInstance().onActivityPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        CameraApp.getInstance().onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The module is closed first, while its handlers and UI still exist; the threads are
        // stopped last.
        closeModule();
        mCameraAppUI.destroy();
        mCameraStorageManager.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCamStartReceiver);
        LenovoPenHelper.unRegisterLenovoPenReceiver(this);
        if (mAIManager != null) {
            mAIManager.destroy();
            mAIManager = null;
        }
        mDisplayManager.destroy();
        mCameraOpenCloseThread.stop();
        // quitSafely lets messages already due run before each looper stops.
        mCameraThread.quitSafely();
        mAuxCameraThread.quitSafely();
        CameraApp.getInstance().onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDisplayManager.update(this, isInMultiWindowMode(), newConfig);
        // The UI relayouts before the module is told, so the module reads the new layout.
        mCameraAppUI.onConfigurationChanged();
        if (mCurrentModule != null) {
            mCurrentModule.onLayoutChanged();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        mDisplayManager.update(this, isInMultiWindowMode, newConfig);
        if (mCurrentModule instanceof CameraModule) {
            ((CameraModule) mCurrentModule).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentModule instanceof CameraModule) {
            ((CameraModule) mCurrentModule).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCameraAppUI.onBackPressed()) {
            return;
        }
        if (mCurrentModule != null && mCurrentModule.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mCurrentModule != null) {
            mCurrentModule.onUserInteraction();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Null for any non-volume key, which then goes straight to the module. For volume keys,
        // none keeps the system behaviour, zoom drives the UI zoom and consumes the key, and any
        // other value is offered to the module.
        String volumeKeys = volumeKeyFunction(keyCode);
        if ("none".equals(volumeKeys)) {
            return super.onKeyDown(keyCode, event);
        }
        if ("zoom".equals(volumeKeys)) {
            // Only the first down event starts zooming, so held-key repeats are consumed without
            // restarting it; the matching key up stops it.
            if (event.getRepeatCount() == 0) {
                mCameraAppUI.zoomByKey(keyCode, true);
            }
            return true;
        }
        if (mCurrentModule != null && mCurrentModule.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        String volumeKeys = volumeKeyFunction(keyCode);
        if ("none".equals(volumeKeys)) {
            return super.onKeyUp(keyCode, event);
        }
        if ("zoom".equals(volumeKeys)) {
            mCameraAppUI.zoomByKey(keyCode, false);
            return true;
        }
        if (mCurrentModule != null && mCurrentModule.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** For a volume key, what the settings screen chose it to do (shutter, zoom or none). */
    private String volumeKeyFunction(int keyCode) {
        // The setting is read on every press, so a change on the settings screen applies at once;
        // its default comes from a string resource.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return null;
        }
        return mSettingsManager.getString(SettingsManager.SCOPE_GLOBAL, "pref_volum_key_function_key",
                getString(R.string.setting_volume_function_default));
    }

    /********************** Called by the app UI **********************/

    /** The main preview surface became ready: a module waiting for it opens its camera now. */
    public void onPreviewSurfaceReady() {
        // Acts once per wait, because the flag is cleared before openCamera. While paused the flag
        // stays set, so a later surface-ready call can still open the camera.
        if (mWaitPreviewSurface && !mPaused && mCurrentModule instanceof CameraModule) {
            mWaitPreviewSurface = false;
            ((CameraModule) mCurrentModule).openCamera();
        }
    }

    public PreviewStatusListener getPreviewStatusListener() {
        return mPreviewStatusListener;
    }

    /** The app UI reports where the preview is shown. */
    public void onPreviewAreaChanged(android.graphics.RectF previewArea) {
        // Iterates a copy, so a listener may remove itself, or add another, during its callback.
        for (PreviewStatusListener.PreviewAreaChangedListener listener
                : new ArrayList<>(mPreviewAreaListeners)) {
            listener.onPreviewAreaChanged(previewArea);
        }
    }

    public ModuleManager getModuleManager() {
        return mModuleManager;
    }

    /********************** IAppController **********************/

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public Context getAndroidContext() {
        return getApplicationContext();
    }

    @Override
    public CameraServices getServices() {
        return mServices;
    }

    @Override
    public Handler getUiHandler() {
        return mUiHandler;
    }

    @Override
    public Handler getCameraHandler() {
        return mCameraHandler;
    }

    @Override
    public Handler getAuxCameraHandler() {
        return mAuxCameraHandler;
    }

    @Override
    public CameraOpenCloseThread getCameraOpenCloseThread() {
        return mCameraOpenCloseThread;
    }

    @Override
    public OrientationManager getOrientationManager() {
        return mOrientationManager;
    }

    @Override
    public SettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    @Override
    public ResolutionSetting getResolutionSetting() {
        return mResolutionSetting;
    }

    @Override
    public SurfaceManager getSurfaceManager() {
        return mSurfaceManager;
    }

    @Override
    public ButtonManager getButtonManager() {
        return mButtonManager;
    }

    @Override
    public MoreSettingsManager getMoreSettingsManager() {
        return mMoreSettingsManager;
    }

    @Override
    public SlideManager getSlideManager() {
        return mSlideManager;
    }

    @Override
    public HintManager getHintManager() {
        return mHintManager;
    }

    @Override
    public MultiDisplayManager getDisplayManager() {
        return mDisplayManager;
    }

    @Override
    public CameraStorageManager getCameraStorageManager() {
        return mCameraStorageManager;
    }

    @Override
    public CaptureSessionManager getCaptureSessionManager() {
        return mCaptureSessionManager;
    }

    @Override
    public OneCameraOpener getCameraOpener() {
        return mCameraOpener;
    }

    @Override
    public FatalErrorHandler getFatalErrorHandler() {
        return mFatalErrorHandler;
    }

    @Override
    public SoundPlayer getSoundPlayer() {
        return mSoundPlayer;
    }

    @Override
    public DialogHelper getDialogHelper() {
        return mDialogHelper;
    }

    @Override
    public SecureDataHelper getSecureDataHelper() {
        return mServices.getSecureDataHelper();
    }

    @Override
    public MediaSaver getMediaSaver() {
        return mMediaSaver;
    }

    @Override
    public ModuleController getCurrentModule() {
        return mCurrentModule;
    }

    @Override
    public int getCurrentModuleIndex() {
        return mCurrentModuleIndex;
    }

    @Override
    public int getLastModuleIndex() {
        return mLastModuleIndex;
    }

    @Override
    public int getModuleId(int modeIndex) {
        // Maps a mode index to the registered agent's module id, or -1 when no agent is registered
        // for it.
        ModuleManager.ModuleAgent agent = mModuleManager.getModuleAgent(modeIndex);
        return agent == null ? -1 : agent.getModuleId();
    }

    @Override
    public String getCameraScope() {
        // The camera scope follows the global camera id setting, with camera 0 when it is unset.
        String cameraId = mSettingsManager.getString(SettingsManager.SCOPE_GLOBAL,
                "pref_camera_id_key", "0");
        return SettingsManager.getCameraSettingScope(cameraId);
    }

    @Override
    public String getModuleScope() {
        // An empty namespace is used before any module has been opened.
        return SettingsManager.getModuleSettingScope(
                mCurrentAgent == null ? "" : mCurrentAgent.getScopeNamespace());
    }

    @Override
    public void changeToNormalMode() {
        mGoogleAssistantMode = false;
    }

    @Override
    public void setPreviewStatusListener(PreviewStatusListener previewStatusListener) {
        mPreviewStatusListener = previewStatusListener;
        // The app UI is told of every change, including null.
        mCameraAppUI.onPreviewListenerChanged(previewStatusListener);
    }

    @Override
    public void addPreviewAreaSizeChangedListener(
            PreviewStatusListener.PreviewAreaChangedListener listener) {
        // A new listener receives the current area at once if the UI already has one, so it does
        // not wait for the next change.
        if (listener != null && !mPreviewAreaListeners.contains(listener)) {
            mPreviewAreaListeners.add(listener);
            android.graphics.RectF area = mCameraAppUI.getPreviewArea();
            if (area != null) {
                listener.onPreviewAreaChanged(area);
            }
        }
    }

    @Override
    public void removePreviewAreaSizeChangedListener(
            PreviewStatusListener.PreviewAreaChangedListener listener) {
        mPreviewAreaListeners.remove(listener);
    }

    @Override
    public void onPreviewStarted() {
        // Posted so it may be called from a camera thread; the module is checked again when the
        // task runs, because it may have closed meanwhile.
        mUiHandler.post(() -> {
            if (mCurrentModule != null) {
                mCameraAppUI.onPreviewStarted(mCurrentModule.getHardwareSpec(),
                        mCurrentModule.getUISpec());
            }
        });
    }

    @Override
    public void waitPreviewSufaceReady(boolean wait) {
        // When the surface is already ready the check is posted, not run inline, so the caller
        // returns first; onPreviewSurfaceReady then checks the flag and the pause state again.
        mWaitPreviewSurface = wait;
        if (wait && mSurfaceManager.isMainPreviewSurfaceReady()) {
            mUiHandler.post(this::onPreviewSurfaceReady);
        }
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public boolean isSecureCamera() {
        return mSecureCamera;
    }

    @Override
    public boolean isGoogleAssistantMode() {
        return mGoogleAssistantMode;
    }

    @Override
    public boolean isBeautySelfieMode() {
        return mBeautySelfieMode;
    }

    @Override
    public boolean isColdStart() {
        return mIsColdStart;
    }

    @Override
    public void setmIsColdStart(boolean isColdStart) {
        mIsColdStart = isColdStart;
    }

    /** The camera is closed on every switch and pause in this build, so it is never kept. */
    @Override
    public boolean keepCameraNeeded() {
        return false;
    }

    @Override
    public boolean getNeedCloseAfterPause() {
        return mNeedCloseAfterPause;
    }

    @Override
    public void setNeedCloseAfterPause(boolean needClose) {
        mNeedCloseAfterPause = needClose;
    }

    @Override
    public void keepActivityScreenOn(boolean keepOn) {
        // Each call restarts the timer. With true the flag stays on until onPause or a later call
        // with false; with false it stays on for SCREEN_DELAY_MS and is then cleared.
        mUiHandler.removeCallbacks(mClearScreenOnRunnable);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!keepOn) {
            mUiHandler.postDelayed(mClearScreenOnRunnable, SCREEN_DELAY_MS);
        }
    }

    @Override
    public String getScannerReason() {
        return mScannerReason;
    }

    @Override
    public int getAILocalLLMStatus() {
        return mAILocalLLMStatus;
    }

    @Override
    public void notifyNewMedia(Uri uri) {
        if (uri == null) {
            return;
        }
        // In secure mode each new item is recorded as secure, flagged as video when its MIME type
        // starts with video, e.g. video/mp4.
        if (mSecureCamera) {
            String type = getContentResolver().getType(uri);
            getSecureDataHelper().insertSecurityItem(uri, type != null && type.startsWith("video"));
        }
        // Content observers of the uri are notified before the app UI shows the new media.
        getContentResolver().notifyChange(uri, null);
        mCameraAppUI.onNewMedia(uri);
    }

    @Override
    public void onVideoDone() {
        mCameraAppUI.animateBottomBarToVideoStop();
    }
}
