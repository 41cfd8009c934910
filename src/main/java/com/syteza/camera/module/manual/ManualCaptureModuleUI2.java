/*
 * Drives the manual-mode camera screen: a progress overlay kept aligned with the preview area, and
 * large seek-bar wheels for exposure, ISO, shutter, white balance, manual focus and manual white
 * balance, each paired with a value label. The constructor inflates the layout and registers this
 * object as listener on each wheel it finds, so touch-down, drag, change and touch-up callbacks
 * all come back here. While a wheel is touched, only that wheel and its label are shown; on
 * release every wheel reappears and every label is hidden. Changes that alter a label's text go to
 * one optional listener, and the whole wheel panel slides in or out through a guarded tween
 * animation.
 */
package com.syteza.camera.module.manual;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.camera.R;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.BigWheelSeekBarView;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.ProgressOverlay;

import java.util.ArrayList;

/**
 * 手动模式的UI：拍照进度遮罩以及手动参数大轮盘的显示与动画。
 */
public class ManualCaptureModuleUI2 extends BaseModuleUI implements PreviewStatusListener.PreviewAreaChangedListener, BigWheelSeekBarView.OnBigWheelBarChangeListener {
    private static final Log.Tag TAG = new Log.Tag("ManualCaptureModuleUI");

    /**
     * Shows picture-taking progress; its bounds follow the rectangle passed to
     * onPreviewAreaChanged.
     */
    private final ProgressOverlay mProgressOverlay;

    /**
     * Container of all wheels; startProModeInOutAnimation shows, hides and animates it as a whole.
     */
    private final RelativeLayout mBigWheelLayout;
    private final BigWheelSeekBarView mCameraSettingBigWheelExposure;
    private final TextView mTvBigWheelExposure;
    private final BigWheelSeekBarView mCameraSettingBigWheelISO;
    private final TextView mTvBigWheelISO;
    private final BigWheelSeekBarView mCameraSettingBigWheelShutter;
    private final TextView mTvBigWheelShutter;
    private final BigWheelSeekBarView mCameraSettingBigWheelWB;
    private final TextView mTvBigWheelWB;
    private final BigWheelSeekBarView mCameraSettingBigWheelMF;
    private final TextView mTvBigWheelMF;
    private final BigWheelSeekBarView mCameraSettingBigWheelManualWB;
    private final TextView mTvBigWheelManualWB;
    /**
     * Only wheels actually found in the inflated layout are added, and the loops in the touch,
     * change and update handlers act on exactly this list.
     */
    private final ArrayList<BigWheelSeekBarView> mBigWheel = new ArrayList<>();//页面中所有的Wheel
    /**
     * Labels are added whether or not their wheel was found, so this list always holds six entries
     * in constructor order.
     */
    private final ArrayList<TextView> mBigWheelFlag = new ArrayList<>();//页面中所有的Wheel参数
    /**
     * The single receiver of value changes; it stays null until setOnWheelValueChangeListener is
     * called, and each notification checks for null first.
     */
    private OnWheelValueChangeListener mOnWheelValueChangeListener;
    /**
     * Set when an in/out animation starts and cleared in its onAnimationEnd; while it is true,
     * further animation requests are ignored.
     */
    private boolean isRunningProModeAnimation = false;

