/*
 * Drives a document scanner built on the Dolphin SDK. Live preview frames are converted to bitmaps
 * and sent to the tracking engine, whose border callback rotates the quad into screen space and
 * publishes it through mScannerData and ScannerEventBus. Still-image steps (border detection,
 * enhancement, ID card combining, saving) start from status events on ScannerEventBus and usually
 * end by posting the next status or page, so the steps chain through the bus. mScannerData and
 * mPdfImageInfoManager are the state that every step reads and writes. onResume must run before
 * any work, since it clears mPause, attaches the listener, registers the observers and builds the
 * image options; pause undoes the engine side.
 */
package com.syteza.camera.smartscanner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lenovo.device.dolphin.sdk.Dolphin
import com.lenovo.device.dolphin.sdk.DolphinException
import com.lenovo.device.dolphin.sdk.callback.InitCallback
import com.lenovo.device.dolphin.sdk.callback.TrackingListener
import com.lenovo.device.dolphin.sdk.model.Border
import com.lenovo.device.dolphin.sdk.model.InitResult
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.bus.ObserverWrapper
import com.syteza.camera.data.Storage
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.events.smartscanner.BaseType
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.smartscanner.pdf.PdfImageInfo
import com.syteza.camera.smartscanner.pdf.PdfImageInfoManager
import com.syteza.camera.smartscanner.utils.BorderStableComputer
import com.syteza.camera.smartscanner.utils.FileUtils
import com.syteza.camera.smartscanner.utils.IDCardHelper
import com.syteza.camera.smartscanner.utils.MiscUtility
import java.io.File

/**
 * Observes a lifecycle owner but overrides only onResume; pause is a plain method that the owner
 * has to call itself.
 */
