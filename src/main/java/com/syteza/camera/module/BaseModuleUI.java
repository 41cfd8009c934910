/*
 * Base UI layer for a camera module. The constructor takes the shared managers and the activity
 * from the app controller, and the module root view and focus ring from the camera UI, then calls
 * loadCustomBottomBar. Every other hook here is empty for subclasses to fill in; CameraModule
 * forwards bottom-bar, front-light and orientation calls to whichever instance its getUI returns.
 */
package com.syteza.camera.module;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.manager.ButtonManager;
import com.syteza.camera.manager.HintManager;
import com.syteza.camera.manager.SlideManager;
import com.syteza.camera.settings.SettingsManager;
import com.syteza.camera.ui.focus.FocusRing;

public class BaseModuleUI {
    protected IAppController mAppController = null;
    protected ICameraAppUI mUIController = null;
    protected final OrientationManager mOrientationManager;
    protected final SettingsManager mSettingsManager;
    protected final ButtonManager mButtonManager;
    protected final SlideManager mSlideManager;
    protected final HintManager mHintManager;
    protected final AppCompatActivity mActivity;
    protected final View mRootView;
    protected final FocusRing mFocusRing;

    /**
     * Both arguments must be non-null, because every final field is read from them here.
     */
    public BaseModuleUI(IAppController controller, ICameraAppUI cameraAppUI) {
        mAppController = controller;
        mUIController = cameraAppUI;
        mOrientationManager = mAppController.getOrientationManager();
        mSettingsManager = mAppController.getSettingsManager();
        mButtonManager = mAppController.getButtonManager();
        mSlideManager = mAppController.getSlideManager();
        mHintManager = mAppController.getHintManager();
        mActivity = controller.getActivity();
        mRootView = cameraAppUI.getModuleRootView();
        mFocusRing = cameraAppUI.getFocusRing();
        // This call comes after every field assignment, so an override can use the managers, root
        // view and focus ring.
        loadCustomBottomBar();
    }

    /**
     * @return The {@link com.syteza.camera.ui.focus.FocusRing} object.
     */
    public FocusRing getFocusRing() {
        return mFocusRing;
    }

    /**
     * 加载底部栏自定义模式按钮
     */
    public void loadCustomBottomBar() {
    }

    public void initializeCustomBottomBar() {
    }

    public void setFrontLightMode(boolean isFrontLight) {

    }

    public void updateAllUI(int state) {
    }

    public void resetToDefaultUI() {
    }

    /**
     * Receives the device orientation in degrees, as CameraModule.onOrientationChanged passes
     * orientation.getDegrees().
     */
    public void onOrientationChanged(int orientation) {

    }
}
