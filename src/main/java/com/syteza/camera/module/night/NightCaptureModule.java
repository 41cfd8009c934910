package com.syteza.camera.module.night;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.capture.data.AlgoConfig;
import com.syteza.camera.capture.data.SequenceFrame;
import com.syteza.camera.module.snap.SnapModule;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.session.CaptureSession;

/**
 * Night photo mode. The camera layer opens the back camera with the night session key; the
 * capture runs the multi-frame night algorithms (super night, and the Arcsoft low-light shot where
 * that feature is on). While the frames are taken and merged a "capturing" hint is shown.
 */
public class NightCaptureModule extends SnapModule {

    public NightCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    protected OneCamera.Module getCameraModule() {
        return OneCamera.Module.NIGHT;
    }

    @Override
    protected void updateCaptureUI() {
        super.updateCaptureUI();
        // Several frames are taken and merged; the hint stays until the session ends.
        mHintManager.showTopHint(true, R.string.progress_capturing);
    }

    @Override
    public void onPictureFail(CaptureSession session) {
        super.onPictureFail(session);
        mMainHandler.post(() -> mHintManager.hideTopHint(true, R.string.progress_capturing));
    }

    @Override
    public void onSessionDone(CaptureSession captureSession) {
        super.onSessionDone(captureSession);
        mMainHandler.post(() -> mHintManager.hideTopHint(true, R.string.progress_capturing));
    }

    @Override
    public void pause() {
        mHintManager.hideTopHint(true, R.string.progress_capturing);
        super.pause();
    }

    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        AlgoController.Parameters params = super.getInitializeAlgoParameters();
        // AlgoController still checks the feature and debug switches before running either.
        params.superNight = true;
        if (AppFeatures.supported(AppFeatures.Feature.ARC_LOWLIGHT_SHOT_SUPPORT)) {
            params.arcsoftLowlightShot = new AlgoConfig(true, true, mParameters.processType);
        }
        setEffectIdAlgoConfig(params);
        mAlgoParams = params;
        return params;
    }

    @Override
    protected void buildCaptureParameters(SequenceFrame.Parameters output, CaptureSession session) {
        super.buildCaptureParameters(output, session);
        session.setLowLight(true);
    }

    @Override
    public UISpec getUISpec() {
        UISpec spec = super.getUISpec();
        spec.showPhotoVideoSwitch = AppFeatures.supported(AppFeatures.Feature.VIDEO_NIGHT_SUPPORTED);
        return spec;
    }

    @Override
    public int getNextMode() {
        return 12;
    }
}
