/*
 * Runs the camera's document and ID scanner mode and turns preview frames and captures into
 * scanner work. init builds the UI, focus controller and ScannerManager. resume links ScannerData
 * to them and registers observers on the ScannerEventBus status and page values. pause undoes this
 * and clears the in-memory image state. getInitializeParameters wires one of two preview callbacks
 * that hand frames to ScannerData for document tracking, and makes this module the intent-capture
 * listener so capture bytes reach the UI's processScanner. Status and page changes drive flash,
 * orientation lock, hints and the UISpec. mUnAddImageCount and mStopTracking are shared by the
 * callbacks, observers and button handlers.
 */
package com.syteza.camera.module.scanner;

import android.media.Image;
import android.view.KeyEvent;
import android.view.View;

import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.app.OrientationManager;
import com.syteza.camera.app.UISpec;
import com.syteza.camera.bus.ObserverWrapper;
import com.syteza.camera.capture.AlgoController;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.hardware.HardwareSpec;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.LCAFManager;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.module.BaseModule;
import com.syteza.camera.module.BaseModuleUI;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.session.CaptureSession;
import com.syteza.camera.settings.ResolutionUtil;
import com.syteza.camera.smartscanner.R;
import com.syteza.camera.smartscanner.ScannerData;
import com.syteza.camera.smartscanner.ScannerManager;
import com.syteza.camera.smartscanner.utils.FileUtils;
import com.syteza.camera.ui.focus.FocusController;
import com.syteza.camera.util.ImageCopyHelper;
import com.syteza.camera.util.Size;

import java.nio.ByteBuffer;

/**
 * Implements IntentCaptureListener so the camera can return capture bytes through
 * onCaptureIntentDone; getInitializeParameters registers this instance as that callback.
 */
public class ScannerCaptureModule extends BaseModule implements OneCamera.IntentCaptureListener{
    private static final Log.Tag TAG = new Log.Tag("ScannerCaptureModule");
    private static final String REASON_LENOVO_PEN = "LenovoPen";
    private ScannerCaptureModuleUI mUI;
    private ScannerData mScannerData;
    private ScannerManager mScannerManager;

    /**
     * When true, both preview callbacks stop handing frames to tracking. It is set on pause and on
     * SCAN_IDLE, and cleared on resume, on the preview idle statuses, on PDF_SINGLE_PREVIEW and on
     * recapture.
     */
    private boolean mStopTracking;
    /**
     * Counts captures whose images are still pending. It goes up on each
     * animationShutterButtonStart and down on PDF_PREVIEW_IMAGE_SHOW, on a PREVIEW_PDF page while
     * positive, and when processScanner fails. While it is above zero the confirm callback ignores
     * clicks. Example: two quick shots give 2, and after both reach the PDF preview page it is 0
     * again.
     */
    private int mUnAddImageCount = 0;

    public ScannerCaptureModule(IAppController appController,
                                ICameraAppUI cameraAppUI) {
        super(appController, cameraAppUI);
    }

    /**
     * Builds the UI before the FocusController because the controller takes the UI's focus ring.
     * The facing is forced to back whatever backFacing says.
     */
    @Override
    public void init(boolean backFacing) {
        mUI = new ScannerCaptureModuleUI(mAppController, mUIController);
        mFocusController = new FocusController(mUI.getFocusRing(), mMainHandler);
        mCameraFacing = OneCamera.Facing.BACK;

        // parseInt throws NumberFormatException if the main camera id is not numeric. The id is
        // written to the default scope before super.init runs.
        int cameraId = Integer.parseInt(CameraDeviceInfo.getInstance().getMainId(mCameraFacing));
        mSettingsManager.set("default_scope",
                "pref_camera_id_key", cameraId);

        super.init(backFacing);
        // ScannerManager is created only here, and resume depends on it, so init must run before
        // resume.
        mScannerManager = new ScannerManager(mContext, MultiDisplayManager.isLandscapeScreen());
    }

    @Override
    protected void onReadyForCapture(OneCamera camera) {
        mHintManager.hideFlashTopPrompt(true);
        // The zoom range and list are set before super.onReadyForCapture and initializeZoom, which
        // consume them; the minimum is fixed at 1 rather than read from the camera.
        mZoomMaxValue = mCamera.getMaxZoom();
        mZoomMinValue = 1;
        mZoomValueList = setUpZoomValueList();
        super.onReadyForCapture(camera);
        mUIController.initializeZoom(mZoomMaxValue,mZoomMinValue, mZoomValue, mZoomValueList,
                !getUISpec().hideZoomSwitch, mZoomChangeListener, false, mShowTvMiddleOnly);
        // Pushes the preview buffer size to ScannerData now that the camera is ready, in case
        // resume ran before the size was known.
        onScannerReady();
    }

