/*
 * Builds the camera screen and routes user input and module requests to its views. The constructor
 * inflates the layout, looks up every view, and creates the GL renderer and texture manager with
 * the surface listener attached. load() then wires the click and touch handlers, once the
 * activity's managers exist. Module calls (onModuleChanged, applyModuleSpecs,
 * resetToDefaultModuleUI, updateAllUI, clearModuleUI) decide visibility from the current UISpec
 * and HardwareSpec, which later clicks read again from fields. The surface listener runs on the GL
 * thread and posts module notifications to the UI thread. updatePreviewAspectRatio computes one
 * preview rectangle and passes it to the renderer, focus ring, grid, count down and activity.
 */
package com.syteza.camera.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.Face;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syteza.camera.CameraActivity;
import com.syteza.camera.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.ButtonManagerImpl;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.TextureManagerImpl;
import com.syteza.camera.module.ModuleController;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.renderer.Info;
import com.syteza.camera.renderer.TextureManager;
import com.syteza.camera.renderer.TextureRenderer;
import com.syteza.camera.renderer.texture.CameraTexture;
import com.syteza.camera.renderer.view.CameraGLSurfaceView;
import com.syteza.camera.renderer.view.RendererView;
import com.syteza.camera.settings.Keys;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.CountDownView;
import com.syteza.camera.ui.EffectFilterUIHelper;
import com.syteza.camera.ui.IModeBarView;
import com.syteza.camera.ui.LiveFilterView;
import com.syteza.camera.ui.MoreModeListLayout;
import com.syteza.camera.ui.OnModeSelectedListener;
import com.syteza.camera.ui.PreviewOverlay;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.TouchCoordinate;
import com.syteza.camera.ui.ZoomLayout;
import com.syteza.camera.ui.focus.FocusRing;
import com.syteza.camera.ui.focus.FocusRingView;
import com.syteza.camera.widget.GlorifyTab;

import kotlin.Unit;

/**
 * The app UI of the camera screen (layout camera_main): the GL preview with its renderer and
 * texture manager, the focus ring, the module container, zoom, count down, hints, the top
 * buttons, the mode bar and "more" grid, and the bottom bar with thumbnail, shutter and the
 * module slots.
 *
 * <p>updateAllUI flags name the parts to hide while a panel or the zoom ruler is up (the values
 * the modules pass): {@link #UI_MODE_BAR}, {@link #UI_BOTTOM_SLOTS}, {@link #UI_SLIDE_BARS},
 * {@link #UI_HINTS}, {@link #UI_GLORIFY_TAB}, {@link #UI_EFFECT_FILTER}, {@link #UI_TOP_BAR},
 * {@link #UI_MORE_SETTINGS}. resetToDefaultModuleUI shows them again as the module's spec says.
 */
public class CameraAppUI implements ICameraAppUI {
    private static final Log.Tag TAG = new Log.Tag("CameraAppUI");

    /**
     * Each flag is a distinct power of two, so callers OR them together and updateAllUI tests each
     * bit. For example, UI_MODE_BAR | UI_TOP_BAR = 4098 hides the mode bar and the top bar and
     * leaves everything else as it is.
     */
    public static final int UI_MODE_BAR = 2;
    public static final int UI_BOTTOM_SLOTS = 4;
    public static final int UI_SLIDE_BARS = 8;
    public static final int UI_HINTS = 64;
    public static final int UI_GLORIFY_TAB = 128;
    public static final int UI_EFFECT_FILTER = 256;
    public static final int UI_TOP_BAR = 4096;
    public static final int UI_MORE_SETTINGS = 32768;

    /** Button ids of ButtonManager the app UI owns. */
    public static final int BUTTON_FLASH = 0;
    /**
     * Takes the id from ButtonManagerImpl, so registering and state updates here use the same
     * number that class uses for HDR.
     */
    public static final int BUTTON_HDR = ButtonManagerImpl.BUTTON_HDR;
    /** The camera switch the modules put into a bottom bar slot (layout bottom_camera_switch). */
    public static final int BUTTON_CAMERA_SWITCH = 3;
    /** Switches between a mode's photo and video twins (CameraModule.getNextMode). */
    public static final int BUTTON_PHOTO_VIDEO_SWITCH = 25;

    /** The "more" entry of the mode bar. */
    private static final int MODE_MORE = 32;
    /**
     * Fade lengths in milliseconds for the white flash overlay; startFlashAnimation picks the
     * short one when asked.
     */
    private static final int FLASH_ANIMATION_MS = 300;
    private static final int SHORT_FLASH_ANIMATION_MS = 100;

    private final CameraActivity mActivity;
    /**
     * When true, the mode bar stays gone, the thumbnail stays invisible, and the texture manager
     * and zoom layout are told so.
     */
    private final boolean mIntentMode;
    private final ViewGroup mRoot;
    private final CameraGLSurfaceView mGLView;
    private final TextureRenderer mRenderer;
    private final TextureManagerImpl mTextureManager;
    private final FocusRingView mFocusRing;
    private final ViewGroup mModuleUI;
    private final ZoomLayout mZoomLayout;
    private final CountDownView mCountDownView;
    private final View mModeBarView;
    private final View mGridLines;
    private final IModeBarView mModeBar;
    private final MoreModeListLayout mMoreModeList;
    private final View mTopBar;
    private final ImageView mFlashButton;
    private final ImageView mHdrButton;
    private final View mSettingsButton;
    private final View mMoreSettingsButton;
    private final View mMoreSettingsPanel;
    private final View mSlideBarLayout;
    private final GlorifyTab mGlorifyTab;
    private final LiveFilterView mLiveFilterView;
    private final EffectFilterUIHelper mEffectFilterUIHelper;
    private final View mBottomBar;
    private final ViewGroup mBottomBarSlots;
    private final TextView mShutterButton;
    private final ImageView mThumbnail;
    private final View mSnapshotButton;
    private final View mFlashOverlay;
    private final TextView mCameraInUseView;
    private final TextView mDumpInfoView;

    /**
     * Reused rectangle written only by updatePreviewAspectRatio; getPreviewArea hands out copies
     * so callers cannot change it.
     */
    private final RectF mPreviewArea = new RectF();
    /**
     * False until the first successful preview layout; it gates getPreviewArea,
     * isFocusAvailableArea and the re-layout on surface resize.
     */
    private boolean mHasPreviewArea;
    /**
     * Last ratio asked for, replayed when the surface size changes or when the root had no size
     * yet.
     */
    private float mPreviewAspectRatio = 4f / 3f;
    /**
     * Null when the preview listener gives no gesture listener; onPreviewTouch then skips taps and
     * scrolls.
     */
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    /**
     * The spec from the last applyModuleSpecs call, possibly null; every reader checks for null
     * before use.
     */
    private UISpec mUISpec;
    private HardwareSpec mHardwareSpec;
    /**
     * Last flags given to updateAllUI; resetToDefaultModuleUI and clearModuleUI set it back to
     * zero.
     */
    private int mHiddenFlags;
    /**
     * Global input lock: click handlers, cycleButton, openGallery, the mode bar and preview
     * touches all check it.
     */
    private boolean mDisableAllUserInteractions;
    private boolean mDisableShutter;
    private boolean mDisableModeScroller;
    private boolean mDisableSnapShot;
    private boolean mDisableBottomBarIntercept;
    private boolean mExpandedSettingsItemClicked;
    private boolean mCountDownCapture;
    /**
     * Set when the snapshot button fires its callback, and cleared when a spec has no usable video
     * snapshot.
     */
    private boolean mRecordingSnapshot;
    private boolean mFaceBlocked;
    private boolean mFaceDebug;
    private boolean mFaceDetecting;
    private Face[] mFaces;
    private Rect mCameraBound;
    /**
     * Last mode chosen outside the "more" list; onSubModeExit switches back to it.
     */
    private int mLastMainModeId = 0;

