package com.syteza.camera.module.macro;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.module.wide.WideCaptureModule;
import com.syteza.camera.one.OneCamera;

/**
 * Macro photo mode: the wide mode's close-up on the back wide camera, no camera switch, no zoom.
 * While it runs, the Wi-Fi guard is told the camera is in macro use (see {@link WifiGuard}).
 */
public class MacroCaptureModule extends WideCaptureModule {

    public MacroCaptureModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    @Override
    public void resume() {
        super.resume();
        WifiGuard.INSTANCE.setMacroMode(true);
    }

    @Override
    public void pause() {
        WifiGuard.INSTANCE.setMacroMode(false);
        super.pause();
    }

    @Override
    protected OneCamera.Module getCameraModule() {
        return OneCamera.Module.MACRO;
    }
}