    @Override
    public void onShutterButtonClick() {
        if (mCamera == null || !mUIController.isShutterEnabled()) {
            return;
        }
        // Ignores the shutter for 1000 ms after the latest zoom action while a zoom is in
        // progress. Example: with a zoom at time t and a press at t+400, the press is dropped.
        if(mZooming && System.currentTimeMillis() < mLatestZoomActionPoint + 1000){
            return;
        }
        // Caps a PDF at 20 images. When 20 are stored a new shot is refused with a hint, but a
        // recapture is allowed because it replaces an existing image rather than adding one.
        if (!isCaptureDataEmpty()
                && mScannerManager.getMPdfImageInfoManager().getImageCount() >= 20
                && !mScannerManager.getMPdfImageInfoManager().isCurrentImageRecapture()) {
            mHintManager.showBottomHint(mContext.getResources().getString(R.string.str_capture_number_limit,20));
            return;
        }
        // getValue may return null. The equals calls are made on the constants, so a null status
        // just counts as not idle.
        BaseType.Status status = ScannerEventBus.status().getValue();
        boolean isSingleCapture = BaseType.Status.PREVIEW_IDLE.equals(status)
                || BaseType.Status.PREVIEW_ID_IDLE.equals(status)
                || BaseType.Status.PREVIEW_PDF_IDLE.equals(status)
                || mScannerManager.getMPdfImageInfoManager().isCurrentImageRecapture();

        // Captures start only from an idle preview status or during a recapture. On the recapture
        // page a press made while CAPTURE or BORDER_ENHANCE is active is dropped so only one shot
        // runs.
        if (!isSingleCapture) {
            return;
        } else if (isSingleCapture()
                && (BaseType.Status.CAPTURE.equals(status)
                || BaseType.Status.BORDER_ENHANCE.equals(status))) {
            return;
        }
        // The thumbnail is disabled before the capture so it cannot be tapped while the picture is
        // taken.
        mUI.enableThumbnail(false);
        takePictureNow();
    }

    @Override
    public void resume() {
        // Tracking is re-enabled before super.resume so frames that arrive as soon as the preview
        // restarts can be tracked.
        mStopTracking = false;
        mAppController.addPreviewAreaSizeChangedListener(mUI);
        super.resume();
        // Registers the event bus observers; pause removes them through releaseScannerScanner, so
        // each resume and pause pair registers and removes them once.
        initSmartScanner();
        mUI.resume();
        String reason = mAppController.getScannerReason();
        if (reason != null){
            reason.equals(REASON_LENOVO_PEN);
        }
    }

    @Override
    public void pause() {
        // mScannerData is only created in initSmartScanner, so a pause that comes before any
        // resume does nothing.
        if (mScannerData == null){
            return;
        }
        // Tracking is stopped first so preview callbacks that run during the rest of the teardown
        // leave tracking data alone.
        mStopTracking = true;
        animationShutterButtonStop();
        mUI.pause();
        mAppController.removePreviewAreaSizeChangedListener(mUI);
        super.pause();
        // Set after super.pause so the preview and capture callbacks, which check mPaused, drop
        // any later frames or results.
        mPaused = true;
        releaseScannerScanner();
    }