    public CameraAppUI(CameraActivity activity, boolean intentMode) {
        mActivity = activity;
        mIntentMode = intentMode;
        // The layout must be set first, because every findViewById below searches it.
        activity.setContentView(R.layout.camera_main);
        mRoot = activity.findViewById(R.id.camera_app_root);
        mGLView = activity.findViewById(R.id.preview_gl_view);
        mFocusRing = activity.findViewById(R.id.focus_ring);
        mModuleUI = activity.findViewById(R.id.module_layout);
        mZoomLayout = activity.findViewById(R.id.zoom_layout);
        mCountDownView = activity.findViewById(R.id.count_down_view);
        mModeBarView = activity.findViewById(R.id.mode_bar);
        mGridLines = activity.findViewById(R.id.grid_lines);
        // The mode_bar view must implement IModeBarView, or this cast throws.
        mModeBar = (IModeBarView) mModeBarView;
        mMoreModeList = activity.findViewById(R.id.more_mode_list);
        mTopBar = activity.findViewById(R.id.top_bar);
        mFlashButton = activity.findViewById(R.id.flash_button);
        mHdrButton = activity.findViewById(R.id.hdr_button);
        mSettingsButton = activity.findViewById(R.id.settings_button);
        mMoreSettingsButton = activity.findViewById(R.id.more_settings_button);
        mMoreSettingsPanel = activity.findViewById(R.id.more_mode_options_buttons);
        mSlideBarLayout = activity.findViewById(R.id.slidebar_layout);
        mGlorifyTab = activity.findViewById(R.id.glorify_tab_layout);
        mLiveFilterView = activity.findViewById(R.id.live_filter);
        mBottomBar = activity.findViewById(R.id.bottom_bar);
        mBottomBarSlots = activity.findViewById(R.id.bottom_bar_slots);
        mShutterButton = activity.findViewById(R.id.shutter_button);
        mThumbnail = activity.findViewById(R.id.thumbnail_button);
        mSnapshotButton = activity.findViewById(R.id.video_snapshot_button);
        mFlashOverlay = activity.findViewById(R.id.flash_overlay);
        mCameraInUseView = activity.findViewById(R.id.camera_in_use_view);
        mDumpInfoView = activity.findViewById(R.id.dump_info_view);
        mEffectFilterUIHelper = new EffectFilterUIHelper(activity, mLiveFilterView);

        // The renderer is created first because the texture manager takes it. The listener is
        // attached before both are handed to the GL view, so the view receives a manager that
        // already reports surface events.
        mRenderer = new TextureRenderer(activity, mGLView, activity.getDisplayManager());
        mTextureManager = new TextureManagerImpl(mRenderer, intentMode);
        mTextureManager.setMSurfaceTextureListener(mSurfaceTextureListener);
        mGLView.setTextureRender(mRenderer, mTextureManager);
    }