class ScannerManager(
    var mContext: Context, landscape: Boolean,
) : DefaultLifecycleObserver {

    /**
     * Chooses the border mapping in the tracking callback and changes only through
     * updateOrientation.
     */
    var mIsLandscape: Boolean = landscape
    val TAG = Log.Tag("ScannerManager")
    /**
     * Set only by the three-argument constructor; on an instance built with the primary
     * constructor, any read throws UninitializedPropertyAccessException.
     */
    lateinit var mScannerData: ScannerData
    val DEBUG = false

    //用于追踪回调，锁住如果已经释放
    @Volatile
    var mPause = true
    /**
     * Built in onResume, so an image load before the first onResume throws. It decodes at full
     * size in ARGB_8888, with no memory or disk cache and with EXIF orientation applied.
     */
    private lateinit var mImageLoaderOptions: DisplayImageOptions
    /**
     * Degrees passed to transformOrient when the tracking callback rotates a border; it is set
     * from outside this class.
     */
    var devicceRotation: Int = 0
    var mPdfImageInfoManager = PdfImageInfoManager()

    /**
     * Exists only between onResume and pause; a null value means stability is not updated.
     */
    var mBorderStableComputer: BorderStableComputer? = null
    /**
     * While true, tracking still runs but the published border is null; TRACKING_PAUSE and
     * TRACKING_RESUME toggle it.
     */
    var mBorderDetectedPause = false

    constructor(
        context: Context,
        data: ScannerData,
        landscape: Boolean
    ):this(context,landscape) {
        mScannerData = data
    }

    /**
     * mPause is cleared before the listener attaches, so the first result is not dropped. Engine
     * init reports through a callback that only logs, so nothing here waits for it, and a
     * DolphinException from setListener is only logged.
     */
    override fun onResume(owner: LifecycleOwner) {
        Log.d(TAG, "onResume")
        initDolphinWithAkSk()
        mBorderStableComputer = BorderStableComputer()
        mPause = false
        try {
            Dolphin.getInstance().getTrackingEngine().setListener(mTrackingListener)
        } catch (e: DolphinException) {
            Log.e(TAG, e.message)
        }
        notifyScannerManager(owner)

        mImageLoaderOptions =
            DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()
    }

    /**
     * Nulling the computer and setting mPause stops the callback from publishing. Destroying
     * ImageLoader means later loads must re-init it: enhancePicture and borderAndEnhancePicture do
     * so, while enhancePictures stops instead.
     */
    fun pause() {
        mBorderStableComputer = null
        mPause = true
        Log.d(TAG, "pause:$mPause")
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy()
        }
        try {
            Dolphin.getInstance().getTrackingEngine().setListener(null)

        } catch (e: DolphinException){
            Log.e(TAG, e.message)
        }
    }

    /**
     * Example: orient 90 with screen 270 gives (360-90)%360 = 270, which matches, so the result is
     * (90+360)%360 = 90. Orient 0 with screen 90 gives 0, which does not match, so the result is
     * (360-90)%360 = 270. Orient 0 with screen 0 gives 0.
     */
    fun transformOrient(orient: Int): Float {
        val screenRotationDegree = MultiDisplayManager.getScreenRotationDegree()
        return ((if ((360 - orient) % 360 == screenRotationDegree) orient + 360 else 360 - screenRotationDegree) % 360).toFloat()
    }

    /**
     * Initializes only when the SDK reports itself not inited, so repeated onResume calls do not
     * init again; success and failure are only logged.
     */
    fun initDolphinWithAkSk() {
        Log.d(TAG, "initDolphinWithAkSk")
        val dolphinAk = "YOUR_DOLPHIN_AK"
        val dolphinSk = "YOUR_DOLPHIN_SK"
        if (!Dolphin.getInstance().isInited()) {
            Dolphin.getInstance()
                .init(mContext,dolphinAk, dolphinSk,
                    object : InitCallback {
                        override fun onSuccess(initResult: InitResult) {
                            Log.d(TAG, "Init_onSuccess")
                        }

                        override fun onError(exception: DolphinException) {
                            Log.d(TAG,  "Init_onError")
                        }
                    })
        }
    }

    /**
     * Maps each engine border from preview coordinates into display coordinates, stores it with a
     * stability flag in mScannerData.trackingInfo, then announces GOT_RESULT.
     */
    val mTrackingListener: TrackingListener = object : TrackingListener {
        override fun onBorderDetected(border: Border) {
            if (mPause) {
                return
            }
            if (DEBUG) Log.d(TAG, "tracking onBorderDetected :" + Thread.currentThread().getName())

            val detectedBorder: Border
            if (mScannerData.previewSize != null) {
                // In portrait the rotation is 90 degrees, plus transformOrient when
                // ZUI_PAD_COMPATIBLE is supported, and the target size swaps width and height: a
                // 1920x1080 preview maps into 1080x1920. In landscape transformOrient is always
                // added and the size is kept. The Float rotation is truncated to Int.
                if (!mIsLandscape) {
                    val rotate = if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) 90f + transformOrient(
                        devicceRotation
                    ) else 90f
                    detectedBorder = MiscUtility.transformMatrixBorder(
                        border,
                        mScannerData.previewSize!!.width,
                        mScannerData.previewSize!!.height, rotate.toInt(),
                        mScannerData.previewSize!!.height, mScannerData.previewSize!!.width, 0, 0, 0
                    )
                } else {
                    val rotate  = 90f + transformOrient(devicceRotation)
                    detectedBorder = MiscUtility.transformMatrixBorder(
                        border,
                        mScannerData.previewSize!!.width, mScannerData.previewSize!!.height,
                        rotate.toInt(), mScannerData.previewSize!!.width,
                        mScannerData.previewSize!!.height, 0, 0, 0
                    )
                }
            } else {
                // Without a preview size, the border stays in the engine's frame coordinates.
                detectedBorder = border
            }

            if (mBorderDetectedPause) {
                mScannerData.trackingInfo.border = null
            } else {
                mScannerData.trackingInfo.border = detectedBorder.points
            }
            // A local copy, so pause nulling the field between the check and the call cannot cause
            // a failure. Stability is judged on the engine's raw border, not the rotated one.
            val computer = mBorderStableComputer
            if (computer != null) {
                mScannerData.trackingInfo.stable = computer.checkBorderStable(border)
            }
            // Posted even when the border was nulled by mBorderDetectedPause or no computer
            // exists; the trackStatus observer here acts on no value except TRACKING,
            // TRACKING_PAUSE and TRACKING_RESUME.
            ScannerEventBus.trackStatus().post(BaseType.TrackStatus.GOT_RESULT)
        }
    }

    /**
     * A frame that arrives while the engine is busy is dropped, not queued. mPause is checked
     * again after the YUV conversion, because pause may land while it runs. The converted bitmap
     * is recycled once a detectBorder call returns or throws.
     */
    fun tracking(yuvData: ByteArray) {
        if (isTrackingBusy()) {
            return
        }
        if (mScannerData.previewSize == null) {
            return
        }
        if (mPause) {
            return
        }
        val bitmap =
                MiscUtility.convertYuvToRGB(
                    mContext, yuvData, mScannerData.previewSize!!.width,
                    mScannerData.previewSize!!.height
                )
        if (bitmap == null) {
            return
        }
        try {
            if (DEBUG) {
                Log.d(TAG, "tracking :" + Thread.currentThread().getName())
                Log.d(
                    TAG,
                    "tracking bitmap width" + bitmap.width + ",height:" + bitmap.height
                )
                Log.d(TAG, "tracking mPause:$mPause")
            }
            if (mPause) {
                if (DEBUG) Log.d(TAG, "tracking return")
                return
            }
            Dolphin.getInstance().getTrackingEngine().detectBorder(bitmap, mScannerData.mode)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
        bitmap.recycle()
    }

    fun isTrackingBusy(): Boolean {
        // Starts as true, so an engine error counts as busy and tracking skips the frame.
        var busy = true
        try {
            busy = Dolphin.getInstance().getTrackingEngine().isBusy
        } catch (e: DolphinException) {
            Log.e(TAG, e.message)
        }
        return busy
    }

    /**
     * Both observers are bound to owner, so they stop with its lifecycle. A TRACKING status feeds
     * the latest mScannerData.trackingData into tracking.
     */
    fun notifyScannerManager(owner: LifecycleOwner) {
        ScannerEventBus.trackStatus().observe(owner, object :
            ObserverWrapper<BaseType.TrackStatus>(false, false) {
            override fun onChanged(t: BaseType.TrackStatus?) {
                if(DEBUG) Log.d(TAG,"tracking status change:$mPause" )
                if (mPause) {
                    if (DEBUG) Log.d(TAG, "tracking return")
                    return
                }
                if (DEBUG) Log.d(TAG, "tracking start:" + Thread.currentThread().getName())
                if (t == BaseType.TrackStatus.TRACKING) {
                        tracking(mScannerData.trackingData)
                } else if (t == BaseType.TrackStatus.TRACKING_PAUSE) {
                    mBorderDetectedPause = true
                } else if (t == BaseType.TrackStatus.TRACKING_RESUME) {
                    mBorderDetectedPause = false
                }
                if (DEBUG) Log.d(TAG, "tracking end:")
            }
        })
        ScannerEventBus.status().observe(owner, object :ObserverWrapper<BaseType.Status>(false, false) {
            override fun onChanged(t: BaseType.Status?) {
                // Every status is dropped while paused or when the source bitmap is missing or
                // recycled; the methods dispatched below repeat that guard themselves.
                if(mPause || mScannerData == null || mScannerData.srcBitmap == null || mScannerData.srcBitmap!!.isRecycled) return
                Log.d(TAG,"onChanged:   status :  $t")
                when (t) {
                    BaseType.Status.BORDER -> detectBorder()

                    BaseType.Status.ENHANCE -> enhancePicture()

                    BaseType.Status.ENHANCE_ALL -> enhancePicturesInList()

                    BaseType.Status.BORDER_ENHANCE -> borderAndEnhancePicture()

                    // The first ID card side ends by showing its preview. The second side posts
                    // ID_CARD_COMBINE, which returns here and runs combineIDCard.
                    BaseType.Status.ID_CARD_ENHANCE_1 -> enhanceIDcard(false)

                    BaseType.Status.ID_CARD_ENHANCE_2 -> enhanceIDcard(true)

                    BaseType.Status.ID_CARD_COMBINE -> combineIDCard()

                    // enhancePicture posts SAVING_PDF_IDLE, so an enhanced page is written by the
                    // "pdfEnhance" branch below.
                    BaseType.Status.SAVING -> saveEnhancePictures("enhance")

                    BaseType.Status.SAVING_PDF_IDLE -> saveEnhancePictures("pdfEnhance")

                    else -> {
                        Log.d(TAG, "notifyScannerManager onChanged：$t")
                    }
                }
            }
        })
    }

    /**
     * Restores the current page for border editing: its saved border result and enhanced path,
     * plus a source bitmap reloaded from its original file. Page BORDER is posted only on success,
     * but SCAN_IDLE is posted either way.
     */
    fun detectBorder() {
        if (mPause ||  mScannerData.srcBitmap == null) return
        if (mScannerData.srcBitmap!!.isRecycled()){
            return
        }
        Log.d(TAG, "detectBorder enhance type:" + mScannerData.enhanceMode)
        try {
            var startTime = System.currentTimeMillis()
            val info = mPdfImageInfoManager.getCurrentInfo()
            mScannerData.borderResult = info.borderResult
            mScannerData.outPath = info.enhancedImagePath
            mScannerData.srcBitmap = ImageLoader.getInstance()
                .loadImageSync("file:///" + info.originalImagePath, mImageLoaderOptions)

                Log.d(TAG, "detectBorder :" + (System.currentTimeMillis() - startTime))
                ScannerEventBus.page().post(BaseType.Page.BORDER)
        } catch (e: Exception) {
            Log.d(TAG,"detectBorder Exception:",e)
        }

        ScannerEventBus.status().post(BaseType.Status.SCAN_IDLE)
    }

    /**
     * Detects the border of the captured page, enhances it with that border and saves it as
     * "onlySave". A new page also posts PDF_PREVIEW_IMAGE_SHOW; a recapture updates the page in
     * place.
     */
    fun borderAndEnhancePicture() {
        Log.d(TAG, "borderAndEnhancePicture")
        if (mPause || mScannerData.srcBitmap == null) return
        if (mScannerData.srcBitmap!!.isRecycled()){
            return
        }

        ImageLoader.getInstance()
            .init(ImageLoaderConfiguration.createDefault(mContext))

        try {
            var info: PdfImageInfo
            // A new page is the last one in the list and gets its enhanced path from its original
            // name, so .../IMG_1.jpg becomes Storage.DIRECTORY/ENHANCE_IMG_1.jpg. A recapture
            // keeps the current page's path.
            if (!mPdfImageInfoManager.isCurrentImageRecapture) {
                info = mPdfImageInfoManager.getImageInfoAt(mPdfImageInfoManager.getImageCount() - 1)
                info.enhancedImagePath = File(
                    Storage.DIRECTORY,
                    "ENHANCE_" + File(info.originalImagePath).getName()
                ).absolutePath
            } else {
                info = mPdfImageInfoManager.getCurrentInfo()
            }
            mScannerData.outPath = info.enhancedImagePath

            // The page's previous border is passed as a hint and is null when the page has no
            // result yet. Detection uses mScannerData.enhanceMode, while enhancement uses the
            // manager's enhanceMode.
            info.borderResult = Dolphin.getInstance()
                .getImageEngine(Dolphin.EngineType.LOCAL)
                .detectBorder(
                    mScannerData.srcBitmap,
                    mScannerData.enhanceMode, info.borderResult?.border
                )
            mScannerData.enhanceBitmap = Dolphin.getInstance()
                .getImageEngine(Dolphin.EngineType.LOCAL)
                .enhance(
                    mScannerData.srcBitmap, info.borderResult.border,
                    mPdfImageInfoManager.enhanceMode
                )

            if (!mPdfImageInfoManager.isCurrentImageRecapture) {
                ScannerEventBus.status()
                    .post(BaseType.Status.PDF_PREVIEW_IMAGE_SHOW)
            }

            // Runs only after outPath points at the page's enhanced path and enhanceBitmap holds
            // the new result.
            saveEnhancePictures("onlySave")

        } catch (e: Exception) {
            Log.d(TAG,"detectBorder Exception:",e)
            // The page stays as captured, and the scanner returns where an enhanced page leads: a
            // recapture to its page's single preview, a new page (its enhanced path back on its
            // original) to the page preview, whose page gives the shutter back, then its idle
            // status the other controls.
            if (mPdfImageInfoManager.isCurrentImageRecapture) {
                ScannerEventBus.status().post(BaseType.Status.PDF_SINGLE_PREVIEW)
                return
            }
            mPdfImageInfoManager.getImageList().lastOrNull()?.let { it.enhancedImagePath = it.originalImagePath }
            ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
            ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE)
        }
    }

    /**
     * Enhances the current page from a fresh decode of its original file, not from srcBitmap,
     * using the page's stored border. Only DolphinException is caught, and it posts PREVIEW_IDLE.
     * Success posts SAVING_PDF_IDLE, which the status observer turns into
     * saveEnhancePictures("pdfEnhance").
     */
    fun enhancePicture() {
        if (mPause ||mScannerData.srcBitmap == null) return
        if (mScannerData.srcBitmap!!.isRecycled()){
            return
        }

        Log.d(
            TAG,
            "enhancePicture enhance type:" + mScannerData.enhanceMode
        )
        try {
            val startTime = System.currentTimeMillis()
            val info = mPdfImageInfoManager.getCurrentInfo()

            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext))
            }
            val srcBitmap = ImageLoader.getInstance()
                .loadImageSync("file:///" + info.originalImagePath, mImageLoaderOptions)

            mScannerData.enhanceBitmap = Dolphin.getInstance().getImageEngine(
                Dolphin.EngineType.LOCAL
            ).enhance(
                srcBitmap, info.borderResult.border, mPdfImageInfoManager.enhanceMode
            )

            info.enhancedImagePath = File(
                Storage.DIRECTORY,
                "ENHANCE_" + File(info.originalImagePath).getName()
            ).absolutePath
            mScannerData.outPath = info.enhancedImagePath

            Log.d(TAG, "performance_scanner enhance :" + (System.currentTimeMillis() - startTime))

            ScannerEventBus.status().post(BaseType.Status.SAVING_PDF_IDLE)

        } catch (e: DolphinException) {
            Log.e(TAG, "enhancePicture Exception:",e)
            ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
        }
    }

    /**
     * The multipage page and status are posted even when enhancePictures returns early without
     * enhancing anything.
     */
    fun enhancePicturesInList() {
        enhancePictures()
        ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE)
        ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING)
    }

    /**
     * mScannerData.enhanceBitmap and outPath are shared across pages, so each page is saved inside
     * the loop before the next page overwrites them. A page without a border falls back to the
     * default border. A failing page is logged and the loop goes on, while the per-page
     * ImageLoader check stops the loop once pause destroys the loader.
     */
    fun enhancePictures() {
        if (mPause || mPdfImageInfoManager.getImageCount() == 0) return
        if (!ImageLoader.getInstance().isInited()){
            return
        }
        val list = mPdfImageInfoManager.getImageList()
        for (info in list) {
            if (!ImageLoader.getInstance().isInited()) return
            try {
                val srcBitmap = ImageLoader.getInstance()
                    .loadImageSync("file:///" + info.originalImagePath, mImageLoaderOptions)

                mScannerData.enhanceBitmap = Dolphin.getInstance().getImageEngine(
                    Dolphin.EngineType.LOCAL
                ).enhance(
                    (srcBitmap),
                    info.borderResult?.border ?: mScannerData.getDefaultBorder(),
                    mPdfImageInfoManager.enhanceMode
                )

                info.enhancedImagePath = File(
                    Storage.DIRECTORY,
                    "ENHANCE_" + File(info.originalImagePath).getName()
                ).absolutePath
                mScannerData.outPath = info.enhancedImagePath

                saveEnhancePictures("onlySave")
            } catch (e: DolphinException) {
                Log.d(TAG,"enhancePicture Exception:",e)
            }
        }
    }

    /**
     * Caps the document at 20 pages: at 20 or more, nothing is saved or added and the PDF preview
     * is shown. Otherwise the capture is saved as "src", and a page is appended whose original and
     * enhanced paths both take mScannerData.outPath as it stands after that save.
     */
    fun pdfPicture() {
        if (mPdfImageInfoManager.getImageCount() >= 20) {
            ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
            return
        }
        saveEnhancePictures("src")

        val info = PdfImageInfo()
        info.originalImagePath = mScannerData.outPath
        info.enhancedImagePath = mScannerData.outPath
        mPdfImageInfoManager.addImageInfo(info)
        ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
    }

    /**
     * Detects and enhances one ID card side from srcBitmap and stores it as side 1, or side 2 when
     * reverse is true, together with the current outPath. A DolphinException posts PREVIEW_IDLE.
     */
    fun enhanceIDcard(reverse: Boolean) {
        if (mPause || mScannerData == null||mScannerData.srcBitmap == null) return
        if (mScannerData.srcBitmap!!.isRecycled()){
            return
        }

        val enhanceType = mScannerData.enhanceMode
        Log.d(TAG, "enhanceIDcard enhance type:$enhanceType")

        try {
            var startTime = System.currentTimeMillis()
            val detectResult = Dolphin.getInstance().getImageEngine(Dolphin.EngineType.LOCAL)
                    .detectBorder(mScannerData.srcBitmap, enhanceType, null)
            Log.d(TAG, "enhanceIDcard detectBorder :" + (System.currentTimeMillis() - startTime))
            Log.d(TAG, "enhanceIDcard isBorderDetected:" + detectResult.isBorderDetected)
            // With no border found, the quad becomes the whole bitmap: a 1000x600 image gives
            // (0,0), (1000,0), (1000,600), (0,600).
            if (!detectResult.isBorderDetected) {
                Log.d(TAG, "enhanceIDcard border not detect")
                if (mScannerData.srcBitmap != null) {
                    detectResult.border.points= arrayOf(
                        Point(0, 0), Point(mScannerData.srcBitmap!!.getWidth(), 0),
                        Point(
                            mScannerData.srcBitmap!!.getWidth(),
                            mScannerData.srcBitmap!!.getHeight()
                        ),  Point(0, mScannerData.srcBitmap!!.getHeight())
                    )
                }
            }
            startTime = System.currentTimeMillis()
            if (reverse) {
                mScannerData.idCaredPath2 = (mScannerData.outPath)
                mScannerData.idCaredBitmap2 = (
                    Dolphin.getInstance().getImageEngine(Dolphin.EngineType.LOCAL)
                            .enhance(
                                mScannerData.srcBitmap, detectResult.border, enhanceType
                            )
                )
                ScannerEventBus.status().post((BaseType.Status.ID_CARD_COMBINE))
            } else {
                mScannerData.idCaredPath1 = (mScannerData.outPath)
                mScannerData.idCaredBitmap1 = (
                    Dolphin.getInstance().getImageEngine(Dolphin.EngineType.LOCAL)
                            .enhance(
                                mScannerData.srcBitmap,
                                detectResult.border, enhanceType
                            )
                )
                ScannerEventBus.status().post((BaseType.Status.ID_CARD_PREVIEW_IMAGE_SHOW))
            }
            Log.d(TAG, "enhanceIDcard enhance :" + (System.currentTimeMillis() - startTime))
        } catch (e: DolphinException) {
            Log.e(TAG, e.message)
            ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
        }
    }

    /**
     * Both ID card sides must already be enhanced; otherwise the !! throws a NullPointerException
     * that nothing here catches. The previous enhanceBitmap is recycled before it is replaced, and
     * the sides are combined before clearIdCard1 and clearIDCardBitmap run. The result is saved as
     * "onlySave", then SCAN_IDLE and page RESULT are posted.
     */
    fun combineIDCard() {
        if (mPause || mScannerData == null||mScannerData.srcBitmap == null) return
        if (mScannerData.srcBitmap!!.isRecycled()){
            return
        }

        Log.d(TAG, "combineIDCard")


            if (mScannerData.enhanceBitmap != null) mScannerData.enhanceBitmap!!.recycle()


        val startTime = System.currentTimeMillis()
        mScannerData.enhanceBitmap =IDCardHelper.combineIDCard(
            mScannerData.idCaredBitmap1!!,
            mScannerData.idCaredBitmap2!!
        )
        mScannerData.clearIdCard1()

        Log.d(TAG, "combineIDCard :" + (System.currentTimeMillis() - startTime))
        mScannerData.clearIDCardBitmap()

        saveEnhancePictures("onlySave")

        ScannerEventBus.status().post(BaseType.Status.SCAN_IDLE)
        ScannerEventBus.page().post(BaseType.Page.RESULT)

    }

    /**
     * Uses the same pause and source-bitmap guard as the other steps, then passes the type string,
     * the shared mScannerData and the page manager to FileUtils.bitmap2File; only the time taken
     * is logged here.
     */
    fun saveEnhancePictures(type: String) {
        if (mPause || mScannerData.srcBitmap == null) return
        if (mScannerData.srcBitmap!!.isRecycled()){
            return
        }

        Log.d(TAG, "save Pictures type $type")
        val startTime = System.currentTimeMillis()
        FileUtils.bitmap2File(mContext, mScannerData, type, mPdfImageInfoManager)
        Log.d(TAG, "save Pictures :" + (System.currentTimeMillis() - startTime))
    }

    /**
     * Takes effect on the next tracking callback, which reads mIsLandscape to choose the mapping.
     */
    fun updateOrientation(isLandscape: Boolean) {
        mIsLandscape = isLandscape
    }
}
