/*
 * Drives the scanner module's on-screen layer. It inflates the scanner layout into the module
 * area, then listens on three scanner event-bus streams (status, tracking status and page),
 * turning each value into bottom-bar, shutter, tracking-border and PDF-thumbnail updates. Captures
 * come in through processScanner, which builds a JPEG path and hands it to the ScannerLayout on
 * the UI thread; the layout's later status posts come back through the same observers. ScannerData
 * and the PDF page manager are shared with the ScannerLayout, and resume, the observers and
 * onLayoutChanged dereference them, so both must be set first. The bottom-bar buttons exist only
 * after loadCustomBottomBar runs, which is why the thumbnail and button code checks them for null.
 */
package com.syteza.camera.module.scanner;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.bus.ObserverWrapper;
import com.syteza.camera.data.Storage;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.smartscanner.R;
import com.syteza.camera.smartscanner.ScannerData;
import com.syteza.camera.smartscanner.pdf.PdfImageInfo;
import com.syteza.camera.smartscanner.pdf.PdfImageInfoManager;
import com.syteza.camera.smartscanner.view.CircleImageView;
import com.syteza.camera.smartscanner.view.ScannerLayout;
import com.syteza.camera.smartscanner.view.TrackingView;
import com.syteza.camera.ui.PreviewStatusListener;
import com.syteza.camera.ui.ProgressOverlay;
import com.syteza.camera.ui.RotateImageButton;
import com.syteza.camera.ui.focus.FocusRing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes preview-area changes so that the progress overlay and the tracking border stay aligned
 * with the visible preview rectangle.
 */
public class ScannerCaptureModuleUI extends BaseModuleUI implements PreviewStatusListener.PreviewAreaChangedListener {
    private static final Log.Tag TAG = new Log.Tag("ScannerCaptureModuleUI");

    /**
     * Slot indices handed to mButtonManager.updateBottomButton. The non-pad layout puts the cancel
     * button in slot 1 rather than BOTTOM_PDF_CANCEL.
     */
    protected static final int BOTTOM_PDF_THUMBNAIL = 2;
    protected static final int BOTTOM_PDF_CONFIRM = 4;
    protected static final int BOTTOM_PDF_CANCEL = 5;


    private final ProgressOverlay mProgressOverlay;
    private final TrackingView mTrackingView;
    /**
     * Not final because onLayoutChanged throws this view away and builds a new ScannerLayout from
     * the same attributes, so other code should read the field each time rather than keep a
     * reference.
     */
    private ScannerLayout mScannerLayout;
    private ScannerData mScannerData;
    private FrameLayout mScannerModuleLayout;
    private RotateImageButton mConfirmPdfButton;
    private RotateImageButton mCancelPdfButton;
    private FrameLayout mPdfThumbnailButton;
    private PdfImageInfoManager mPdfImageInfoManager;
    /**
     * These click handlers and the two show flags below only take effect when
     * initializeCustomBottomBar or updatePdfThumbnail runs, so they must be assigned before those
     * calls.
     */
    protected View.OnClickListener mPdfThumbnailCallback;
    protected View.OnClickListener mCancelPdfCallback;
    protected View.OnClickListener mConfirmPdfCallback;

    protected boolean mShowConfirmPdf;
    protected boolean mShowCancelPdf;

    public ScannerCaptureModuleUI(IAppController app, ICameraAppUI appUI) {
        super(app, appUI);
        // Inflated with attachToRoot set to true into the module UI container, so the findViewById
        // calls on mRootView that follow find views from this layout.
        mActivity.getLayoutInflater().inflate(R.layout.scanner_module, appUI.getModuleUI(), true);
        mScannerModuleLayout = mRootView.findViewById(R.id.scanner_module_layout);
        mProgressOverlay = mRootView.findViewById(R.id.progress_overlay);
        mTrackingView = mRootView.findViewById(R.id.tracking_border_view);
        mScannerLayout = mRootView.findViewById(R.id.scanner_layout);
    }

