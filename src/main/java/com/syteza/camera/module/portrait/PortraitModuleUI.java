package com.syteza.camera.module.portrait;

import android.graphics.RectF;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.PreviewStatusListener;

/**
 * Portrait photo UI. The blur and beauty bars come from the module's UISpec; this UI adds the
 * camera switch and keeps the count down aligned with the preview area.
 */
public class PortraitModuleUI extends BaseModuleUI implements PreviewStatusListener.PreviewAreaChangedListener {

    public PortraitModuleUI(IAppController app, ICameraAppUI ui) {
        super(app, ui);
    }

    /** The camera switch that the module's UISpec enables. */
    @Override
    public void loadCustomBottomBar() {
        mButtonManager.updateBottomButton(4, R.layout.bottom_camera_switch, 3);
    }

    @Override
    public void onPreviewAreaChanged(RectF previewArea) {
        mUIController.onCountDownPreviewAreaChanged(previewArea);
    }
}