    @Override
    protected OneCamera.Parameters getInitializeParameters() {
        OneCamera.Parameters parameters = new OneCamera.Parameters(OneCamera.Module.SCANNER,
                new Size(mPictureSize), new Size(mPreviewBufferWidth, mPreviewBufferHeight));
        // Torch and HDR are read from the camera-scope settings only when the hardware spec allows
        // them. This module's spec reports HDR as unsupported, so hdr is left unset.
        if (getHardwareSpec().isFlashSupported()) {
            parameters.flash =  OneCamera.Flash.decodeSettingsString(
                    mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
        }

        if (getHardwareSpec().isHdrSupported()) {
            parameters.hdr = OneCamera.HDR.decodeSettingsString(
                    mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_hdr_key"));
        }

        // Exactly one capture format is requested: YUV when the feature is available, otherwise
        // JPEG.
        if (AppFeatures.supported(AppFeatures.Feature.YUV_CAPTURE)) {
            parameters.yuvCaptureNeeded = true;
        } else {
            parameters.mIsJpegNeeded = true;
        }

        if (mIsYUVPreview) {
            parameters.yuvPreviewNeeded = true;
            // Texture-preview path: each frame updates the render texture, and it feeds tracking
            // only when the checks below pass.
            parameters.yuvPreviewDataCallback = (senorOrientation, imageData, isFront) -> {
                if (mPaused) {
                    return;
                }

                // The texture is updated before the tracking checks so the preview keeps rendering
                // even when tracking is skipped.
                mTextureManager.updateYUVData(senorOrientation,imageData,isFront);
                // Document tracking only runs in doc mode while the tracker is idle
                if (mScannerManager.isTrackingBusy()
                        || mScannerData == null
                        || !mScannerData.isModeDoc()
                        || mStopTracking) {
                    mTextureManager.requestTextureRender();
                    return;
                }
                // getPreviewFrame may return null, in which case no tracking is posted for that
                // frame, but a render is still requested.
                byte[] data = mTextureManager.getPreviewFrame(senorOrientation);
                if (data != null) {
                    // Stores the frame on ScannerData and posts TRACKING; the tracker is expected
                    // to read trackingData once it sees that status.
                    mScannerData.trackingData = data;
                    ScannerEventBus.trackStatus()
                            .postValue(BaseType.TrackStatus.TRACKING);
                }
                mTextureManager.requestTextureRender();
            };
        }


        // The Image-based analysis path is used only when the texture path is off, so exactly one
        // of the two callbacks is installed.
        parameters.yuvAnalyseNeeded = !parameters.yuvPreviewNeeded;
        if (parameters.yuvAnalyseNeeded) {
            parameters.yuvPreviewDataCallback = new OneCamera.YuvPreviewDataCallback() {
                // Output buffer reused across frames. It is reallocated only when the frame size
                // changes its required capacity.
                ByteBuffer mYUVBuffer;

                // Works out an even row count from the image height, then copies the planes
                // through the LCAF YUV copy. Example: a 1920x1080 image gives a ratio of 0.5625
                // and a cropped height of 1080, which is already even, so the offset is 0. An odd
                // result gets 1 added to make it even.
                public void updateYUVData(Image image) {
                    try {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        float heightRatio = height * 1.0f / width;
                        int croppedHeight =  Math.round(width * heightRatio) ;
                        croppedHeight += Math.round(croppedHeight) % 2;
                        int yCropStartOffset = (height - croppedHeight) / 2;
                        Image.Plane[] planes = image.getPlanes();
                        copyBuffers(planes[0].getBuffer(),planes[1].getBuffer(),
                                planes[2].getBuffer(),width,croppedHeight,
                                planes[0].getRowStride(),yCropStartOffset);
                    } catch (IllegalStateException e){
                        Log.e(TAG,"updateYUVData : error ! " +e.getMessage());
                    }

                }

                private void copyBuffers(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                                         int width, int height, int yStride, int yCropStartOffset){
                    // Size of the Y buffer, UV buffer, stride
                    int ySize = width * height;
                    int uvSize = ySize / 2;
                    if (mYUVBuffer == null || mYUVBuffer.capacity() != ySize + uvSize) {
                        mYUVBuffer = ByteBuffer.allocateDirect(ySize + uvSize);
                    }
                    // The LCAF manager is initialised for YUV_COPY on every frame before
                    // doProcess, so the copy does not rely on earlier state in the shared manager.
                    LCAFManager lcafManager = CameraServicesImpl.instance().getLCAFManager();
                    lcafManager.init(Common.FEATURE.YUV_COPY, Common.FrameType.FRAME_PREVIEW, null);
                    lcafManager.doProcess(new FrameMetadata.Builder()
                            .ydata(yBuffer)
                            .udata(vBuffer)
                            .width(width)
                            .height(height)
                            .stride(yStride)
                            .outBufferY(mYUVBuffer)
                            .feature(Common.FEATURE.YUV_COPY)
                            .build());

                    // Rewinding sets each plane buffer's position back to zero after the copy, so
                    // the next reader of the same image starts at the beginning.
                    yBuffer.rewind();
                    uBuffer.rewind();
                    vBuffer.rewind();
                }

                @Override
                public void onPreviewDataAvailable(int sensorOrientation, Image image,boolean isEnterFrame) {
                    // Every exit path closes the image. An ImageReader stops delivering frames
                    // once all its images are held, so a missed close would stall the preview
                    // analysis.
                    if (mPaused
                            || mStopTracking
                            || mScannerManager.isTrackingBusy()
                            || mScannerData == null
                            || !mScannerData.isModeDoc()) {
                        image.close();
                        return;
                    }
                    // The crop and copy fill mYUVBuffer, which is then turned into the byte array
                    // given to tracking.
                    updateYUVData(image);
                    byte[] data = ImageCopyHelper.toByteArray(mYUVBuffer);
                    mScannerData.trackingData = data;
                    ScannerEventBus.trackStatus()
                            .postValue(BaseType.TrackStatus.TRACKING);
                    image.close();
                }
            };
        }

        parameters.isIntentCapture = false;
        // Makes this module receive onCaptureIntentDone. isIntentCapture stays false, so this does
        // not turn on intent-capture mode.
        parameters.intentCaptureCallback = this;

        parameters.deviceOrientation = mOrientationManager.getDeviceOrientation().getDegrees();
        parameters.captureWithMultiFrame = mSettingsManager
                .getBoolean("default_scope","pref_ultimate_quality");
        parameters.zoomValue = mZoomValue;
        parameters.fpsRange = getPreviewFpsRange();
        // Dereferences mCamera, so this must only be called once a camera object exists.
        parameters.warmStartupData = mSettingsManager.getWarmStartupData(mCamera.getCameraId());
        parameters.useShotToShot = true;
        // The crop edge is applied only when both the feature flag and the platform check hold.
        if (AppFeatures.supported(AppFeatures.Feature.FULL_SIZE_CROP_EDGE) && ApiHelper.isMTKPlatform()) {
            parameters.cropYEdge = CROP_EDGE_HEIGHT;
        }
        // Kept in mParameters so the status observers and layoutChangedUI can later change the
        // flash and push it with updateParameters.
        return (mParameters = parameters);
    }

    @Override
    protected AlgoController.Parameters getInitializeAlgoParameters() {
        mAlgoParams = super.getInitializeAlgoParameters();
        return mAlgoParams;
    }

    @Override
    public UISpec getUISpec() {
        // Besides building the spec, this also sets the cancel and confirm visibility and the
        // callbacks on mUI, so each call refreshes those UI fields as well.
        UISpec uiSpec = new UISpec(mCameraFacing);
        uiSpec.hideModeOptions = false;
        uiSpec.cameraFacing = mCameraFacing;
        uiSpec.enableTorch = mCameraCharacteristics.isFlashSupported();
        uiSpec.hideHdr = true;
        // By Java precedence this reads (data present and not doc mode) or page not in NONE,
        // PREVIEW_PDF or PDF_SINGLE_RECAPTURE. Zoom is disabled in the other scanner modes and on
        // other pages.
        uiSpec.disableZoom = mScannerData != null && !mScannerData.isModeDoc() || !isCurInPageNoneOrPreview();
        uiSpec.hideZoomSwitch = mScannerData != null && !mScannerData.isModeDoc() || !isCurInPageNoneOrPreview();
        BaseType.Status status = ScannerEventBus.status().getValue();
        boolean isPreviewIdle = BaseType.Status.PREVIEW_IDLE.equals(status) ;
        // The thumbnail is hidden once scanner data exists and the status is not PREVIEW_IDLE, or
        // once images are stored, or during a recapture.
        uiSpec.hideThumbnail = mScannerData != null && !isPreviewIdle
                                || !isCaptureDataEmpty()
                                || isSingleCapture();
        // Cancel is offered only for a multi-image PDF with images stored; confirm is shown
        // whenever images exist.
        mUI.mShowCancelPdf = !isCaptureDataEmpty() && !isSingleCapture();
        mUI.mShowConfirmPdf = !isCaptureDataEmpty();
        uiSpec.hideModeScroller =  !isCaptureDataEmpty() || isSingleCapture();
        uiSpec.hideModeOptions = isSingleCapture();
        mUI.mCancelPdfCallback = getCancelPdfCallback();
        mUI.mConfirmPdfCallback = getConfirmPdfCallback();
        // The thumbnail click uses the confirm callback, so tapping it opens the multipage flow
        // just as confirm does.
        mUI.mPdfThumbnailCallback = getConfirmPdfCallback();
        return uiSpec;
    }

    private boolean isCurInPageNoneOrPreview(){
        BaseType.Page curPage = ScannerEventBus.page().getValue();
        // Before any page is posted, the page counts as NONE.
        if (curPage == null){
            return true;
        }
        return (BaseType.Page.NONE.equals(curPage)
                || BaseType.Page.PREVIEW_PDF.equals(curPage)
                || BaseType.Page.PDF_SINGLE_RECAPTURE.equals(curPage));
    }

    private View.OnClickListener getConfirmPdfCallback() {
        return v -> {
            Log.d(TAG, "[getConfirmPdfCallback] mUnAddImageCount = "+ mUnAddImageCount);
            // Confirm is ignored while any capture is still pending, so the multipage view never
            // opens with images missing.
            if (mUnAddImageCount > 0) {
                return;
            }
            Log.d(TAG,"[getConfirmPdfCallback]");
            // When PC mode is active and the last recorded state was not PC mode, the page
            // switches directly and the layout is refreshed. Otherwise the UI runs the multipage
            // processing with the current image list.
            if (MultiDisplayManagerKt.isPCMode(mActivity) && !mDisplayManager.getMLastIsPcMode()){
                ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE);
                mUI.onLayoutChanged();
            } else {
                mUI.toProcessPdfMultiPage(mScannerManager.getMPdfImageInfoManager());
            }
        };
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window deletes the stored PDF image files and clears the list. If there
        // are no stored images, only the ID card bitmaps and images are cleared. Leaving
        // multi-window changes nothing.
        if (mScannerManager.getMPdfImageInfoManager().getImageCount() > 0
                && isInMultiWindowMode){
            FileUtils.Companion.deleteFileList(mScannerManager.getMPdfImageInfoManager().getImageList(), 0);
            mScannerManager.getMPdfImageInfoManager().clear();
        } else {
            if (mScannerData!= null && isInMultiWindowMode){
                mScannerData.clearIDCardBitmap();
                mScannerData.clearIdCardImage();
            }
        }
    }

    private View.OnClickListener getCancelPdfCallback() {
        return v -> {
            // Cancel resets the pending count and deletes the files before reapplying the spec, so
            // getUISpec already sees an empty list. PREVIEW_IDLE is posted last, and the status
            // observer then resets the page to NONE.
            mUnAddImageCount = 0;
            if (mScannerManager.getMPdfImageInfoManager().getImageCount() > 0){
                FileUtils.Companion.deleteFileList(mScannerManager.getMPdfImageInfoManager().getImageList(), 0);
                mScannerManager.getMPdfImageInfoManager().clear();
            }
            mUI.updatePdfThumbnail(false);
            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
            ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE);
        };
    }