    public ManualCaptureModuleUI2(IAppController appController, ICameraAppUI ui) {
        super(appController, ui);

        ViewGroup moduleRoot = (ViewGroup) mRootView.findViewById(R.id.module_layout);
        // attachToRoot is true, so the wheel views become children of module_layout and can be
        // found through mRootView below.
        mActivity.getLayoutInflater().inflate(R.layout.manual_module2, moduleRoot, true);
        mProgressOverlay = (ProgressOverlay) mRootView.findViewById(R.id.progress_overlay);
        mBigWheelLayout = (RelativeLayout) mRootView.findViewById(R.id.camera_setting_big_wheel_root_layout);        //手动模式中的大轮盘 begin

        mBigWheel.clear();
        mBigWheelFlag.clear();

        mCameraSettingBigWheelExposure = (BigWheelSeekBarView) mRootView.findViewById(R.id.cameraSettingBigWheelExposure);
        // Each wheel is registered as a listener and listed only when present, so a missing wheel
        // is skipped instead of failing construction.
        if (null != mCameraSettingBigWheelExposure) {
            mCameraSettingBigWheelExposure.setOnBigWheelBarChangeListener(this);
            mBigWheel.add(mCameraSettingBigWheelExposure);
        }
        mTvBigWheelExposure = (TextView) mRootView.findViewById(R.id.tvBigWheelExposure);
        mBigWheelFlag.add(mTvBigWheelExposure);

        mCameraSettingBigWheelISO = (BigWheelSeekBarView) mRootView.findViewById(R.id.cameraSettingBigWheelISO);
        if (null != mCameraSettingBigWheelISO) {
            mCameraSettingBigWheelISO.setOnBigWheelBarChangeListener(this);
            mBigWheel.add(mCameraSettingBigWheelISO);
        }
        mTvBigWheelISO = (TextView) mRootView.findViewById(R.id.tvBigWheelISO);
        mBigWheelFlag.add(mTvBigWheelISO);

        mCameraSettingBigWheelShutter = (BigWheelSeekBarView) mRootView.findViewById(R.id.cameraSettingBigWheelShutter);
        if (null != mCameraSettingBigWheelShutter) {
            mCameraSettingBigWheelShutter.setOnBigWheelBarChangeListener(this);
            mBigWheel.add(mCameraSettingBigWheelShutter);
        }
        mTvBigWheelShutter = (TextView) mRootView.findViewById(R.id.tvBigWheelShutter);
        mBigWheelFlag.add(mTvBigWheelShutter);

        mCameraSettingBigWheelWB = (BigWheelSeekBarView) mRootView.findViewById(R.id.cameraSettingBigWheelWB);
        if (null != mCameraSettingBigWheelWB) {
            mCameraSettingBigWheelWB.setOnBigWheelBarChangeListener(this);
            mBigWheel.add(mCameraSettingBigWheelWB);
        }
        mTvBigWheelWB = (TextView) mRootView.findViewById(R.id.tvBigWheelWB);
        mBigWheelFlag.add(mTvBigWheelWB);

        mCameraSettingBigWheelMF = (BigWheelSeekBarView) mRootView.findViewById(R.id.cameraSettingBigWheelMF);
        if (null != mCameraSettingBigWheelMF) {
            mCameraSettingBigWheelMF.setOnBigWheelBarChangeListener(this);
            mBigWheel.add(mCameraSettingBigWheelMF);
        }
        mTvBigWheelMF = (TextView) mRootView.findViewById(R.id.tvBigWheelMF);
        mBigWheelFlag.add(mTvBigWheelMF);

        mCameraSettingBigWheelManualWB = (BigWheelSeekBarView) mRootView.findViewById(R.id.cameraSettingBigWheelManualWB);
        mTvBigWheelManualWB = (TextView) mRootView.findViewById(R.id.tvBigWheelManualWB);
        // Unlike the other wheels, which keep their layout visibility, the manual white-balance
        // wheel is made visible on creation.
        if (null != mCameraSettingBigWheelManualWB) {
            mCameraSettingBigWheelManualWB.setOnBigWheelBarChangeListener(this);
            mCameraSettingBigWheelManualWB.setVisibility(View.VISIBLE);
            mBigWheel.add(mCameraSettingBigWheelManualWB);
        }
        mBigWheelFlag.add(mTvBigWheelManualWB);
        //手动模式中的大轮盘 end

    }

    /**
     * Passes the progress value straight to the overlay, with no range check here.
     */
    public void setPictureTakingProgress(int progress) {
        mProgressOverlay.setProgress(progress);
    }
    

    @Override
    public void onPreviewAreaChanged(RectF previewArea) {
        // Called when the preview area moves or resizes; the overlay is given the same rectangle.
        mProgressOverlay.setBounds(previewArea);
    }

