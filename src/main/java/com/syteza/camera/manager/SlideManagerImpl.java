/*
 * Keeps a set of slide-setting bars inside one FrameLayout, inflating each one lazily by an
 * integer id from 0 to 9 and switching which one is shown. Two slots drive the switching:
 * mCurSlideBar holds the bar currently counted as shown, and mLastSlideBar holds an earlier bar
 * (only ids 0, 1 or 2) to bring back when the current one goes away. The call order matters: load
 * must run before initializeSlideBar, because inflation uses mSlideBars, and initializeSlideBar
 * must run before showSlideBar, which does nothing for a bar that is not yet inflated. The class
 * also acts as the listener for every bar, so it keeps the front-light type in step across
 * settings, the UI controller and the bar views, and it records skin-tone choices for its getters.
 * saveSlideBarStatus snapshots each bar and drops every view reference; restoreSlideBarStatus
 * looks bars up by id, so they must be initialized again between the two calls.
 */
package com.syteza.camera.manager;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.paramsetting.BaseSlideSettingView;
import com.syteza.camera.ui.paramsetting.BeautyPadSlideSettingView;
import com.syteza.camera.ui.paramsetting.BeautySlideSettingView;
import com.syteza.camera.ui.paramsetting.FrontLightSettingView;
import com.syteza.camera.ui.paramsetting.HighDefinitionPortraitSlideSettingView;
import com.syteza.camera.ui.paramsetting.PortraitBeautySlideSettingView;
import com.syteza.camera.ui.paramsetting.PortraitBlurSlideSettingView;
import com.syteza.camera.ui.paramsetting.SkinToneSlideSettingView;
import com.syteza.camera.ui.paramsetting.SlideBarLayout;
import com.syteza.camera.util.AccessibilityHelper;

/**
 * Passes itself as the listener into every bar it inflates, so value changes, prompts, beauty and
 * skin-tone events from all bars come back through the callback methods below.
 */