    private boolean isCaptureDataEmpty(){
        // Before init creates the manager, the capture data counts as empty.
        if (mScannerManager == null){
            return true;
        }
        return mScannerManager.getMPdfImageInfoManager().getImageList().isEmpty();
    }

    @Override
    public HardwareSpec getHardwareSpec() {
        // A new spec object is returned on each call. Flash follows the camera characteristics,
        // while front camera and HDR are always reported as unsupported.
        return new HardwareSpec() {
            @Override
            public boolean isFlashSupported() {
                return mCameraCharacteristics.isFlashSupported();
            }
            @Override
            public boolean isFrontCameraSupported() {
                return false;
            }
            @Override
            public boolean isHdrSupported() {
                return false;
            }
        };
    }

    @Override
    protected void animationShutterButtonStart(){
        // Each shutter animation start marks one more pending image. setValue makes CAPTURE
        // visible to getValue at once, which the shutter and recapture checks rely on.
        mUnAddImageCount++;
        mUIController.animateBottomBarToScannerStart();
        ScannerEventBus.status().setValue(BaseType.Status.CAPTURE);
        mUIController.updateAllUI(18);
        mUI.setTrackingVIewVisibility(View.INVISIBLE);
    }

    @Override
    protected void animationShutterButtonStop() {
        mUIController.animateBottomBarToScannerStop();
    }

