/*
 * Plain BaseModuleUI subclass for HDR10 recording that adds no views, state or overrides, so the
 * module gets only the base focus ring and layout.
 */
package com.syteza.camera.module.videohdr10;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;

public class Hdr10VideoModuleUI extends BaseModuleUI {
    private static final Log.Tag TAG = new Log.Tag("Hdr10VideoModuleUI");

    public Hdr10VideoModuleUI(IAppController app, ICameraAppUI cameraAppUI) {
        super(app, cameraAppUI);
    }
}