public class SlideManagerImpl implements SlideManager, BaseSlideSettingView.OnSlideValueChangeListener,
        BeautySlideSettingView.BeautySlideSettingListener, SkinToneSlideSettingView.SkinToneSlideSettingListener {
    private static final Log.Tag TAG = new Log.Tag("SlideManager");
    private final IAppController mAppController;
    private final ICameraAppUI mUIController;

    /**
     * Id of the bar counted as current, or -1 when there is none. initializeSlideBar makes only
     * ids 0 and 1 current unconditionally, and id 2 only in one case; every other id is reset to
     * -1 there.
     */
    private int mCurSlideBar = -1;
    /**
     * Bar to re-show once nothing is current; -1 when empty. Only ids 0, 1 and 2 are ever stored
     * here, by showSlideBar and by hideSlideBar(boolean).
     */
    private int mLastSlideBar = -1;

    /**
     * Each bar view stays null until initializeSlideBar inflates it and becomes null again after
     * saveSlideBarStatus; a null field is what getSlideSettingView reports as "not initialized".
     */
    private BaseSlideSettingView mSlidePro;
    private BaseSlideSettingView mSlideProVideo;
    private BaseSlideSettingView mSlideFrontLight;
    private BaseSlideSettingView mSlideBeauty;
    private BaseSlideSettingView mSlideBlur;
    private BaseSlideSettingView mSlideBeautyPad;
    private BaseSlideSettingView mSlideHighDefinitionPortrait;
    private BaseSlideSettingView mSlideSkinTone;
    private BaseSlideSettingView mSlideVideoBeauty;
    private BaseSlideSettingView mSlidePortraitBeauty;
    /**
     * Container that every bar layout is inflated into; saveSlideBarStatus walks its children by
     * position.
     */
    private FrameLayout mSlideBars;
    private SlideBarLayout mSlideLayout;

    /**
     * Display rotation in degrees, read at construction and handed to every bar on initialization;
     * setOrientation updates it and saveSlideBarStatus resets it to 0.
     */
    private int mOrientation;
    private final SettingsManager mSettingsManager;
    /**
     * When true, both vibration paths (onSlideValueChanged and onSlideModeChange) stay silent.
     */
    private boolean mIsMuteInteraction;
    /**
     * Raw front-light type; it starts at 0, and only 25091 counts as on in isFrontLightOn.
     */
    private int mFrontLightType;
    /**
     * True when ZUI_PAD_COMPATIBLE is unsupported. In that case bar 2 is shown on top of the
     * current bar without taking either slot, and initializing it never makes it current.
     */
    private final boolean mFrontLightSeparate = !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE);
    /**
     * Starts from feature support and ApiHelper.isRow; the skin-tone callbacks at the end
     * overwrite it.
     */
    private boolean mSkinToneEnable = AppFeatures.supported(AppFeatures.Feature.SKIN_TONE_SUPPORT) && ApiHelper.isRow();
    private boolean mIsSkinAutoLastTime = true;
    /**
     * Snapshot of the bars indexed by child position in mSlideBars. Children that are not bars
     * leave a null entry. The array is non-null only between saveSlideBarStatus and
     * restoreSlideBarStatus.
     */
    private Status[] mCurStatus;

    /**
     * Reads the display orientation and the settings manager once; no views are resolved until
     * load.
     */
    public SlideManagerImpl(IAppController appController, ICameraAppUI uiController) {
        mAppController = appController;
        mUIController = uiController;
        mOrientation = mAppController.getOrientationManager().getDisplayOrientation().getDegrees();
        mSettingsManager = mAppController.getSettingsManager();
    }

    @Override
    public void load(View parent) {
        getSlideBarReferences(parent);
        mSlideLayout.setFrontLightOn(isFrontLightOn());
    }

    /**
     * Both ids are looked up in the given parent; later calls assume they were found.
     */
    private void getSlideBarReferences(View parent) {
        mSlideLayout = parent.findViewById(R.id.slidebar_layout);
        mSlideBars = parent.findViewById(R.id.slide_bars);
    }

    /**
     * Maps a slide id to its field. It returns null both for an id outside 0..9 and for a bar that
     * has not been inflated, and showSlideBar, isShown and the hide methods treat null as "nothing
     * to do".
     */
    public BaseSlideSettingView getSlideSettingView(int slideid) {
        BaseSlideSettingView slide;
        switch (slideid) {
            case 0:
                slide = mSlidePro;
                break;
            case 1:
                slide = mSlideProVideo;
                break;
            case 2:
                slide = mSlideFrontLight;
                break;
            case 3:
                slide = mSlideBeauty;
                break;
            case 4:
                slide = mSlideBlur;
                break;
            case 5:
                slide = mSlideSkinTone;
                break;
            case 6:
                slide = mSlidePortraitBeauty;
                break;
            case 7:
                slide = mSlideVideoBeauty;
                break;
            case 8:
                slide = mSlideBeautyPad;
                break;
            case 9:
                slide = mSlideHighDefinitionPortrait;
                break;
            default:
                slide = null;
                break;
        }
        return slide;
    }

    /**
     * One bar's state as read in saveSlideBarStatus; mode, select and rulervalue go back into
     * restoreSlideView in the same order.
     */
    private static class Status {
        boolean shown;
        int slideid;
        int rulervalue;
        int mode;
        int select;
    }

    @Override
    public void initializeSlideBar(int slideid) {
        Log.d(TAG, "initializeSlideBar " + slideid);
        switch (slideid) {
            case 0: {
                if (mSlidePro == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_PRO");
                    // With a non-null root, View.inflate attaches the layout to mSlideBars and
                    // returns mSlideBars, so findViewById searches the whole container; each bar
                    // layout's view id must be unique across the bars already inflated.
                    mSlidePro = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_manual_capture, mSlideBars)
                            .findViewById(R.id.manual_settings_view);
                }
                // Guards against a layout that lacks the expected view id; the current-bar slot is
                // still updated below.
                if (mSlidePro != null) {
                    mSlidePro.initSlideSettingView(mOrientation, slideid, this);
                }
                mCurSlideBar = 0;
            }
            break;
            case 1: {
                if (mSlideProVideo == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_PRO_VIDEO");
                    mSlideProVideo = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_manual_video, mSlideBars)
                            .findViewById(R.id.manual_video_settings_view);
                }
                if (mSlideProVideo != null) {
                    mSlideProVideo.initSlideSettingView(mOrientation, slideid, this);
                }
                mCurSlideBar = 1;
            }
            break;
            case 2: {
                if (mSlideFrontLight == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_FRONT_LIGHT");
                    mSlideFrontLight = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_front_light, mSlideBars)
                            .findViewById(R.id.frontlight_settings_view);
                }
                if (mSlideFrontLight != null) {
                    mSlideFrontLight.initSlideSettingView(mOrientation, slideid, this);
                    // The front-light bar is scoped by the app controller's module scope, unlike
                    // the beauty bars, which take their scope elsewhere.
                    mSlideFrontLight.setCurrentSettingScope(mAppController.getModuleScope());
                }
                // For example, with mFrontLightSeparate false and type 25091, bar 2 becomes
                // current; in every other case it is not current.
                if (!mFrontLightSeparate && isFrontLightOn()) {
                    mCurSlideBar = 2;
                } else {
                    mCurSlideBar = -1;
                }
            }
            break;
            case 3: {
                if (mSlideBeauty == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_BEAUTY");
                    mSlideBeauty = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_beauty, mSlideBars)
                            .findViewById(R.id.beauty_settings_view);
                }
                if (mSlideBeauty != null) {
                    mSlideBeauty.initSlideSettingView(mOrientation, slideid, this);
                    mSlideBeauty.setFrontLightOn(isFrontLightOn());
                    ((BeautySlideSettingView) mSlideBeauty).setBeautySlideSettingListener(this);
                    // The photo beauty bar takes the current module's beauty scope, while the
                    // video beauty bar (id 7) uses the camera scope.
                    String beautyScope = mAppController.getCurrentModule().getBeautyScope();
                    mSlideBeauty.setCurrentSettingScope(beautyScope);
                }
                mCurSlideBar = -1;
            }
            break;
            case 4: {
                if (mSlideBlur == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_BLUR");
                    mSlideBlur = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_blur, mSlideBars)
                            .findViewById(R.id.portrait_settings_view);
                }
                if (mSlideBlur != null) {
                    mSlideBlur.initSlideSettingView(mOrientation, slideid, this);
                    // The stored camera id under default_scope decides FRONT or BACK facing for
                    // the blur bar; ids 6, 8 and 9 repeat the same lookup for their own bars.
                    int curCameraId = mSettingsManager.getInteger("default_scope",
                            "pref_camera_id_key");
                    OneCamera.Facing cameraFacing = CameraDeviceInfo.getInstance().isFacingFront(curCameraId)
                            ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
                    ((PortraitBlurSlideSettingView) mSlideBlur).setCameraFacing(cameraFacing);
                }
                mCurSlideBar = -1;
            }
            break;
            case 5: {
                if (mSlideSkinTone == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_SKIN_TONE");
                    mSlideSkinTone = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_skin, mSlideBars)
                            .findViewById(R.id.skin_tone_settings_view);
                }
                if (mSlideSkinTone != null) {
                    mSlideSkinTone.initSlideSettingView(mOrientation, slideid, this);
                    ((SkinToneSlideSettingView) mSlideSkinTone).setSkintoneSlideSettingListener(this);
                }
                mCurSlideBar = -1;
            }
            break;
            case 6: {
                if (mSlidePortraitBeauty == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_PORTRAIT_BEAUTY");
                    mSlidePortraitBeauty = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_portrait_beauty, mSlideBars)
                            .findViewById(R.id.portrait_beauty_settings_view);
                }
                if (mSlidePortraitBeauty != null) {
                    mSlidePortraitBeauty.initSlideSettingView(mOrientation, slideid, this);
                    int curCameraId = mSettingsManager.getInteger("default_scope",
                            "pref_camera_id_key");
                    OneCamera.Facing cameraFacing = CameraDeviceInfo.getInstance().isFacingFront(curCameraId)
                            ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
                    ((PortraitBeautySlideSettingView) mSlidePortraitBeauty).setCameraFacing(cameraFacing);
                }
                mCurSlideBar = -1;
            }
            break;
            case 7: {
                if (mSlideVideoBeauty == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_VIDEO_BEAUTY");
                    mSlideVideoBeauty = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_video_beauty, mSlideBars)
                            .findViewById(R.id.video_beauty_settings_view);
                }
                if (mSlideVideoBeauty != null) {
                    mSlideVideoBeauty.initSlideSettingView(mOrientation, slideid, this);
                    mSlideVideoBeauty.setFrontLightOn(isFrontLightOn());
                    ((BeautySlideSettingView) mSlideVideoBeauty).setBeautySlideSettingListener(this);
                    mSlideVideoBeauty.setCurrentSettingScope(mAppController.getCameraScope());
                }
                mCurSlideBar = -1;
            }
            break;
            case 8: {
                if (mSlideBeautyPad == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_BEAUTY_PAD");
                    mSlideBeautyPad = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_beauty_pad, mSlideBars)
                            .findViewById(R.id.beauty_pad_settings_view);
                }
                if (mSlideBeautyPad != null) {
                    mSlideBeautyPad.initSlideSettingView(mOrientation, slideid, this);
                    int curCameraId = mSettingsManager.getInteger("default_scope",
                            "pref_camera_id_key");
                    OneCamera.Facing cameraFacing = CameraDeviceInfo.getInstance().isFacingFront(curCameraId)
                            ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
                    ((BeautyPadSlideSettingView) mSlideBeautyPad).setCameraFacing(cameraFacing);
                }
                mCurSlideBar = -1;
            }
            break;
            case 9: {
                if (mSlideHighDefinitionPortrait == null) {
                    Log.d(TAG, "initializeSlideBar SLIDE_BAR_HIGH_DEFINITION_PORTRAIT");
                    mSlideHighDefinitionPortrait = (BaseSlideSettingView) View
                            .inflate(mSlideBars.getContext(), R.layout.slide_bar_high_definition_portrait, mSlideBars)
                            .findViewById(R.id.high_definition_portrait_settings_view);
                }
                if (mSlideHighDefinitionPortrait != null) {
                    mSlideHighDefinitionPortrait.initSlideSettingView(mOrientation, slideid, this);
                    int curCameraId = mSettingsManager.getInteger("default_scope",
                            "pref_camera_id_key");
                    OneCamera.Facing cameraFacing = CameraDeviceInfo.getInstance().isFacingFront(curCameraId)
                            ? OneCamera.Facing.FRONT : OneCamera.Facing.BACK;
                    ((HighDefinitionPortraitSlideSettingView) mSlideHighDefinitionPortrait).setCameraFacing(cameraFacing);
                }
                mCurSlideBar = -1;
            }
            break;
            default:
                throw new IllegalArgumentException("slideid not known by id=" + slideid);
        }
    }

    @Override
    public void showSlideBar(int slideid, boolean anim) {
        BaseSlideSettingView setting = getSlideSettingView(slideid);
        if (setting == null) {
            // We haven't been inited yet, can't show.
            return;
        }
        // A separate front-light bar is an overlay: it leaves both slots and the other UI
        // untouched and is only made visible.
        if (!(slideid == 2 && mFrontLightSeparate)) {
            mUIController.updateAllUI(768);
            int lastSlideBar = mCurSlideBar;
            if (lastSlideBar != -1) {
                // Passing switching as true stops the private hide from re-showing mLastSlideBar,
                // which would otherwise fight with the bar being shown.
                hideSlideBar(lastSlideBar, false, true);
                if (lastSlideBar == 2
                        || lastSlideBar == 0
                        || lastSlideBar == 1) {
                    mLastSlideBar = lastSlideBar;
                }
            }
            mCurSlideBar = slideid;
        }
        // Visibility, accessibility focus and openSlideView happen only on a hidden-to-visible
        // change, so calling this again for a visible bar does not reopen it.
        if (setting.getVisibility() != View.VISIBLE) {
            setting.setVisibility(View.VISIBLE);
            if (AccessibilityHelper.isAccessibilityEnabled(mSlideBars.getContext())) {
                setting.performAccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, null);
            }
            setting.openSlideView();
        }
    }

    @Override
    public void hideSlideBar(int slideid, boolean anim) {
        hideSlideBar(slideid, anim, false);
        if (slideid == 2) {
            restoreValue(true);
        }
        if (slideid == 4 && mAppController.getButtonManager().getButtonState(23)
                != 0) {
            mAppController.getButtonManager().setButtonState(23, 0);
        }
    }

    /**
     * Hides one bar and keeps the two slots consistent. A bar that is hidden this way is dropped
     * from mLastSlideBar, so it never comes back on its own. If nothing is current afterwards and
     * an earlier bar is remembered, that bar is shown again, except while switching: showSlideBar
     * calls this with switching true before it assigns the new mCurSlideBar.
     */
    private void hideSlideBar(int slideid, boolean anim, boolean switching) {
        if (slideid == mLastSlideBar) {
            mLastSlideBar = -1;
        }
        View curseting = getSlideSettingView(slideid);
        // For an unknown or uninflated id, this returns early, but mLastSlideBar has already been
        // cleared above when it matched.
        if (curseting == null) {
            return;
        }
        if (mCurSlideBar == slideid) {
            mCurSlideBar = -1;
        }
        if (curseting.getVisibility() == View.VISIBLE) {
            curseting.setVisibility(View.GONE);
        }
        if (!switching && mLastSlideBar != -1 && mCurSlideBar == -1) {
            showSlideBar(mLastSlideBar, false);
            // The remembered bar is now current, so the slot is emptied; showSlideBar does not
            // write it here, because nothing was current.
            mLastSlideBar = -1;
        } else {
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                //隐藏滑动条之后也要确保隐藏焦段选择,没有引用焦段选择，此处就使用了引用间接操作了
                mUIController.showZoomView(false);
            }
        }
        // The top prompt is cleared on every path past the null check, including after a
        // remembered bar is re-shown.
        mSlideLayout.hideSlideTopPrompt();
    }

    @Override
    public void hideSlideBar(boolean anim) {
        int slideid = mCurSlideBar;
        if (slideid == -1) {
            return;
        }
        View curseting = getSlideSettingView(slideid);
        if (curseting != null && curseting.getVisibility() == View.VISIBLE) {
            curseting.setVisibility(View.GONE);
            if ((slideid == 2 && !mFrontLightSeparate)
                    || slideid == 0
                    || slideid == 1) {
                mLastSlideBar = slideid;
            }
            // The current slot is cleared only when the bar was actually visible; a hidden current
            // bar keeps its id.
            mCurSlideBar = -1;
        }
        mSlideLayout.hideSlideTopPrompt();
    }

    @Override
    public void restoreSlideBar(boolean anim) {
        if (mCurSlideBar == -1 && mLastSlideBar != -1) {
            View curseting = getSlideSettingView(mLastSlideBar);
            if (curseting != null) {
                mCurSlideBar = mLastSlideBar;
                mLastSlideBar = -1;
                if (curseting.getVisibility() != View.VISIBLE) {
                    curseting.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) { //隐藏滑动条之后也要确保隐藏焦段选择
                mUIController.showZoomView(false);
            }
        }
    }

    @Override
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        if (mSlideLayout != null) {
            mSlideLayout.setOrientation(orientation);
        }
        if (mSlideFrontLight != null) {
            mSlideFrontLight.setOrientation(orientation);
        }
        if (mSlidePro != null) {
            mSlidePro.setOrientation(orientation);
        }
        if (mSlideProVideo != null) {
            mSlideProVideo.setOrientation(orientation);
        }
        if (mSlideBeauty != null) {
            mSlideBeauty.setOrientation(orientation);
        }
        if (mSlideBlur != null) {
            mSlideBlur.setOrientation(orientation);
        }
        if (mSlideHighDefinitionPortrait != null) {
            mSlideHighDefinitionPortrait.setOrientation(orientation);
        }
        if (mSlideBeautyPad != null) {
            mSlideBeautyPad.setOrientation(orientation);
        }
        if (mSlideSkinTone != null) {
            mSlideSkinTone.setOrientation(orientation);
        }
        if (mSlideVideoBeauty != null) {
            mSlideVideoBeauty.setOrientation(orientation);
        }
        if (mSlidePortraitBeauty != null) {
            mSlidePortraitBeauty.setOrientation(orientation);
        }
    }

    @Override
    public void onLayoutOrientationChanged() {
        int oldType = mFrontLightType;
        // Force setFrontLightType to treat the old type as a change
        mFrontLightType = 25089;
        setFrontLightType(oldType, true);
    }

    @Override
    public void onSlideValueChanged(boolean isEnter, boolean fromUser) {
        // Vibrates only when all five hold: the change is from the user, isEnter is true,
        // interaction is not muted, the sound preference is on, and ZUI_PAD_COMPATIBLE is
        // unsupported.
        if (fromUser && isEnter && !mIsMuteInteraction && mSettingsManager.getBoolean("default_scope",
                "pref_camera_sound_key") && !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            mAppController.getSoundPlayer().playVibrateOnly();
        }
    }

    @Override
    public void onShowSlideTopPrompt(String prompt) {
        // A null prompt is ignored, so the current prompt stays.
        if (mSlideLayout != null && prompt != null) {
            mSlideLayout.showSlideTopPrompt(prompt);
        }
    }

    @Override
    public void onHideSlideTopPrompt() {
        if (mSlideLayout != null) {
            mSlideLayout.hideSlideTopPrompt();
        }
    }

    @Override
    public void onSlideModeChange() {
        // Unlike onSlideValueChanged, this checks neither the sound preference nor whether the
        // user caused the change.
        if (!mIsMuteInteraction && !AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            mAppController.getSoundPlayer().playVibrateOnly();
        }
    }

    @Override
    public void setMuteInteraction(boolean mute) {
        mIsMuteInteraction = mute;
    }

    @Override
    public boolean isShown(int slideid) {
        // Returns false for unknown ids and bars not yet inflated, and does not consult
        // mCurSlideBar.
        BaseSlideSettingView setting = getSlideSettingView(slideid);
        return setting != null && setting.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBeautyItemSelected(int key) {
        // The key is passed to the hint manager unchanged as the top-hint id.
        mAppController.getHintManager().showTopHint(key);
    }

    @Override
    public void onBeautySwitchChanged(boolean enable, String prefKey) {
    }

    @Override
    public void onBeautyWhiteClick() {
        if (mSlideBeauty != null && mSlideBeauty.isShown()) {
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                hideSlideBar(8, false);
            } else {
                hideSlideBar(3, false);
            }
            mAppController.getHintManager().hideTopHint(R.string.beauty_face_desc);
            mAppController.getHintManager().hideTopHint(R.string.beauty_face_button_on_desc);
            mAppController.getHintManager().hideTopHint(R.string.beauty_face_button_off_desc);
            mSlideSkinTone.setFrontLightOn(isFrontLightOn());
            showSlideBar(5, false);
        }
    }

    @Override
    public void onSkinToneExitClick() {
        hideSlideBar(5, false);
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            showSlideBar(8, false);
        } else {
            showSlideBar(3, false);
        }
    }

    @Override
    public void onUpdateSubSelectorView(int type) {
    }

    @Override
    public void onColorLevelChanged(int colorIndex, int levelIndex) {
        mIsSkinAutoLastTime = false;
        mSkinToneEnable = true;
        mLastSkinColor = colorIndex;
        mLastSkinLevel = levelIndex;
    }

    @Override
    public void restoreValue(boolean needReset) {
        if (mSlideFrontLight != null) {
            ((FrontLightSettingView) mSlideFrontLight).restoreValue(needReset);
        }
    }

    @Override
    public void saveSlideBarStatus(boolean cancleMode, boolean preview) {
        // The array length equals the child count, so index i always refers to child i. Non-bar
        // children leave null entries that restoreSlideBarStatus skips.
        mCurStatus = new Status[mSlideBars.getChildCount()];
        for (int i = 0; i < mSlideBars.getChildCount(); i++) {
            final View v = mSlideBars.getChildAt(i);
            if (v instanceof BaseSlideSettingView) {
                if (mCurStatus[i] == null) {
                    mCurStatus[i] = new Status();
                }
                mCurStatus[i].shown = v.getVisibility() == View.VISIBLE;
                mCurStatus[i].slideid = ((BaseSlideSettingView) v).getSlideBarId();
                mCurStatus[i].mode = ((BaseSlideSettingView) v).getLastModeIndex();
                mCurStatus[i].select = ((BaseSlideSettingView) v).getSlideModeStatus();
                mCurStatus[i].rulervalue = ((BaseSlideSettingView) v).getCurRulerValue();
                Log.d(TAG, "saveSlidebarStatus " + i + ":" + mCurStatus[i].slideid);
            }
        }
        // Bars initialized after this point receive orientation 0 until setOrientation is called.
        mOrientation = 0;
        mSlideFrontLight = null;
        mSlideProVideo = null;
        mSlidePro = null;
        mSlideBlur = null;
        mSlideBeautyPad = null;
        mSlideHighDefinitionPortrait = null;
        mSlideBeauty = null;
        mSlideSkinTone = null;
        mSlideVideoBeauty = null;
        mSlidePortraitBeauty = null;
    }

    @Override
    public void restoreSlideBarStatus() {
        for (int i = 0; i < mCurStatus.length; i++) {
            if (mCurStatus[i] == null) {
                continue;
            }
            BaseSlideSettingView bssv = getSlideSettingView(mCurStatus[i].slideid);
            Log.d(TAG, "restoreSlidebarStatus " + i + ":" + mCurStatus[i].slideid);
            if (bssv == null) {
                Log.d(TAG, "restoreSlidebarStatus null");
            } else if (mCurStatus[i].shown) {
                bssv.setVisibility(View.VISIBLE);
                bssv.updateParams();
                bssv.restoreSlideView(mCurStatus[i].mode, mCurStatus[i].select, mCurStatus[i].rulervalue);
                // If several saved bars were shown, the last one in child order ends up as the
                // current bar.
                mCurSlideBar = bssv.getSlideBarId();
            } else {
                bssv.setVisibility(View.GONE);
                // The skin-tone bar gets its values back even while hidden, so they are still
                // there when onBeautyWhiteClick shows it.
                if (bssv instanceof SkinToneSlideSettingView) {
                    bssv.updateParams();
                    bssv.restoreSlideView(mCurStatus[i].mode, mCurStatus[i].select, mCurStatus[i].rulervalue);
                }
            }
        }
        mCurStatus = null;
    }

    @Override
    public boolean isFrontLightOn() {
        // Only type 25091 counts as on; every other value, including the initial 0, counts as off.
        return mFrontLightType == 25091;
    }

    @Override
    public void setFrontLightType(int type, boolean fakeRemove) {
        int oldType = mFrontLightType;
        if (oldType != type) {
            mFrontLightType = type;
            if (type == 25091) {
                mSettingsManager.setValueByIndex("default_scope",
                        "pref_frontlight_switch", 1);
            } else {
                mSettingsManager.setValueByIndex("default_scope",
                        "pref_frontlight_switch", 0);
            }
            // The new type has already been stored, so this reflects the new state.
            final boolean isUpdate = isFrontLightOn();
            // The UI controller receives the new type.
            mUIController.setFrontLightType(type);
            if (!fakeRemove) {
                mUIController.getTextureManager().setFrontLightState(isUpdate);
            }
            if (mSlideBeauty != null) {
                mSlideBeauty.setFrontLightOn(isUpdate);
            }
            if (mSlideVideoBeauty != null) {
                mSlideVideoBeauty.setFrontLightOn(isUpdate);
            }
            if (mSlideLayout != null) {
                mSlideLayout.setFrontLightOn(isUpdate);
            }
            if (mSlideBlur != null) {
                mSlideBlur.setFrontLightOn(isUpdate);
            }
            if (mSlideBeautyPad != null) {
                mSlideBeautyPad.setFrontLightOn(isUpdate);
            }
            if (mSlideHighDefinitionPortrait != null) {
                mSlideHighDefinitionPortrait.setFrontLightOn(isUpdate);
            }
        }
    }

    @Override
    public int getFrontLight() {
        return mFrontLightType;
    }

    //关闭所有滑动条
    @Override
    public void disableSlideBar() {
        if (mSlidePro != null) {
            mSlidePro.disableSlideBar(true, false);
        }
        if (mSlideProVideo != null) {
            mSlideProVideo.disableSlideBar(true, false);
        }
        if (mSlideBeauty != null) {
            mSlideBeauty.disableSlideBar(true, false);
        }
        if (mSlideBeautyPad != null) {
            mSlideBeautyPad.disableSlideBar(true, false);
        }
        if (mSlideHighDefinitionPortrait != null) {
            mSlideHighDefinitionPortrait.disableSlideBar(true, false);
        }
        if (mSlideBlur != null) {
            mSlideBlur.disableSlideBar(true, false);
        }
        if (mSlideFrontLight != null) {
            mSlideFrontLight.disableSlideBar(true, false);
        }
        if (mSlideSkinTone != null) {
            mSlideSkinTone.disableSlideBar(true, false);
        }
        if (mSlideVideoBeauty != null) {
            mSlideVideoBeauty.disableSlideBar(true, false);
        }
        if (mSlidePortraitBeauty != null) {
            mSlidePortraitBeauty.disableSlideBar(true, false);
        }
    }

    //开启所有滑动条
    @Override
    public void enableSlideBar() {
        if (mSlidePro != null) {
            mSlidePro.disableSlideBar(false, false);
        }
        if (mSlideProVideo != null) {
            mSlideProVideo.disableSlideBar(false, false);
        }
        if (mSlideBeauty != null) {
            mSlideBeauty.disableSlideBar(false, false);
        }
        if (mSlideBlur != null) {
            mSlideBlur.disableSlideBar(false, false);
        }
        if (mSlideBeautyPad != null) {
            mSlideBeautyPad.disableSlideBar(false, false);
        }
        if (mSlideHighDefinitionPortrait != null) {
            mSlideHighDefinitionPortrait.disableSlideBar(false, false);
        }
        if (mSlideFrontLight != null) {
            mSlideFrontLight.disableSlideBar(false, false);
        }
        if (mSlideSkinTone != null) {
            mSlideSkinTone.disableSlideBar(false, false);
        }
        if (mSlideVideoBeauty != null) {
            mSlideVideoBeauty.disableSlideBar(false, false);
        }
        if (mSlidePortraitBeauty != null) {
            mSlidePortraitBeauty.disableSlideBar(false, false);
        }
    }

    /**
     * Last manual color and level from onColorLevelChanged; both are 0 until the first manual
     * choice.
     */
    private int mLastSkinColor;
    private int mLastSkinLevel;
    /**
     * Changed only through setSkinColorReset; nothing else in this class reads or writes it.
     */
    private boolean mSkinColorReset = false;

    @Override
    public boolean isSkinColorReset() {
        return mSkinColorReset;
    }

    @Override
    public void setSkinColorReset(boolean reset) {
        mSkinColorReset = reset;
    }

    @Override
    public boolean isSkinToneEnable() {
        return mSkinToneEnable;
    }

    @Override
    public boolean isSkinAutoLastTime() {
        return mIsSkinAutoLastTime;
    }

    @Override
    public int getLastSkinColor() {
        return mLastSkinColor;
    }

    @Override
    public int getLastSkinLevel() {
        return mLastSkinLevel;
    }

    @Override
    public void onAutoSkinToneClick() {
        mIsSkinAutoLastTime = true;
        mSkinToneEnable = true;
    }

    @Override
    public void onSkinToneOffClick(boolean openSkin, boolean autoSkin,
            final int colorIndex, final int levelIndex) {
        mSkinToneEnable = openSkin;
        mIsSkinAutoLastTime = autoSkin;
    }
}