    @Override
    public Rational getRatio() {
        // Picks the full-picture ratio string for the current facing and lets ResolutionUtil turn
        // it into a Rational.
        String ratioStr = mCameraFacing == OneCamera.Facing.FRONT ?
                CameraDeviceInfo.getInstance().getFrontRatios().getFullPic()
                :CameraDeviceInfo.getInstance().getBackRatios().getFullPic();
        return ResolutionUtil.getRatio(mContext, ratioStr);
    }

    private void initSmartScanner(){
        // ScannerData is kept across pause and resume and created only once. It is relinked to the
        // manager and UI on every resume.
        if (mScannerData == null) {
            mScannerData = new ScannerData();
        }
        mScannerManager.mScannerData = mScannerData;
        mUI.setScannerData(mScannerData);
        mUI.setPdfImageInfoManager(mScannerManager.getMPdfImageInfoManager());
        // Called here and in onReadyForCapture, so whichever of the two happens later supplies the
        // preview size.
        onScannerReady();
        mUI.obseverScannerStatus();
        obseverScannerStatus();
    }

    private void onScannerReady(){
        // Skips until the preview buffer dimensions are positive. Before that, ScannerData has no
        // preview size and the tracking view is not updated.
        if (mPreviewBufferWidth > 0 && mPreviewBufferHeight > 0){
            mScannerData.setPreviewSize(new android.util.Size(mPreviewBufferWidth, mPreviewBufferHeight));
            mUI.updateTrackingView();
        }
    }

