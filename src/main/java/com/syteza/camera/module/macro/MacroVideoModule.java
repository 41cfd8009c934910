package com.syteza.camera.module.macro;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.module.wide.WideVideoModule;
import com.syteza.camera.one.OneCamera;

/**
 * Macro video mode: the wide mode's close-up recording on the back wide camera. While it runs, the
 * Wi-Fi guard is told the camera is in macro use (see {@link WifiGuard}).
 */
public class MacroVideoModule extends WideVideoModule {

    public MacroVideoModule(IAppController app, ICameraAppUI ui) {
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
        return OneCamera.Module.VIDEO_MACRO;
    }
}
