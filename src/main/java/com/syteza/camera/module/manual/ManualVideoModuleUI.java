package com.syteza.camera.module.manual;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;

/**
 * Manual video UI: the same parameter wheels as manual photo (updateCameraParams refreshes them
 * from ManualSettingManager), plus control of the focus ring's exposure bar.
 */
public class ManualVideoModuleUI extends ManualCaptureModuleUI2 {

    public ManualVideoModuleUI(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    public void showExposureBar(boolean visible) {
        // mFocusRing may be null, and then the call does nothing.
        if (mFocusRing != null) {
            mFocusRing.showExposureBar(visible);
        }
    }
}