    /**
     * 当手动模式中的大轮盘值发生变化时
     */
    @Override
    public void onBigWheelBarChanged(View view, float val) {
        // Every wheel is hidden first, so after the switch only the wheel being dragged stays
        // visible.
        for (BigWheelSeekBarView tmp : mBigWheel) {
            tmp.setVisibility(View.INVISIBLE);
        }

        String tmpVal;
        String beforeVal;
        BigWheelSeekBarView tmpWheelSeekBar = (BigWheelSeekBarView) view;
        // The label text is the wheel's own formatting of val, and the change test below compares
        // this same text.
        tmpVal = tmpWheelSeekBar.getDescription(val, true);
        int tmpType = tmpWheelSeekBar.getTYPE();
        // Types map as 0 exposure, 1 ISO, 2 shutter, 3 manual focus, 4 white balance, 5 manual
        // white balance; this differs from the constructor order, where white balance comes before
        // manual focus.
        switch (tmpType) {
            case 0:
                mCameraSettingBigWheelExposure.setVisibility(View.VISIBLE);
                beforeVal = mTvBigWheelExposure.getText().toString();
                mTvBigWheelExposure.setText(tmpVal);
                break;
            case 1:
                mCameraSettingBigWheelISO.setVisibility(View.VISIBLE);
                beforeVal = mTvBigWheelISO.getText().toString();
                mTvBigWheelISO.setText(tmpVal);
                break;
            case 2:
                mCameraSettingBigWheelShutter.setVisibility(View.VISIBLE);
                beforeVal = mTvBigWheelShutter.getText().toString();
                mTvBigWheelShutter.setText(tmpVal);
                break;
            case 3:
                mCameraSettingBigWheelMF.setVisibility(View.VISIBLE);
                beforeVal = mTvBigWheelMF.getText().toString();
                mTvBigWheelMF.setText(tmpVal);
                break;
            case 4:
                mCameraSettingBigWheelWB.setVisibility(View.VISIBLE);
                beforeVal = mTvBigWheelWB.getText().toString();
                mTvBigWheelWB.setText(tmpVal);
                break;
            case 5:
                mCameraSettingBigWheelManualWB.setVisibility(View.VISIBLE);
                beforeVal = mTvBigWheelManualWB.getText().toString();
                mTvBigWheelManualWB.setText(tmpVal);
                break;
            // An unknown type leaves all wheels hidden and updates no label.
            default:
                beforeVal = "";
                break;
        }
        // The old text is read before setText replaces it, so the listener fires only when the
        // label text actually changes; dragging within one step, where the description stays the
        // same, produces no callback.
        if (!beforeVal.equals(tmpVal)) {
            if (null != mOnWheelValueChangeListener) {
                mOnWheelValueChangeListener.onManualValueChanged();
            }
        }
    }

    @Override
    public void onBigWheelBarChanging(View view, float val) {
        // Live drag updates take the same path as committed changes, so visibility, labels and
        // notification behave the same during the drag.
        onBigWheelBarChanged(view, val);
    }