    /**
     * The observers use mActivity as lifecycle owner. Their handlers dereference mScannerData, so
     * setScannerData must be called before any status is posted.
     */
    public void obseverScannerStatus() {
        ScannerEventBus.status().observe(mActivity, new ObserverWrapper<BaseType.Status>() {
            @Override
            public void onChanged(BaseType.Status status) {
                // Status values without a case here are ignored.
                switch (status) {
                    case PREVIEW_IDLE:
                        // There is no break, so PREVIEW_IDLE first hides the PDF thumbnail and
                        // then runs every PREVIEW_PDF_IDLE step below.
                        updatePdfThumbnail(false);
                    case PREVIEW_PDF_IDLE:
                        mUIController.resetToDefaultModuleUI();
                        // Interactions are re-enabled only while the shutter is enabled; otherwise
                        // whatever disabled state was set before stays in place.
                        if (mUIController.isShutterEnabled()) {
                            mUIController.setDisableAllUserInteractions(false);
                        }
                        mUIController.showStickyBottom();
                        mUIController.shutterButtonRequestFocus();
                        // The thumbnail button only exists on pad-compatible layouts
                        TextView thumbnailNum = mPdfThumbnailButton == null
                                ? null : mPdfThumbnailButton.findViewById(R.id.thumbnail_num);
                        if (thumbnailNum != null) {
                            CircleImageView thumbView = mPdfThumbnailButton.findViewById(R.id.pdf_thumb_view);
                            Bitmap bitmap = mScannerData.getEnhanceBitmap();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                int newWidth = 240;
                                // Scales to a fixed width of 240 and keeps the aspect ratio with
                                // integer math. For example, a 1200x1600 bitmap gives
                                // 1600*240/1200 = 320, so the thumbnail is 240x320.
                                int newHeight = height * newWidth / width;
                                Bitmap pdfThumb = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                                thumbView.setImageBitmap(pdfThumb);
                            }

                            // The page count is read through the ScannerLayout's own manager, not
                            // the mPdfImageInfoManager field.
                            int num = mScannerLayout.getMPdfImageInfoManager().getImageCount();
                            if (num > 0) {
                                thumbnailNum.setVisibility(View.VISIBLE);
                                thumbnailNum.setText(String.valueOf(num));
                                // The continuous-capture tip appears only when the count is
                                // exactly 1, which means after the first page is added.
                                if (num == 1) {
                                    Toast.makeText(thumbView.getContext(), R.string.scanner_continuous_capture_tip, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        enableThumbnail(true);
                        // The tracking border is shown only in document mode; in any other mode it
                        // is made invisible but keeps its layout space.
                        setTrackingVIewVisibility(mScannerData.isModeDoc() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case PREVIEW_ID_IDLE:
                        mUIController.resetToDefaultModuleUI();
                        // In the ID-card idle state all user interactions are turned off, unlike
                        // the PDF idle path, which can turn them back on.
                        mUIController.setDisableAllUserInteractions(true);
                        mUIController.showStickyBottom();
                        break;
                    case ID_CARD_ENHANCE_1:
                        mUIController.setDisableAllUserInteractions(true);
                        mUIController.shutterButtonRequestFocus();
                        break;
                    case ID_CARD_ENHANCE_2:
                        mUIController.setDisableAllUserInteractions(true);
                        break;
                    case SWITCH_MODE:
                        setTrackingVIewVisibility(mScannerData.isModeDoc() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case SAVED:
                        // Fits the longer side to 300. For example, 3000x4000 gives prop =
                        // 300/4000 = 0.075, and the indicator thumbnail is 225x300.
                        float prop = 300f / Math.max(mScannerData.getEnhanceBitmap().getWidth(), mScannerData.getEnhanceBitmap().getHeight());
                        Bitmap bitmap = ThumbnailUtils.extractThumbnail(mScannerData.getEnhanceBitmap(), (int) (mScannerData.getEnhanceBitmap().getWidth() * prop),
                                (int) (mScannerData.getEnhanceBitmap().getHeight() * prop));
                        // In secure-camera mode the saved image URI is registered with the secure
                        // data helper, so that item can be reached from the secure session.
                        if (mAppController.isSecureCamera()) {
                            mAppController.getSecureDataHelper().insertSecurityItem(mScannerData.getUri(), false);
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            mUIController.updateCaptureIndicatorThumbnail(bitmap);
                        }
                        // Clears the second ID-card path and then posts PREVIEW_IDLE. That post
                        // comes back into this observer and runs the idle branch above, which
                        // resets the UI to preview.
                        mScannerData.idCaredPath2 = null;
                        ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE);
                        break;
                    case SAVED_PDF_ENHANCE_ONLY:
                        float prop2 = 300f / Math.max(mScannerData.getEnhanceBitmap().getWidth(), mScannerData.getEnhanceBitmap().getHeight());
                        Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(mScannerData.getEnhanceBitmap(), (int) (mScannerData.getEnhanceBitmap().getWidth() * prop2),
                                (int) (mScannerData.getEnhanceBitmap().getHeight() * prop2));
                        if (mAppController.isSecureCamera()) {
                            // A multi-page PDF save registers every page URI in secure mode, not
                            // just one image as the SAVED case does.
                            if (mScannerLayout.getMPdfImageInfoManager().getImageCount() > 0) {
                                for (PdfImageInfo info : mScannerLayout.getMPdfImageInfoManager().getImageList()) {
                                    mAppController.getSecureDataHelper().insertSecurityItem(info.getUri(), false);
                                }
                            }
                        }
                        if (bitmap2 != null && !bitmap2.isRecycled()) {
                            mUIController.updateCaptureIndicatorThumbnail(bitmap2);
                        }
                        // Unlike SAVED, this case posts no follow-up status, so the UI stays in
                        // its current state.
                        break;
                    case PDF_PREVIEW_IMAGE_SHOW:
                        updatePdfThumbnail(true);
                        break;
                }
            }
        });
        ScannerEventBus.trackStatus().observe(mActivity, new ObserverWrapper<BaseType.TrackStatus>() {
            @Override
            public void onChanged(BaseType.TrackStatus trackStatus) {
                // Only GOT_RESULT updates the border; the view gets the detected border together
                // with the stable flag from the latest tracking info.
                if (trackStatus == BaseType.TrackStatus.GOT_RESULT) {
                    mTrackingView.setPoints(mScannerData.getTrackingInfo().getBorder(), mScannerData.getTrackingInfo().getStable());
                }
            }
        });
        ScannerEventBus.page().observe(mActivity, new ObserverWrapper<BaseType.Page>() {
            @Override
            public void onChanged(BaseType.Page page) {
                // The scanner mode bar is hidden only during a single-page recapture and shown on
                // every other page, NONE included.
                if (page == BaseType.Page.PDF_SINGLE_RECAPTURE) {
                    mHintManager.updateScannerModeBar(false);
                } else {
                    mHintManager.updateScannerModeBar(true);
                }
                // Shutter interactions are re-enabled on any page other than NONE.
                if (page != BaseType.Page.NONE) {
                    mUIController.setDisableShutterAllUserInteractions(false);
                }
            }
        });
    }

    @Override
    public FocusRing getFocusRing() {
        return mFocusRing;
    }

    public void setPictureTakingProgress(int progress) {
        mProgressOverlay.setProgress(progress);
    }

    @Override
    public void onPreviewAreaChanged(RectF previewArea) {
        // Both overlays take the same preview rectangle, so the progress ring and the tracking
        // border map onto identical bounds.
        mProgressOverlay.setBounds(previewArea);
        mTrackingView.setPreviewRect(previewArea);
    }

    /**
     * Fire-and-forget: the work is posted to the UI thread, and this method returns before
     * processSmartScanner runs.
     */
    public void processScanner(byte[] data, int format, String filePath) {
        String path = Storage.generateFilepath(Storage.DIRECTORY, filePath, "image/jpeg");
        Log.d(TAG, "processScanner path:" + path);
        mActivity.runOnUiThread(() -> mScannerLayout.processSmartScanner(data, format, path));
    }


    /**
     * Returns whether the ScannerLayout accepted the capture; see the comments below for when that
     * value is only the initial guess.
     */
    public boolean processScanner(String filePath,boolean isSingleRecapture) {
        String path;
        if (isSingleRecapture) {
            // A single-page recapture reuses the current page's original image path, so the page
            // manager's record for that page keeps pointing at the same file.
            path = mScannerLayout.mPdfImageInfoManager.getCurrentInfo().getOriginalImagePath();
            File fileTempt = new File(path);
            // If the old file can't be deleted, no move happens, and path still names the old
            // original.
            if (fileTempt.delete()) {
                Path sourcePath = Paths.get(path);
                Path targetPath = Paths.get(Storage.generateFilepath(Storage.DIRECTORY, filePath, "image/jpeg"));
                try {
                    // Moves the file at the newly generated path onto the original path, replacing
                    // it. A failure is only logged, and the method goes on with the original path
                    // either way.
                    Files.move(targetPath, sourcePath, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    Log.e(TAG, "rename file error");
                }
            }
        } else {
            path = Storage.generateFilepath(Storage.DIRECTORY, filePath, "image/jpeg");
        }

        // The lambda cannot assign a captured local, so the result is passed out through an
        // AtomicBoolean that starts as false only for a new document page past the 20-page limit.
        AtomicBoolean result = new AtomicBoolean(!mScannerData.isModeDoc() || mScannerLayout.mPdfImageInfoManager.isCurrentImageRecapture() || mScannerLayout.mPdfImageInfoManager.getImageCount() < 20);
        String imagePath = path;
        // runOnUiThread runs the lambda at once only when called on the UI thread. From any other
        // thread it is queued, and result.get() returns that initial value before
        // processSmartScanner has run.
        mActivity.runOnUiThread(() ->
                result.set(mScannerLayout.processSmartScanner(imagePath, imagePath)));

        return result.get();
    }

    /**
     * Re-attaches the scanner layout to the activity, re-applies tracking-border visibility for
     * the current mode, and enables the thumbnail and cancel buttons. onLayoutChanged calls this
     * after it rebuilds the layout.
     */
    public void resume() {
        mScannerLayout.resume(mActivity);
        mTrackingView.setVisibility(mScannerData.isModeDoc() ? View.VISIBLE : View.INVISIBLE);
        mUIController.disableBottomBarIntercept(true);
        enableThumbnail(true);
    }

    /**
     * Restores the shared bottom bar to its default state and hides the PDF thumbnail, undoing
     * what resume and the idle status handler set up.
     */
    public void pause() {
        mScannerLayout.pause();
        mUIController.showStickyBottom();
        mUIController.disableBottomBarIntercept(false);
        mUIController.resetToDefaultModuleUI();
        mUIController.shutterButtonRequestFocus();
        updatePdfThumbnail(false);
    }

    public void setScannerData(ScannerData scannerData) {
        // The same ScannerData instance is shared with the ScannerLayout, so changes made by
        // either side are seen by both.
        mScannerData = scannerData;
        mScannerLayout.setScannerData(mScannerData);
    }

    public void setPdfImageInfoManager(PdfImageInfoManager pdfImageInfoManager) {
        mPdfImageInfoManager = pdfImageInfoManager;
        // The manager is also kept in the field so that onLayoutChanged can hand it to a rebuilt
        // ScannerLayout.
        mScannerLayout.setScannerDataManager(mPdfImageInfoManager);
    }

    public void updateTrackingView() {
        // Does nothing until the preview size is known.
        if (mTrackingView != null && mScannerData.getPreviewSize() != null) {
            if (MultiDisplayManager.isLandscapeScreen()) {
                // Landscape passes width and height as they are; portrait swaps them. For example,
                // a 1920x1080 preview becomes 1080x1920 in portrait.
                mTrackingView.setPreviewSize(mScannerData.getPreviewSize().getWidth(), mScannerData.getPreviewSize().getHeight());
            } else {
                mTrackingView.setPreviewSize(mScannerData.getPreviewSize().getHeight(), mScannerData.getPreviewSize().getWidth());
            }
        }
    }

    public void toProcessPdfMultiPage(PdfImageInfoManager mPdfImageInfoManager) {
        // The parameter shadows the field. Processing starts only when the given manager exists
        // and holds at least one page.
        if (mPdfImageInfoManager != null && mPdfImageInfoManager.getImageCount() > 0) {
            Log.d(TAG, "[toProcessPdfMultiPage]");
            mScannerLayout.processPdfMultiPage();
        }
    }

    @Override
    public void loadCustomBottomBar() {
        // The pad-compatible layout gets cancel and thumbnail buttons, while the other layout gets
        // cancel and confirm. In each branch only those two fields are assigned, so the remaining
        // button field stays null.
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            mButtonManager.updateBottomButton(BOTTOM_PDF_CANCEL, R.layout.bottom_pdf_cancel);
            mCancelPdfButton = mRootView.findViewById(R.id.pdf_cancel_button);
            mButtonManager.updateBottomButton(BOTTOM_PDF_THUMBNAIL, R.layout.bottom_pdf_thumbnail);
            mPdfThumbnailButton = mRootView.findViewById(R.id.pdf_thumb_layout);
        } else {
            mButtonManager.updateBottomButton(1, R.layout.bottom_pdf_cancel);
            mCancelPdfButton = mRootView.findViewById(R.id.pdf_cancel_button);
            mButtonManager.updateBottomButton(BOTTOM_PDF_CONFIRM, R.layout.bottom_pdf_confirm);
            mConfirmPdfButton = mRootView.findViewById(R.id.pdf_confirm_button);
        }
    }

    @Override
    public void initializeCustomBottomBar() {
        // Runs after loadCustomBottomBar. The null checks cover buttons that the current layout
        // never created.
        if (mCancelPdfButton != null) {
            if (mShowCancelPdf) {
                mCancelPdfButton.setOnClickListener(mCancelPdfCallback);
                mCancelPdfButton.setVisibility(View.VISIBLE);
            } else {
                mCancelPdfButton.setVisibility(View.GONE);
            }
        }
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            if (mPdfThumbnailButton != null) {
                if (mShowConfirmPdf) {
                    // In pad mode a visible confirm state shows the thumbnail, except during a
                    // single-page recapture, where it is hidden.
                    if (isSingleCapture()) {
                        updatePdfThumbnail(false);
                    } else {
                        updatePdfThumbnail(true);
                    }
                } else {
                    mPdfThumbnailButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (mConfirmPdfButton != null) {
                if (mShowConfirmPdf) {
                    mConfirmPdfButton.setOnClickListener(mConfirmPdfCallback);
                    mConfirmPdfButton.setVisibility(View.VISIBLE);
                } else {
                    mConfirmPdfButton.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (mCancelPdfButton != null) {
            mCancelPdfButton.setOrientation(orientation, true);
        }
        if (mConfirmPdfButton != null) {
            mConfirmPdfButton.setOrientation(orientation, true);
        }
    }

    private boolean isSingleCapture() {
        BaseType.Page page = ScannerEventBus.page().getValue();
        // Calling equals on the constant makes a null page value return false instead of throwing.
        return BaseType.Page.PDF_SINGLE_RECAPTURE.equals(page);
    }


    public void updatePdfThumbnail(boolean show) {
        // Does nothing before loadCustomBottomBar has run, and always does nothing on the non-pad
        // layout, where no thumbnail button is created.
        if (mPdfThumbnailButton == null) return;
        TextView thumbnailNum = mPdfThumbnailButton.findViewById(R.id.thumbnail_num);
        if (thumbnailNum != null) {
            if (show) {
                mPdfThumbnailButton.setOnClickListener(mPdfThumbnailCallback);
                mPdfThumbnailButton.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                mPdfThumbnailButton.getLocationInWindow(location);
                // Sends the thumbnail's window position and width to the ScannerLayout, measured
                // at the moment the button is shown.
                mScannerLayout.setPdfThumbnailLocationInWindow(location[0], location[1], mPdfThumbnailButton.getWidth());
                // The image and page count are refreshed only in PREVIEW_PDF_IDLE; in any other
                // status the button shows whatever image it had before.
                if (ScannerEventBus.status().getValue() == BaseType.Status.PREVIEW_PDF_IDLE) {
                    CircleImageView thumbView = mPdfThumbnailButton.findViewById(R.id.pdf_thumb_view);
                    Bitmap bitmap = mScannerData.getEnhanceBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int newWidth = 240;
                        // Same sizing as the idle handler: width 240, with the height scaled
                        // proportionally.
                        int newHeight = height * newWidth / width;
                        Bitmap pdfThumb = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        thumbView.setImageBitmap(pdfThumb);
                    }

                    int num = mScannerLayout.getMPdfImageInfoManager().getImageCount();
                    if (num > 0) {
                        thumbnailNum.setVisibility(View.VISIBLE);
                        thumbnailNum.setText(String.valueOf(num));
                    }
                }
            } else {
                // Hiding takes the page-count badge away along with the button, so it can't show a
                // stale count later.
                mPdfThumbnailButton.setVisibility(View.GONE);
                thumbnailNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The thumbnail and cancel buttons are always enabled or disabled together; the confirm button
     * is left as it is.
     */
    public void enableThumbnail(boolean enable) {
        Log.d(TAG, "[enableThumbnail]" + enable);
        if (mPdfThumbnailButton != null) {
            mPdfThumbnailButton.setEnabled(enable);
        }
        if (mCancelPdfButton != null) {
            mCancelPdfButton.setEnabled(enable);
        }
    }

    public void setTrackingVIewVisibility(int visibility) {
        mTrackingView.setVisibility(visibility);
    }

    /**
     * Rebuilds the ScannerLayout after a display layout change, but only in the two states handled
     * below. In any other state nothing happens.
     */
    public void onLayoutChanged() {
        if (mScannerModuleLayout == null) return;
        BaseType.Status status = ScannerEventBus.status().getValue();
        BaseType.Page page = ScannerEventBus.page().getValue();

        if (status == BaseType.Status.PREVIEW_IDLE) {
            // The old layout's attributes are saved first, because the replacement is built from
            // them to keep the same configuration.
            AttributeSet attrs = mScannerLayout.getMAttrs();

            mScannerLayout.removeAllViews();
            mScannerLayout.removeScannerStatus();
            mScannerModuleLayout.removeView(mScannerLayout);
            // The old view is emptied, its status hookup removed and the view detached before the
            // new one is attached, so only one ScannerLayout sits in the container.
            mScannerLayout = null;

            mScannerLayout = new ScannerLayout(mActivity, attrs);
            mScannerLayout.setScannerData(mScannerData);
            mScannerLayout.setMPdfImageInfoManager(mPdfImageInfoManager);

            mScannerModuleLayout.addView(mScannerLayout);

            // resume wires the new layout to the activity. Posting SWITCH_MODE then brings the
            // observer back to recompute tracking-border visibility for the current mode.
            resume();
            ScannerEventBus.status().post(BaseType.Status.SWITCH_MODE);
        } else {
            // Outside preview idle, the layout is rebuilt only for the multi-page PDF page while
            // in PC mode.
            if (page == BaseType.Page.PDF_MULTIPAGE && MultiDisplayManagerKt.isPCMode(mActivity)) {
                AttributeSet attrs = mScannerLayout.getMAttrs();

                mScannerLayout.removeAllViews();
                mScannerLayout.removeScannerStatus();
                mScannerModuleLayout.removeView(mScannerLayout);
                mScannerLayout = null;

                mScannerLayout = new ScannerLayout(mActivity, attrs);
                mScannerLayout.setScannerData(mScannerData);
                mScannerLayout.setScannerDataManager(mPdfImageInfoManager);
                mScannerLayout.setMPdfImageInfoManager(mPdfImageInfoManager);

                mScannerModuleLayout.addView(mScannerLayout);

                // The rebuilt layout registers its own status observer and refreshes its
                // enhance-style and mode buttons before the pages are reprocessed.
                mScannerLayout.observerScannerStatus(mActivity);
                mScannerLayout.updateEnhanceStyleButton();
                mScannerLayout.updateScannerModeButton();

                // Reprocesses the pages first, then brings back the previous status, so the single
                // preview or delete-selection state is shown on top of the rebuilt page list.
                toProcessPdfMultiPage(mPdfImageInfoManager);
                if (status == BaseType.Status.PDF_SINGLE_PREVIEW) {
                    ScannerEventBus.status().post(BaseType.Status.PDF_SINGLE_PREVIEW);
                } else if (status == BaseType.Status.UPDATE_DELETE_STATE) {
                    mScannerLayout.enterItemCheckState();
                    ScannerEventBus.status().setValue(BaseType.Status.UPDATE_DELETE_STATE);
                }
            }
        }
    }
}
