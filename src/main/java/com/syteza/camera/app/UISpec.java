/*
 * A plain mutable holder with public fields and no logic. The constructor sets only cameraFacing,
 * so every flag starts false and every callback starts null until the module fills them in.
 * Related flags for one button, such as enable, hide and forceShow, are independent fields.
 * Nothing here checks them against each other or against cameraFacing.
 */
package com.syteza.camera.app;

import android.view.View;

import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.one.OneCamera;

/**
 * What a module wants the app UI to show for it: which buttons are shown or enabled, and the
 * callbacks behind them. A module builds one in getUISpec() and hands it on through
 * ICameraAppUI.applyModuleSpecs.
 */
public class UISpec {
    /**
     * The only field the constructor sets; it stays public, so a module can still change it
     * afterwards.
     */
    public OneCamera.Facing cameraFacing;

    /********************** Top bar and indicators **********************/
    public boolean enableFlash;
    /**
     * hideFlash and forceShowFlash can both be true at once; this class does not decide which one
     * wins, and the same holds for the HDR pair below.
     */
    public boolean hideFlash;
    public boolean forceShowFlash;
    public ButtonManager.IButtonCallback flashCallback;
    public boolean enableTorch;
    public boolean forceShowTorch;
    public boolean enableHdr;
    public boolean hideHdr;
    public boolean forceShowHdr;
    public boolean showPortraitModuleHdr;
    public boolean enableSwitchCamera;
    public boolean hideSwitchCamera;
    public View.OnClickListener cameraCallback;
    /**
     * The top bar's grid-line and self-timer flags are separate from enableExpandedGridLines and
     * enableExpandedSelfTimer in the expanded panel; setting one does not set the other.
     */
    public boolean enableGridLines;
    public boolean hideGridLines;
    public boolean enableSelfTimer;
    public boolean showSelfTimer;
    public boolean hideSettings;
    public boolean hideMoreSettings;
    public boolean hideModeOptions;
    public boolean hideModeScroller;
    public boolean hideThumbnail;

    /********************** Zoom **********************/
    public boolean disableZoom;
    public boolean disableZoomScale;
    public boolean hideZoomSwitch;
    public boolean hideWideZoomValue;

    /********************** Ratios **********************/
    public boolean showBackRatios;
    /**
     * Back and front ratio flags are both present whatever cameraFacing holds.
     */
    public boolean showFrontRatios;
    public ButtonManager.IButtonCallback ratioCallback;

    /********************** Effects and beauty **********************/
    public boolean showEffectFilter;
    /**
     * Each effect or beauty entry is a show flag paired with its own callback, and nothing ties
     * them together, so a flag can be set while its callback is still null.
     */
    public View.OnClickListener effectFilterCallback;
    public boolean showBeautyFace;
    public View.OnClickListener beautyFaceCallback;
    public boolean showVideoBeautyFace;
    public View.OnClickListener videoBeautyFaceCallback;
    public boolean showBlurLevel;
    public View.OnClickListener blurCallback;
    public boolean showGlorifyMagicStick;
    public View.OnClickListener glorifyMagicStickCallback;
    public boolean showHighDefinitionPortrait;
    public View.OnClickListener highDefinitionPortraitCallback;
    public boolean showFrontLight;
    public ButtonManager.IButtonCallback frontLightCallback;
    public boolean showAutoEnhanced;
    public ButtonManager.IButtonCallback autoEnhancedCallback;
    public boolean showLivePhotos;

    /********************** Video **********************/
    public boolean showPhotoVideoSwitch;
    public boolean showprovideo;
    public boolean enableVideoSnapshot;
    public View.OnClickListener videoSnapshotCallback;
    public ButtonManager.IButtonCallback videoQualityFpsCallback;
    public boolean showVideoSoundSource;
    public ButtonManager.IButtonCallback videoSoundSourceCallback;
    public ButtonManager.IButtonCallback voiceCaptureCallback;

    /********************** Expanded (more settings) panel **********************/
    public boolean hideExpandedSettings;
    public boolean enableExpandedGridLines;
    public boolean enableExpandedSelfTimer;
    public boolean showExpandedBackRatios;
    public boolean showExpandedFrontRatios;
    public boolean showExpandedBackVideo;
    public boolean showExpandedFrontVideo;
    public boolean showExpandedH265;
    public boolean showExpandedLivePhotos;
    public boolean showExpandedFrontCameraFlip;
    public boolean showExpandedFrontLight;
    public boolean showExpandedAutoEnhanced;
    public boolean showExpandedVoiceCapture;

    public UISpec(OneCamera.Facing facing) {
        cameraFacing = facing;
    }
}
