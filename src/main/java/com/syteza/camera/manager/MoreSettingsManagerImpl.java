/*
 * Binds the toggle buttons and radio groups of an expanded "more settings" panel to values in the
 * SettingsManager, and keeps them in step when those values change. load(root) must run first: it
 * caches the panel views, the on/off backgrounds and a new MoreSettingsRadioGroup helper, and
 * initializeMoreSettingsUI then shows, hides and wires each control as the UISpec asks. Each radio
 * group is tagged with its setting key, and that tag is how onSettingChanged,
 * enableButton/disableButton and the duplicate checks in every group initializer find it again.
 * The video quality and fps groups are linked: choosing a quality rewrites the fps setting to one
 * that quality supports, and only the fps values offered for the current quality stay clickable.
 */
package com.syteza.camera.manager;

import android.graphics.drawable.Drawable;
import android.media.CamcorderProfile;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.settings.SettingsUtil;
import com.syteza.camera.ui.MultiToggleImageButton;
import com.syteza.camera.widget.MoreModeOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as a settings listener in the constructor, so onSettingChanged can arrive
 * before load; the null checks there cover that window.
 */
public class MoreSettingsManagerImpl implements MoreSettingsManager, SettingsManager.OnSettingChangedListener {
    private static final Log.Tag TAG = new Log.Tag("MoreSettingsManagerImpl");
    private final ICameraAppUI mUIController;
    /**
     * Fps labels such as "30fps" that the supported configs offer for the currently stored
     * quality; getFpssInQuality refills it and updateVideoFpsClickable reads it right afterwards.
     */
    List<String> mFpssInQuality = new ArrayList<>();
    private MultiToggleImageButton mButtonLivePhotosExpanded;
    private MultiToggleImageButton mButtonFrontCameraFlipExpanded;
    private MultiToggleImageButton mButtonGridlinesExpanded;
    private MultiToggleImageButton mButtonH265Expanded;
    private MultiToggleImageButton mButtonSettingsExpanded;
    private MultiToggleImageButton mButtonVoiceCaptureExpanded;
    private MultiToggleImageButton mButtonFrontLightExpanded;
    private MultiToggleImageButton mButtonAutoEnhancedExpanded;
    private MoreModeOptions mMoreModeOptions;
    private View mRootView;
    /**
     * Toggle backgrounds: the "on" drawable marks a nonzero state index and the "off" drawable
     * marks index 0. Both are loaded in getButtonsReferences.
     */
    private Drawable mButtonBackgroundOn;
    private Drawable mButtonBackgroundOff;
    /**
     * Created in getButtonsReferences around the panel view and stays null until load has run;
     * updateButtonState checks for that.
     */
    MoreSettingsRadioGroup mRadioGroups;
    private final IAppController mAppController;
    private final SettingsManager mSettingsManager;
    private static final int MIN_RADIOBUTTON_COUNT = 1;

    /**
     * The listener is added here, before any view exists, so setting changes that arrive before
     * load find null buttons and a null mRootView and are only logged.
     */
    public MoreSettingsManagerImpl(IAppController app, ICameraAppUI uiController) {
        mAppController = app;
        mUIController = uiController;

        mSettingsManager = app.getSettingsManager();
        mSettingsManager.addListener(this);

    }

    /**
     * Keys that belong to a toggle button update its background and state. Any other key is
     * treated as the tag of a radio group under the root view, and that group's highlight is
     * refreshed from the stored value.
     */
    @Override
    public void onSettingChanged(SettingsManager settingsManager, String key) {
        int currentValueIndex = 0;
        MultiToggleImageButton button = null;
        switch (key) {
            case "pref_live_photos_key":
                currentValueIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_live_photos_key");
                button = mButtonLivePhotosExpanded;
                break;
            case "pref_front_shooting_flip_key":
                currentValueIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_front_shooting_flip_key");
                button = mButtonFrontCameraFlipExpanded;
                break;
            case "pref_video_h265_key":
                currentValueIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_video_h265_key");
                button = mButtonH265Expanded;
                break;
            case "pref_camera_grid_lines":
                currentValueIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_grid_lines");
                button = mButtonGridlinesExpanded;
                break;
            // Voice capture is stored as a boolean that defaults to true here; true maps to state
            // 1 and false to state 0.
            case "pref_voice_capture":
                currentValueIndex =
                        mSettingsManager.getBoolean("default_scope","pref_voice_capture", true) ? 1 : 0;
                button = mButtonVoiceCaptureExpanded;
                break;
            case "pref_frontlight_switch":
            		currentValueIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_frontlight_switch");
            		button = mButtonFrontLightExpanded;
                break;
            case "pref_effect_ai":
                // The AI effect is read from the current module scope rather than the default
                // scope, the same as in initializeAutoEnhancedButton.
                currentValueIndex = mSettingsManager.getBoolean(mAppController.getModuleScope(),"pref_effect_ai") ? 1 : 0;
				button = mButtonAutoEnhancedExpanded;
                break;
            default:
                button = null;
        }
        if (button != null) {
            button.setBackground(currentValueIndex == 0 ? mButtonBackgroundOff :
                    mButtonBackgroundOn);
            // The state is written only when it differs, and it is clamped to at least 0, so a
            // negative index from the settings manager shows as state 0.
            if (button.getState() != currentValueIndex) {
                button.setState(Math.max(currentValueIndex, 0), false);
            }
        } else {
            // A null root means load has not run yet, so there is nothing to look up a tag in.
            if (mRootView == null) {
                Log.d(TAG, "initViews() has not been called");
                return;
            }
            // Keys that have no group tagged with them give null and are ignored, so unrelated
            // settings cost only one lookup.
            ViewGroup viewGroup = (ViewGroup) mRootView.findViewWithTag(key);
            if (viewGroup != null) {
                updateRadioButtonChecked(viewGroup);
            }
        }
    }