    private void obseverScannerStatus(){
        // The ScannerManager follows the activity lifecycle; releaseScannerScanner removes it
        // again.
        mActivity.getLifecycle().addObserver(mScannerManager);
        ScannerEventBus.status().observe(mActivity, new ObserverWrapper<BaseType.Status>() {
            @Override
            public void onChanged(BaseType.Status status) {
                // Status events are ignored until the camera and parameters exist, and while
                // paused.
                if (mCamera == null || mParameters == null || mPaused){
                    return;
                }

                switch (status){
                    // PREVIEW_IDLE also resets the page to NONE, then falls through to the shared
                    // idle handling.
                    case PREVIEW_IDLE:
                        ScannerEventBus.page().post(BaseType.Page.NONE);
                        // fall through
                    case PREVIEW_PDF_IDLE:
                    case PREVIEW_ID_IDLE:{
                        mStopTracking = false;
                        if (BaseType.Status.PREVIEW_PDF_IDLE.equals(status)){
                            // Only the PDF preview idle status locks orientation; the plain and ID
                            // idle statuses do not.
                            mOrientationManager.lockOrientation(mActivity);
                        }
                        // The flash falls back to OFF when unsupported. updateParameters is called
                        // only when the value differs, so repeated idle events do not reconfigure
                        // the camera.
                        OneCamera.Flash flash = OneCamera.Flash.OFF;
                        if (getHardwareSpec().isFlashSupported()) {
                            flash =  OneCamera.Flash.decodeSettingsString(
                                mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
                        }
                        if (mParameters.flash != flash){
                            mParameters.flash = flash;
                            mCamera.updateParameters(mParameters);
                        }
                        if (mFocusController.isFocusLocked()){
                            mAppController.getHintManager().showTopHint(true,R.string.str_focus_lock_tip);
                        }
                        mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                        if (BaseType.Status.PREVIEW_PDF_IDLE.equals(status)){
                            animationShutterButtonStop();
                            mUI.updatePdfThumbnail(true);
                        }
                        break;
                    }
                    case PDF_SINGLE_PREVIEW:{
                        mStopTracking = false;
                        mUI.setTrackingVIewVisibility(mScannerData.isModeDoc() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    }
                    // Entering the PDF view forces the flash off and hides hints. It then posts
                    // the multipage page and PDF_IMAGES_SHOWING, so this status always leads on to
                    // the next one.
                    case PDF_IDLE:{
                        mOrientationManager.lockOrientation(mActivity);
                        mHintManager.hideHint();
                        mHintManager.hideBottomClickHint();
                        OneCamera.Flash flash = OneCamera.Flash.OFF;
                        if (mParameters.flash != flash){
                            mParameters.flash = flash;
                            mCamera.updateParameters(mParameters);
                        }
                        mUIController.hideStickyBottom();
                        mUIController.updateAllUI(219135);
                        ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE);
                        ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING);
                        break;
                    }
                    case SCAN_IDLE:{
                        OneCamera.Flash flash = OneCamera.Flash.OFF;
                        // Scanning stops frame tracking and turns the flash off while the scan
                        // result is handled.
                        mStopTracking = true;
                        if (mParameters.flash != flash){
                            mParameters.flash = flash;
                            mCamera.updateParameters(mParameters);
                        }
                        mHintManager.hideHint();
                        mHintManager.hideBottomClickHint();
                        break;
                    }
                    case SWITCH_MODE:{
                        mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                        // When zoomed, doc mode keeps the current zoom, and any other mode resets
                        // the camera and zoom bar to 1. At zoom 1 nothing is touched.
                        if (mZoomValue != 1){
                            if (mScannerData.isModeDoc()){
                                mUIController.resetZoomBarValue(mZoomValue);
                                mCamera.setZoom(mZoomValue);
                            } else {
                                mUIController.resetZoomBarValue(1);
                                mCamera.setZoom(1);
                            }
                        }
                        mUnAddImageCount = 0;
                        break;
                    }
                    case PDF_RESULT_HINT:{
                        mHintManager.showBottomHint(mScannerManager.getMPdfImageInfoManager().getPdfResultText());
                        break;
                    }
                    case PDF_PREVIEW_IMAGE_SHOW:{
                        mUnAddImageCount -= 1;
                        break;
                    }
                    case UI_THEME_CHANGE_PDF:{
                        // After a theme change the PDF views are restored after a 300 ms delay,
                        // then the matching status is posted again.
                        mMainHandler.postDelayed(() -> {
                            Log.e(TAG, "update night mode in pdf page");
                            mUI.updatePdfThumbnail(true);
                            mUIController.hideStickyBottom();
                            mUIController.updateAllUI(219135);
                            ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING);
                        }, 300);
                        break;
                    }
                    case UI_THEME_CHANGE_PDF_PREVIEW:
                        mMainHandler.postDelayed(() -> {
                            Log.e(TAG, "update night mode in preview page");
                            mUI.updatePdfThumbnail(true);
                            ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE);
                        }, 300);
                        break;
                    default:break;
                }
            }
        });

        // Unlike the status observer, this one runs without checking the camera or pause state.
        // NONE unlocks orientation, and every other page may lock it.
        ScannerEventBus.page().observe(mActivity, new ObserverWrapper<BaseType.Page>() {
            @Override
            public void onChanged(BaseType.Page page) {
                if (page != BaseType.Page.NONE) {
                    if (page == BaseType.Page.PREVIEW_PDF) {
                        // Reaching the PDF preview accounts for one pending capture; the count
                        // never drops below zero here.
                        if (mUnAddImageCount > 0) {
                            mUnAddImageCount--;
                        }
                    } else if (page == BaseType.Page.PDF_MULTIPAGE) {
                        mOrientationManager.lockOrientation(mActivity);
                        mHintManager.hideHint();
                        mHintManager.hideBottomClickHint();
                    }
                    // Sticky-bottom handling: PREVIEW_PDF reapplies the spec, ID_CARD_1 locks
                    // orientation and hides the mode scroller, and any other page locks
                    // orientation and hides the sticky bottom.
                    if (mUIController.isShownStickyBottom()) {
                        mUIController.setDisableModeScrollerAction(false);
                        animationShutterButtonStop();
                        if (page == BaseType.Page.PREVIEW_PDF) {
                            mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                        } else if (page != BaseType.Page.ID_CARD_1) {
                            mOrientationManager.lockOrientation(mActivity);
                            mUIController.hideStickyBottom();
                            mUIController.updateAllUI(219135);
                        } else if (page == BaseType.Page.ID_CARD_1) {
                            mOrientationManager.lockOrientation(mActivity);
                            mUIController.updateAllUI(2);
                            UISpec uiSpec = getUISpec();
                            uiSpec.hideModeScroller = true;
                            mUIController.applyModuleSpecs(getHardwareSpec(), uiSpec);
                        }
                    }
                    // Recapture restores the capture UI, re-enables the interactions that
                    // onSessionDone disabled, and resumes tracking with no pending captures.
                    if (page == BaseType.Page.PDF_SINGLE_RECAPTURE) {
                        mUnAddImageCount = 0;
                        mUIController.resetToDefaultModuleUI();
                        mUIController.showStickyBottom();
                        mUIController.setDisableAllUserInteractions(false);
                        mUIController.setDisableShutterAllUserInteractions(false);
                        mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                        mUI.updatePdfThumbnail(false);
                        mStopTracking = false;
                        if (mFocusController.isFocusLocked()) {
                            mAppController.getHintManager().showTopHint(true, R.string.str_focus_lock_tip);
                        }
                    }
                } else {
                    mOrientationManager.unlockOrientation(mActivity);
                }
            }
        });
    }

    private boolean isSingleCapture() {
        // The recapture page is the only state treated as a single-image capture.
        BaseType.Page curPage = ScannerEventBus.page().getValue();
        return BaseType.Page.PDF_SINGLE_RECAPTURE.equals(curPage);
    }

    private void releaseScannerScanner(){
        mActivity.getLifecycle().removeObserver(mScannerManager);
        // Observers are detached before the bus values are changed below.
        ScannerEventBus.removeGroupEvents(mActivity);

        mScannerManager.pause();
        // Clears the in-memory image list and recapture flag; the files themselves are not deleted
        // here.
        mScannerManager.getMPdfImageInfoManager().getImageList().clear();
        mScannerManager.getMPdfImageInfoManager().setCurrentImageRecapture(false);
        BaseType.Page curPage = ScannerEventBus.page().getValue();
        // If paused during a recapture, the bus is set back to the PDF preview status and page.
        if (BaseType.Page.PDF_SINGLE_RECAPTURE.equals(curPage)){
            ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE);
            ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF);
        }
        if (mScannerData != null) {
            mScannerData.clearBitmap();
            mScannerData.clearIDCardBitmap();
            mScannerData.clearIdCardImage();
        }
        mUnAddImageCount = 0;
    }

    @Override
    public boolean onBackPressed() {
        BaseType.Status curStatus = ScannerEventBus.status().getValue();
        // Only PREVIEW_IDLE lets the base class handle back; every other status consumes the
        // press, and outside doc mode nothing else happens.
        if (curStatus == BaseType.Status.PREVIEW_IDLE){
            return super.onBackPressed();
        }
        if (mScannerData.isModeDoc()){
            // In doc mode back steps out one level: image view to PDF preview, PDF preview to idle
            // with every stored image deleted, and delete-selection state to cancelled selection.
            if (curStatus == BaseType.Status.PDF_IMAGES_SHOWING){
                ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE);
                ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF);
            } else if (curStatus == BaseType.Status.PREVIEW_PDF_IDLE){
                mUnAddImageCount = 0;
                if (mScannerManager.getMPdfImageInfoManager().getImageCount() > 0){
                    FileUtils.Companion.deleteFileList(mScannerManager.getMPdfImageInfoManager().getImageList(), 0);
                    mScannerManager.getMPdfImageInfoManager().clear();
                }
                mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE);
            } else if (curStatus == BaseType.Status.UPDATE_DELETE_STATE){
                ScannerEventBus.status().post(BaseType.Status.CANCEL_SELECT_STATUS);
            }
        }
        return true;
    }

    @Override
    public void onPenLongClicked() {
    }

    @Override
    public void onCaptureIntentDone(byte[] data, String title, int deviceOrientation) {
        // Results that arrive after pause are dropped; null data is ignored.
        if (mPaused){
            return;
        }
        if (data != null) {
            mUI.processScanner(data,deviceOrientation,title);
        }
    }

    @Override
    public void onLayoutChanged() {
        super.onLayoutChanged();
        mUI.onLayoutChanged();
        mUI.setPdfImageInfoManager(mScannerManager.getMPdfImageInfoManager());
        mUI.updateTrackingView();
        mScannerManager.updateOrientation(mDisplayManager.getMIsLandscapeView());
        layoutChangedUI();
    }

    private void layoutChangedUI(){
        // Reads the current status and page instead of waiting for an event, and mirrors the two
        // observers so a layout change redraws the same state.
        BaseType.Status status = ScannerEventBus.status().getValue();
        BaseType.Page page = ScannerEventBus.page().getValue();
        // PREVIEW_IDLE skips both the status and the page replay. Missing camera, parameters or
        // scanner data, or a pause, also skip everything.
        if (status == BaseType.Status.PREVIEW_IDLE
                || mScannerData == null
                || mCamera == null
                || mParameters == null
                || mPaused){
            return;
        }

        switch (status) {
            case PREVIEW_PDF_IDLE:
            case PREVIEW_ID_IDLE: {
                mStopTracking = false;
                if (BaseType.Status.PREVIEW_PDF_IDLE.equals(status)) {
                    mOrientationManager.lockOrientation(mActivity);
                }
                OneCamera.Flash flash = OneCamera.Flash.OFF;
                if (getHardwareSpec().isFlashSupported()) {
                    flash = OneCamera.Flash.decodeSettingsString(
                            mSettingsManager.getString(mAppController.getCameraScope(), "pref_camera_torch_key"));
                }
                if (mParameters.flash != flash) {
                    mParameters.flash = flash;
                    mCamera.updateParameters(mParameters);
                }
                if (mFocusController.isFocusLocked()) {
                    mAppController.getHintManager().showTopHint(true, R.string.str_focus_lock_tip);
                }
                mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                if (BaseType.Status.PREVIEW_PDF_IDLE.equals(status)) {
                    animationShutterButtonStop();
                    mUI.updatePdfThumbnail(true);
                }
                break;
            }
            case PDF_SINGLE_PREVIEW: {
                mStopTracking = false;
                mUI.setTrackingVIewVisibility(mScannerData.isModeDoc() ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            // Unlike the observer, this replay of PDF_IDLE does not post the next page and status,
            // because those have already been set.
            case PDF_IDLE: {
                mOrientationManager.lockOrientation(mActivity);
                mHintManager.hideHint();
                mHintManager.hideBottomClickHint();
                OneCamera.Flash flash = OneCamera.Flash.OFF;
                if (mParameters.flash != flash) {
                    mParameters.flash = flash;
                    mCamera.updateParameters(mParameters);
                }
                mUIController.hideStickyBottom();
                mUIController.updateAllUI(219135);
                break;
            }
            case SCAN_IDLE: {
                OneCamera.Flash flash = OneCamera.Flash.OFF;
                mStopTracking = true;
                if (mParameters.flash != flash) {
                    mParameters.flash = flash;
                    mCamera.updateParameters(mParameters);
                }
                mHintManager.hideHint();
                mHintManager.hideBottomClickHint();
                break;
            }
            case SWITCH_MODE: {
                mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                if (mZoomValue != 1) {
                    if (mScannerData.isModeDoc()) {
                        mUIController.resetZoomBarValue(mZoomValue);
                        mCamera.setZoom(mZoomValue);
                    } else {
                        mUIController.resetZoomBarValue(1);
                        mCamera.setZoom(1);
                    }
                }
                mUnAddImageCount = 0;
                break;
            }
            case PDF_RESULT_HINT: {
                mHintManager.showBottomHint(mScannerManager.getMPdfImageInfoManager().getPdfResultText());
                break;
            }
            case PDF_PREVIEW_IMAGE_SHOW: {
                mUnAddImageCount -= 1;
                break;
            }
            case UI_THEME_CHANGE_PDF: {
                mMainHandler.postDelayed(() -> {
                    Log.e(TAG, "update night mode in pdf page");
                    mUI.updatePdfThumbnail(true);
                    mUIController.hideStickyBottom();
                    mUIController.updateAllUI(219135);
                    ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING);
                }, 300);
                break;
            }
            case UI_THEME_CHANGE_PDF_PREVIEW:
                mMainHandler.postDelayed(() -> {
                    Log.e(TAG, "update night mode in preview page");
                    mUI.updatePdfThumbnail(true);
                    ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE);
                }, 300);
                break;
            default:
                break;
        }

        // Page replay matches the page observer. A replayed PREVIEW_PDF page decrements
        // mUnAddImageCount again while it is positive.
        if (page != BaseType.Page.NONE) {
            if (page == BaseType.Page.PREVIEW_PDF) {
                if (mUnAddImageCount > 0) {
                    mUnAddImageCount--;
                }
            } else if (page == BaseType.Page.PDF_MULTIPAGE) {
                mOrientationManager.lockOrientation(mActivity);
                mHintManager.hideHint();
                mHintManager.hideBottomClickHint();
            }
            if (mUIController.isShownStickyBottom()) {
                mUIController.setDisableModeScrollerAction(false);
                animationShutterButtonStop();
                if (page == BaseType.Page.PREVIEW_PDF) {
                    mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                } else if (page != BaseType.Page.ID_CARD_1) {
                    mOrientationManager.lockOrientation(mActivity);
                    mUIController.hideStickyBottom();
                    mUIController.updateAllUI(219135);
                } else if (page == BaseType.Page.ID_CARD_1) {
                    mOrientationManager.lockOrientation(mActivity);
                    mUIController.updateAllUI(2);
                    UISpec uiSpec = getUISpec();
                    uiSpec.hideModeScroller = true;
                    mUIController.applyModuleSpecs(getHardwareSpec(), uiSpec);
                }
            }
            if (page == BaseType.Page.PDF_SINGLE_RECAPTURE) {
                mUnAddImageCount = 0;
                mUIController.resetToDefaultModuleUI();
                mUIController.showStickyBottom();
                mUIController.setDisableAllUserInteractions(false);
                mUIController.setDisableShutterAllUserInteractions(false);
                mUIController.applyModuleSpecs(getHardwareSpec(), getUISpec());
                mUI.updatePdfThumbnail(false);
                mStopTracking = false;
                if (mFocusController.isFocusLocked()) {
                    mAppController.getHintManager().showTopHint(true, R.string.str_focus_lock_tip);
                }
            }
        } else {
            mOrientationManager.unlockOrientation(mActivity);
        }
    }

    @Override
    protected void updateZoomUI(){
        super.updateZoomUI();
        BaseType.Page curPage = ScannerEventBus.page().getValue();
        // The extra zoom UI update applies only on the PDF multipage page.
        if (curPage != BaseType.Page.PDF_MULTIPAGE){
            return;
        }
        mUIController.updateZoomUI(219135);
    }

    @Override
    public void onDeviceOrientationChanged(OrientationManager orientationManager,
                                           OrientationManager.DeviceOrientation deviceOrientation) {
        super.onDeviceOrientationChanged(orientationManager,deviceOrientation);
        // Forwards the new device rotation in degrees so the scanner works in the current
        // orientation.
        mScannerManager.setDevicceRotation(deviceOrientation.getDegrees());
    }

    @Override
    public void onSessionDone(CaptureSession session) {
        super.onSessionDone(session);
        // super.onSessionDone still runs while paused; only the scanner processing is skipped.
        if (mPaused){
            return;
        }

        // In doc mode every interaction is locked while the image is processed; the recapture page
        // handling unlocks them again.
        if (mScannerData.isModeDoc()) {
            mUIController.setDisableModeScrollerAction(true);
            mUIController.setDisableAllUserInteractions(true);
            mUIController.setDisableShutterAllUserInteractions(true);
        }
        // If the UI refuses the session, the pending count set by the shutter is undone and the
        // status returns to PREVIEW_IDLE.
        if (!mUI.processScanner(session.getTitle(),isSingleCapture())){
            mUnAddImageCount--;
            ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE);
        }
    }

    @Override
    public boolean hasUnfinishedCapture() {
        return false;
    }

    @Override
    public BaseModuleUI getUI() {
        return mUI;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed, doing nothing, in any non-null status other than PREVIEW_IDLE,
        // SAVED_SRC, PREVIEW_ID_IDLE and PREVIEW_PDF_IDLE. With a null status or one of those
        // four, the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                BaseType.Status curStatus = ScannerEventBus.status().getValue();
            if (curStatus != null && !curStatus.equals(BaseType.Status.PREVIEW_IDLE)
                && !curStatus.equals(BaseType.Status.SAVED_SRC)
                && !curStatus.equals(BaseType.Status.PREVIEW_ID_IDLE)
                && !curStatus.equals(BaseType.Status.PREVIEW_PDF_IDLE)){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
