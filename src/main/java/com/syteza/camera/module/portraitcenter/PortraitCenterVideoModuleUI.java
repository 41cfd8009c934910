/*
 * Adds a layout-selection list to the module root view and closes it on a single tap inside it,
 * passing that tap on to the app UI. An orientation change rebuilds the list by removing it and
 * inflating a new one. Bottom-bar setup and button orientation go through the button manager.
 */
package com.syteza.camera.module.portraitcenter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.portraitcenter.R;
import com.syteza.camera.ui.MultiScreenSelectionListLayout;

public class PortraitCenterVideoModuleUI extends BaseModuleUI {

    private static final Log.Tag TAG = new Log.Tag("PortraitCenterVideoModuleUI");

    private MultiScreenSelectionListLayout mMultiScreenListLayout;

    public PortraitCenterVideoModuleUI(IAppController appController, ICameraAppUI uiController) {
        super(appController, uiController);
        addMultiScreenListListLayoutToRoot();
    }

    public MultiScreenSelectionListLayout getMultiScreenListLayout() {
        return mMultiScreenListLayout;
    }

    /**
     * A tap on the list closes it and still forwards the tap to the preview handling.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mMultiScreenListLayout.setVisibility(View.GONE);
            mUIController.singleTapUpOnPreview();
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Each call inflates a new list and replaces the field. The touch listener reports whether the
     * gesture detector consumed the event.
     */
    private void addMultiScreenListListLayoutToRoot() {
        mMultiScreenListLayout = (MultiScreenSelectionListLayout) mActivity
                .getLayoutInflater()
                .inflate(R.layout.portrait_selection_list_layout, null);
        mUIController.getModuleRootView().addView(mMultiScreenListLayout);

        GestureDetector gestureDetector = new GestureDetector(mAppController.getActivity(),new MyGestureListener());
        mMultiScreenListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void loadCustomBottomBar() {
        mButtonManager.updateBottomButton(5,
                R.layout.bottom_camera_switch,
                3);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mButtonManager.updateOrientation(3, orientation);
    }

    /**
     * Replaces the list with a fresh inflation. The old list's visibility is not carried over, so
     * the new one shows its inflated default.
     */
    public void onLayoutOrientationChanged(boolean isLandscape) {
        mUIController.getModuleRootView().removeView(mMultiScreenListLayout);
        addMultiScreenListListLayoutToRoot();
    }
}