    /** Wires the views to the managers; the managers exist once the activity calls this. */
    @SuppressLint("ClickableViewAccessibility")
    public void load() {
        // registerButton is called on the concrete class, so the activity's button manager must be
        // a ButtonManagerImpl.
        ButtonManagerImpl buttonManager = (ButtonManagerImpl) mActivity.getButtonManager();
        buttonManager.registerButton(BUTTON_FLASH, mFlashButton);
        buttonManager.registerButton(BUTTON_HDR, mHdrButton);
        View photoVideoSwitch = mActivity.findViewById(R.id.photo_video_switch_button);
        buttonManager.registerButton(BUTTON_PHOTO_VIDEO_SWITCH, photoVideoSwitch);
        // The photo/video switch starts hidden; only a spec with showPhotoVideoSwitch shows it
        // again in applyModuleSpecs.
        buttonManager.hideButton(BUTTON_PHOTO_VIDEO_SWITCH);
        photoVideoSwitch.setOnClickListener(v -> {
            ModuleController module = mActivity.getCurrentModule();
            // Only a CameraModule names a twin mode; any other module gives -1, and the click is
            // ignored.
            int next = module instanceof com.syteza.camera.module.CameraModule
                    ? ((com.syteza.camera.module.CameraModule) module).getNextMode() : -1;
            if (next >= 0 && !mDisableAllUserInteractions) {
                onModeSelected(next);
            }
        });

        // Lays out the mode bar once for the starting orientation; later changes come through
        // onConfigurationChanged.
        onConfigurationChanged();
        mGLView.setOnTouchListener((v, event) -> onPreviewTouch(event));
        // The touch listener reports shutter focus and coordinates. It returns false while the
        // shutter is usable, so the click and long-click listeners below still fire.
        mShutterButton.setOnTouchListener((v, event) -> onShutterTouch(event));
        mShutterButton.setOnClickListener(v -> {
            ModuleController module = mActivity.getCurrentModule();
            if (module != null && isShutterEnabled()) {
                module.onShutterButtonClick();
            }
        });
        mShutterButton.setOnLongClickListener(v -> {
            ModuleController module = mActivity.getCurrentModule();
            if (module != null && isShutterEnabled()) {
                module.onShutterButtonLongPressed();
            }
            // Returning true consumes the long press, so a plain click does not follow it.
            return true;
        });
        mThumbnail.setOnClickListener(v -> openGallery());
        mSnapshotButton.setOnClickListener(v -> {
            // The button fires only when the spec enables snapshots, gives a callback, and
            // setDisableSnapShotAction has not locked it. The recording flag is set before the
            // callback runs.
            if (mUISpec != null && mUISpec.enableVideoSnapshot && mUISpec.videoSnapshotCallback != null
                    && !mDisableSnapShot) {
                mRecordingSnapshot = true;
                mUISpec.videoSnapshotCallback.onClick(v);
            }
        });
        // Flash cycles through three states. The spec's flash callback is read at click time, so
        // it follows the latest applyModuleSpecs.
        mFlashButton.setOnClickListener(v -> cycleButton(BUTTON_FLASH, 3,
                "pref_camera_flashmode_key", mUISpec == null ? null : mUISpec.flashCallback));
        mHdrButton.setOnClickListener(v -> cycleButton(BUTTON_HDR, 3, "pref_camera_hdr_key", null));
        // The state passed is ignored by getSettingsCallback, which always opens the settings
        // screen.
        mSettingsButton.setOnClickListener(v -> getSettingsCallback().onStateChanged(1));
        mMoreSettingsButton.setOnClickListener(v -> mMoreSettingsPanel.setVisibility(
                mMoreSettingsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        mCameraInUseView.setOnClickListener(v -> {
            ModuleController module = mActivity.getCurrentModule();
            if (module instanceof com.syteza.camera.module.CameraModule) {
                ((com.syteza.camera.module.CameraModule) module).onInUseViewClicked();
            }
        });

        mModeBar.setOnModeSelectedListener(new OnModeSelectedListener() {
            @Override
            public void onModeChanged(int modeId) {
                // When scrolling or all input is locked, the bar is snapped back to the current
                // module index, so it never shows a mode that was not switched to.
                if (mDisableModeScroller || mDisableAllUserInteractions) {
                    mModeBar.setCurrentModuleId(mActivity.getCurrentModuleIndex());
                    return;
                }
                // The "more" entry opens the grid instead of switching modules.
                if (modeId == MODE_MORE) {
                    showMoreModeList(true);
                    return;
                }
                // Remembered before switching, so leaving a sub mode later returns here.
                mLastMainModeId = modeId;
                mActivity.switchToModule(modeId);
            }

            @Override
            public void onSubModeExit() {
                mActivity.switchToModule(mLastMainModeId);
                mModeBar.setCurrentModuleId(mLastMainModeId);
            }
        });
        mMoreModeList.setMoreSelectedListener(new MoreModeListLayout.OnMoreSelectedListener() {
            @Override
            public void onModeSelected(int modeIndex) {
                // The grid is hidden first. The outer onModeSelected then switches the module and
                // moves the mode bar's index.
                showMoreModeList(false);
                CameraAppUI.this.onModeSelected(modeIndex);
            }

            @Override
            public void onVisibility(boolean visible) {
                if (!visible) {
                    mModeBar.onModeListDisappeared();
                }
            }
        });
        // Effect buttons are registered last, after the top and photo/video buttons.
        loadEffectButtons();
    }

    private void showMoreModeList(boolean show) {
        // The list is rebuilt from the activity only when shown; hiding it leaves its contents
        // alone.
        if (show) {
            mMoreModeList.updateModeList(mActivity);
        }
        mMoreModeList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Moves a top-bar button's camera setting to its next value, as the More panel's radios set it. */
    private void cycleButton(int buttonId, int states, String key,
            ButtonManager.IButtonCallback callback) {
        if (mDisableAllUserInteractions) {
            return;
        }
        SettingsManager settings = mActivity.getSettingsManager();
        // Steps to the next index and wraps around. With 3 states, index 0 becomes 1, and index 2
        // becomes 0.
        int state = (settings.getIndexOfCurrentValue(mActivity.getCameraScope(), key) + 1) % states;
        // Looks for a view tagged with the setting key anywhere under the root. Only a RadioGroup
        // takes the radio path.
        View radios = mRoot.findViewWithTag(key);
        if (radios instanceof RadioGroup) {
            // The More panel's radio writes it, with its flash and HDR rule, and calls back.
            ((RadioGroup) radios).check(state);
        } else {
            // Without a radio group, the index is written directly and the callback, if any, gets
            // the new state.
            settings.setValueByIndex(mActivity.getCameraScope(), key, state);
            if (callback != null) {
                callback.onStateChanged(state);
            }
        }
        // Runs on both paths, so the top icons match the stored settings afterwards.
        updateTopButtonStates();
    }

    /** The top flash and HDR buttons show their camera settings' values. */
    private void updateTopButtonStates() {
        SettingsManager settings = mActivity.getSettingsManager();
        String scope = mActivity.getCameraScope();
        ButtonManager buttons = mActivity.getButtonManager();
        // A button's state is the index of its setting's current value in the camera scope, the
        // same index cycleButton steps.
        buttons.setButtonState(BUTTON_FLASH, settings.getIndexOfCurrentValue(scope, "pref_camera_flashmode_key"));
        buttons.setButtonState(BUTTON_HDR, settings.getIndexOfCurrentValue(scope, "pref_camera_hdr_key"));
    }

    private void openGallery() {
        // The tag holds the Uri that onNewMedia stored. Without one, or while input is locked, the
        // click does nothing.
        Object tag = mThumbnail.getTag();
        if (!(tag instanceof Uri) || mDisableAllUserInteractions) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(
                android.content.Intent.ACTION_VIEW, (Uri) tag);
        // Lets the viewing app read the content Uri without holding its own permission.
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no viewer for " + tag);
        }
    }

    private boolean onPreviewTouch(MotionEvent event) {
        if (mDisableAllUserInteractions) {
            // Every preview touch is consumed, even while locked, so nothing under the GL view
            // receives it.
            return true;
        }
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
            // During a pinch, the gesture detector is not fed, so taps and scrolls do not fire in
            // the middle of a zoom.
            if (mScaleDetector.isInProgress()) {
                return true;
            }
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private boolean onShutterTouch(MotionEvent event) {
        ModuleController module = mActivity.getCurrentModule();
        // Returning true here consumes the event, so a disabled shutter also gets no click or long
        // click.
        if (module == null || !isShutterEnabled()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Passes raw screen coordinates with the root's size, so the module can place the
                // touch relative to the screen.
                module.onShutterCoordinate(new TouchCoordinate(event.getRawX(), event.getRawY(),
                        mRoot.getWidth(), mRoot.getHeight()));
                module.onShutterButtonFocus(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like up, so focus is always released when a press ends.
                module.onShutterButtonFocus(false);
                break;
            default:
                break;
        }
        return false;
    }

    /** The bottom bar row whose children are the module slots of ButtonManager. */
    public ViewGroup getBottomBarSlots() {
        return mBottomBarSlots;
    }

    /** The preview area, or null before the first preview aspect ratio is known. */
    public RectF getPreviewArea() {
        // Returns a fresh copy, or null until updatePreviewAspectRatio has run once.
        return mHasPreviewArea ? new RectF(mPreviewArea) : null;
    }

    public void onModuleChanged(int moduleId) {
        boolean moreMode = false;
        // Linear scan of the "more" ids. For a module found there, mLastMainModeId keeps the
        // previous main mode, and onSubModeExit returns to it.
        for (int id : ModuleManager.MORE_MODE_IDS) {
            moreMode |= id == moduleId;
        }
        if (!moreMode) {
            mLastMainModeId = moduleId;
        }
        mModeBar.setCurrentModuleId(moduleId);
        mModeBar.setIsSecureCamera(mActivity.isSecureCamera());
        // Shows the mode bar on every module change, except in intent mode.
        mModeBarView.setVisibility(mIntentMode ? View.GONE : View.VISIBLE);
    }

    /** Removes what the last module put into the app UI. */
    public void clearModuleUI() {
        // Drops the old module's views and bottom slot buttons, then resets panels, flags, count
        // down, focus animation and faces, so nothing carries over.
        mModuleUI.removeAllViews();
        mActivity.getButtonManager().removeAllBottomButton();
        mEffectFilterUIHelper.hideEffectUi();
        mGlorifyTab.setVisibility(View.GONE);
        mMoreSettingsPanel.setVisibility(View.GONE);
        mHiddenFlags = 0;
        cancelCountDown();
        mFocusRing.stopFocusAnimations(false);
        clearFaces();
    }

    public void onPreviewListenerChanged(PreviewStatusListener listener) {
        GestureDetector.OnGestureListener gestures =
                listener == null ? null : listener.getGestureListener();
        // A new detector is built for each listener; a null listener, or one without gestures,
        // turns tap handling off.
        mGestureDetector = gestures == null ? null : new GestureDetector(mActivity, gestures);
    }

    public void onPreviewStarted(HardwareSpec hardwareSpec, UISpec uiSpec) {
        // The blur cover is removed before the specs are applied for the module whose preview just
        // started.
        hideBlurPreview();
        applyModuleSpecs(hardwareSpec, uiSpec);
    }

    public void onNewMedia(Uri uri) {
        // Only the Uri is stored; the thumbnail image itself comes through
        // updateCaptureIndicatorThumbnail.
        mThumbnail.setTag(uri);
    }

    public boolean onBackPressed() {
        // The "more" grid closes first, then the more-settings panel. A true result means the back
        // press was used; false leaves it to the caller.
        if (mMoreModeList.getVisibility() == View.VISIBLE) {
            showMoreModeList(false);
            return true;
        }
        if (mMoreSettingsPanel.getVisibility() == View.VISIBLE) {
            mMoreSettingsPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void resume() {
        mGLView.resume();
    }

    public void pause() {
        mGLView.pause();
        // A pending count down is dropped when the screen pauses.
        cancelCountDown();
    }

    public void destroy() {
        mGLView.destroy();
    }

    /********************** Preview surfaces **********************/

    /**
     * Hears the texture manager on the GL thread: makes the camera input textures there, hands
     * them to the SurfaceManager, and tells the module on the UI thread.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Clamps the camera count to at least one and at most CameraTexture.CAM_NUMS. A device
            // reporting zero cameras still gets one input surface.
            int count = Math.max(1, Math.min(CameraTexture.CAM_NUMS,
                    CameraDeviceInfo.getInstance().getNumberOfCameras()));
            for (int i = 0; i < count; i++) {
                mTextureManager.createCameraSurface(i);
            }
            SurfaceTexture[] textures = mTextureManager.getSurfaceTexture();
            SurfaceTexture[] target = mActivity.getSurfaceManager().getPreviewSurfaceTextures();
            if (target != null) {
                // Copies into the surface manager's existing array in place, up to the shorter
                // length; other slots keep their values.
                System.arraycopy(textures, 0, target, 0, Math.min(textures.length, target.length));
            }
            // Module listeners run on the UI thread. The module hears about the surface before the
            // activity's onPreviewSurfaceReady.
            mActivity.getUiHandler().post(() -> {
                PreviewStatusListener listener = mActivity.getPreviewStatusListener();
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(surface, width, height);
                }
                mActivity.onPreviewSurfaceReady();
            });
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            mActivity.getUiHandler().post(() -> {
                PreviewStatusListener listener = mActivity.getPreviewStatusListener();
                if (listener != null) {
                    listener.onSurfaceTextureSizeChanged(surface, width, height);
                }
                // After a resize, the preview area is recomputed with the last ratio, but only
                // once a first layout exists.
                if (mHasPreviewArea) {
                    updatePreviewAspectRatio(mPreviewAspectRatio);
                }
            });
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            SurfaceTexture[] target = mActivity.getSurfaceManager().getPreviewSurfaceTextures();
            if (target != null) {
                // The surface manager's slots are cleared at once on the GL thread; the module is
                // told later on the UI thread.
                java.util.Arrays.fill(target, null);
            }
            mActivity.getUiHandler().post(() -> {
                PreviewStatusListener listener = mActivity.getPreviewStatusListener();
                if (listener != null) {
                    listener.onSurfaceTextureDestroyed(surface);
                }
            });
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Heard on the GL thread, where the module reads the frame just drawn.
            PreviewStatusListener listener = mActivity.getPreviewStatusListener();
            if (listener != null) {
                listener.onSurfaceTextureUpdated(surface);
            }
        }
    };

    /********************** Views **********************/

    @Override
    public ViewGroup getModuleRootView() {
        // The whole screen root, while getModuleUI returns only the container the modules fill.
        return mRoot;
    }

    @Override
    public ViewGroup getModuleUI() {
        return mModuleUI;
    }

    @Override
    public FocusRing getFocusRing() {
        return mFocusRing;
    }

    @Override
    public GlorifyTab getGlorifyTab() {
        return mGlorifyTab;
    }

    @Override
    public EffectFilterUIHelper getEffectFilterUIHelper() {
        return mEffectFilterUIHelper;
    }

    @Override
    public RendererView getRenderView() {
        return mGLView;
    }

    @Override
    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    @Override
    public Info getInfo() {
        // The texture manager also serves as the Info view of the renderer state.
        return mTextureManager;
    }

    @Override
    public Rect getBottomBarRect() {
        return viewRect(mBottomBar);
    }

    @Override
    public Rect getModeSelectRect() {
        return viewRect(mModeBarView);
    }

    private static Rect viewRect(View view) {
        // Uses layout positions relative to the parent, so it gives an empty rect before the first
        // layout pass.
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /********************** Module specs **********************/

    @Override
    public void applyModuleSpecs(HardwareSpec hardwareSpec, UISpec uiSpec) {
        mHardwareSpec = hardwareSpec;
        mUISpec = uiSpec;
        // The specs are stored even when null, but a null UISpec leaves every view as it was.
        if (uiSpec == null) {
            return;
        }
        ButtonManager buttons = mActivity.getButtonManager();
        boolean flashSupported = hardwareSpec != null && hardwareSpec.isFlashSupported();
        // Forcing shows the button without the hardware. For example, forceShowFlash with no flash
        // unit gives a visible but disabled button, because enabling below needs both enableFlash
        // and flash support.
        if (uiSpec.forceShowFlash || (flashSupported && !uiSpec.hideFlash)) {
            buttons.showButton(BUTTON_FLASH);
        } else {
            buttons.hideButton(BUTTON_FLASH);
        }
        if (uiSpec.enableFlash && flashSupported) {
            buttons.enableButton(BUTTON_FLASH);
        } else {
            buttons.disableButton(BUTTON_FLASH);
        }
        // HDR is shown only when the spec forces it; hardware support is not consulted.
        if (uiSpec.forceShowHdr) {
            buttons.showButton(BUTTON_HDR);
        } else {
            buttons.hideButton(BUTTON_HDR);
        }
        updateTopButtonStates();
        showGridLines(Keys.areGridLinesOn(mActivity.getSettingsManager()));
        // The camera switch lives in a bottom slot a module may not have added, so it may be
        // missing, and then it is skipped.
        View cameraSwitch = mRoot.findViewById(R.id.camera_switch_button);
        if (cameraSwitch != null) {
            cameraSwitch.setOnClickListener(uiSpec.cameraCallback);
            if (uiSpec.hideSwitchCamera) {
                buttons.hideButton(BUTTON_CAMERA_SWITCH);
            } else {
                buttons.showButton(BUTTON_CAMERA_SWITCH);
            }
            // A false enableSwitchCamera leaves the button's enabled state as it was; this method
            // only ever enables it.
            if (uiSpec.enableSwitchCamera) {
                buttons.enableButton(BUTTON_CAMERA_SWITCH);
            }
        }
        if (uiSpec.showPhotoVideoSwitch) {
            buttons.showButton(BUTTON_PHOTO_VIDEO_SWITCH);
        } else {
            buttons.hideButton(BUTTON_PHOTO_VIDEO_SWITCH);
        }
        mSettingsButton.setVisibility(uiSpec.hideSettings ? View.GONE : View.VISIBLE);
        mMoreSettingsButton.setVisibility(uiSpec.hideMoreSettings || uiSpec.hideExpandedSettings
                ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE, so the thumbnail keeps its space in the bottom bar.
        mThumbnail.setVisibility(uiSpec.hideThumbnail || mIntentMode ? View.INVISIBLE
                : View.VISIBLE);
        boolean snapshot = uiSpec.enableVideoSnapshot && uiSpec.videoSnapshotCallback != null;
        mSnapshotButton.setVisibility(snapshot ? View.VISIBLE : View.GONE);
        if (!snapshot) {
            mRecordingSnapshot = false;
        }
        // The more-settings UI is built only with a hardware spec. Its listener refreshes the top
        // icons whenever a panel item changes state.
        if (hardwareSpec != null && !uiSpec.hideExpandedSettings) {
            mActivity.getMoreSettingsManager().initializeMoreSettingsUI(hardwareSpec, uiSpec,
                    state -> updateTopButtonStates(), true);
        }
        applyEffectButtons(uiSpec);
        // Runs last, so each spec ends with the default visibility of the mode bar, top bar, slots
        // and slide bars.
        resetToDefaultModuleUI();
    }

    @Override
    public void resetToDefaultModuleUI() {
        mHiddenFlags = 0;
        // The mode bar stays gone in intent mode or when the spec hides the scroller. The glorify
        // tab, effect UI, hints and more-settings panel are not shown again here.
        boolean hideModeBar = mIntentMode || (mUISpec != null && mUISpec.hideModeScroller);
        mModeBarView.setVisibility(hideModeBar ? View.GONE : View.VISIBLE);
        mTopBar.setVisibility(View.VISIBLE);
        mBottomBarSlots.setVisibility(View.VISIBLE);
        mSlideBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateAllUI(int flags) {
        // Only hides parts; bits that are zero leave views unchanged. Flags 0 hides nothing and
        // does not bring anything back, which is the job of resetToDefaultModuleUI.
        mHiddenFlags = flags;
        if ((flags & UI_MODE_BAR) != 0) {
            mModeBarView.setVisibility(View.INVISIBLE);
        }
        if ((flags & UI_BOTTOM_SLOTS) != 0) {
            mBottomBarSlots.setVisibility(View.INVISIBLE);
        }
        if ((flags & UI_SLIDE_BARS) != 0) {
            mActivity.getSlideManager().hideSlideBar(false);
        }
        if ((flags & UI_HINTS) != 0) {
            mActivity.getHintManager().hideHint();
        }
        if ((flags & UI_GLORIFY_TAB) != 0) {
            mGlorifyTab.setVisibility(View.GONE);
        }
        if ((flags & UI_EFFECT_FILTER) != 0) {
            mEffectFilterUIHelper.hideEffectUi();
        }
        if ((flags & UI_TOP_BAR) != 0) {
            mTopBar.setVisibility(View.INVISIBLE);
        }
        if ((flags & UI_MORE_SETTINGS) != 0) {
            mMoreSettingsPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadAfterPreview() {
        // Sounds are loaded only after the preview is running.
        mActivity.getSoundPlayer().loadAllSounds();
    }

    /** Opens the settings screen. */
    @Override
    public ButtonManager.IButtonCallback getSettingsCallback() {
        return state -> {
            android.content.Intent intent = new android.content.Intent(mActivity,
                    com.syteza.camera.settings.CameraSettingsActivity.class);
            // Passes the activity's secure-camera state to the settings screen as an extra.
            intent.putExtra(com.syteza.camera.settings.CameraSettingsActivity.EXTRA_SECURE_CAMERA,
                    mActivity.isSecureCamera());
            try {
                mActivity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // When the settings activity cannot be started, the failure is only logged.
                Log.w(TAG, "no settings screen");
            }
        };
    }

    /** Turns the grid lines on (state 1) or off (state 0). */
    @Override
    public ButtonManager.IButtonCallback getGridLinesCallback() {
        return state -> {
            // Stored as a global boolean; any nonzero state counts as on.
            mActivity.getSettingsManager().set(SettingsManager.SCOPE_GLOBAL,
                    "pref_camera_grid_lines", state != 0);
            showGridLines(state != 0);
        };
    }

    /** The grid lines lie over the preview while the setting is on, unless the module hides them. */
    private void showGridLines(boolean on) {
        // The module's hideGridLines overrides the setting; with no spec yet, the setting alone
        // decides.
        mGridLines.setVisibility(on && (mUISpec == null || !mUISpec.hideGridLines)
                ? View.VISIBLE : View.GONE);
    }

    /** The mode bar sizes and places itself for the current orientation. */
    public void onConfigurationChanged() {
        mModeBar.updateModeRecyclerViewLayout();
    }

    /**
     * The volume keys set to zoom: held down, the zoom ruler steps (volume up to a larger ratio,
     * which the ruler's zoomOut gives); released, it stops.
     */
    public void zoomByKey(int keyCode, boolean down) {
        if (!down) {
            // Releasing any key stops zooming; while held, any key other than volume up zooms in.
            mZoomLayout.zoomEnd();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mZoomLayout.zoomOut();
        } else {
            mZoomLayout.zoomIn();
        }
    }

    @Override
    public void setExpandedSettingsItemClicked(boolean clicked) {
        mExpandedSettingsItemClicked = clicked;
        // Picking an item closes the panel; clearing the flag leaves the panel as it is.
        if (clicked) {
            mMoreSettingsPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHdrState(boolean opened) {
        // Opened maps to button state 1, closed to 0.
        mActivity.getButtonManager().setButtonState(BUTTON_HDR, opened ? 1 : 0);
    }

    @Override
    public void setFrontLightType(int type) {
        // Only FRONT_LIGHT_OPEN counts as on, and the result goes to the mode bar, glorify tab,
        // zoom layout and hints alike.
        boolean on = type == com.syteza.camera.manager.SlideManager.FRONT_LIGHT_OPEN;
        mModeBar.setFrontLight(on);
        mGlorifyTab.setFrontLight(on);
        mZoomLayout.setIsFrontLight(on);
        mActivity.getHintManager().setFrontLight(on);
    }

    @Override
    public void setGlorifyTabVisibility(boolean visible) {
        mGlorifyTab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /********************** Beauty, filter and other effect buttons **********************/

    /** ButtonManager ids of the effect buttons, as the modules name them for their push state. */
    private static final int BUTTON_EFFECT_FILTER = 15;
    private static final int BUTTON_BLUR = 23;
    private static final int BUTTON_BEAUTY = 24;
    private static final int BUTTON_VIDEO_BEAUTY = 38;
    private static final int BUTTON_HIGH_DEFINITION_PORTRAIT = 39;

    private void loadEffectButtons() {
        // Registers five effect buttons with the manager. The magic stick and sound source buttons
        // are only bound in applyEffectButtons.
        ButtonManagerImpl buttons = (ButtonManagerImpl) mActivity.getButtonManager();
        buttons.registerButton(BUTTON_BEAUTY, mRoot.findViewById(R.id.beauty_button));
        buttons.registerButton(BUTTON_VIDEO_BEAUTY, mRoot.findViewById(R.id.video_beauty_button));
        buttons.registerButton(BUTTON_EFFECT_FILTER, mRoot.findViewById(R.id.effect_filter_button));
        buttons.registerButton(BUTTON_BLUR, mRoot.findViewById(R.id.blur_button));
        buttons.registerButton(BUTTON_HIGH_DEFINITION_PORTRAIT,
                mRoot.findViewById(R.id.high_definition_portrait_button));
    }

    /** Shows the effect buttons the module's spec gives a callback, each calling its callback. */
    private void applyEffectButtons(UISpec uiSpec) {
        bindEffectButton(R.id.beauty_button, uiSpec.showBeautyFace, uiSpec.beautyFaceCallback);
        bindEffectButton(R.id.video_beauty_button, uiSpec.showVideoBeautyFace,
                uiSpec.videoBeautyFaceCallback);
        bindEffectButton(R.id.effect_filter_button, uiSpec.showEffectFilter,
                uiSpec.effectFilterCallback);
        bindEffectButton(R.id.blur_button, uiSpec.showBlurLevel, uiSpec.blurCallback);
        bindEffectButton(R.id.high_definition_portrait_button, uiSpec.showHighDefinitionPortrait,
                uiSpec.highDefinitionPortraitCallback);
        bindEffectButton(R.id.glorify_magic_stick_button, uiSpec.showGlorifyMagicStick,
                uiSpec.glorifyMagicStickCallback);
        // The button callback is wrapped as a click listener that reads the current global sound
        // source integer at click time and passes it as the state.
        ButtonManager.IButtonCallback soundSource = uiSpec.videoSoundSourceCallback;
        bindEffectButton(R.id.video_sound_source_button, uiSpec.showVideoSoundSource,
                soundSource == null ? null : v -> soundSource.onStateChanged(mActivity
                        .getSettingsManager().getInteger(SettingsManager.SCOPE_GLOBAL,
                                "pref_video_sound_source_key")));
    }

    private void bindEffectButton(int viewId, boolean show, View.OnClickListener callback) {
        View button = mRoot.findViewById(viewId);
        // The button is visible only when the spec both asks for it and gives a callback.
        button.setVisibility(show && callback != null ? View.VISIBLE : View.GONE);
        // The listener is replaced on every spec, so an old module's callback is no longer
        // reachable. Clicks are dropped while input is locked.
        button.setOnClickListener(v -> {
            if (callback != null && !mDisableAllUserInteractions) {
                callback.onClick(v);
            }
        });
    }

    /********************** Interaction locks **********************/

    @Override
    public void setDisableAllUserInteractions(boolean disable) {
        mDisableAllUserInteractions = disable;
        // The flag blocks handlers, while these calls also change the views themselves.
        mTopBar.setEnabled(!disable);
        mFlashButton.setClickable(!disable);
        mHdrButton.setClickable(!disable);
        mThumbnail.setEnabled(!disable);
        // The mode bar is enabled only when neither this lock nor the mode scroller lock is set;
        // setDisableModeScrollerAction applies the same rule.
        mModeBar.setEnabledInternal(!disable && !mDisableModeScroller);
    }

    @Override
    public void setDisableShutterAllUserInteractions(boolean disable) {
        mDisableShutter = disable;
        // isShutterEnabled checks both this flag and the view's enabled state, so either one
        // blocks the shutter.
        mShutterButton.setEnabled(!disable);
    }

    @Override
    public void setDisableModeScrollerAction(boolean disable) {
        mDisableModeScroller = disable;
        mModeBar.setEnabledInternal(!disable && !mDisableAllUserInteractions);
    }

    @Override
    public void setDisableSnapShotAction(boolean disable) {
        // Read only by the snapshot button's click handler.
        mDisableSnapShot = disable;
    }

    @Override
    public void disableBottomBarIntercept(boolean disable) {
        mDisableBottomBarIntercept = disable;
        mBottomBar.setClickable(!disable);
    }

    /********************** Bottom bar and shutter **********************/

    private void setShutterLabel(int textId, boolean pressed) {
        mShutterButton.setText(textId);
        // Selected marks the shutter as being in a running state (burst, timer, video, voice)
        // until the matching stop clears it.
        mShutterButton.setSelected(pressed);
    }

    @Override
    public void animateBottomBarToCaptureStart() {
        // Only the pressed look changes; the label stays as it was.
        mShutterButton.setPressed(true);
    }

    @Override
    public void animateBottomBarToBurstStart() {
        setShutterLabel(R.string.shell_shutter_burst, true);
        // The mode bar hides during a burst, and the stop call brings it back through
        // resetToDefaultModuleUI.
        mModeBarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void animateBottomBarToBurstStop() {
        setShutterLabel(R.string.shell_shutter, false);
        mShutterButton.setPressed(false);
        resetToDefaultModuleUI();
    }

    @Override
    public void animateBottomBarToTimerStart() {
        setShutterLabel(R.string.shell_shutter_cancel, true);
        // Both the mode bar and the thumbnail hide while the timer runs, so the shutter acts only
        // as cancel.
        mModeBarView.setVisibility(View.INVISIBLE);
        mThumbnail.setVisibility(View.INVISIBLE);
    }

    @Override
    public void animateBottomBarToTimerStop() {
        setShutterLabel(R.string.shell_shutter, false);
        // The thumbnail comes back, except in intent mode, where it stays invisible.
        mThumbnail.setVisibility(mIntentMode ? View.INVISIBLE : View.VISIBLE);
        resetToDefaultModuleUI();
    }

    @Override
    public void animateBottomBarToVideoStart() {
        // The specs are re-applied before hiding. The other way round, the resetToDefaultModuleUI
        // inside refreshModuleUI would show the mode bar and top bar again during recording.
        refreshModuleUI();
        setShutterLabel(R.string.shell_shutter_stop, true);
        mModeBarView.setVisibility(View.INVISIBLE);
        mThumbnail.setVisibility(View.INVISIBLE);
        mTopBar.setVisibility(View.INVISIBLE);
        mActivity.getHintManager().setRecordTimeViewShown(true);
    }

    @Override
    public void animateBottomBarToVideoStop() {
        setShutterLabel(R.string.shell_shutter_record, false);
        mThumbnail.setVisibility(mIntentMode ? View.INVISIBLE : View.VISIBLE);
        mActivity.getHintManager().setRecordTimeViewShown(false);
        // The default layout is restored first, then the current module's specs are applied over
        // it.
        resetToDefaultModuleUI();
        refreshModuleUI();
    }

    /** Applies the current module's specs again and hands its state to its module UI (getUI). */
    private void refreshModuleUI() {
        ModuleController module = mActivity.getCurrentModule();
        // Without a current module, nothing is re-applied.
        if (module != null) {
            applyModuleSpecs(module.getHardwareSpec(), module.getUISpec());
            if (module instanceof com.syteza.camera.module.CameraModule) {
                ((com.syteza.camera.module.CameraModule) module).getUI();
            }
        }
    }

    @Override
    public void animateBottomBarToVoiceStart() {
        setShutterLabel(R.string.shell_shutter_voice, true);
    }

    @Override
    public void animateBottomBarToVoiceStop() {
        setShutterLabel(R.string.shell_shutter, false);
    }

    @Override
    public void animateBottomBarToScannerStart() {
        // The scanner marks the shutter selected without changing its label.
        mShutterButton.setSelected(true);
        mModeBarView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void animateBottomBarToScannerStop() {
        mShutterButton.setSelected(false);
        resetToDefaultModuleUI();
    }

    @Override
    public boolean isShutterEnabled() {
        // Both the lock flag and the view's own enabled state must allow it.
        return !mDisableShutter && mShutterButton.isEnabled();
    }

    @Override
    public void shutterButtonRequestFocus() {
        mShutterButton.requestFocus();
    }

    @Override
    public void setShutterButtonDisableIcon(boolean disable) {
        // Only dims the icon; the shutter's enabled state is unchanged.
        mShutterButton.setAlpha(disable ? 0.4f : 1f);
    }

    @Override
    public boolean isRecordingSnapshot() {
        return mRecordingSnapshot;
    }

    @Override
    public void startFlashAnimation(boolean shortFlash) {
        // Any running fade is cancelled first, so a new capture restarts the overlay at full
        // opacity. The end action hides it again after the fade.
        mFlashOverlay.animate().cancel();
        mFlashOverlay.setAlpha(1f);
        mFlashOverlay.setVisibility(View.VISIBLE);
        mFlashOverlay.animate().alpha(0f)
                .setDuration(shortFlash ? SHORT_FLASH_ANIMATION_MS : FLASH_ANIMATION_MS)
                .withEndAction(() -> mFlashOverlay.setVisibility(View.GONE)).start();
    }

    @Override
    public void updateCaptureIndicatorThumbnail(Bitmap bitmap) {
        // A null bitmap keeps the previous thumbnail image.
        if (bitmap != null) {
            mThumbnail.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showStickyBottom() {
        mBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStickyBottom() {
        // INVISIBLE keeps the bar's space; isShownStickyBottom is true only for VISIBLE.
        mBottomBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isShownStickyBottom() {
        return mBottomBar.getVisibility() == View.VISIBLE;
    }

    /********************** Modes **********************/

    /** Switches to a mode for a module (e.g. from a scene suggestion or the "more" grid). */
    @Override
    public void onModeSelected(int modeIndex) {
        // Switches the module, then moves the mode bar to the same index, so the bar matches modes
        // chosen outside it.
        mActivity.switchToModule(modeIndex);
        mModeBar.setModeIndex(modeIndex);
    }

    @Override
    public void onTofModeSelected(boolean selected) {
        // Only selecting switches, to mode index 4; deselecting does nothing here.
        if (selected) {
            onModeSelected(4);
        }
    }

    @Override
    public boolean isModeListOpened() {
        return mMoreModeList.getVisibility() == View.VISIBLE;
    }

    /********************** Preview **********************/

    /**
     * Fits the preview (aspectRatio = long side / short side of the buffer) to the width of the
     * screen, under the top bar when it fits there, and tells the renderer and the listeners.
     */
    @Override
    public void updatePreviewAspectRatio(float aspectRatio) {
        // Ratios of zero or below are ignored.
        if (aspectRatio <= 0) {
            return;
        }
        // Calls from other threads are re-posted to the UI handler, because views are touched
        // below.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            mActivity.getUiHandler().post(() -> updatePreviewAspectRatio(aspectRatio));
            return;
        }
        mPreviewAspectRatio = aspectRatio;
        int width = mRoot.getWidth();
        int height = mRoot.getHeight();
        if (width == 0 || height == 0) {
            // Before layout, the root has no size. The retry reads the field, so the latest ratio
            // wins if another call arrives first.
            mRoot.post(() -> updatePreviewAspectRatio(mPreviewAspectRatio));
            return;
        }
        // Turns a short/long ratio into long/short, so 0.75 becomes 1.333.
        float ratio = aspectRatio < 1 ? 1 / aspectRatio : aspectRatio;
        // Landscape layout needs both a landscape screen and the display manager's landscape view.
        boolean landscape = MultiDisplayManager.isLandscapeScreen()
                && mActivity.getDisplayManager().getMIsLandscapeView();
        RectF area;
        if (landscape) {
            // In landscape, the preview is as wide as the height times the ratio allows, capped at
            // the root width and centred horizontally.
            float w = Math.min(width, height * ratio);
            float left = (width - w) / 2f;
            area = new RectF(left, 0, left + w, height);
        } else {
            float h = Math.min(height, width * ratio);
            // Portrait example: a 1080x2340 root at 4/3 gives h = 1440. With a 150 px top bar,
            // 1590 <= 2340, so top = 150. At 16/9, h = 1920; with a 500 px bar, 2420 > 2340, so
            // top = (2340 - 1920) / 2 = 210.
            float top = h + mTopBar.getHeight() <= height ? mTopBar.getHeight() : (height - h) / 2f;
            area = new RectF(0, top, width, top + h);
        }
        mPreviewArea.set(area);
        mHasPreviewArea = true;
        // The GL thread gets its own copy of the area. Unit.INSTANCE is returned because the task
        // is a Kotlin function type.
        mRenderer.runOnGlThread(() -> {
            mTextureManager.updateInputSize(new RectF(area));
            return Unit.INSTANCE;
        });
        mFocusRing.configurePreviewDimensions(area);
        // The grid lines are sized and placed over the preview rectangle with rounded pixel
        // margins.
        FrameLayout.LayoutParams grid = new FrameLayout.LayoutParams(
                Math.round(area.width()), Math.round(area.height()));
        grid.leftMargin = Math.round(area.left);
        grid.topMargin = Math.round(area.top);
        mGridLines.setLayoutParams(grid);
        mCountDownView.onPreviewAreaChanged(area);
        // The activity also receives its own copy, so changes on its side cannot touch
        // mPreviewArea.
        mActivity.onPreviewAreaChanged(new RectF(area));
    }

    @Override
    public void showBlurUntilPreviewReady() {
        mTextureManager.startBlur();
    }

    @Override
    public void hideBlurPreview() {
        mTextureManager.setBlurMode(false);
        // A render is requested so the unblurred frame shows without waiting for the next camera
        // frame.
        mTextureManager.requestTextureRender();
    }

    @Override
    public void onAnimateChangeCamera() {
        mTextureManager.startReversalAnim();
    }

    @Override
    public void singleTapUpOnPreview() {
        // A tap on the preview closes whichever of the settings panel and the "more" grid is open.
        if (mMoreSettingsPanel.getVisibility() == View.VISIBLE) {
            mMoreSettingsPanel.setVisibility(View.GONE);
        }
        if (isModeListOpened()) {
            showMoreModeList(false);
        }
    }

    @Override
    public boolean isFocusAvailableArea(int x, int y) {
        // A point qualifies only inside the preview and off the visible bars. For example, a y
        // equal to the bottom bar's top, or to the top bar's bottom, is rejected while that bar is
        // visible.
        if (!mHasPreviewArea || !mPreviewArea.contains(x, y)) {
            return false;
        }
        return !(mBottomBar.getVisibility() == View.VISIBLE && y >= mBottomBar.getTop())
                && !(mTopBar.getVisibility() == View.VISIBLE && y <= mTopBar.getBottom());
    }

    @Override
    public void stopFocusAnimation() {
        mFocusRing.stopFocusAnimations(true);
    }

    @Override
    public void setPreviewScaleListener(ScaleGestureDetector.OnScaleGestureListener listener,
                                        boolean isZoom) {
        // Replaces any earlier pinch detector; a null listener turns pinching off in
        // onPreviewTouch.
        mScaleDetector = listener == null ? null : new ScaleGestureDetector(mActivity, listener);
    }

    @Override
    public void updateDumpInfo(String info) {
        mDumpInfoView.setText(info);
        // Null or empty text hides the view.
        mDumpInfoView.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean isCurrentInUseViewShown() {
        return mCameraInUseView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setCameraInUseViewShown(boolean shown) {
        mCameraInUseView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /********************** Zoom **********************/

    @Override
    public void initializeZoom(float maxZoom, float minZoom, float zoom, float[] zoomValueList,
                               boolean showZoomSwitch,
                               PreviewOverlay.OnZoomChangedListener listener,
                               boolean supportAudioZoom, boolean showTvMiddleOnly) {
        // A null list becomes an empty array before it reaches the zoom layout.
        mZoomLayout.setupZoom(maxZoom, minZoom, zoom,
                zoomValueList == null ? new float[0] : zoomValueList, showZoomSwitch, listener,
                supportAudioZoom, showTvMiddleOnly);
        mZoomLayout.setCaptureIntent(mIntentMode);
        // The zoom layout becomes the pinch listener unless the spec disables zoom scaling.
        if (mUISpec == null || !mUISpec.disableZoomScale) {
            setPreviewScaleListener(mZoomLayout, true);
        }
    }

    @Override
    public boolean isZoomEnable() {
        return mZoomLayout.isZoomEnabled();
    }

    @Override
    public void showZoomView(boolean show) {
        // Showing is refused when the spec disables zoom; hiding is always allowed.
        if (show && mUISpec != null && mUISpec.disableZoom) {
            return;
        }
        mZoomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShowZoomValue(boolean show) {
        mZoomLayout.setZoomSwitchEnable(show);
    }

    @Override
    public void resetZoomBarValue(float zoom) {
        mZoomLayout.resetZoomBarValue(zoom);
    }

    /** flags 0 hides the zoom controls, anything else shows them again. */
    @Override
    public void updateZoomUI(int flags) {
        if (flags == 0) {
            mZoomLayout.hideZoomLayout();
        } else {
            mZoomLayout.resetZoomLayout();
        }
    }

    @Override
    public float getCurrentRatio() {
        return mZoomLayout.getCurrentRatio();
    }

    /********************** Count down **********************/

    @Override
    public void startCountDown(int seconds) {
        // The capture flag is separate from the view's own counting state: it is set here and
        // cleared only by cancelCountDown.
        mCountDownCapture = true;
        mCountDownView.startCountDown(seconds);
    }

    @Override
    public void cancelCountDown() {
        mCountDownCapture = false;
        mCountDownView.cancelCountDown();
    }

    @Override
    public boolean isCountingDown() {
        return mCountDownView.isCountingDown();
    }

    @Override
    public boolean isCountDownCapture() {
        return mCountDownCapture;
    }

    @Override
    public void setCountDownStatusListener(CountDownView.OnCountDownStatusListener listener) {
        mCountDownView.setCountDownStatusListener(listener);
    }

    @Override
    public void onCountDownPreviewAreaChanged(RectF previewArea) {
        mCountDownView.onPreviewAreaChanged(previewArea);
    }

    @Override
    public void updateCountDownViewOriention() {
        mCountDownView.setOrientation(
                mActivity.getOrientationManager().getDeviceOrientation().getDegrees(), false);
    }

    /********************** Faces **********************/

    @Override
    public void onStartFaceDetection(boolean mirror, Rect cameraBound) {
        // Starting detection also records the camera bounds that face rectangles refer to.
        mFaceDetecting = true;
        mCameraBound = cameraBound;
    }

    @Override
    public void onFaceDetection(Face[] faces) {
        // Faces that arrive while detection is paused or blocked are dropped. Otherwise, the
        // newest array replaces the previous one.
        if (!mFaceDetecting || mFaceBlocked) {
            return;
        }
        mFaces = faces;
        if (mFaceDebug && faces != null) {
            Log.d(TAG, "faces: " + faces.length);
        }
    }

    @Override
    public void updateCameraBound(Rect cameraBound) {
        mCameraBound = cameraBound;
    }

    @Override
    public void pauseFaceDetection() {
        mFaceDetecting = false;
    }

    @Override
    public void resumeFaceDetection() {
        mFaceDetecting = true;
    }

    @Override
    public void clearFaces() {
        mFaces = null;
    }

    @Override
    public void setFaceBlocked(boolean blocked) {
        // Blocking also drops faces already stored, so nothing stale remains once blocking is
        // lifted.
        mFaceBlocked = blocked;
        if (blocked) {
            clearFaces();
        }
    }

    @Override
    public void setFaceViewDebug(boolean debug) {
        mFaceDebug = debug;
    }
}
