/*
 * Builds the photo capture screen's overlay on top of the shared module UI: a progress overlay,
 * zoom and slide-bar controls, and optional OCR and Lens buttons in numbered bottom-bar slots.
 * loadCustomBottomBar first places layouts into slots 3, 4 and 5 depending on multi-window and pad
 * mode. initializeCustomBottomBar then rearranges the OCR and Lens buttons from the mShowOcr and
 * mShowGoogleLens flags, which subclasses set. The mGoogleLensInRight1 flag carries the Lens
 * position from one pass to the next. updateAllUI hides buttons by disable bits, and
 * resetToDefaultUI shows them again.
 */
package com.syteza.camera.module.capture;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.ProgressOverlay;
import com.syteza.camera.ui.RotateImageButton;
import com.syteza.camera.ui.ZoomLayout;
import com.syteza.camera.ui.paramsetting.SlideBarLayout;

import java.util.List;

public class CaptureModuleUI extends BaseModuleUI implements
		PreviewStatusListener.PreviewAreaChangedListener {
    private static final Log.Tag TAG = new Log.Tag("CaptureModuleUI");
	protected boolean mShowOcr;
    private final ProgressOverlay mProgressOverlay;
	private final ZoomLayout mZoomLayout;
	private SlideBarLayout mSlideBarLayout;
    protected View.OnClickListener mOcrCallback;
    private RotateImageButton mOcrButton;
	protected boolean mShowGoogleLens;
	private RotateImageButton mGoogleLensButton;
	protected View.OnClickListener mGoogleLensCallback;
	/**
	 * Only relevant when google lens is shown.
	 * TRUE: google lens in ocr's place
	 * FALSE: google lens in google lens's place
	 */
	private boolean mGoogleLensInRight1;

	/**
	 * Inflates the capture layout straight into the app UI's module container, so every
	 * findViewById below searches that shared root.
	 */
	public CaptureModuleUI(IAppController appContext,
                           ICameraAppUI cameraAppUI) {
		super(appContext, cameraAppUI);
		mActivity.getLayoutInflater().inflate(R.layout.capture_module,
				cameraAppUI.getModuleUI(), true);
		mProgressOverlay = (ProgressOverlay) mRootView
				.findViewById(R.id.progress_overlay);
		// On pad-compatible builds the OCR button is not looked up here, because
		// loadCustomBottomBar creates it later in a bottom slot.
		if (!AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
			mOcrButton = (RotateImageButton) mRootView.findViewById(R.id.ocr_button);
		}
		if (mOcrButton != null) {
			// Clears any listener so the button does nothing until initOcrButton attaches
			// mOcrCallback.
			mOcrButton.setOnClickListener(null);
		}
        mZoomLayout = (ZoomLayout) mRootView.findViewById(R.id.zoom_layout);
		mSlideBarLayout = (SlideBarLayout) mRootView.findViewById(R.id.slidebar_layout);
	}

	/**
	 * Fetches the slide bar again because a layout change can replace the view, and the field is
	 * not final for this reason.
	 */
	public void onLayoutChanged(){
		mSlideBarLayout = (SlideBarLayout) mRootView.findViewById(R.id.slidebar_layout);
	}

	public void setPictureTakingProgress(int progress) {
		mProgressOverlay.setProgress(progress);
	}

	@Override
	public void onPreviewAreaChanged(RectF previewArea) {
		mUIController.onCountDownPreviewAreaChanged(previewArea);
        mProgressOverlay.setBounds(previewArea);
	}

	public void showContinuousCount(int count) {
		// Shows the burst count as bottom-hint text; for example, a count of 3 shows "3".
		mHintManager.showBottomHint(String.valueOf(count), 1);
	}

	public void hideContinuousCount() {
		mHintManager.hideBottomHint();
	}

	public void exchangePreviewScaleListener(boolean isDigitalZoomChooseState) {
		if (isDigitalZoomChooseState) {
			// Only one of the two scale targets gets the preview-scale listener at a time: the
			// slide bar while choosing digital zoom, otherwise the zoom layout.
			mUIController.setPreviewScaleListener(mSlideBarLayout, false);
		} else {
			mUIController.setPreviewScaleListener(mZoomLayout, true);
		}
	}

	@Override
	public void loadCustomBottomBar() {
		if (mAppController.getDisplayManager().getMIsMultiWindow()) {
			mButtonManager.updateBottomButton(4, R.layout.bottom_camera_switch, 3);
		} else if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
			boolean showOcr = mSettingsManager.getBoolean("default_scope", "pref_camera_ocr");
			if (showOcr) {
				mButtonManager.updateBottomButton(4, R.layout.bottom_ocr);
				mOcrButton = (RotateImageButton) mRootView.findViewById(R.id.ocr_button);
				if (ApiHelper.isRow()) {
					mButtonManager.updateBottomButton(3, R.layout.bottom_google_lens);//google lens icon
					mGoogleLensButton = (RotateImageButton) mRootView.findViewById(R.id.google_lens_button);
				}
			} else if (ApiHelper.isRow()) {
				mButtonManager.updateBottomButton(4, R.layout.bottom_google_lens);//google lens icon
				mGoogleLensButton = (RotateImageButton) mRootView.findViewById(R.id.google_lens_button);
			}
			mButtonManager.updateBottomButton(5, R.layout.bottom_camera_switch, 3);
		} else {
			mButtonManager.updateBottomButton(4, R.layout.bottom_camera_switch, 3);
		}
	}

	@Override
	public void initializeCustomBottomBar() {
		// Multi-window and external-display modes keep only the camera switch, so neither OCR nor
		// Lens is set up there.
		if (!mAppController.getDisplayManager().getMIsMultiWindow() &&
				!mAppController.getDisplayManager().getMIsExtMode()) {
			// OCR must run first: it reads mGoogleLensInRight1 left over from the previous pass,
			// which initGoogleLensButton then resets.
			initOcrButton();
			initGoogleLensButton();
		}
	}

	public void enableOcrButton() {
		if (mOcrButton != null) {
			mOcrButton.setEnabled(true);
		}
	}

	public void disableOcrButton() {
		if (mOcrButton != null) {
			mOcrButton.setEnabled(false);
		}
	}

	private void initOcrButton() {
		// With OCR hidden, slot 4 is cleared and no callback is attached.
		if (!mShowOcr) {
			mButtonManager.removeBottomButtonById(4);
			return;
		}
		// Lens was sitting in slot 4 on the last pass, so that slot is emptied before OCR is
		// looked up and placed there.
		if (mGoogleLensInRight1) {
			mButtonManager.removeBottomButtonById(4);
		}
		mOcrButton = (RotateImageButton) mRootView.findViewById(R.id.ocr_button);
		if (mOcrButton == null) {
			mButtonManager.updateBottomButton(4, R.layout.bottom_ocr);
			mOcrButton = (RotateImageButton) mRootView.findViewById(R.id.ocr_button);
		}

		if (mOcrButton != null) {
			mOcrButton.setOnClickListener(mOcrCallback);
			mOcrButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With OCR off, Lens moves into slot 4 and the flag becomes true. With OCR on and Lens
	 * previously in slot 4, Lens returns to slot 3 and the flag becomes false.
	 */
	private void initGoogleLensButton() {
		if (!mShowGoogleLens) {
			mButtonManager.removeBottomButtonById(3);
			return;
		}
		if (!mShowOcr) {//If only google lens exists
			mButtonManager.removeBottomButtonById(3);
			mButtonManager.updateBottomButton(4, R.layout.bottom_google_lens);
			mGoogleLensInRight1 = true;
		} else {//ocr and google lens both exist
			if (mGoogleLensInRight1) {//google lens is replacing ocr's place
				mButtonManager.updateBottomButton(3, R.layout.bottom_google_lens);
			}
			mGoogleLensInRight1 = false;
		}
		mGoogleLensButton = (RotateImageButton) mRootView.findViewById(R.id.google_lens_button);
		// Falls back to inflating Lens into slot 3 if no button was found after the rearrangement.
		if (mGoogleLensButton == null) {
			mButtonManager.updateBottomButton(3, R.layout.bottom_google_lens);
			mGoogleLensButton = (RotateImageButton) mRootView.findViewById(R.id.google_lens_button);
		}

		if (mGoogleLensButton != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("google://lens"))
					.setPackage("com.google.android.googlequicksearchbox");
			// Resolves the Lens intent to read the handling activity's label. Only the first
			// match's labelRes is used, loaded from that package's own resources.
			List<ResolveInfo> infos = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
			if (infos != null && !infos.isEmpty() && infos.get(0) != null) {
				try {
					CharSequence title = mActivity.getPackageManager().getText(
							"com.google.android.googlequicksearchbox",
							infos.get(0).labelRes,
							mActivity.getPackageManager().getApplicationInfo(
									"com.google.android.googlequicksearchbox", PackageManager.GET_META_DATA));
					mGoogleLensButton.setContentDescription(title);
				} catch (PackageManager.NameNotFoundException e) {
					// If the package cannot be found, the button keeps its existing content
					// description. The click listener is still attached below.
					Log.w(TAG, "google lens not found, please check if Google is disabled in app management");
				}
			}
			// The listener is attached even when no activity resolved the intent.
			mGoogleLensButton.setOnClickListener(mGoogleLensCallback);
		}
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// In PC mode the buttons keep their current rotation.
		if (!MultiDisplayManagerKt.isPCMode(mAppController.getActivityContext())) {
			if (mOcrButton != null) {
				mOcrButton.setOrientation(orientation, true);
			}
			if (mGoogleLensButton != null) {
				mGoogleLensButton.setOrientation(orientation, true);
			}
			mButtonManager.updateOrientation(3, orientation);
		}
	}

	@Override
	public void updateAllUI(int disableFlags) {
    	boolean isPadDevice = AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE);
		// OCR is hidden by a different disable bit on pad builds (65536) than on other builds
		// (32768). For example, flags of 65536 hide OCR only on a pad.
		if ((!isPadDevice && needHideUI(disableFlags, 32768)) || (isPadDevice && needHideUI(disableFlags, 65536))) {
			if (mShowOcr) {
				if (mOcrButton != null) {
					mOcrButton.setVisibility(View.GONE);
				}
			}
		}

		// Lens uses bit 131072 on every build. Buttons are only hidden here, and resetToDefaultUI
		// is what makes them visible again.
		if (needHideUI(disableFlags, 131072)) {
			if (mShowGoogleLens) {
				if (mGoogleLensButton != null) {
					mGoogleLensButton.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void resetToDefaultUI() {
		// Restores only the buttons whose show flags are set, so a button whose mode is off stays
		// hidden.
		if (mShowOcr) {
			if (mOcrButton != null) {
				mOcrButton.setVisibility(View.VISIBLE);
			}
		}
		if (mShowGoogleLens) {
			if (mGoogleLensButton != null) {
				mGoogleLensButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * True when any bit of stateItem is set in disableFlags; for example, 163840 & 131072 is
	 * nonzero, so Lens hides.
	 */
	private boolean needHideUI(int disableFlags, int stateItem) {
		return (disableFlags & stateItem) > 0;
	}
}
