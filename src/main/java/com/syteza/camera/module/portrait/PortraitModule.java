package com.syteza.camera.module.portrait;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;

/**
 * The portrait photo mode (module 4) that its factory creates. The bokeh and beauty work is done
 * by {@link PortraitAppModule}.
 */
public class PortraitModule extends PortraitAppModule {

    public PortraitModule(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }
}