    /**
     * Unless the ZUI_PAD_COMPATIBLE feature is on, the panel is turned against the device rotation
     * (90 degrees gives a rotation of -90). The degree is forwarded to the panel either way.
     */
    @Override
    public void onOrientationChanged(int degree) {

        if (mMoreModeOptions != null) {
            if (!AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            	mMoreModeOptions.setRotation(-degree);
            }
            mMoreModeOptions.onOrientationChanged(degree);
        }
    }
    
    /**
     * Must be called before initializeMoreSettingsUI and before any tag lookup, because it sets
     * mRootView, the panel and the radio group helper.
     */
    @Override
    public void load(View root) {
    	getButtonsReferences(root);
    }
    
    /**
     * Hides the button's parent rather than the button, so anything grouped with it disappears
     * too. A null button or one with no parent is left alone.
     */
    @Override
    public void hideButton(MultiToggleImageButton button) {
        if (button != null && button.getParent() != null) {
            View button_group = (View)button.getParent();
            button_group.setVisibility(View.GONE);
        }
    }

    /**
     * The counterpart of hideButton. It makes the button's parent visible, with the same null and
     * no-parent guards.
     */
    @Override
    public void showButton(MultiToggleImageButton button) {
        if (button != null && button.getParent() != null) {
            View button_group = (View)button.getParent();
            button_group.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Only affects a radio group tagged with pref. Toggle buttons have no such tag lookup and are
     * not changed.
     */
    @Override
    public void disableButton(String pref) {
        updateButtonState(pref,false);
    }


    @Override
    public void enableButton(String pref) {
        updateButtonState(pref,true);
    }
    
    /**
     * Each call replaces every cached view and builds a new MoreSettingsRadioGroup around the
     * panel found under this root.
     */
    private void getButtonsReferences(View root) {
    	mRootView = root;
        mMoreModeOptions = (MoreModeOptions) root.findViewById(R.id.more_mode_options_buttons);
        mButtonLivePhotosExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_live_photos_toggle_button);
        mButtonFrontCameraFlipExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_front_shooting_flip_toggle_button);
        mButtonH265Expanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_h265_toggle_button);
        mButtonSettingsExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_settings_toggle_button);
        mButtonFrontLightExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_front_light_toggle_button);
        mButtonAutoEnhancedExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_auto_enhance_toggle);
        mButtonVoiceCaptureExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_voicecapture_toggle_button);
        mButtonGridlinesExpanded = (MultiToggleImageButton) root.findViewById(R.id.expanded_grid_lines_toggle_button);
        // The backgrounds are shared drawable instances that every toggle button in the panel
        // reuses.
        mButtonBackgroundOn = mAppController.getAndroidContext().getDrawable(
                R.drawable.moresettings_button_bg_circle_pressed);
        mButtonBackgroundOff = mAppController.getAndroidContext().getDrawable(
                R.drawable.moresettings_button_bg_circle_normal);
        mRadioGroups = new MoreSettingsRadioGroup(mAppController.getActivityContext(),mMoreModeOptions);
    }
    

    /**
     * The order matters: toggles first, then radio groups, which read the stored settings to set
     * their highlights, and only then is the panel marked layout-ready.
     */
    @Override
    public void initializeMoreSettingsUI(HardwareSpec hardwareSpec, UISpec uiSpec, ButtonManager.IButtonCallback callback,
            boolean initMenu) {
        initializeButtons(uiSpec);
        initializeRadioGroups(hardwareSpec, uiSpec, callback);
        mMoreModeOptions.setLayoutReady(true);
    }
    

    /**
     * Existing groups are cleared through the helper first. Each group initializer below still
     * returns early if a view with its key tag is found under the root.
     */
    private void initializeRadioGroups(HardwareSpec hardwareSpec, UISpec uiSpec, ButtonManager.IButtonCallback callback) {
    	
    		mRadioGroups.removeAllRadioGroups();

        // When both the front and back video flags are set, initializeVideoRadioGroups uses the
        // front configs.
        if (uiSpec.showExpandedFrontVideo || uiSpec.showExpandedBackVideo) {
            initializeVideoRadioGroups(uiSpec);
        }
        if (uiSpec.enableExpandedSelfTimer) {
            initializeCountdownRadioButtons(callback, null,R.array.moresettings_countdown_duration_icons,R.array.countdown_duration_cavv);
        }
        if (hardwareSpec.isHdrSupported() && uiSpec.enableHdr) {
            initializeHdrRadioButtons(callback, null,R.array.moresettings_hdr_icons,R.array.hdr_cavv);
        }
        if (uiSpec.enableTorch) {
            initializeTorchRadioButtons(callback, null,R.array.moresettings_camera_torch_icons,R.array.camera_torch_descriptions);
        }
        if (uiSpec.enableFlash) {
            // Flash and the two ratio rows take their callbacks from UISpec, while self-timer, HDR
            // and torch share the callback passed in.
            initializeFlashRadioButtons(uiSpec.flashCallback, null,R.array.moresettings_camera_flashmode_icons,R.array.camera_flash_descriptions);
        }
        if (uiSpec.showExpandedFrontRatios) {
            initializeFrontRatioRadioButtons(uiSpec.ratioCallback, null);
        }
        if (uiSpec.showExpandedBackRatios) {
            initializeBackRatioRadioButtons(uiSpec.ratioCallback, null);
        }
        // After all groups exist, one pass sets every highlight from the stored values. For the
        // quality groups this pass also limits which fps buttons are clickable.
        updateRadioButtonChecked();
    }
    

    /**
     * Collects the distinct sizes and fps labels, in config order, from the front or back
     * supported configs. For example, configs (A,30), (A,60) and (B,30) give qualities [A, B] and
     * fps ["30fps", "60fps"]. The fps row is built first and only when there is more than one fps;
     * the quality row is always built, even if its list is empty.
     */
    private void initializeVideoRadioGroups(UISpec uiSpec) {
        List<CameraDeviceInfo.VideoConfiguration> vidConfigs;
        if (uiSpec.showExpandedFrontVideo) {
            vidConfigs = CameraDeviceInfo.getInstance().getFrontSupportedVideoConfigs();
        } else {
            vidConfigs = CameraDeviceInfo.getInstance().getBackSupportedVideoConfigs();
        }
        List<String> qualities = new ArrayList<String>();
        List<String> fpss = new ArrayList<String>();
        for (int i = 0; i < vidConfigs.size(); i++) {
            String quality = vidConfigs.get(i).getVideoSize();
            int fps = vidConfigs.get(i).getFps();

            // A config is kept only if its size is non-empty, its fps is positive, and
            // CamcorderProfile reports a profile for the quality id that SettingsUtil derives from
            // the size string.
            if (!quality.isEmpty() && fps > 0 && CamcorderProfile.hasProfile(
                SettingsUtil.convertToQuality(quality,mAppController.getActivityContext()))) {
                String strFps = getFpsString(fps);
                if (!qualities.contains(quality)) {
                    qualities.add(quality);
                }
                if (!fpss.contains(strFps)) {
                    fpss.add(strFps);
                }
            }
        }
        if (fpss.size() > 1) {
            initializeVideoFpssRG(fpss, uiSpec.showExpandedFrontVideo, uiSpec.videoQualityFpsCallback);
        }

        initializeVideoQualitiesRG(qualities, uiSpec.showExpandedFrontVideo, uiSpec.videoQualityFpsCallback);
    }
    

    /**
     * Builds the quality row for one camera side, tagged with that side's quality key. It returns
     * early if a view with that tag already exists, so the row is never added twice.
     */
    private void initializeVideoQualitiesRG(List<String> qualities, boolean isFrontCamera,
            final ButtonManager.IButtonCallback callback) {
        final String tag = isFrontCamera ? "pref_video_quality_front_key"
                : "pref_video_quality_back_key";

        if (mRootView.findViewWithTag(tag) != null) {
            return;
        }

        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag(tag);

        String curQuality = getCurrentVideoQuality(isFrontCamera ? "pref_video_quality_front_key"
                : "pref_video_quality_back_key");

        mRadioGroups.addRadioButtons(qualities, rg, curQuality);

        // The checked id is used as a child index here; an id with no child at that index is
        // ignored.
        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            // If the id is invalid, do nothing.
            View rbView = radioGroup.getChildAt(id);
            if (rbView == null) {
                return;
            }

            String oldQuality = getCurrentVideoQuality(isFrontCamera ? "pref_video_quality_front_key"
                    : "pref_video_quality_back_key");
            final String newQuality = ((RadioButton) rbView).getText().toString();

            // Re-selecting the stored quality does nothing. A real change writes the new quality,
            // rewrites fps to a value it supports, refreshes the highlights and then notifies the
            // callback.
            if (!oldQuality.equals(newQuality)) {
                mSettingsManager.set("default_scope",isFrontCamera ? "pref_video_quality_front_key"
                        : "pref_video_quality_back_key", newQuality);
                setDefaultFpsForQuailty(isFrontCamera, newQuality);

                // For a quality group this also recomputes mFpssInQuality and updates which
                // buttons in the matching fps group are clickable, so it must come after the fps
                // setting is rewritten.
                updateRadioButtonChecked(radioGroup);

                if (callback != null) {
                    callback.onStateChanged(id);
                }
            }
        });
    }


    /**
     * Keeps the stored fps if any config with this size offers it. Otherwise it picks the lowest
     * matching fps, starting from 30. Example: stored 60 with configs at 24 and 30 gives 24;
     * configs at only 60 and 120 leave 30. The setting is written only when the chosen value
     * differs from the stored one.
     */
    private void setDefaultFpsForQuailty(boolean isFrontCamera, String quality) {
        List<CameraDeviceInfo.VideoConfiguration> vidConfigs = isFrontCamera ? CameraDeviceInfo.getInstance()
                .getFrontSupportedVideoConfigs()
                : CameraDeviceInfo.getInstance().getBackSupportedVideoConfigs();
        int defaultFps = 30;
        int curFps = mSettingsManager.getInteger("default_scope",isFrontCamera ? "pref_video_front_fps_key"
                            : "pref_video_back_fps_key");

        for (int i = 0; i < vidConfigs.size(); i++) {
            if (quality.equals(vidConfigs.get(i).getVideoSize())) {
                int fps = vidConfigs.get(i).getFps();
                if (fps == curFps) {
                    defaultFps = curFps;
                    break;
                }
                if (fps < defaultFps) {
                    defaultFps = fps;
                }
            }
        }
        if (defaultFps != curFps) {
            mSettingsManager.set("default_scope",isFrontCamera ? "pref_video_front_fps_key" : "pref_video_back_fps_key",
                            defaultFps);
        }
    }
    

    /**
     * Builds the fps row for one camera side, tagged with that side's fps key. It returns early if
     * a view with that tag already exists.
     */
    private void initializeVideoFpssRG(List<String> fPss, boolean isFrontCamera,
            final ButtonManager.IButtonCallback callback) {
        final String curFps_key = isFrontCamera ? "pref_video_front_fps_key"
                : "pref_video_back_fps_key";
        if (mRootView.findViewWithTag(curFps_key) != null) {
            return;
        }

        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag(curFps_key);
        int curFps = mSettingsManager.getInteger("default_scope",isFrontCamera ? "pref_video_front_fps_key"
                            : "pref_video_back_fps_key");

        // The current fps is turned into a label in the same "<n>fps" form as the button labels,
        // so the helper can match it by text.
        mRadioGroups.addRadioButtons(fPss, rg, getFpsString(curFps));

        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            // If the id is invalid, do nothing.
            View rbView = radioGroup.getChildAt(id);
            if (rbView == null) {
                return;
            }

            int oldFps = mSettingsManager.getInteger("default_scope",
                    isFrontCamera ? "pref_video_front_fps_key" : "pref_video_back_fps_key");
            String fpsStr = ((RadioButton) rbView).getText().toString();
            // The last three characters are dropped to undo getFpsString, so "60fps" becomes 60. A
            // label without that suffix would make parseInt throw.
            int newFps = Integer.parseInt(fpsStr.substring(0,fpsStr.length()-3));
            // Only a real change is written; the group is then re-highlighted and the callback
            // gets the checked id.
            if (oldFps != newFps) {
                mSettingsManager.set("default_scope",isFrontCamera ? "pref_video_front_fps_key"
                        : "pref_video_back_fps_key", newFps);
                updateRadioButtonChecked(radioGroup);

                if (callback != null) {
                    callback.onStateChanged(id);
                }
            }
        });
    }

    /**
     * Each toggle is set up and shown when its UISpec flag is set and hidden otherwise. The
     * settings button uses an inverse flag, hideExpandedSettings.
     */
    private void initializeButtons(UISpec uiSpec) {
    	
    		if (uiSpec.hideExpandedSettings) {
            hideButton(mButtonSettingsExpanded);
        } else {
            // The settings and grid-line buttons take their callbacks from the UI controller,
            // while the others take them from UISpec or pass null.
            initializeSettingsButton(mButtonSettingsExpanded,mUIController.getSettingsCallback(),null,R.array.ic_settings_icons);
            showButton(mButtonSettingsExpanded);
        }
    	
        if (uiSpec.showExpandedFrontCameraFlip) {
            // Flip, H265 and live-photo buttons get null callbacks, so their listeners only write
            // the setting index.
            initializeFrontCameraFlipButton(mButtonFrontCameraFlipExpanded,null,null,R.array.moresettings_flip_icons);
            showButton(mButtonFrontCameraFlipExpanded);
        } else {
            hideButton(mButtonFrontCameraFlipExpanded);
        }
        if (uiSpec.showExpandedH265) {
            initializeVideoH265Button(mButtonH265Expanded,null,null, R.array.moresettings_h265_icons);
            showButton(mButtonH265Expanded);
        } else {
            hideButton(mButtonH265Expanded);
        }
        if (uiSpec.showExpandedVoiceCapture) {
            initializeVoiceCaptureButton(mButtonVoiceCaptureExpanded,uiSpec.voiceCaptureCallback,null, R.array.moresettings_voice_icons);
            showButton(mButtonVoiceCaptureExpanded);
        } else {
            hideButton(mButtonVoiceCaptureExpanded);
        }
        if (uiSpec.enableExpandedGridLines) {
            initializeGridLinesButton(mButtonGridlinesExpanded,mUIController.getGridLinesCallback(),null,R.array.moresettings_grid_lines_icons);
            showButton(mButtonGridlinesExpanded);
        } else {
            hideButton(mButtonGridlinesExpanded);
        }
        if (uiSpec.showExpandedFrontLight) {
        	    initializeFrontLightButton(mButtonFrontLightExpanded,uiSpec.frontLightCallback,null,R.array.moresettings_front_light_icons);
            showButton(mButtonFrontLightExpanded);
        } else {
            hideButton(mButtonFrontLightExpanded);
        }
        if (uiSpec.showExpandedAutoEnhanced) {
        	    initializeAutoEnhancedButton(mButtonAutoEnhancedExpanded,uiSpec.autoEnhancedCallback,null,R.array.moresettings_auto_enhance_icons);
            showButton(mButtonAutoEnhancedExpanded);
        } else {
            hideButton(mButtonAutoEnhancedExpanded);
        }
        if (uiSpec.showExpandedLivePhotos) {
            initializeLivePhotosButton(mButtonLivePhotosExpanded,null,null,R.array.moresettings_live_photos_icons);
            showButton(mButtonLivePhotosExpanded);
        } else {
            hideButton(mButtonLivePhotosExpanded);
        }
    }

    /**
     * Sets up the H265 toggle: icons are overridden when iconsId is positive, the stored index
     * (clamped to 0) sets the background and state, and each state change is written back by index
     * before the callback runs.
     */
    private void initializeVideoH265Button(MultiToggleImageButton button, ButtonManager.IButtonCallback callback,
            ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
        if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
        int currentIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_video_h265_key");
        button.setBackground(
                Math.max(currentIndex, 0) == 0 ? mButtonBackgroundOff : mButtonBackgroundOn);
        button.setState(Math.max(currentIndex, 0), false);
        setPreChangeCallback(button, preChangeCallback);
        button.setOnStateChangeListener((View view, int state) -> {
            mSettingsManager.setValueByIndex("default_scope","pref_video_h265_key", state);
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    
    private void initializeFrontCameraFlipButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
        if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
        int currentIndex =
                mSettingsManager.getIndexOfCurrentValue("default_scope","pref_front_shooting_flip_key");
        button.setBackground(Math.max(currentIndex, 0) == 0 ? mButtonBackgroundOff : mButtonBackgroundOn);
        button.setState(Math.max(currentIndex, 0), false);
        setPreChangeCallback(button, preChangeCallback);
        button.setOnStateChangeListener((View view, int state) -> {
            mSettingsManager.setValueByIndex("default_scope","pref_front_shooting_flip_key", state);
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    
    /**
     * The settings button is not tied to a stored value. Only its icons and content descriptions
     * are set, and its state changes are passed straight to the callback.
     */
    private void initializeSettingsButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
        if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
        button.overrideContentDescriptions(R.array.settings_cavv);
        setPreChangeCallback(button, preChangeCallback);
        button.setOnStateChangeListener((View view, int state) -> {
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    
    /**
     * The initial state comes from the voice capture boolean, but the listener does not write it
     * back. Storing the change is up to the callback, and onSettingChanged then resyncs the
     * button. No pre-change listener is installed here.
     */
    public void initializeVoiceCaptureButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
        if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
        int currentIndex =
                mSettingsManager.getBoolean("default_scope","pref_voice_capture") ? 1 : 0;
        button.setBackground(currentIndex != 0 ? mButtonBackgroundOn : mButtonBackgroundOff);
        button.setState(Math.max(currentIndex, 0), false);
        button.setOnStateChangeListener((View view, int state) -> {
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });

    }
    
    /**
     * Like the H265 button, except that no pre-change listener is installed; each state is written
     * back by index to the grid-lines key.
     */
    private void initializeGridLinesButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
        if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
        int currentIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_grid_lines");
        button.setBackground(
                Math.max(currentIndex, 0) == 0 ? mButtonBackgroundOff : mButtonBackgroundOn);
        button.setState(Math.max(currentIndex, 0), false);
        button.setOnStateChangeListener((View view, int state) -> {
            mSettingsManager.setValueByIndex("default_scope","pref_camera_grid_lines", state);
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    
    /**
     * The on/off state comes from the slide manager, not from settings. Each change runs the
     * callback first, then sets the front-light type, then may start the animation.
     */
    private void initializeFrontLightButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
    	  if (iconsId > 0) {
              button.overrideImageIds(iconsId);
          }
        button.setBackground(
                mAppController.getSlideManager().isFrontLightOn() ?
                mButtonBackgroundOn :
                mButtonBackgroundOff);
        button.setState(mAppController.getSlideManager().isFrontLightOn() ?  1 : 0, false);
        setPreChangeCallback(button, preChangeCallback);
        button.setOnStateChangeListener((View view, int state) -> {
            if (callback != null) {
                callback.onStateChanged(state);
            }

            // Front light type codes: 25091 switches it on, 25090 off.
            if (state > 0) {
            	    mAppController.getSlideManager().setFrontLightType(25091,true);
            } else {
            	    mAppController.getSlideManager().setFrontLightType(25090,true);
            }
            // The animation starts only when the texture manager's front-light state disagrees
            // with the new button state, for example state 1 while the texture reports false.
            if (mUIController.getTextureManager().getFrontLightState() != (state > 0)) {
            	    mUIController.getTextureManager().startFrontLightAnim();
            }
        });
    }
    
    /**
     * The initial state comes from the module-scoped AI effect boolean. The listener only forwards
     * the state to the callback, which must store it for onSettingChanged to resync the button.
     */
    private void initializeAutoEnhancedButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
    	    if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
    	    
    	    int currentIndex = mSettingsManager.getBoolean(mAppController.getModuleScope(),"pref_effect_ai") ? 1 : 0;
        button.setBackground(
                currentIndex == 0 ? mButtonBackgroundOff : mButtonBackgroundOn);
        button.setState(Math.max(currentIndex, 0), false);
        setPreChangeCallback(button, preChangeCallback);
        button.setOnStateChangeListener((View view, int state) -> {
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    
    /**
     * Same pattern as the H265 toggle, using the live-photos key in the default scope.
     */
    private void initializeLivePhotosButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId) {
        if (iconsId > 0) {
            button.overrideImageIds(iconsId);
        }
        int currentIndex =
                mSettingsManager.getIndexOfCurrentValue("default_scope","pref_live_photos_key");
        button.setBackground(
                Math.max(currentIndex, 0) == 0 ? mButtonBackgroundOff : mButtonBackgroundOn);
        button.setState(Math.max(currentIndex, 0), false);
        setPreChangeCallback(button, preChangeCallback);
        button.setOnStateChangeListener((View view, int state) -> {
            mSettingsManager.setValueByIndex("default_scope","pref_live_photos_key", state);
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    
    /**
     * The self-timer row uses icon and description arrays. The checked id is written straight
     * through as the value index, with no check that it differs from the stored one.
     */
    public void initializeCountdownRadioButtons(final ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId,int cavvId) {
        if (mRootView.findViewWithTag("pref_camera_countdown_duration_key") != null) {
            return;
        }

        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag("pref_camera_countdown_duration_key");
        int currentIndex =
                mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_countdown_duration_key");
        mRadioGroups.addRadioButtons(iconsId, rg, currentIndex,cavvId);

        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            mSettingsManager.setValueByIndex("default_scope","pref_camera_countdown_duration_key", id);

            if (callback != null) {
                callback.onStateChanged(id);
            }
        });

    }
    
    /**
     * HDR is stored in the camera scope. After each write, flash is reconciled: HDR "on" forces
     * flash to "off", and HDR "auto" changes flash to "auto" unless it is already "off" or "auto".
     * For example, HDR "auto" with flash "on" stores flash "auto".
     */
    public void initializeHdrRadioButtons(final ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId,int cavvId) {
        if (mRootView.findViewWithTag("pref_camera_hdr_key") != null) {
            return;
        }

        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag("pref_camera_hdr_key");
        int currentIndex = mSettingsManager.getIndexOfCurrentValue(mAppController.getCameraScope(),"pref_camera_hdr_key");
        mRadioGroups.addRadioButtons(iconsId, rg, currentIndex,cavvId);

        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            mSettingsManager.setValueByIndex(mAppController.getCameraScope(),"pref_camera_hdr_key", id);
            String hdr = mSettingsManager.getString(mAppController.getCameraScope(),"pref_camera_hdr_key");
            String flash = mSettingsManager.getString(mAppController.getCameraScope(),"pref_camera_flashmode_key");
            if (hdr.equals("on") && !flash.equals("off")) {
                mSettingsManager.set(mAppController.getCameraScope(),"pref_camera_flashmode_key", "off");
            } else if (hdr.equals("auto") && !flash.equals("off") && !flash.equals("auto")){
                mSettingsManager.set(mAppController.getCameraScope(),"pref_camera_flashmode_key", "auto");
            }
            if (callback != null) {
                callback.onStateChanged(id);
            }
        });
    }
    
    /**
     * This mirrors the HDR rule. Flash "on" or "torch" forces HDR to "off", and flash "auto"
     * changes HDR to "auto" unless it is already "off" or "auto", so the two settings are never
     * both fully on.
     */
    public void initializeFlashRadioButtons(final ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId,int cavvId) {
        if (mRootView.findViewWithTag("pref_camera_flashmode_key") != null) {
            return;
        }

        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag("pref_camera_flashmode_key");
        int currentIndex = mSettingsManager.getIndexOfCurrentValue(mAppController.getCameraScope(),"pref_camera_flashmode_key");
        mRadioGroups.addRadioButtons(iconsId, rg, currentIndex,cavvId);

        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            mSettingsManager.setValueByIndex(mAppController.getCameraScope(),"pref_camera_flashmode_key", id);

            String flash = mSettingsManager.getString(mAppController.getCameraScope(),"pref_camera_flashmode_key");
            String hdr = mSettingsManager.getString(mAppController.getCameraScope(),"pref_camera_hdr_key");
            if ((flash.equals("on") || flash.equals("torch")) && !hdr.equals("off")) {
                mSettingsManager.set(mAppController.getCameraScope(),"pref_camera_hdr_key", "off");
            } else if (flash.equals("auto") && !hdr.equals("off") && !hdr.equals("auto")){
                mSettingsManager.set(mAppController.getCameraScope(),"pref_camera_hdr_key", "auto");
            }

            if (callback != null) {
                callback.onStateChanged(id);
            }
        });
    }
    
    /**
     * Torch is a plain camera-scoped index write with no cross-setting rules.
     */
    public void initializeTorchRadioButtons(final ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback,int iconsId,int cavvId) {
        if (mRootView.findViewWithTag("pref_camera_torch_key") != null) {
            return;
        }

        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag("pref_camera_torch_key");
        int currentIndex = mSettingsManager.getIndexOfCurrentValue(mAppController.getCameraScope(),"pref_camera_torch_key");
        mRadioGroups.addRadioButtons(iconsId, rg, currentIndex,cavvId);

        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            mSettingsManager.setValueByIndex(mAppController.getCameraScope(),"pref_camera_torch_key", id);
            if (callback != null) {
                callback.onStateChanged(id);
            }
        });
    }
    
    /**
     * The back ratio titles come from CameraDeviceInfo, and the stored index picks the title to
     * highlight.
     */
    public void initializeBackRatioRadioButtons(final ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback) {
        if (mRootView.findViewWithTag("pref_camera_back_ratio_key") != null) {
            return;
        }
        
        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag("pref_camera_back_ratio_key");
        
        int currentIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_back_ratio_key");
        String[] currentItems = CameraDeviceInfo.getInstance().getBackRatios().getTitles();
        List<String> items = new ArrayList<String>();
        Collections.addAll(items, currentItems);
        // Buttons are added only when the stored index is a valid title index. Otherwise the
        // group stays empty but keeps its tag and listener.
        if (currentItems != null && currentIndex >= 0 && currentIndex < currentItems.length) {
            mRadioGroups.addRadioButtons(items, rg,currentItems[currentIndex]);
        }
        
        // A click on the ratio already stored returns early, so the picture-ratio flag, the write
        // and the callback happen only for a new ratio. The flag is set before the write.
        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            if (mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_back_ratio_key") == id) {
                return;
            }
            mMoreModeOptions.setIsPictureRatioClicked(true);
            mSettingsManager.setValueByIndex("default_scope","pref_camera_back_ratio_key", id);
            if (callback != null) {
                callback.onStateChanged(id);
            }
        });
    }
    
    /**
     * Same as the back-ratio row, but using the front ratio titles and the front ratio key.
     */
    public void initializeFrontRatioRadioButtons(final ButtonManager.IButtonCallback callback,ButtonManager.IButtonCallback preChangeCallback) {
        if (mRootView.findViewWithTag("pref_camera_front_ratio_key") != null) {
            return;
        }
        
        RadioGroup rg = mRadioGroups.initializeAndGetRadioGroup();
        rg.setTag("pref_camera_front_ratio_key");
        
        int currentIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_front_ratio_key");
        String[] currentItems = CameraDeviceInfo.getInstance().getFrontRatios().getTitles();
        List<String> items = new ArrayList<String>();
        Collections.addAll(items, currentItems);
        if (currentItems != null && currentIndex >= 0 && currentIndex < currentItems.length) {
            mRadioGroups.addRadioButtons(items, rg,currentItems[currentIndex]);
        }
        
        rg.setOnCheckedChangeListener((RadioGroup radioGroup, int id) -> {
            if (mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_front_ratio_key") == id) {
                return;
            }
            mMoreModeOptions.setIsPictureRatioClicked(true);
            mSettingsManager.setValueByIndex("default_scope","pref_camera_front_ratio_key", id);

            if (callback != null) {
                callback.onStateChanged(id);
            }
        });
    }
    

    
    /**
     * The group's tag decides how it is refreshed. Index-based groups are tinted by index, ratio
     * groups by title when the index is in range, and video groups by quality string or "<n>fps"
     * label. Exceptions are logged rather than thrown, so one bad group does not break the
     * settings listener or initialization.
     */
    private void updateRadioButtonChecked(ViewGroup viewGroup) {
        try {
            if ("pref_camera_countdown_duration_key".equals(viewGroup.getTag())) {
                int currentValue =mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_countdown_duration_key");
                mRadioGroups.tintRadioButton(viewGroup,currentValue);
            }
            if ("pref_camera_hdr_key".equals(viewGroup.getTag())) {
                int currentValue = mSettingsManager.getIndexOfCurrentValue(mAppController.getCameraScope(),"pref_camera_hdr_key");
                mRadioGroups.tintRadioButton(viewGroup,currentValue);
            }
            if ("pref_camera_flashmode_key".equals(viewGroup.getTag())) {
                int currentValue = mSettingsManager.getIndexOfCurrentValue(mAppController.getCameraScope(),"pref_camera_flashmode_key");
                mRadioGroups.tintRadioButton(viewGroup,currentValue);
            }
            if ("pref_camera_torch_key".equals(viewGroup.getTag())) {
                int currentValue = mSettingsManager.getIndexOfCurrentValue(mAppController.getCameraScope(),"pref_camera_torch_key");
                mRadioGroups.tintRadioButton(viewGroup,currentValue);
            }
            if ("pref_camera_back_ratio_key".equals(viewGroup.getTag())) {
                int currentIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_back_ratio_key");
                String[] currentItems = CameraDeviceInfo.getInstance().getBackRatios().getTitles();
                if (currentItems != null && currentIndex >= 0 && currentIndex < currentItems.length) {
                	    mRadioGroups.tintRadioButton(viewGroup,currentItems[currentIndex]);
                }
            }
            if ("pref_camera_front_ratio_key".equals(viewGroup.getTag())) {
                int currentIndex = mSettingsManager.getIndexOfCurrentValue("default_scope","pref_camera_front_ratio_key");
                String[] currentItems = CameraDeviceInfo.getInstance().getFrontRatios().getTitles();
                if (currentItems != null && currentIndex >= 0 && currentIndex < currentItems.length) {
                	    mRadioGroups.tintRadioButton(viewGroup,currentItems[currentIndex]);
                }
            }
            if ("pref_video_quality_front_key".equals(viewGroup.getTag())) {
                String currentValue = mSettingsManager.getString("default_scope","pref_video_quality_front_key");
                mRadioGroups.tintRadioButton(viewGroup, currentValue);
                // mFpssInQuality must be refilled for the new quality before
                // updateVideoFpsClickable reads it.
                getFpssInQuality(true, currentValue);
                updateVideoFpsClickable(true);
            }
            if ("pref_video_front_fps_key".equals(viewGroup.getTag())) {
                int currentValue = mSettingsManager.getInteger("default_scope","pref_video_front_fps_key");
                mRadioGroups.tintRadioButton(viewGroup,getFpsString(currentValue));
            }
            if ("pref_video_quality_back_key".equals(viewGroup.getTag())) {
                String currentValue = mSettingsManager.getString("default_scope","pref_video_quality_back_key");
                mRadioGroups.tintRadioButton(viewGroup, currentValue);
                getFpssInQuality(false, currentValue);
                updateVideoFpsClickable(false);
            }
            if ("pref_video_back_fps_key".equals(viewGroup.getTag())) {
                int currentValue = mSettingsManager.getInteger("default_scope","pref_video_back_fps_key");
                mRadioGroups.tintRadioButton(viewGroup,getFpsString(currentValue));
            }
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }
    
    /**
     * Walks every child of the panel; each child is cast to ViewGroup, and null children are
     * skipped.
     */
    private void updateRadioButtonChecked() {
        for (int i = 0; i < mMoreModeOptions.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) mMoreModeOptions.getChildAt(i);
            if (viewGroup != null) {
                updateRadioButtonChecked(viewGroup);
            }
        }
    }
    
    /**
     * true selects the front fps group and false the back one. If there is no fps group, for
     * example because only one fps existed, nothing happens. The group is re-tinted after its
     * clickable set changes.
     */
    private void updateVideoFpsClickable(boolean boolValue) {
        View view = boolValue
                ? mRootView.findViewWithTag("pref_video_front_fps_key")
                : mRootView.findViewWithTag("pref_video_back_fps_key");
        if (view instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup) view;
            mRadioGroups.updateRadioButtonClickable(rg, mFpssInQuality);
            updateRadioButtonChecked(rg);
        }
    }
    
    /**
     * Collects the fps label of every config, front or back, whose size equals the given string.
     * Two configs with the same size and fps add the same label twice.
     */
    private void getFpssInQuality(boolean isFront, String bestfps) {
        mFpssInQuality.clear();
        List<CameraDeviceInfo.VideoConfiguration> vidConfigs = isFront ? CameraDeviceInfo.getInstance()
                .getFrontSupportedVideoConfigs()
                : CameraDeviceInfo.getInstance().getBackSupportedVideoConfigs();

        for (int i = 0; i < vidConfigs.size(); i++) {
            if (bestfps.equals(vidConfigs.get(i).getVideoSize())) {
                int fps = vidConfigs.get(i).getFps();
                mFpssInQuality.add(getFpsString(fps));
            }
        }
    }
    
    /**
     * Video quality is always read from the default scope, whichever key is passed.
     */
    public String getCurrentVideoQuality(String key) {
        String value = mSettingsManager.getString("default_scope",key);

        return value;
    }
    
    /**
     * 30 becomes "30fps"; the fps listener parses this form back by dropping the last three
     * characters.
     */
    private String getFpsString(int num){
        return num +"fps";
    }
    
    /**
     * A pre-change listener is installed even for a null callback, and in that case it does
     * nothing.
     */
    private void setPreChangeCallback(MultiToggleImageButton button,final ButtonManager.IButtonCallback callback){
        button.setOnPreChangeListener((View view, int state) -> {
            if (callback != null) {
                callback.onStateChanged(state);
            }
        });
    }
    

    /**
     * Requires load to have run, since mRootView is used without a null check. Only a view tagged
     * with key that is a RadioGroup has its buttons' clickability changed.
     */
    private void updateButtonState(String key,boolean enabled) {
        ViewGroup buttonGroup = (ViewGroup) mRootView.findViewWithTag(key);
        if (buttonGroup != null && buttonGroup instanceof RadioGroup) {
            if (mRadioGroups != null) {
            	    mRadioGroups.updateRadioButtonClickable((RadioGroup)buttonGroup, enabled);
            }
        }
    }

    /**
     * Returns the same instance that the constructor registered with the settings manager.
     */
    @Override
    public SettingsManager.OnSettingChangedListener getSettingChangedListener() {
        return this;
    }


    /**
     * These interface overloads have empty bodies, so calling them changes no button.
     */
    @Override
    public void initializeButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback, boolean makePressed) {
    }

    @Override
    public void initializeButton(MultiToggleImageButton button,
            ButtonManager.IButtonCallback callback, ButtonManager.IButtonCallback onPreChange, boolean up) {
    }

    @Override
    public void initializeButton(int textId, ButtonManager.IButtonCallback callback,
            boolean makePressed) {
    }

    @Override
    public void initializeButton(int textId, ButtonManager.IButtonCallback callback,
            ButtonManager.IButtonCallback onPreChange, boolean up) {
    }
}