    /**
     * 当手动模式中的大轮盘触屏开始时
     */
    @Override
    public void onBigWheelTouchDown(View view) {
        // Hides every wheel and every label, then restores only the touched wheel, with its mark
        // and longer line, plus its label.
        for (View tmp : mBigWheel) {
            tmp.setVisibility(View.INVISIBLE);
        }
        for (View tmp : mBigWheelFlag) {
            tmp.setVisibility(View.INVISIBLE);
        }

        // Selection here is by view id, while the change and release handlers select by getTYPE;
        // an id that matches no case leaves everything hidden.
        switch (view.getId()) {
            case R.id.cameraSettingBigWheelExposure:
                mCameraSettingBigWheelExposure.setVisibility(View.VISIBLE);
                mCameraSettingBigWheelExposure.setmShowMark(true);
                mCameraSettingBigWheelExposure.showLongerLine(true);
                mTvBigWheelExposure.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelISO:
                mCameraSettingBigWheelISO.setVisibility(View.VISIBLE);
                mCameraSettingBigWheelISO.setmShowMark(true);
                mCameraSettingBigWheelISO.showLongerLine(true);
                mTvBigWheelISO.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelShutter:
                mCameraSettingBigWheelShutter.setVisibility(View.VISIBLE);
                mCameraSettingBigWheelShutter.setmShowMark(true);
                mCameraSettingBigWheelShutter.showLongerLine(true);
                mTvBigWheelShutter.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelWB:
                mCameraSettingBigWheelWB.setVisibility(View.VISIBLE);
                mCameraSettingBigWheelWB.setmShowMark(true);
                mCameraSettingBigWheelWB.showLongerLine(true);
                mTvBigWheelWB.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelMF:
                mCameraSettingBigWheelMF.setVisibility(View.VISIBLE);
                mCameraSettingBigWheelMF.setmShowMark(true);
                mCameraSettingBigWheelMF.showLongerLine(true);
                mTvBigWheelMF.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelManualWB:
                mCameraSettingBigWheelManualWB.setVisibility(View.VISIBLE);
                mCameraSettingBigWheelManualWB.setmShowMark(true);
                mCameraSettingBigWheelManualWB.showLongerLine(true);
                mTvBigWheelManualWB.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 当手动模式中的大轮盘触屏结束时
     */
    @Override
    public void onBigWheelTouchUp(View view, float val) {
        BigWheelSeekBarView tmpWheelSeekBar = (BigWheelSeekBarView) view;

        // Writes the final description into the matching label, using the same type mapping as
        // onBigWheelBarChanged, without notifying the listener.
        switch (tmpWheelSeekBar.getTYPE()) {
            case 0:
                mTvBigWheelExposure.setText(tmpWheelSeekBar.getDescription(val, true));
                break;
            case 1:
                mTvBigWheelISO.setText(tmpWheelSeekBar.getDescription(val, true));
                break;
            case 2:
                mTvBigWheelShutter.setText(tmpWheelSeekBar.getDescription(val, true));
                break;
            case 3:
                mTvBigWheelMF.setText(tmpWheelSeekBar.getDescription(val, true));
                break;
            case 4:
                mTvBigWheelWB.setText(tmpWheelSeekBar.getDescription(val, true));
                break;
            case 5:
                mTvBigWheelManualWB.setText(tmpWheelSeekBar.getDescription(val, true));
                break;
        }

        // Release restores the resting state: every wheel visible with mark and longer line off,
        // and every label hidden, so labels are seen only between touch-down and touch-up.
        for(BigWheelSeekBarView tmp : mBigWheel){
            tmp.setVisibility(View.VISIBLE);
            tmp.setmShowMark(false);
            tmp.showLongerLine(false);
        }
        for(View tmp : mBigWheelFlag){
            tmp.setVisibility(View.INVISIBLE);
            
        }
    }
    
    /**
     * Lets each listed wheel refresh from the current camera parameters; wheels missing from the
     * layout are not in the list and are skipped.
     */
    public void updateCameraParams(){
        for(BigWheelSeekBarView tmp : mBigWheel){
            tmp.updateCameraParams();
        }
    }

    public void startProModeInOutAnimation(boolean in) {
        // Requests made while an animation runs, or when the layout is absent, are dropped rather
        // than queued.
        if (mBigWheelLayout == null || isRunningProModeAnimation) {
            return;
        }

        // The panel is animated only when mFocusRing reports a passive scan; otherwise the request
        // is ignored.
        if (!mFocusRing.isPassiveScan()) {
            return;
        }

        // Requests that would not change visibility return early, so repeated in or repeated out
        // calls have no effect.
        if (in && mBigWheelLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!in && mBigWheelLayout.getVisibility() == View.INVISIBLE) {
            return;
        }
        // Cancels any leftover animation on the panel before the flag is set and a new one starts.
        mBigWheelLayout.clearAnimation();
        isRunningProModeAnimation = true;
        if (in) {
            // For slide-in, the panel is made visible before its animation starts so the tween is
            // drawn.
            mBigWheelLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mBigWheelLayout.getContext(), R.anim.pro_mode_bottom_in_tween);
            if (animation == null) {
                return;
            }
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the flag here is what lets startProModeInOutAnimation accept the
                    // next request.
                    isRunningProModeAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBigWheelLayout.startAnimation(animation);
        } else {
            Animation animationOut = AnimationUtils.loadAnimation(mBigWheelLayout.getContext(), R.anim.pro_mode_bottom_out_tween);
            if (animationOut == null) {
                return;
            }
            // For slide-out, visibility is set to INVISIBLE before the animation starts, so the
            // visibility checks above see the final state at once.
            mBigWheelLayout.setVisibility(View.INVISIBLE);
            animationOut.setInterpolator(new DecelerateInterpolator());
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRunningProModeAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBigWheelLayout.startAnimation(animationOut);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnWheelValueChangeListener(OnWheelValueChangeListener onWheelValueChangeListener) {
        this.mOnWheelValueChangeListener = onWheelValueChangeListener;
    }

    /**
     * The callback takes no arguments: receivers learn that some wheel's displayed value changed,
     * but not which wheel or to what.
     */
    public interface OnWheelValueChangeListener {
        void onManualValueChanged();
    }
}
