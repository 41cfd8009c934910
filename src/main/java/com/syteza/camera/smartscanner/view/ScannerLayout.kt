package com.syteza.camera.smartscanner.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner

import com.lenovo.device.dolphin.sdk.Dolphin
import com.lenovo.device.dolphin.sdk.model.Border
import com.lenovo.device.dolphin.sdk.model.DocType
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.bus.ObserverWrapper
import com.syteza.camera.data.Storage
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.events.smartscanner.BaseType
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus
import com.syteza.camera.smartscanner.R
import com.syteza.camera.smartscanner.ScannerData
import com.syteza.camera.smartscanner.pdf.MultiPageAdapter
import com.syteza.camera.smartscanner.pdf.MultiPageRecyclerView
import com.syteza.camera.smartscanner.pdf.PDFHelper
import com.syteza.camera.smartscanner.pdf.PdfImageInfo
import com.syteza.camera.smartscanner.pdf.PdfImageInfoManager
import com.syteza.camera.smartscanner.pdf.PdfPreviewImageView
import com.syteza.camera.smartscanner.utils.FileUtils
import com.syteza.camera.smartscanner.utils.MiscUtility
import com.syteza.camera.smartscanner.view.imagecrop.ImageCropLayout
import com.syteza.camera.ui.RotateImageView
import com.syteza.camera.util.AccessibilityHelper
import com.syteza.camera.util.DataUtils

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

import zui.app.FloatDialog
import zui.app.MessageDialog
import zui.app.ProgressDialogX
import zui.widget.TextView

/**
 * Also serves as the click listener for most buttons, which all arrive in onClick and are
 * dispatched by view id; the two mode buttons and the three enhance-style buttons use their own
 * lambdas instead.
 */
class ScannerLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {

    /**
     * True when the latest save or share came from the selection-mode bottom menu.
     * getAllItemDisplayList then takes only selected pages, showSaveDialog anchors the menu to
     * btn_pdf_save, and the JPG success path clears list data with DELETE_IMAGE_UNSELECTED instead
     * of DELETE_IMAGE_ONLY_SRC.
     */
    private var isBottomMenu: Boolean = false
    val mAttrs: AttributeSet
    /**
     * Created lazily by the first showLoadingDialog and reused for every later show;
     * dismissLoadingDialog does nothing while it is still null or hidden.
     */
    private var mLoadingDialog: ProgressDialogX? = null
    /**
     * Same package string as APP_ZUI_GALLERY_PKG. It is the default target of a tap on the JPG
     * save hint and the only target for which a disabled app still lets the launch go ahead.
     */
    private val PACKAGE_ZUI_GALLERY = "com.syteza.gallery"
    /**
     * Time in ms of the last click that isDoubleClick accepted; rejected clicks never move it.
     */
    private var lastClickTime: Long = 0
    /**
     * Exit confirmation used by btn_back in ID-card mode. It is built once by showExitDialog and
     * set to null in pause, so the next one is rebuilt with the mode current at that time.
     */
    private var mMessageDialog: MessageDialog? = null
    var mRootView: View
    /**
     * Shared capture state read by nearly every handler here: mode, enhance mode, source, enhanced
     * and ID-card bitmaps, border result and outPath. Accessing it before setScannerData throws.
     */
    lateinit var mScannerData: ScannerData
    /**
     * Set by pause and cleared by resume. processSmartScanner and updateCropPage return early
     * while it is true, so a late capture or page event does not rebuild panels on a hidden view.
     */
    private var mPause = false
    /**
     * Source file of a capture made by path; only the no-argument initImageView reads it, and it
     * must be set before that call.
     */
    private var mFile: File? = null
    /**
     * Buttons of the single-page preview while their touch listeners are installed. A non-empty
     * list means addPdfSingleViewTouch has run and clearPdfSingleViewTouch has not run since.
     */
    private val mPdfSingleViews: MutableList<View> = mutableListOf()
    /**
     * Ordered pages of the multi-page document, together with the current page, its recapture
     * flag, the remembered enhance mode and the result text. setScannerDataManager also hands it
     * to the MultiPageRecyclerView, so both read the same list.
     */
    lateinit var mPdfImageInfoManager: PdfImageInfoManager
    /**
     * Save-format menu; onConfigurationChanged drops and rebuilds it when night mode flips.
     */
    private var mDialog: FloatDialog? = null
    /**
     * Non-null once a not-available toast was shown for the current hint, which blocks a second
     * toast; hidePdfSaveLayout clears it so the next hint may show one again.
     */
    private var mToast: Toast? = null
    /**
     * Created by the first prepareUI. The select, delete and share handlers dereference it with
     * !!, so they depend on the page list having been shown at least once.
     */
    private var mPdfAdapter: MultiPageAdapter? = null
    /**
     * Raw X of the last ACTION_DOWN on the save hint; ACTION_UP compares against it to tell a left
     * swipe from a tap.
     */
    private var mDownX: Float = 0.0F
    /**
     * Window position and radius supplied by setPdfThumbnailLocationInWindow;
     * showPdfLayoutAnimation adds mRadius to both coordinates when it computes where the shrinking
     * preview ends.
     */
    private var mCoordinateX: Float = 0.0F
    private var mCoordinateY: Float = 0.0F
    private var mRadius: Float = 0.0F
    /**
     * Refreshed in resume and onConfigurationChanged; selects landscape or portrait ID-card
     * frames, thumbnail margins and the vertical offset maths of the save menu.
     */
    private var mIsLandscape: Boolean = false
    /**
     * Night-mode state seen last; onConfigurationChanged compares the new configuration against it
     * to decide whether the save menu is rebuilt and a theme-change status posted.
     */
    private var mLastNightModeActive = false
    /**
     * Starts at 0, which equals Configuration.ORIENTATION_UNDEFINED, so the first handled
     * configuration change reporting portrait or landscape always reapplies the ID-card layout
     * params.
     */
    private var mLastLayoutOrientation = 0
    /**
     * Counts edits to the current page during the single preview: crop confirms and single-page
     * deletes. iv_pdf_single_back refreshes the adapter only when it is above zero, and resume,
     * pause and that back button reset it to zero.
     */
    private var mSingleInfoModified = 0


    companion object {
        val TAG = Log.Tag("ScannerLayout")
        /**
         * Message codes for mHandler. The PDF codes come from the saveAsPDF callbacks, the JPG and
         * ID-card success codes from the end of showPicAnim.
         */
        private const val MSG_GENERATE_PDF_FAIL = 1
        private const val MSG_GENERATE_JPG_SUCCESS = 2
        private const val MSG_GENERATE_JPG_FAIL = 3
        private const val MSG_GENERATE_IDCARD_JPG_SUCCESS = 4
        private const val MSG_GENERATE_PDF_SUCCESS = 0
        /**
         * Package and launcher activity pairs used by showGenerateSuccessDialog for the app label
         * in the success text and by the hint's tap handler for the app to open; which pair is
         * used depends on ApiHelper.isRow() and on whether a PDF was saved.
         */
        private const val APP_GOOGLE_FILE_MANAGE_PKG = "com.google.android.apps.nbu.files"
        private const val APP_GOOGLE_FILE_MAIN_ACTIVITY = "com.google.android.apps.nbu.files.home.HomeActivity"
        private const val APP_GOOGLE_GALLERY_PKG = "com.google.android.apps.photos"
        private const val APP_GOOGLE_GALLERY_MAIN_ACTIVITY = "com.google.android.apps.photos.home.HomeActivity"
        private const val APP_ZUI_FILE_MANAGE_PKG = "com.syteza.filemanager"
        private const val APP_ZUI_FILE_MAIN_ACTIVITY = "com.syteza.filemanager.MainActivity"
        private const val APP_ZUI_GALLERY_PKG = "com.syteza.gallery"
        private const val APP_ZUI_GALLERY_MAIN_ACTIVITY = "com.syteza.gallery.main.ui.activity.MainActivity"

        /**
         * How long a result hint stays on screen before hidePdfSaveLayoutRunnable slides it away.
         */
        private const val HIDE_PDF_SAVE_UI_DELAY_MS = 3000L
        /**
         * Minimum gap in ms between accepted clicks. Example: an accepted click at 1000 ms and
         * another tap at 1300 ms; the second is dropped because 300 is below 400.
         */
        private const val SPACE_TIME = 400L
    }

    /**
     * Inflates the layout for the device and orientation and wires every button. The listeners
     * read mScannerData only when they fire, so the lateinit data needs to be set before the first
     * click, not before construction.
     */
    init {
        mAttrs = attrs
        mIsLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Pad-compatible builds get a separate layout per orientation, chosen once here. A later
        // rotation does not inflate again; onConfigurationChanged only adjusts margins and ID-card
        // drawables.
        mRootView = if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
           if (mIsLandscape) LayoutInflater.from(context).inflate(R.layout.scanner_layout_pad_horizontal, null)
            else LayoutInflater.from(context).inflate(R.layout.scanner_layout_pad, null)
        } else {
            LayoutInflater.from(context).inflate(R.layout.scanner_layout, null)
        }
        addView(mRootView)
        // Switching is allowed only from an idle preview and only toward the other mode. It sets
        // the mode and posts SWITCH_MODE, which the status observer turns into updateModeType
        // followed by PREVIEW_IDLE.
        findViewById<Button>(R.id.mode_document).setOnClickListener {
            if (!mScannerData.isModeDoc() && (ScannerEventBus.status().value == BaseType.Status.PREVIEW_IDLE
                        || ScannerEventBus.status().value == BaseType.Status.PREVIEW_ID_IDLE)) {
                mScannerData.mode = DocType.DOCUMENT
                ScannerEventBus.status().post(BaseType.Status.SWITCH_MODE)
            }
        }
        // Same guard as the document button, but the tracking event is sent on every tap,
        // including taps the guard then refuses.
        findViewById<Button>(R.id.mode_idcard).setOnClickListener {
            DataUtils.getInstance().trackEvent(DataUtils.EventID.AISCAN_IDCARD_ENTER.getName())
            if (mScannerData.isModeDoc() && (ScannerEventBus.status().value == BaseType.Status.PREVIEW_IDLE
                        || ScannerEventBus.status().value == BaseType.Status.PREVIEW_ID_IDLE)) {
                mScannerData.mode = DocType.ID_CARD
                ScannerEventBus.status().post(BaseType.Status.SWITCH_MODE)
            }
        }
        findViewById<ImageCropLayout>(R.id.image_crop_layout).setLayerType(LAYER_TYPE_SOFTWARE, null)
        // The crop view reports whether its current border is usable; updateResizeConfirm enables
        // the confirm button and swaps its drawable to match.
        findViewById<ImageCropLayout>(R.id.image_crop_layout).setCropCallback(object: ImageCropLayout.CropCallback {
            override fun onCropValid(valid: Boolean) {
                updateResizeConfirm(valid)
            }
        })
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.str_resize).setTextColor(Color.WHITE)
        findViewById<Button>(R.id.switch_enhance).setOnClickListener { view -> onEnhanceTypeClick(view) }
        findViewById<Button>(R.id.switch_blackwhite).setOnClickListener { view -> onEnhanceTypeClick(view) }
        findViewById<Button>(R.id.switch_origintext).setOnClickListener { view -> onEnhanceTypeClick(view) }
        findViewById<ImageView>(R.id.idcard_cancel).setOnClickListener(this)
        // The multi-page panel starts hidden until Page.PDF_MULTIPAGE is posted.
        findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
        findViewById<TextView>(R.id.tv_pdf_back).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.iv_pdf_back).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.iv_pdf_save).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.iv_pdf_share).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.iv_pdf_select_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pdf_select).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.btn_pdf_delete).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.btn_pdf_save).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.btn_pdf_share).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.pdf_save_layout).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.btn_pdf_single_resize).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.btn_pdf_single_recapture).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.btn_pdf_single_delete).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.iv_pdf_single_back).setOnClickListener(this)
        findViewById<RotateImageView>(R.id.iv_pdf_recapture_back).setOnClickListener(this)
        // Baseline for the night-mode comparison in onConfigurationChanged.
        mLastNightModeActive = isNightMode()
        Log.d(TAG, "init mLastNightModeActive:$mLastNightModeActive")
    }

    /**
     * Main reaction to status changes, registered by observerScannerStatus and removed by
     * removeScannerStatus. Most branches only switch panel visibility and labels; the heavy work
     * happens in whatever handles the statuses this one logs in its else branch.
     */
    private val statusObserverWrapper = object : ObserverWrapper<BaseType.Status>() {
        override fun onChanged(t: BaseType.Status?) {
            Log.d(TAG, "observerScannerStatus:${t}")
            // Without a live source bitmap only the idle, switch, capture and PDF preview statuses
            // are acted on. Any other status is overwritten with PREVIEW_IDLE and this call
            // returns without handling it.
            if (null == mScannerData.srcBitmap || mScannerData.srcBitmap?.isRecycled!!) {
                if (t != BaseType.Status.PREVIEW_IDLE &&
                    t != BaseType.Status.PREVIEW_ID_IDLE &&
                    t != BaseType.Status.SWITCH_MODE &&
                    t != BaseType.Status.CAPTURE &&
                    t != BaseType.Status.PDF_IDLE &&
                    t != BaseType.Status.PDF_PREVIEW_IMAGE_SHOW
                ) {
                    ScannerEventBus.status().value = BaseType.Status.PREVIEW_IDLE
                    return
                }
            }
            when (t) {
                // Full reset to the camera preview: clears the ID-card and source bitmaps, empties
                // the photo view, hides the ID-card hint, thumbnail, result, list and single-page
                // panels, and removes the single-page touch listeners.
                BaseType.Status.PREVIEW_IDLE -> {
                    dismissLoadingDialog()
                    mScannerData.clearIDCardBitmap()
                    mScannerData.clearSrcBitmap()
                    Log.i(TAG, "[statusObserverWrapper] PREVIEW_IDLE enhanceBitmap is = " + mScannerData.enhanceBitmap)
                    findViewById<ImageView>(R.id.photo_view).setImageBitmap(null)
                    updateIDCardBackgroud(false)
                    updateThumbLayout(false)
                    // The mode bar stays hidden whenever ApiHelper.isRow() is true; every place
                    // that shows it applies the same rule.
                    findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = if (ApiHelper.isRow()) View.GONE else View.VISIBLE
                    findViewById<FrameLayout>(R.id.scanner_result_layout)?.visibility = View.GONE
                    findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
                    clearPdfSingleViewTouch()
                }
                // Waiting for the second side of an ID card: the first side's thumbnail appears
                // and updateIDCardBackgroud(true) switches the hint text and frame to the reverse
                // side.
                BaseType.Status.PREVIEW_ID_IDLE -> {
                    dismissLoadingDialog()
                    mScannerData.clearBitmap()
                    findViewById<ImageView>(R.id.photo_view).setImageBitmap(null)
                    findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = if (ApiHelper.isRow()) View.GONE else View.VISIBLE
                    findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.GONE
                    updateThumbLayout(true)
                    updateIDCardBackgroud(true)
                    findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
                }
                // updateModeType restyles the mode buttons and resets enhanceMode for the mode the
                // button listener already set; PREVIEW_IDLE then resets the panels for that mode.
                BaseType.Status.SWITCH_MODE -> {
                    updateModeType()
                    ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
                }
                // In ID-card mode the frame changes to the capture drawable and the hint to the
                // processing text. When the current page is being recaptured, the recapture
                // overlay is hidden.
                BaseType.Status.CAPTURE -> {
                    if (!mScannerData.isModeDoc()) {
                        if (mIsLandscape) {
                            findViewById<ImageView>(R.id.scanner_idcard_layout).background = ContextCompat.getDrawable(context, R.drawable.background_idcard_capture)
                        } else {
                            findViewById<ImageView>(R.id.scanner_idcard_layout).background = ContextCompat.getDrawable(context, R.drawable.background_idcard_portrait_capture)
                        }
                        findViewById<TextView>(R.id.idcard_hint)?.setText(R.string.str_idcard_scanner_processing)
                    }
                    if (mPdfImageInfoManager.isCurrentImageRecapture()) {
                        findViewById<FrameLayout>(R.id.pdf_recapture_layout).visibility = View.GONE
                    }
                }
                BaseType.Status.ENHANCE_ALL -> updateEnhanceStyleButton()
                // The select label always offers the opposite action: after select-all it reads
                // deselect, after deselect-all it reads select again.
                BaseType.Status.PDF_SELECT_ALL -> findViewById<TextView>(R.id.tv_pdf_select).setText(R.string.ocr_deselect_all)
                BaseType.Status.PDF_DESELECT_ALL -> findViewById<TextView>(R.id.tv_pdf_select).setText(R.string.ocr_select_all)
                // Leaves selection mode the same way tv_pdf_back does, also resetting the select
                // label, and then posts PDF_IMAGES_SHOWING.
                BaseType.Status.CANCEL_SELECT_STATUS -> {
                    findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
                    nonSelectionModeUI()
                    findViewById<TextView>(R.id.tv_pdf_select).setText(R.string.ocr_select_all)
                    ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING)
                }
                BaseType.Status.UPDATE_DELETE_STATE -> updateDeleteButton()
                BaseType.Status.PDF_PREVIEW_IMAGE_SHOW -> showPdfPreviewImageView()
                // Opens the single preview of the current page and drops any loading dialog still
                // shown.
                BaseType.Status.SAVED_PDF_ENHANCE -> {
                    enterSinglePreview()
                    dismissLoadingDialog()
                }
                // Reached from a page tap in the adapter and from iv_pdf_recapture_back. Clearing
                // the recapture flag makes the next capture in processSmartScanner append a new
                // page instead of taking the recapture branch.
                BaseType.Status.PDF_SINGLE_PREVIEW -> {
                    mPdfImageInfoManager.setCurrentImageRecapture(false)
                    enterSinglePreview()
                    findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
                }
                BaseType.Status.ID_CARD_PREVIEW_IMAGE_SHOW -> showIdcardPreviewImageView()
                else -> Log.d(TAG, "observerScannerStatus onChanged:${t}")
            }
        }
    }
    /**
     * Forwards every page change to updateCropPage, which owns the panel switching per page.
     */
    private val pageObserverWrapper = object : ObserverWrapper<BaseType.Page>() {
        override fun onChanged(t: BaseType.Page?) {
            Log.d(TAG, "observe page change:${t}")
            updateCropPage(t)
        }
    }

    /**
     * Held in a field so pause and the hint's swipe handler can cancel the pending auto-hide with
     * removeCallbacks, which needs the same Runnable instance that was posted.
     */
    private val hidePdfSaveLayoutRunnable = Runnable {
        hidePdfSaveLayout()
    }

    /**
     * Held in a field for the same reason; pause removes it from preview_pdf_image so the shrink
     * animation does not start on a paused view.
     */
    private val showPdfImageViewRunnable = Runnable {
        showPdfLayoutAnimation()
    }

    /**
     * Highlights the active mode: the pressed drawable and colour go to one button, while the
     * other gets no background and the normal text colour.
     */
    public fun updateScannerModeButton() {
        val drawablePressed = ContextCompat.getDrawable(context, R.drawable.scanner_mode_pressed)
        val colorPressed = ContextCompat.getColor(context, R.color.scanner_mode_color_pressed)
        val textColorNormal = ContextCompat.getColor(context, R.color.scanner_mode_color_normal)
        findViewById<Button>(R.id.mode_document).background = if (mScannerData.isModeDoc()) drawablePressed else null
        findViewById<Button>(R.id.mode_document).setTextColor(if (mScannerData.isModeDoc()) colorPressed else textColorNormal)
        findViewById<Button>(R.id.mode_idcard).background = if (mScannerData.isModeDoc()) null else drawablePressed
        findViewById<Button>(R.id.mode_idcard).setTextColor(if (mScannerData.isModeDoc()) textColorNormal else colorPressed)
    }

    /**
     * At most one of the three style buttons is highlighted: ORDINARY_TEXT marks
     * switch_origintext, PPT marks switch_enhance and DOCUMENT marks switch_blackwhite. With
     * ID_CARD, which updateModeType sets for ID-card mode, none is highlighted.
     */
    public fun updateEnhanceStyleButton() {
        val drawablePressed = ContextCompat.getDrawable(context, R.drawable.scanner_mode_pressed)
        val colorPressed = ContextCompat.getColor(context, R.color.scanner_mode_color_pressed)
        val textColorNormal = ContextCompat.getColor(context, R.color.scanner_mode_color_normal)
        findViewById<Button>(R.id.switch_origintext).background = if (mScannerData.enhanceMode == DocType.ORDINARY_TEXT) drawablePressed else null
        findViewById<Button>(R.id.switch_enhance).background = if (mScannerData.enhanceMode == DocType.PPT) drawablePressed else null
        findViewById<Button>(R.id.switch_blackwhite).background = if (mScannerData.enhanceMode == DocType.DOCUMENT) drawablePressed else null
        if (null != findViewById<Button>(R.id.switch_enhance)) findViewById<Button>(R.id.switch_enhance).setTextColor(if (mScannerData.enhanceMode == DocType.PPT) colorPressed else textColorNormal)
        if (null != findViewById<Button>(R.id.switch_blackwhite)) findViewById<Button>(R.id.switch_blackwhite).setTextColor(if (mScannerData.enhanceMode == DocType.DOCUMENT) colorPressed else textColorNormal)
        if (null != findViewById<Button>(R.id.switch_origintext)) findViewById<Button>(R.id.switch_origintext).setTextColor(if (mScannerData.enhanceMode == DocType.ORDINARY_TEXT) colorPressed else textColorNormal)
    }

    /**
     * In ID-card mode shows the hint and the card frame, with reverse choosing the second-side
     * text and drawable; in document mode both are hidden. The frame also depends on mIsLandscape,
     * which is why onConfigurationChanged calls this again after a rotation.
     */
    public fun updateIDCardBackgroud(reverse: Boolean) {
        val displayHint = !mScannerData.isModeDoc()
        findViewById<TextView>(R.id.idcard_hint).visibility = if (displayHint) View.VISIBLE else View.GONE
        if (displayHint) findViewById<TextView>(R.id.idcard_hint).setText( if (reverse) R.string.str_take_idcardB else R.string.str_take_idcardA)
        if (null != findViewById<ImageView>(R.id.scanner_idcard_layout)) {
            findViewById<ImageView>(R.id.scanner_idcard_layout).visibility = if (displayHint) View.VISIBLE else View.GONE
            if (displayHint) {
                if (mIsLandscape) findViewById<ImageView>(R.id.scanner_idcard_layout).background = if (reverse) ContextCompat.getDrawable(context, R.drawable.background_idcard2) else ContextCompat.getDrawable(context, R.drawable.background_idcard)
                else findViewById<ImageView>(R.id.scanner_idcard_layout).background = if (reverse) ContextCompat.getDrawable(context, R.drawable.background_idcard2_portrait) else ContextCompat.getDrawable(context, R.drawable.background_idcard_portrait)
            }
        }
    }

    /**
     * Runs on SWITCH_MODE after the mode field has changed. It discards any first ID-card side,
     * resets hint and thumbnail, and sets the default enhance mode: ORDINARY_TEXT for documents
     * and ID_CARD otherwise. The back button reads back in document mode and cancel in ID-card
     * mode.
     */
    private fun updateModeType() {
        mScannerData.clearIDCardBitmap()
        updateIDCardBackgroud(false)
        updateThumbLayout(false)
        updateScannerModeButton()
        mScannerData.enhanceMode = if (mScannerData.isModeDoc()) DocType.ORDINARY_TEXT else DocType.ID_CARD
        findViewById<Button>(R.id.btn_back).setText(if (mScannerData.mode == DocType.DOCUMENT) R.string.str_btn_back else R.string.str_btn_cancel)
    }

    /**
     * resume calls this on every return to the foreground, so both wrappers are registered with
     * the lifecycle passed in each time.
     */
    fun observerScannerStatus(lifecycle: LifecycleOwner) {
        ScannerEventBus.status().observe(lifecycle, statusObserverWrapper)
        ScannerEventBus.page().observe(lifecycle, pageObserverWrapper)
    }

    /**
     * Counterpart of observerScannerStatus; removes both wrappers from the bus.
     */
    fun removeScannerStatus() {
        ScannerEventBus.status().removeObserver(statusObserverWrapper)
        ScannerEventBus.page().removeObserver(pageObserverWrapper)
    }

    /**
     * Posts PDF_MULTIPAGE so the page observer prepares the list beneath, then covers it with the
     * single-page panel showing the current page's enhanced image. loadImageSync blocks the
     * calling thread until that file is decoded.
     */
    private fun enterSinglePreview() {
        ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE)
        val bitmap = ImageLoader.getInstance().loadImageSync("file:///" + mPdfImageInfoManager.getCurrentInfo().enhancedImagePath)
        findViewById<ImageView>(R.id.iv_pdf_single_preview).setImageBitmap(bitmap)
        findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.VISIBLE
        addPdfSingleViewTouch()
        findViewById<FrameLayout>(R.id.pdf_recapture_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.scanner_result_layout)?.visibility = View.GONE
    }
    /**
     * Enables confirm only for a valid border and swaps between the enabled and disabled
     * drawables; layouts without a confirm button skip the whole update.
     */
    public fun updateResizeConfirm(valid: Boolean) {
        if (null != findViewById<Button>(R.id.btn_confirm)) {
            findViewById<Button>(R.id.btn_confirm).isEnabled = valid
            val drawable_enable = ContextCompat.getDrawable(context, R.drawable.ic_scanner_resize_confirm)
            val drawable_diable = ContextCompat.getDrawable(context, R.drawable.ic_scanner_resize_confirm_disable)
            findViewById<Button>(R.id.btn_confirm).background = if (valid) drawable_enable else drawable_diable
        }
    }

    /**
     * Reuses one dialog. Its window gets a transparent background and is made not focusable while
     * still allowed to overlay an input method, so key focus stays with the underlying window. The
     * message and its colour are applied again after each show.
     */
    private fun showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialogX(context).apply {
                setMax(100)
                setProgress(40)
                val window = getWindow()
                window?.setBackgroundDrawable(ColorDrawable(0))
                window?.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                                 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }
        Log.d(TAG, "Show scanner mode switch loading view.")
        mLoadingDialog?.show()
        mLoadingDialog!!.setMessage(R.string.progress_capturing)
        mLoadingDialog!!.setMessageColor(context.getResources().getColor(R.color.loading_dialog_msg_color, null))
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    public fun dismissLoadingDialog() {
        if (null != mLoadingDialog && mLoadingDialog!!.isShowing()) {
            mLoadingDialog!!.dismiss()
        }
    }

    /**
     * Re-reads orientation, posts PREVIEW_IDLE to reset the panels, restyles the mode buttons,
     * applies the ID-card margins for the orientation and registers both observers. mPause is
     * cleared and the single-page edit counter starts from zero.
     */
    public fun resume(lifecycle: LifecycleOwner) {
        mIsLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        Log.d(TAG, "resume :${mIsLandscape}")
        ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)

        updateScannerModeButton()
        updateLayoutParams(mIsLandscape)
        observerScannerStatus(lifecycle)
        visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.scanner_result_layout)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = if (ApiHelper.isRow()) View.GONE else View.VISIBLE
        mPause = false
        mSingleInfoModified = 0
    }

    /**
     * Tears the screen down for the background: closes dialogs, frees the crop image and preview
     * bitmaps, cancels the pending preview animation and hint auto-hide, empties and leaves
     * selection in the page list and restores the PDF controls. It ends by posting PREVIEW_IDLE
     * and Page.NONE so status and page start from a known point on the next resume.
     */
    public fun pause() {
        Log.d(TAG, "pause")
        mPause = true
        mDialog?.hide()
        mMessageDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // Dropped rather than kept, so showExitDialog builds a new one with the mode current after
        // resume.
        mMessageDialog = null
        dismissLoadingDialog()
        findViewById<ImageCropLayout>(R.id.image_crop_layout).destroy()
        findViewById<ImageView>(R.id.photo_view).setImageBitmap(null)
        updateIDCardBackgroud(false)
        updateThumbLayout(false)
        findViewById<FrameLayout>(R.id.scanner_result_layout)?.visibility = View.GONE
        visibility = View.GONE
        findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).removeCallbacks(showPdfImageViewRunnable)
        findViewById<FrameLayout>(R.id.preview_pdf_layout).visibility = View.INVISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_pdf_single_preview).setImageBitmap(null)
        findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
        clearPdfSingleViewTouch()
        findViewById<FrameLayout>(R.id.pdf_recapture_layout).visibility = View.GONE
        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).clearData(0)
        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).removeAllViews()
        // onEnhanceTypeClick disables these controls while a style switch runs; this leaves them
        // enabled whatever state that switch reached.
        enablePdfUI(true)
        findViewById<RelativeLayout>(R.id.pdf_save_layout).removeCallbacks(hidePdfSaveLayoutRunnable)
        // A visible hint leaves through the slide-out animation, which also clears mToast.
        if (findViewById<RelativeLayout>(R.id.pdf_save_layout).visibility == View.VISIBLE) hidePdfSaveLayout()
        mSingleInfoModified = 0
        ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
        ScannerEventBus.page().post(BaseType.Page.NONE)
    }

    /**
     * Installs the listeners once per visit to the single preview: while the list is non-empty,
     * repeated calls return at once until clearPdfSingleViewTouch empties it.
     */
    private fun addPdfSingleViewTouch() {
        if (mPdfSingleViews.size > 0) {
            return
        }
        mPdfSingleViews.add(findViewById<RotateImageView>(R.id.iv_pdf_single_back))
        mPdfSingleViews.add(findViewById<RotateImageView>(R.id.btn_pdf_single_resize))
        mPdfSingleViews.add(findViewById<RotateImageView>(R.id.btn_pdf_single_recapture))
        mPdfSingleViews.add(findViewById<RotateImageView>(R.id.btn_pdf_single_delete))
        for (view in mPdfSingleViews) {
            view.isClickable = true
        }
        for (target in mPdfSingleViews) {
            // while one button is pressed, the other buttons stay unclickable
            target.setOnTouchListener { _, event ->
                val action = event?.action
                if (action == MotionEvent.ACTION_DOWN) {
                    for (view in mPdfSingleViews) {
                        if (view != target) {
                            view.isClickable = false
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    for (view in mPdfSingleViews) {
                        view.isClickable = true
                    }
                }
                // Returning false leaves the event to the button's own handling, so its click
                // still reaches onClick.
                false
            }
        }
    }

    /**
     * Removes every touch listener and empties the list so addPdfSingleViewTouch can install them
     * again on the next visit; returns at once when nothing is installed.
     */
    private fun clearPdfSingleViewTouch() {
        if (mPdfSingleViews.size == 0) return
        for (view in mPdfSingleViews) {
            view.setOnTouchListener(null)
        }
        mPdfSingleViews.clear()
    }

    /**
     * Returns true when less than SPACE_TIME ms passed since the last accepted click, without
     * updating lastClickTime, so a run of taps is measured from the first accepted one. Example:
     * accepted at 0 ms, taps at 300 and 450 ms; 300 is rejected, 450 is accepted and becomes the
     * new reference.
     */
    private fun isDoubleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        var result = true
        if (currentTime - lastClickTime < SPACE_TIME) {
            return result
        } else {
            result = false
        }
        lastClickTime = currentTime
        return result;
    }

    /**
     * Every click passes the debounce before dispatch. The crop and result buttons act only in
     * SCAN_IDLE; the list and single-page buttons have no status guard.
     */
    override fun onClick(v: View) {
        if (isDoubleClick()) return
        when (v.id) {
            // Four guards: the engine singleton reports it is initialised, a border result exists,
            // the crop view's border is valid and status is SCAN_IDLE. The edited border is
            // written to both ScannerData and the current page's border result, ENHANCE is set
            // synchronously and the change counts as a single-page edit.
            R.id.btn_confirm -> {
                if (!Dolphin.getInstance().isInited) return
                if (mScannerData.borderResult == null) return
                if (!findViewById<ImageCropLayout>(R.id.image_crop_layout).isCurrentValidBorder) return
                if (ScannerEventBus.status().value != BaseType.Status.SCAN_IDLE) return
                showLoadingDialog()
                mScannerData.borderResult!!.border = findViewById<ImageCropLayout>(R.id.image_crop_layout).getCurrentBorder()
                mPdfImageInfoManager.getCurrentInfo().getBorderResult().border = findViewById<ImageCropLayout>(R.id.image_crop_layout).getCurrentBorder()
                ScannerEventBus.status().setValue(BaseType.Status.ENHANCE)
                mSingleInfoModified++
                return
            }
            // Leaves the crop view without keeping the edit and goes back to the single preview,
            // reinstalling its touch listeners.
            R.id.btn_cancel -> {
                if (ScannerEventBus.status().value != BaseType.Status.SCAN_IDLE) return
                findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.VISIBLE
                addPdfSingleViewTouch()
                return
            }
            // Opens the format menu from the result screen; startSave later routes to the document
            // or ID-card save by mode.
            R.id.btn_save -> {
                if (ScannerEventBus.status().value != BaseType.Status.SCAN_IDLE) return
                DataUtils.getInstance().trackEvent(DataUtils.EventID.AISCAN_IDCARD_SAVE.getName())
                showSaveDialog()
                return
            }
            // In document mode goes straight back to the page list; in ID-card mode asks through
            // showExitDialog first.
            R.id.btn_back -> {
                if (ScannerEventBus.status().value != BaseType.Status.SCAN_IDLE) return
                if (mScannerData.isModeDoc()) {
                    ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE)
                } else {
                    showExitDialog()
                }
                return
            }
            // Only while waiting for the second side: drops the captured first side and its image
            // and returns to the first-side prompt.
            R.id.idcard_cancel -> {
                if (ScannerEventBus.status().value == BaseType.Status.PREVIEW_ID_IDLE) {
                    mScannerData.clearIDCardBitmap()
                    mScannerData.clearIdCardImage()
                    ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
                }
            }
            // Toggles select-all: when any page is unchecked, all become checked, otherwise all
            // are unchecked. Example: 2 of 5 checked gives 5 of 5; 5 of 5 gives none. Ignored
            // while the save menu is open.
            R.id.tv_pdf_select -> {
                updateDeleteButton()
                if (mDialog?.isShowing == true) return
                var boolean = false
                if (mPdfAdapter!!.itemCheckedCounts() != mPdfImageInfoManager.imageCount) {
                    boolean = true
                }
                for (index in 0 until mPdfImageInfoManager.imageCount) {
                    findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).updateItemCheckState(index, boolean)
                }
            }
            // Leaves selection mode, restores the normal toolbar and posts PDF_IMAGES_SHOWING.
            R.id.tv_pdf_back -> {
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
                nonSelectionModeUI()
                ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING)
            }
            // Top-bar actions cover every page: with isBottomMenu false, getAllItemDisplayList
            // returns all of them.
            R.id.iv_pdf_save -> {
                isBottomMenu = false
                showSaveDialog()
            }
            R.id.iv_pdf_share -> {
                isBottomMenu = false
                saveAsPDF(true)
            }
            // Returns to the camera preview; the pages stay in the manager and Page.PREVIEW_PDF
            // hides the list panels.
            R.id.iv_pdf_back -> {
                ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE)
                ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
            }
            // Enters selection mode and posts UPDATE_DELETE_STATE so the observer sets the bottom
            // buttons from the current check count.
            R.id.iv_pdf_select_mode -> {
                selectionModeUI()
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectEntry()
                ScannerEventBus.status().post(BaseType.Status.UPDATE_DELETE_STATE)
            }
            // Collects checked pages first and removes them in one removeAll afterwards, so the
            // indices read by isItemChecked stay valid during the loop. Their files are deleted,
            // the adapter refreshed, and when no page is left the list is closed and PREVIEW_IDLE
            // returns to the camera.
            R.id.btn_pdf_delete -> {
                isBottomMenu = false
                if (mPdfAdapter!!.itemCheckedCounts() == 0) return
                val delList = LinkedList<PdfImageInfo>()
                for (index in 0 until mPdfImageInfoManager.imageCount) {
                    if (findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).isItemChecked(index)) {
                        delList.add(mPdfImageInfoManager.getImageInfoAt(index))
                        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).updateItemCheckState(index, false)
                    }
                }
                mPdfImageInfoManager.getImageList().removeAll(delList)
                FileUtils.deleteFileList(delList, FileUtils.DELETE_IMAGE_ALL)
                mPdfAdapter!!.notifyDataSetChanged()
                updateDeleteButton()
                mPdfAdapter!!.updateCheckList()
                if (mPdfImageInfoManager.imageList.isEmpty()) {
                    findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
                    findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).removeAllViews()
                    ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
                }
            }
            // With isBottomMenu true the save menu anchors to this button and the chosen save
            // covers only selected pages.
            R.id.btn_pdf_save -> {
                isBottomMenu = true
                showSaveDialog()
            }
            // saveAsPDF builds the path list from the selected pages before it returns, so
            // unchecking every page right after does not change what is shared.
            R.id.btn_pdf_share -> {
                isBottomMenu = true
                saveAsPDF(true)
                for (index in 0 until mPdfImageInfoManager.imageCount) {
                    if (findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).isItemChecked(index)) {
                        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).updateItemCheckState(index, false)
                    }
                }
            }
            // Opens the crop view for the current page by setting BORDER synchronously.
            R.id.btn_pdf_single_resize -> ScannerEventBus.status().setValue(BaseType.Status.BORDER)
            // Marks the current page for recapture; the next capture then takes the recapture
            // branch of processSmartScanner instead of adding a page.
            R.id.btn_pdf_single_recapture -> {
                mPdfImageInfoManager.setCurrentImageRecapture(true)
                ScannerEventBus.page().post(BaseType.Page.PDF_SINGLE_RECAPTURE)
            }
            // Counts the edit, removes the current page and its files, closes the single preview
            // and returns to the list, or to the camera when it was the last page.
            R.id.btn_pdf_single_delete -> {
                mSingleInfoModified++
                val info = mPdfImageInfoManager.getCurrentInfo()
                mPdfImageInfoManager.getImageList().remove(info)
                FileUtils.deleteFile(info, FileUtils.DELETE_IMAGE_ALL)
                mPdfAdapter!!.notifyDataSetChanged()
                mPdfAdapter!!.updateCheckList()
                findViewById<ImageView>(R.id.iv_pdf_single_preview).setImageBitmap(null)
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
                clearPdfSingleViewTouch()
                if (mPdfImageInfoManager.imageList.isEmpty()) {
                    ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
                } else {
                    ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING)
                    ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE)
                }
            }
            // Refreshes the list only when this visit changed something, then resets the counter
            // before returning to the list.
            R.id.iv_pdf_single_back -> {
                if (mSingleInfoModified > 0) {
                    mPdfAdapter!!.notifyDataSetChanged()
                    mPdfAdapter!!.updateCheckList()
                }
                findViewById<ImageView>(R.id.iv_pdf_single_preview).setImageBitmap(null)
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
                clearPdfSingleViewTouch()
                mSingleInfoModified = 0
                ScannerEventBus.status().post(BaseType.Status.PDF_IMAGES_SHOWING)
                ScannerEventBus.page().post(BaseType.Page.PDF_MULTIPAGE)
            }
            // Abandons the recapture and reopens the single preview on the same page.
            R.id.iv_pdf_recapture_back -> {
                mPdfImageInfoManager.setCurrentImageRecapture(false)
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.VISIBLE
                addPdfSingleViewTouch()
                ScannerEventBus.status().post(BaseType.Status.PDF_SINGLE_PREVIEW)
            }
            else -> {}
        }
    }

    /**
     * quitToCamera is captured when the dialog is first built. The quit button then returns to the
     * PDF preview in document mode or to a fresh camera preview otherwise, and cancel only closes
     * the dialog. The same dialog is shown again until pause drops it.
     */
    private fun showExitDialog() {
        val quitToCamera = mScannerData.isModeDoc()
        val message = getResources().getString(R.string.scanner_edit_exit_idcard_dialog_tip)
        if (mMessageDialog == null) {
            mMessageDialog = MessageDialog.Builder(context)
                    .setMessageDialogType(0)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.first_dialog_quit), DialogInterface.OnClickListener { _, _ ->
                        if (quitToCamera) {
                            ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE)
                            ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
                        } else {
                            ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.str_btn_cancel), DialogInterface.OnClickListener { _, _ ->
                    })
                    .create();
        }
        if (null != mMessageDialog && !mMessageDialog!!.isShowing()) {
            mMessageDialog!!.show()
        }
    }

    /**
     * Entry point of the save menu: item 0 means PDF and any other item JPG. Document and ID-card
     * saves take separate paths.
     */
    private fun startSave(isSaveToPdf: Boolean = false) {
        if (mScannerData.isModeDoc()) {
            startPdfSave(isSaveToPdf)
        } else {
            startIdCardSave(isSaveToPdf)
        }
    }

    /**
     * Shows a floating copy of the result and animates it into the save hint. For PDF the copy is
     * a snapshot of the page list view; for JPG, FileUtils.deleteFileList runs with mode 1 and the
     * last page's enhanced image becomes both enhanceBitmap and the animated picture.
     */
    private fun startPdfSave(isSaveToPdf: Boolean = false) {
        DataUtils.getInstance().trackEvent(DataUtils.EventID.AISCAN_DOC_SAVE.getName(), DataUtils.getInstance().getScannerSavedContentValues(if (isSaveToPdf) DataUtils.SCAN_SAVE_STATUS.PDF.ordinal else DataUtils.SCAN_SAVE_STATUS.JPG.ordinal, getEnhanceType(), mPdfImageInfoManager.imageCount))
        findViewById<FrameLayout>(R.id.pdf_view_save_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.pdf_view_save_layout).clearAnimation()
        findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
        var path: String? = null
        var saveBitmap: Bitmap? = null
        if (isSaveToPdf) {
            saveBitmap = findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).getBitmapFromView()
        } else {
            FileUtils.deleteFileList(mPdfImageInfoManager.getImageList(), 1)
            path = mPdfImageInfoManager.imageList.last().enhancedImagePath
            saveBitmap = ImageLoader.getInstance().loadImageSync("file:///" + path)
            mScannerData.enhanceBitmap = saveBitmap
        }
        findViewById<ImageView>(R.id.pdf_view_save).setImageBitmap(saveBitmap)
        showPicAnim(findViewById<FrameLayout>(R.id.pdf_view_save_layout), saveBitmap, path, isSaveToPdf)
    }

    /**
     * Hides the result and photo views and animates enhanceBitmap toward the hint, passing outPath
     * so the success step can reload the saved file. enhanceBitmap must be non-null here or the !!
     * throws.
     */
    private fun startIdCardSave(isSaveToPdf: Boolean = false) {
        findViewById<FrameLayout>(R.id.pdf_view_save_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.pdf_view_save_layout).clearAnimation()
        findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.photo_view).visibility = View.GONE
        findViewById<FrameLayout>(R.id.enhance_layout).visibility = View.GONE
        val saveBitmap: Bitmap = mScannerData.enhanceBitmap!!
        findViewById<ImageView>(R.id.pdf_view_save).setImageBitmap(saveBitmap)
        showPicAnim(findViewById<FrameLayout>(R.id.pdf_view_save_layout), saveBitmap, mScannerData.outPath, isSaveToPdf)
    }

    /**
     * Fades the view in while shrinking it to 20% and sliding its centre toward the hint's centre
     * over 500 ms. X target is -(previewWidth/2 - (hintWidth/2 + marginLeft)); with a 1000 px
     * preview, a 200 px hint and a 40 px margin that gives -(500 - 140) = -360 px. Y uses the
     * bottom margin and a positive sign, so the copy moves down and left.
     */
    private fun showPicAnim(view: View, bitmap: Bitmap?, filePath: String?, isPdf: Boolean = false) {
        val alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
        val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.2f)
        val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.2f)

        val pdfWidth = findViewById<RelativeLayout>(R.id.pdf_save_layout).getWidth()
        val pdfHeight = findViewById<RelativeLayout>(R.id.pdf_save_layout).getHeight()
        val pdfMarginLeft = context.resources.getDimensionPixelOffset(R.dimen.mode_option_layout_padding_left)
        val pdfMarginBottom = context.resources.getDimensionPixelOffset(R.dimen.pdf_save_layout_margin_bottom)
        val previewWidth = view.measuredWidth
        val previewHeight = view.measuredHeight
        val translateXAnim = ObjectAnimator.ofFloat(view, "translationX", 1.0f, -(previewWidth / 2.0f - (pdfWidth / 2.0f + pdfMarginLeft)))
        val translateYAnim = ObjectAnimator.ofFloat(view, "translationY", 1.0f, previewHeight / 2.0f - (pdfHeight / 2.0f + pdfMarginBottom))

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim, translateXAnim, translateYAnim)
        animatorSet.duration = 500
        animatorSet.start()

        // All five animators share one duration, so the end of scaleX stands for the whole set;
        // only then is the hint shown and the PDF generation or result message started.
        scaleXAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.visibility = View.GONE
                if (bitmap != null) {
                    showPdfSaveLayout(bitmap)
                }
                if (isPdf) {
                    saveAsPDF(false)
                } else {
                    // JPG and ID-card saves go through mHandler so the success handling runs on
                    // the handler's looper. For ID-card saves filePath is the combined card's outPath.
                    val msg: Message = mHandler.obtainMessage()
                    msg.what = if (mScannerData.isModeDoc()) MSG_GENERATE_JPG_SUCCESS else MSG_GENERATE_IDCARD_JPG_SUCCESS
                    msg.data = Bundle().apply { putString("filePath", filePath) }
                    mHandler.sendMessage(msg)
                }
            }
        })
    }

    /**
     * JPG save without the fly-in animation: the same mode 1 cleanup and last-page bitmap as
     * startPdfSave, then the saved-enhance status, clearData(1), a result hint naming the camera
     * folder, a return to the preview and the analytics event.
     */
    fun jpgSaveClick() {
        FileUtils.deleteFileList(mPdfImageInfoManager.getImageList(), 1)
        val path = mPdfImageInfoManager.imageList.last().enhancedImagePath
        val saveBitmap = ImageLoader.getInstance().loadImageSync("file:///" + path)
        mScannerData.enhanceBitmap = saveBitmap
        ScannerEventBus.status().post(BaseType.Status.SAVED_PDF_ENHANCE_ONLY)
        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).clearData(1)
        val jpgHint = getResources().getText(R.string.png_saved_tip).toString() + Storage.CAMERA_RELATIVE_PATH
        mPdfImageInfoManager.setPdfResultText(jpgHint)
        ScannerEventBus.status().post(BaseType.Status.PDF_RESULT_HINT)
        ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
        DataUtils.getInstance().trackEvent(DataUtils.EventID.AISCAN_DOC_SAVE.getName(), DataUtils.getInstance().getScannerSavedContentValues(DataUtils.SCAN_SAVE_STATUS.JPG.ordinal, getEnhanceType(), mPdfImageInfoManager.imageCount))
    }

    /**
     * Shows the hint in its saving state with the given preview. Touch handling stays off until
     * showGenerateSuccessDialog installs its own handler.
     */
    fun showPdfSaveLayout(bitmap: Bitmap) {
        findViewById<RelativeLayout>(R.id.pdf_save_layout).clearAnimation()
        findViewById<RelativeLayout>(R.id.pdf_save_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.pdf_save_hint_tv).setText(R.string.pdf_saving)
        findViewById<ImageView>(R.id.pdf_save_preview_image).setImageBitmap(bitmap)
        findViewById<RelativeLayout>(R.id.pdf_save_layout).setOnTouchListener(null)
    }

    /**
     * Slides the hint left by its own width plus the left margin over 400 ms; a 300 px hint with a
     * 40 px margin ends at -340 px. At the end it is hidden and translation, text, image and touch
     * handler are reset so the next showPdfSaveLayout starts from a clean hint.
     */
    fun hidePdfSaveLayout() {
        mToast = null
        val animator = ValueAnimator.ofFloat(0f,
            (-1 * (findViewById<RelativeLayout>(R.id.pdf_save_layout).getWidth() + context.resources.getDimensionPixelOffset(R.dimen.mode_option_layout_padding_left))).toFloat())
        animator.setDuration(400)
        animator.setInterpolator(AccelerateInterpolator())
        animator.addUpdateListener { animation ->
            val value = animation.getAnimatedValue() as Float? ?: 0f
            findViewById<RelativeLayout>(R.id.pdf_save_layout).setTranslationX(value)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<RelativeLayout>(R.id.pdf_save_layout).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.pdf_save_layout).setTranslationX(0f)
                findViewById<TextView>(R.id.pdf_save_hint_tv).setText(R.string.pdf_saving)
                findViewById<ImageView>(R.id.pdf_save_preview_image).setImageBitmap(null)
                findViewById<RelativeLayout>(R.id.pdf_save_layout).setOnTouchListener(null)
            }
        })
        animator.start()
    }

    /**
     * Places the format menu where it was opened: at btn_pdf_save from the bottom menu, near the
     * top save icon otherwise, and below btn_save in ID-card mode. For the top icon the offset is
     * menuY - saveY - pdf_dialog_offset; with the list or enhance bar at 1800, the icon at 100 and
     * an offset of 60 that gives 1640. Landscape reads the list's visible rect, portrait the
     * enhance bar's screen location.
     */
    private fun showSaveDialog() {
        createSaveDialog()
        if (mDialog?.isShowing == true) {
            mDialog?.hide()
        }
        if (mScannerData.isModeDoc()) {
            val resultTop = Rect()
            val menuTop = Rect()
            findViewById<RotateImageView>(R.id.iv_pdf_save).getGlobalVisibleRect(resultTop)
            findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).getGlobalVisibleRect(menuTop)
            if (isBottomMenu) {
                mDialog?.showAtLocation(findViewById<RotateImageView>(R.id.btn_pdf_save), Gravity.NO_GRAVITY, 0, true)
            } else {
                val height = context.resources.getDimensionPixelOffset(R.dimen.pdf_dialog_offset)
                val menuY: Int
                val saveY: Int
                if (mIsLandscape) {
                    menuY = menuTop.top
                    saveY = resultTop.top
                } else {
                    val menuTopPortrait = IntArray(2)
                    val saveTopPortrait = IntArray(2)
                    findViewById<RelativeLayout>(R.id.enhance_relative_layout).getLocationOnScreen(menuTopPortrait)
                    findViewById<RotateImageView>(R.id.iv_pdf_save).getLocationOnScreen(saveTopPortrait)
                    menuY = menuTopPortrait[1]
                    saveY = saveTopPortrait[1]
                }
                val top = menuY - saveY - height
                val width = context.resources.getDimensionPixelOffset(R.dimen.pdf_dialog_h_offset)
                mDialog?.showAtLocation(findViewById<RotateImageView>(R.id.iv_pdf_save), width, top, true)
            }
        } else {
            val saveRButtonTop = Rect()
            findViewById<Button>(R.id.btn_save).getGlobalVisibleRect(saveRButtonTop)
            val height = context.resources.getDimensionPixelOffset(R.dimen.pdf_dialog_h_offset)
            mDialog?.showAtLocation(findViewById<Button>(R.id.btn_save), Gravity.NO_GRAVITY, saveRButtonTop.bottom + height, true)
        }
    }

    /**
     * Built once; item 0 saves as PDF and any other item as JPG through startSave.
     */
    private fun createSaveDialog() {
        if (mDialog == null) {
            mDialog = FloatDialog.Builder(context)
                    .setShowAsMenuPopup(true)
                    .setItems(R.array.pdf_save_dialog_arrays, DialogInterface.OnClickListener { _, which ->
                        startSave(which == 0)
                    }).create();
        }
    }

    /**
     * The file name joins a prefix with the current time formatted by a pattern resource under
     * Locale.CHINA. The save directory is created when missing. Document mode passes the page
     * paths from getAllItemDisplayList and ID-card mode passes enhanceBitmap; non-share results go
     * through mHandler, while share results use post to dismiss the loader and start the share on
     * this view's thread.
     */
    fun saveAsPDF(isShare: Boolean) {
        val ctx = getContext()
        val name = "PPT_" + SimpleDateFormat(ctx.getResources().getString(R.string.pdf_file_name_data), Locale.CHINA).format(System.currentTimeMillis()) + ".pdf"
        val saveDir = MiscUtility.getPDFSaveDir()
        val saveDirFile = if (saveDir != null) File(saveDir) else null
        val dir = saveDirFile!!
        if (!dir.exists()) {
            dir.mkdirs();
        }
        val enhanceType = DocType.PPT
        if (mScannerData.isModeDoc()) {
            PDFHelper.getInstance().generateNamedPDF(name, enhanceType, getAllItemDisplayList(), object : PDFHelper.GenerateCallBack {
                override fun onGenerateSuccess(file: File) {
                    if (isShare) {
                        post {
                            dismissLoadingDialog()
                            shareAsPdf(file.absolutePath)
                        }
                    } else {
                        val msg: Message = mHandler.obtainMessage()
                        msg.what = MSG_GENERATE_PDF_SUCCESS
                        msg.obj = file
                        mHandler.sendMessage(msg)
                    }
                }

                override fun onGenerateFail() {
                    if (isShare) {
                        post { dismissLoadingDialog() }
                    } else {
                        val msg: Message = mHandler.obtainMessage()
                        msg.what = MSG_GENERATE_PDF_FAIL
                        mHandler.sendMessage(msg)
                    }
                }
            })
        } else {
            PDFHelper.getInstance().generatePDF(name, enhanceType, mScannerData.enhanceBitmap, object : PDFHelper.GenerateCallBack {
                override fun onGenerateSuccess(file: File) {
                    val msg: Message = mHandler.obtainMessage()
                    msg.what = MSG_GENERATE_PDF_SUCCESS
                    msg.obj = file
                    mHandler.sendMessage(msg)
                }

                override fun onGenerateFail() {
                    if (!isShare) {
                        val msg: Message = mHandler.obtainMessage()
                        msg.what = MSG_GENERATE_PDF_FAIL
                        mHandler.sendMessage(msg)
                    }
                }
            })
        }
        if (isShare) {
            showLoadingDialog()
        }
    }

    /**
     * A Handler built without a Looper argument, so it uses the looper of the thread constructing
     * the view. It receives results from showPicAnim and saveAsPDF and returns false after each
     * one, so Handler.handleMessage also runs.
     */
    val mHandler = Handler { msg ->
        when (msg.what) {
            // PDF saved: all page files are deleted, the list cleared and left, status is set to
            // PREVIEW_IDLE synchronously, and the hint shows the PDF's first page and the file
            // manager's name.
            MSG_GENERATE_PDF_SUCCESS -> {
                mPdfAdapter?.updateSelectBgAll()
                val paths = mPdfImageInfoManager.getImageList()
                FileUtils.deleteFileList(paths, FileUtils.DELETE_IMAGE_ALL)
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).clearData(0)
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
                ScannerEventBus.status().setValue(BaseType.Status.PREVIEW_IDLE)
                showGenerateSuccessDialog(msg, true)
            }
            // JPG saved from the document list: the hint shows the saved image, then clearData
            // gets DELETE_IMAGE_UNSELECTED after a bottom-menu save and DELETE_IMAGE_ONLY_SRC
            // after a top-bar one.
            MSG_GENERATE_JPG_SUCCESS -> {
                mPdfAdapter?.updateSelectBgAll()
                showGenerateSuccessDialog(msg, false)
                ScannerEventBus.status().post(BaseType.Status.SAVED_PDF_ENHANCE_ONLY)
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).clearData(if (isBottomMenu) FileUtils.DELETE_IMAGE_UNSELECTED else FileUtils.DELETE_IMAGE_ONLY_SRC)
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
                ScannerEventBus.status().post(BaseType.Status.PREVIEW_IDLE)
            }
            // Failure: the list is cleared and left, the hint slides away, and status is set
            // synchronously to PREVIEW_IDLE and then to PDF_RESULT_HINT carrying the failure text.
            MSG_GENERATE_PDF_FAIL, MSG_GENERATE_JPG_FAIL -> {
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).clearData(0)
                findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectExit()
                hidePdfSaveLayout()
                ScannerEventBus.status().setValue(BaseType.Status.PREVIEW_IDLE)
                val failedTip = getResources().getText(R.string.saved_failed).toString()
                mPdfImageInfoManager.setPdfResultText(failedTip)
                ScannerEventBus.status().setValue(BaseType.Status.PDF_RESULT_HINT)
            }
            // ID card saved: the hint shows the file at outPath and status moves to SAVING.
            MSG_GENERATE_IDCARD_JPG_SUCCESS -> {
                showGenerateSuccessDialog(msg, false)
                ScannerEventBus.status().setValue(BaseType.Status.SAVING)
            }
            else -> {}
        }
        false
    }

    /**
     * Shares through a chooser using a content URI from the app's FileProvider, whose authority is
     * the package name plus .fileprovider, and grants the receiving app read access to that URI.
     */
    fun shareAsPdf(filePath: String) {
        val context = getContext()
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", File(filePath)))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setType("application/pdf")
        context.startActivity(Intent.createChooser(intent, ""))
        Log.d(TAG, "share pdf end.")
    }

    /**
     * Maps enhanceMode to the analytics save type: DOCUMENT gives BLACKANDWHITE, PPT gives
     * ENHANCE, and any other mode, ORDINARY_TEXT and ID_CARD included, gives ORIGINAL.
     */
    private fun getEnhanceType(): Int {
        return if (mScannerData.enhanceMode == DocType.DOCUMENT) DataUtils.SCAN_SAVE_TYPE.BLACKANDWHITE.ordinal else if (mScannerData.enhanceMode == DocType.PPT) DataUtils.SCAN_SAVE_TYPE.ENHANCE.ordinal else DataUtils.SCAN_SAVE_TYPE.ORIGINAL.ordinal
    }

    /**
     * Acts only while the page list is showing. The choice is announced for accessibility and
     * stored on the manager before the change check, so the manager's mode follows even a click on
     * the current style. A real change shows the loader, locks the PDF controls and sets
     * ENHANCE_ALL synchronously; the observer then restyles the buttons.
     */
    private fun onEnhanceTypeClick(view: View) {
        if (ScannerEventBus.status().getValue() != BaseType.Status.PDF_IMAGES_SHOWING &&
            ScannerEventBus.status().getValue() != BaseType.Status.UPDATE_DELETE_STATE) {
            return
        }
        var newEnhanceMode: DocType? = null;
        when (view.getId()) {
            R.id.switch_origintext -> {
                newEnhanceMode = DocType.ORDINARY_TEXT
                AccessibilityHelper.cvaaVoice(context, getResources().getString(R.string.str_enhance_style_ori) + " " + getResources().getString(R.string.selected));
            }
            R.id.switch_enhance -> {
                newEnhanceMode = DocType.PPT
                AccessibilityHelper.cvaaVoice(context, getResources().getString(R.string.str_enhance_style_color) + " " + getResources().getString(R.string.selected));
            }
            R.id.switch_blackwhite -> {
                newEnhanceMode = DocType.DOCUMENT
                AccessibilityHelper.cvaaVoice(context, getResources().getString(R.string.str_enhance_style_wb) + " " + getResources().getString(R.string.selected));
            }
        }
        mPdfImageInfoManager.setEnhanceMode(newEnhanceMode)
        if (newEnhanceMode == null || mScannerData.enhanceMode == newEnhanceMode) return
        showLoadingDialog()
        enablePdfUI(false)
        mScannerData.enhanceMode = newEnhanceMode
        ScannerEventBus.status().setValue(BaseType.Status.ENHANCE_ALL)
    }

    /**
     * Builds srcBitmap from mFile turned by its EXIF orientation: 90, 180 or 270 degrees for those
     * tags, 0 for any other value or an unreadable EXIF. A 4000x3000 photo tagged ROTATE_90
     * becomes 3000x4000. A decode failure is only logged and leaves srcBitmap unchanged.
     */
    private fun initImageView() {
        try {
            var degree = 0.0f
            try {
                val exif = ExifInterface(mFile!!.absolutePath)
                val ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
                when (ori) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90.0f;
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180.0f;
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270.0f;
                }
            } catch (e: IOException) {
                Log.e(TAG, e.message)
            }
            var time = System.currentTimeMillis()
            val bmap = BitmapFactory.decodeFile(mFile!!.absolutePath)
            Log.d(TAG, "performance_scanner decode file time :${System.currentTimeMillis() - time}")
            var m = Matrix()
            m.postRotate(degree)
            mScannerData.srcBitmap = Bitmap.createBitmap(bmap, 0, 0, bmap.width, bmap.height, m, true)
            if (null != mScannerData.srcBitmap && !mScannerData.srcBitmap!!.isRecycled) findViewById<ImageView>(R.id.photo_view).setImageBitmap(mScannerData.srcBitmap)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * Byte-array variant with the caller's degree. It is not wrapped in try, so a null decode
     * throws to the caller, and unlike the file variant it does not put the bitmap into
     * photo_view.
     */
    private fun initImageView(jpegdata: ByteArray, degree: Int) {
        var time = System.currentTimeMillis()
        val bmap = BitmapFactory.decodeByteArray(jpegdata, 0, jpegdata.size)
        Log.d(TAG, "performance_scanner decode Byte time:${System.currentTimeMillis() - time}")
        var m = Matrix()
        m.postRotate(degree.toFloat())
        mScannerData.srcBitmap = Bitmap.createBitmap(bmap, 0, 0, bmap.width, bmap.height, m, true)
    }

    /**
     * File-based entry: records source and output paths, clears the crop view, decodes and runs
     * the shared pipeline, returning its result.
     */
    fun processSmartScanner(srcPath: String, outPath: String): Boolean {
        mFile = File(srcPath);
        mScannerData.outPath = outPath
        hideCropLayout();
        initImageView();
        return processSmartScanner()
    }

    /**
     * Byte-based entry with the same steps; the pipeline's result is not returned.
     */
    public fun processSmartScanner(jpegData: ByteArray, ori: Int, outPath: String) {
        Log.d(TAG, "processSmartScanner :${outPath}")
        mScannerData.outPath = outPath
        hideCropLayout();
        initImageView(jpegData, ori);
        processSmartScanner();
    }

    /**
     * Document mode hides the mode bar, pauses tracking, shows the loader, resets the confirm
     * button and sets PDF_IDLE, logging the page count. ID-card mode sets ENHANCE_1 for the first
     * side or ENHANCE_2 when a first side is already held.
     */
    fun processPdfMultiPage() {
        Log.d(TAG, "[processPdfMultiPage] isModeDoc : " + mScannerData.isModeDoc())
        if (mScannerData.isModeDoc()) {
            findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = View.GONE
            ScannerEventBus.trackStatus().value = BaseType.TrackStatus.TRACKING_PAUSE
            showLoadingDialog()
            updateResizeConfirm(true)
            ScannerEventBus.status().value = BaseType.Status.PDF_IDLE
            DataUtils.getInstance().trackEvent(DataUtils.EventID.AISCAN_DOC_TAKEPIC.getName(), DataUtils.EventKey.COUNT.getName(), mPdfImageInfoManager.imageCount.toString())
        } else {
            if (null == mScannerData.idCaredBitmap1) {
                ScannerEventBus.status().value = BaseType.Status.ID_CARD_ENHANCE_1
            } else {
                ScannerEventBus.status().value = BaseType.Status.ID_CARD_ENHANCE_2
            }
        }
    }

    /**
     * Shared pipeline after decoding. It refuses without a bitmap or while paused; a recapture
     * jumps to BORDER_ENHANCE without creating a page; otherwise document mode picks the enhance
     * mode, enforces the page cap and appends a page, and ID-card mode picks the side.
     */
    private fun processSmartScanner(): Boolean {
        if (mScannerData.srcBitmap == null || mPause) {
            return false
        }
        Log.d(TAG, "processSmartScanner start")
        if (mPdfImageInfoManager.isCurrentImageRecapture()) {
            ScannerEventBus.status().setValue(BaseType.Status.BORDER_ENHANCE)
            return true
        }
        if (mScannerData.isModeDoc()) {
            if (mPdfImageInfoManager.imageCount == 0) {
                // first picture, set default enhance mode ORDINARY_TEXT
                mScannerData.enhanceMode = DocType.ORDINARY_TEXT
            } else {
                //set last picture enhance mode
                val lastMode = mPdfImageInfoManager.getEnhanceMode()
                mScannerData.enhanceMode = lastMode
            }
            updateEnhanceStyleButton()
        }

        updateResizeConfirm(true)
        if (mScannerData.isModeDoc()) {
            // Cap of 20 pages: with 19 pages the capture is added as the 20th, with 20 it is
            // refused and the view returns to the PDF preview.
            if (mPdfImageInfoManager.imageCount >= 20) {
                ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
                return false
            }
            // A new page starts with both its original and enhanced paths at outPath.
            val info = PdfImageInfo()
            info.originalImagePath = mScannerData.outPath
            info.enhancedImagePath = mScannerData.outPath
            mPdfImageInfoManager.addImageInfo(info)
            // Stored on the manager so the next capture inherits this mode through getEnhanceMode.
            mPdfImageInfoManager.setEnhanceMode(mScannerData.enhanceMode)
            ScannerEventBus.status().setValue(BaseType.Status.BORDER_ENHANCE)
        } else {
            if (null == mScannerData.idCaredBitmap1) {
                ScannerEventBus.status().setValue(BaseType.Status.ID_CARD_ENHANCE_1)
            } else {
                ScannerEventBus.status().setValue(BaseType.Status.ID_CARD_ENHANCE_2)
            }
        }
        return true
    }


    /**
     * Hidden parts become INVISIBLE rather than GONE, so they keep their place in the layout. The
     * thumbnail is scaled again from the first side each time it is shown.
     */
    public fun updateThumbLayout(visible: Boolean) {
        findViewById<FrameLayout>(R.id.idcard_thumb_layout).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.idcard_cancel).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findViewById<RoundCornerImageView>(R.id.idcard_thumb_view).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findViewById<RoundCornerImageView>(R.id.idcard_thumb_view).setImageBitmap(if (visible) getIDCardBitmap1() else null)
    }

    /**
     * Scales the first side to 80 px wide keeping its aspect: 1600x1000 becomes 80x50. Returns
     * null when there is no live first side.
     */
    private fun getIDCardBitmap1(): Bitmap? {
        if (null != mScannerData.idCaredBitmap1 && !mScannerData.idCaredBitmap1!!.isRecycled) {
            val thumb_width = 80;
            val thumb_height = mScannerData.idCaredBitmap1!!.getHeight() * thumb_width / mScannerData.idCaredBitmap1!!.getWidth()
            return Bitmap.createScaledBitmap(mScannerData.idCaredBitmap1!!, thumb_width, thumb_height, true)
        } else {
            return null;
        }
    }

    /**
     * Scales the bitmap to this view's width with the same aspect; with a 1080 px view, 2000x1500
     * becomes 1080x810. Returns null for a recycled bitmap, and a view width of zero makes
     * createScaledBitmap throw.
     */
    public fun getCropBitmap(bitmap: Bitmap): Bitmap? {
        var cropBitmap: Bitmap? = null
        if (!bitmap.isRecycled) {
            val width = bitmap.getWidth();
            val height = bitmap.getHeight();
            cropBitmap = Bitmap.createScaledBitmap(bitmap, getWidth(), getWidth() * height / width, true)
        }
        return cropBitmap;
    }

    /**
     * Every page below assumes a live srcBitmap, so nothing happens while paused or without one.
     */
    public fun updateCropPage(page: BaseType.Page?) {
        if (mPause || mScannerData.srcBitmap == null || mScannerData.srcBitmap!!.isRecycled) return
        when (page) {
            // Crop page: the result container shows only the border-resize panel. The crop view
            // gets the stored border when it is valid, otherwise the default.
            BaseType.Page.BORDER -> {
                findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = View.GONE;
                findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.VISIBLE
                // add border resize layout
                initCropLayout()
                findViewById<FrameLayout>(R.id.border_resize_layout).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.enhance_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.enhance_style_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
                clearPdfSingleViewTouch()
            }
            // Result page: ID-card chrome is hidden and enhanceBitmap shown fit-centred, on black
            // in document mode and over the crop view's ID-card colour otherwise. Without a live
            // enhanced bitmap it stops after showing the container.
            BaseType.Page.RESULT -> {
                findViewById<TextView>(R.id.idcard_hint).visibility = View.GONE;
                findViewById<ImageView>(R.id.idcard_cancel).visibility = View.GONE;
                findViewById<FrameLayout>(R.id.idcard_thumb_layout).visibility = View.GONE;
                findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = View.GONE;
                findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.VISIBLE
                dismissLoadingDialog()
                findViewById<ImageCropLayout>(R.id.image_crop_layout).visibility = View.GONE
                findViewById<ImageView>(R.id.photo_view).visibility = View.VISIBLE
                if (mScannerData.enhanceBitmap == null || mScannerData.enhanceBitmap!!.isRecycled) return
                findViewById<ImageView>(R.id.photo_view).setScaleType(ImageView.ScaleType.FIT_CENTER)
                if (mScannerData.isModeDoc()) {
                    findViewById<ImageView>(R.id.photo_view).setBackgroundColor(Color.BLACK)
                    findViewById<ImageCropLayout>(R.id.image_crop_layout).setBackgroundColor(Color.TRANSPARENT)
                } else {
                    findViewById<ImageView>(R.id.photo_view).setBackgroundColor(Color.TRANSPARENT)
                    findViewById<ImageCropLayout>(R.id.image_crop_layout).setBackgroundColor(ContextCompat.getColor(context, R.color.imageview_idcard_backgourd_color))
                }
                findViewById<ImageView>(R.id.photo_view).setImageBitmap(mScannerData.enhanceBitmap)
                findViewById<FrameLayout>(R.id.border_resize_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.enhance_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.enhance_style_layout).visibility = if (mScannerData.isModeDoc()) View.VISIBLE else View.GONE
            }
            // Page list: the last page takes the URI of the latest save when one exists, the list
            // is prepared or refreshed, controls are unlocked and tracking resumed after
            // processPdfMultiPage paused it.
            BaseType.Page.PDF_MULTIPAGE -> {
                if (mScannerData.uri != null && mPdfImageInfoManager.imageCount > 0) {
                    mPdfImageInfoManager.getImageList().last().setUri(mScannerData.uri)
                }
                findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.enhance_style_layout).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.GONE
                prepareUI()
                dismissLoadingDialog()
                enablePdfUI(true)
                ScannerEventBus.trackStatus().value = BaseType.TrackStatus.TRACKING_RESUME
            }
            // Back to the camera with the pages kept: list and single panels are hidden and the
            // adapter's check list refreshed.
            BaseType.Page.PREVIEW_PDF -> {
                mPdfAdapter?.updateCheckList()
                findViewById<FrameLayout>(R.id.scanner_result_layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.scanner_mode_bar_layout).visibility = if (ApiHelper.isRow()) View.GONE else View.VISIBLE
                findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
                clearPdfSingleViewTouch()
            }
            // Recapture: only the recapture overlay stays over the camera preview.
            BaseType.Page.PDF_SINGLE_RECAPTURE -> {
                findViewById<FrameLayout>(R.id.pdf_image_layout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.pdf_single_layout).visibility = View.GONE
                clearPdfSingleViewTouch()
                findViewById<FrameLayout>(R.id.pdf_recapture_layout).visibility = View.VISIBLE
            }
            else -> Log.d(TAG, "updateCropPage onChanged:${page}")
        }
    }

    /**
     * The border is chosen before the bitmap check; without a source bitmap the crop view is left
     * unchanged and hidden.
     */
    private fun initCropLayout() {
        val border: Border?
        if (mScannerData.borderResult?.border != null && mScannerData.borderResult!!.border.isValid()) {
            border = mScannerData.borderResult!!.border
        } else {
            border = mScannerData.getDefaultBorder()
        }
        if (mScannerData.srcBitmap == null) return
        findViewById<ImageCropLayout>(R.id.image_crop_layout).setImage(mScannerData.srcBitmap!!, border)
        findViewById<ImageCropLayout>(R.id.image_crop_layout).visibility = View.VISIBLE
    }

    /**
     * Frees the crop view's image and border points and hides it; both process entries call this
     * before decoding a new capture.
     */
    private fun hideCropLayout() {
        findViewById<ImageCropLayout>(R.id.image_crop_layout).recycleCropImage()
        findViewById<ImageCropLayout>(R.id.image_crop_layout).clearBorderPoints()
        findViewById<ImageCropLayout>(R.id.image_crop_layout).visibility = View.GONE
    }

    /**
     * Outside the idle states and recapture, touches on this layout are consumed here and never
     * reach the superclass or the parent; in those states normal handling applies.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (ScannerEventBus.status().getValue() != BaseType.Status.PREVIEW_IDLE &&
            ScannerEventBus.status().getValue() != BaseType.Status.PREVIEW_ID_IDLE &&
            ScannerEventBus.status().getValue() != BaseType.Status.PREVIEW_PDF_IDLE &&
            ScannerEventBus.status().getValue() != BaseType.Status.SAVED_SRC &&
            ScannerEventBus.page().value != BaseType.Page.PDF_SINGLE_RECAPTURE) {
            return true
        }
        return super.onTouchEvent(event)
    }

    // update id card layout orientation
    private fun updateLayoutParams(isLandscape: Boolean) {
        // Both orientations anchor the thumbnail bottom-right and differ only in margin
        // dimensions. The params are edited in place, and the casts require the thumbnail and the
        // hint to be children of a FrameLayout.
        val idcardLayout = findViewById<FrameLayout>(R.id.idcard_thumb_layout)
        val idcardLayoutParams = idcardLayout?.getLayoutParams() as LayoutParams
        val hintLayoutParams = findViewById<TextView>(R.id.idcard_hint).getLayoutParams() as LayoutParams
        if (isLandscape) {
            idcardLayoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
            idcardLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.idcard_thumb_layout_margin_right)
            idcardLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.idcard_thumb_layout_margin_bottom)
            hintLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.idcard_hint_margin_bottom)
        } else {
            idcardLayoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
            idcardLayoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.idcard_thumb_layout_margin_right_portrait)
            idcardLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.idcard_thumb_layout_margin_bottom_portrait)
            hintLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.idcard_hint_margin_bottom_portrait)
        }
    }

    /**
     * Delete, share and save on the bottom bar are enabled together only while at least one page
     * is checked.
     */
    private fun updateDeleteButton() {
        if (mPdfAdapter!!.itemCheckedCounts() > 0) {
            findViewById<RotateImageView>(R.id.btn_pdf_delete).setEnabled(true)
            findViewById<RotateImageView>(R.id.btn_pdf_share).setEnabled(true)
            findViewById<RotateImageView>(R.id.btn_pdf_save).setEnabled(true)
        } else {
            findViewById<RotateImageView>(R.id.btn_pdf_delete).setEnabled(false)
            findViewById<RotateImageView>(R.id.btn_pdf_share).setEnabled(false)
            findViewById<RotateImageView>(R.id.btn_pdf_save).setEnabled(false)
        }
    }

    /**
     * Shows the first side at full size for 1.5 s and then animates it into the thumbnail; it does
     * nothing without a first side.
     */
    private fun showIdcardPreviewImageView() {
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).clearAnimation()
        if (mScannerData.idCaredBitmap1 == null) return
        findViewById<FrameLayout>(R.id.preview_idcard_layout).visibility = View.VISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).setImageBitmap(mScannerData.idCaredBitmap1)
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).translationY = 0.0f
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).translationX = 0.0f
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).visibility = View.VISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).postDelayed(Runnable {
            showIdcardLayoutAnimation()
        }, 1500L )
    }

    /**
     * Fades out and shrinks to about 80 px over 300 ms while moving toward the thumbnail; with an
     * 800 px width the X scale target is 80/800 = 0.1. The translation is the thumbnail's window
     * position minus the preview's centre in parent coordinates. The end listener removes itself
     * and the set's listeners before hiding, so it runs once.
     */
    private fun showIdcardLayoutAnimation() {
        val width = findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).getMeasuredWidth()
        val height = findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).getMeasuredHeight()
        val alphaAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_idcard_image), "alpha", 1.0f, 0.0f)
        val scaleXAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_idcard_image), "scaleX", 1.0f, 80.0f / width)
        val scaleYAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_idcard_image), "scaleY", 1.0f, 80.0f / height)
        val coordinate = IntArray(2)
        findViewById<RoundCornerImageView>(R.id.idcard_thumb_view).getLocationInWindow(coordinate)
        val previewX = coordinate[0] - (findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).left + findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).width / 2)
        val previewY = coordinate[1] - (findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).top + findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).height / 2)
        val translateXAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_idcard_image), "translationX", 1.0f, previewX.toFloat())
        val translateYAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_idcard_image), "translationY", 1.0f, previewY.toFloat())

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim, translateXAnim, translateYAnim)
        animatorSet.duration = 300
        animatorSet.start()

        alphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                alphaAnim.removeListener(this)
                animatorSet.removeAllListeners()
                hideIdcardPreviewImageView()
            }
        })
    }

    /**
     * Ends the first-side animation: the preview is hidden and the screen moves on to waiting for
     * the second side.
     */
    fun hideIdcardPreviewImageView() {
        findViewById<FrameLayout>(R.id.preview_idcard_layout).visibility = View.INVISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).clearAnimation()
        findViewById<PdfPreviewImageView>(R.id.preview_idcard_image).visibility = View.GONE
        ScannerEventBus.status().post(BaseType.Status.PREVIEW_ID_IDLE)
        ScannerEventBus.page().post(BaseType.Page.ID_CARD_1)
    }

    /**
     * Target of the PDF preview animation, given in window coordinates together with a radius.
     */
    public fun setPdfThumbnailLocationInWindow(x: Int, y: Int, radius: Int) {
        mCoordinateX = x.toFloat()
        mCoordinateY = y.toFloat()
        mRadius = radius.toFloat()
    }

    /**
     * Shows the newest enhanced page at full size, then showPdfImageViewRunnable animates it
     * toward the thumbnail after 1.5 s unless pause removes it first.
     */
    private fun showPdfPreviewImageView() {
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).clearAnimation()
        if (mScannerData.enhanceBitmap == null) return
        findViewById<FrameLayout>(R.id.preview_pdf_layout).visibility = View.VISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).setImageBitmap(mScannerData.enhanceBitmap)
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).translationY = 0.0f
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).translationX = 0.0f
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).visibility = View.VISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).postDelayed(showPdfImageViewRunnable, 1500L)
    }

    /**
     * Same shrink-and-move as the ID-card version, aimed at mCoordinateX and mCoordinateY plus
     * mRadius. With the target at x=900, radius 40 and a preview at left 0 and 1000 px wide,
     * translationX ends at 900 - 500 + 40 = 440.
     */
    private fun showPdfLayoutAnimation() {
        val width = findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).getMeasuredWidth()
        val height = findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).getMeasuredHeight()
        val alphaAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_pdf_image), "alpha", 1.0f, 1.0f)
        val scaleXAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_pdf_image), "scaleX", 1.0f, 80.0f / width)
        val scaleYAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_pdf_image), "scaleY", 1.0f, 80.0f / height)
        val previewX = mCoordinateX - (findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).left + findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).width / 2) + mRadius
        val previewY = mCoordinateY - (findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).top + findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).height / 2) + mRadius
        val translateXAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_pdf_image), "translationX", 1.0f, previewX)
        val translateYAnim = ObjectAnimator.ofFloat(findViewById<PdfPreviewImageView>(R.id.preview_pdf_image), "translationY", 1.0f, previewY)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim, translateXAnim, translateYAnim)
        animatorSet.duration = 300
        animatorSet.start()

        alphaAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                alphaAnim.removeListener(this)
                animatorSet.removeAllListeners()
                hidePdfPreviewImageView()
            }
        })
    }

    /**
     * Ends the preview animation by returning to the camera with the pages kept.
     */
    fun hidePdfPreviewImageView() {
        findViewById<FrameLayout>(R.id.preview_pdf_layout).visibility = View.INVISIBLE
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).clearAnimation()
        findViewById<PdfPreviewImageView>(R.id.preview_pdf_image).visibility = View.GONE
        ScannerEventBus.status().post(BaseType.Status.PREVIEW_PDF_IDLE)
        ScannerEventBus.page().post(BaseType.Page.PREVIEW_PDF)
    }

    /**
     * In PREVIEW_IDLE nothing is updated, including mIsLandscape and the night-mode baseline. A
     * new orientation reapplies margins and the ID-card frame, reversed when a first side exists.
     * A night-mode flip rebuilds the save menu and posts a theme-change status for the list, crop
     * or PDF preview page.
     */
    override fun onConfigurationChanged(config: Configuration) {
        if (ScannerEventBus.status().getValue() == BaseType.Status.PREVIEW_IDLE) {
            return
        }
        if (mLastLayoutOrientation != config.orientation) {
            mLastLayoutOrientation = config.orientation
            mIsLandscape = (mLastLayoutOrientation == Configuration.ORIENTATION_LANDSCAPE)
            updateLayoutParams(mIsLandscape)
            updateIDCardBackgroud(mScannerData.idCaredBitmap1 != null)
        }
        Log.d(TAG, "onConfigurationChanged mLastNightModeActive:${mLastNightModeActive} config.isNightModeActive: ${config.isNightModeActive}")
        if (mLastNightModeActive != config.isNightModeActive) {
            if (mDialog != null) {
                mDialog?.cancel()
                mDialog?.dismiss()
                mDialog = null
            }
            createSaveDialog()
            mLastNightModeActive = config.isNightModeActive
            when (ScannerEventBus.page().getValue()) {
                BaseType.Page.PDF_MULTIPAGE,
                BaseType.Page.BORDER -> ScannerEventBus.status().post(BaseType.Status.UI_THEME_CHANGE_PDF)
                BaseType.Page.PREVIEW_PDF -> ScannerEventBus.status().post(BaseType.Status.UI_THEME_CHANGE_PDF_PREVIEW)
                else -> {}
            }
        }
    }

    /**
     * Reads the night bit of uiMode; only the baseline in init uses it.
     */
    private fun isNightMode(): Boolean {
        return (getContext().getResources().getConfiguration().uiMode
                and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val lp = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val width: Int = if (getWidth() < getHeight()) (getMeasuredWidth()) else (getMeasuredHeight())
        lp.width = width / 4
        lp.height = lp.width // square
        lp.setMargins(0, width / 12, 0, 0)
    }

    public fun setScannerData(data: ScannerData) {
        mScannerData = data
    }

    /**
     * Also hands the manager to the page list view, so adapter, list and this class share one page
     * list; it must run before any list or save flow.
     */
    public fun setScannerDataManager(pdfImageInfoManager: PdfImageInfoManager) {
        mPdfImageInfoManager = pdfImageInfoManager
        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).setPdfImageInfoManager(pdfImageInfoManager)
    }

    /**
     * Creates the adapter on first use with a tap callback that opens the single preview and a
     * long-press callback that enters selection mode; later calls only refresh it. It always
     * leaves the toolbar in the non-selection state.
     */
    public fun prepareUI(){
        if (mPdfAdapter == null) {
            mPdfAdapter = MultiPageAdapter(context, mPdfImageInfoManager, object : MultiPageAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    ScannerEventBus.status().postValue(BaseType.Status.PDF_SINGLE_PREVIEW)
                }

                override fun onItemLongClick() {
                    selectionModeUI()
                    findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectEntry()
                }
            })
            findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).setAdapter(mPdfAdapter)
            findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).clearAnimation()
        } else {
            mPdfAdapter!!.notifyDataSetChanged()
        }
        nonSelectionModeUI()
    }

    /**
     * Enters selection mode and applies the same select-all toggle as tv_pdf_select.
     */
    public fun enterItemCheckState(){
        selectionModeUI()
        findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).selectEntry()
        var selectAllState = false
        if (mPdfAdapter!!.itemCheckedCounts() != mPdfImageInfoManager.imageCount) {
            selectAllState = true
        }
        for (index in 0 until mPdfImageInfoManager.imageCount) {
            findViewById<MultiPageRecyclerView>(R.id.multipage_recyclerview).updateItemCheckState(index, selectAllState)
        }
    }

    /**
     * Normal toolbar: back icon, save, share, select icon, enhance styles and tools visible; text
     * back button, select label, select bar and bottom menu hidden.
     */
    private fun nonSelectionModeUI() {
        findViewById<RotateImageView>(R.id.iv_pdf_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_pdf_back).visibility = View.GONE
        findViewById<RotateImageView>(R.id.iv_pdf_save).visibility = View.VISIBLE
        findViewById<RotateImageView>(R.id.iv_pdf_share).visibility = View.VISIBLE
        findViewById<RotateImageView>(R.id.iv_pdf_select_mode).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.bottom_menu).visibility = View.GONE
        findViewById<LinearLayout>(R.id.enhance_style_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.select_bar).visibility = View.GONE
        findViewById<TextView>(R.id.tv_pdf_select).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.tools).visibility = View.VISIBLE
    }

    /**
     * Selection toolbar: text back button, select label, select bar and bottom menu with delete
     * visible; back and select icons, enhance styles and tools hidden, while save and share stay
     * visible.
     */
    private fun selectionModeUI() {
        findViewById<RotateImageView>(R.id.iv_pdf_back).visibility = View.GONE
        findViewById<TextView>(R.id.tv_pdf_back).visibility = View.VISIBLE
        findViewById<RotateImageView>(R.id.iv_pdf_save).visibility = View.VISIBLE
        findViewById<RotateImageView>(R.id.iv_pdf_share).visibility = View.VISIBLE
        findViewById<RotateImageView>(R.id.iv_pdf_select_mode).visibility = View.GONE
        findViewById<RotateImageView>(R.id.btn_pdf_delete).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.bottom_menu).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.enhance_style_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.select_bar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_pdf_select).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.tools).visibility = View.GONE
    }

    /**
     * Turns the saving hint into the result: a text naming the app that holds the file, a preview
     * of it, a touch handler and a 3 s auto-hide. For PDF the text names the file manager and the
     * preview is the PDF's first page; for JPG it names the gallery and shows the saved image,
     * falling back to a plain success text when the gallery's name cannot be read.
     */
    public fun showGenerateSuccessDialog(msg: Message, isPdf: Boolean = false) {
        findViewById<RelativeLayout>(R.id.pdf_save_layout).setClickable(true)
        var successMsg = ""
        var bitmap: Bitmap? = null
        if (isPdf) {
            if (ApiHelper.isRow()) {
                try {
                    var name = getApplicationName(APP_GOOGLE_FILE_MAIN_ACTIVITY, APP_GOOGLE_FILE_MANAGE_PKG)
                    successMsg = String.format(getResources().getText(R.string.jpg_saved_tip).toString(), name)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(TAG, "app name not found exception")
                    successMsg = String.format(getResources().getText(R.string.jpg_saved_tip).toString(), "Files")
                }
            } else {
                try {
                    var name = getApplicationName(APP_ZUI_FILE_MAIN_ACTIVITY, APP_ZUI_FILE_MANAGE_PKG)
                    successMsg = String.format(getResources().getText(R.string.jpg_saved_tip).toString(), name)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(TAG, "app name not found exception")
                    successMsg = String.format(getResources().getText(R.string.jpg_saved_tip).toString(), "Files")
                }
            }
            val pdfFile = msg.obj as File
            bitmap = PDFHelper.getPdfHomePage(pdfFile.name, findViewById<ImageView>(R.id.pdf_save_preview_image).width, findViewById<ImageView>(R.id.pdf_save_preview_image).height)
        } else {
            if (ApiHelper.isRow()) {
                try {
                    val name = getApplicationName(APP_GOOGLE_GALLERY_MAIN_ACTIVITY, APP_GOOGLE_GALLERY_PKG)
                    successMsg = String.format(getResources().getText(R.string.jpg_saved_tip).toString(), name)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(TAG, "app name not found exception")
                    successMsg = getResources().getText(R.string.saved_successed).toString()
                }
            } else {
                try {
                    val name = getApplicationName(APP_ZUI_GALLERY_MAIN_ACTIVITY, APP_ZUI_GALLERY_PKG)
                    successMsg = String.format(getResources().getText(R.string.jpg_saved_tip).toString(), name)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.e(TAG, "app name not found exception")
                    successMsg = getResources().getText(R.string.saved_successed).toString()
                }
            }
            val data: Bundle = msg.data
            val path = data.getString("filePath")
            // Initialises the image loader with default settings when nothing has done so yet,
            // before the synchronous load.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()))
            }
            bitmap = ImageLoader.getInstance().loadImageSync("file:///" + path)
            // In ID-card mode the image reloaded from the file replaces enhanceBitmap.
            if (!mScannerData.isModeDoc()) mScannerData.enhanceBitmap = bitmap
        }
        findViewById<TextView>(R.id.pdf_save_hint_tv).setText(successMsg)
        findViewById<ImageView>(R.id.pdf_save_preview_image).setImageBitmap(bitmap)
        // DOWN inside the hint's bounds records X and returns true so the rest of the gesture
        // arrives. UP inside the bounds counts as a swipe when it ended more than 30 px to the
        // left, as with down at 300 and up at 250, and as a tap otherwise. Every event other than
        // an inside DOWN returns false.
        findViewById<RelativeLayout>(R.id.pdf_save_layout).setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val vX = findViewById<RelativeLayout>(R.id.pdf_save_layout).x
                val vY = findViewById<RelativeLayout>(R.id.pdf_save_layout).y
                val vXMax = vX + findViewById<RelativeLayout>(R.id.pdf_save_layout).width
                val vYMax = vY + findViewById<RelativeLayout>(R.id.pdf_save_layout).height
                val eventX = event!!.rawX
                val eventY = event.rawY
                var hideUi = false
                var goToGallery = true
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        mDownX = eventX
                        if (mDownX >= vX && mDownX <= vXMax && eventY >= vY && eventY <= vYMax) hideUi = true
                    }
                    MotionEvent.ACTION_UP -> if (eventX < vXMax && eventY > vY && eventY < vYMax) {
                        // swiping left dismisses the hint, a tap opens the app holding the saved file
                        if (mDownX - eventX > 30) {
                            hidePdfSaveLayout()
                            findViewById<RelativeLayout>(R.id.pdf_save_layout).removeCallbacks(hidePdfSaveLayoutRunnable)
                        } else {
                            // Target package: the file manager for a PDF and the gallery for a
                            // JPG, each chosen by ApiHelper.isRow(); the default covers a JPG when
                            // isRow() is false.
                            var pkg = PACKAGE_ZUI_GALLERY;
                            if (isPdf && ApiHelper.isRow()) {
                                pkg = APP_GOOGLE_FILE_MANAGE_PKG;
                            } else if (isPdf && !ApiHelper.isRow()) {
                                pkg = APP_ZUI_FILE_MANAGE_PKG;
                            } else if (!isPdf && ApiHelper.isRow()) {
                                pkg = APP_GOOGLE_GALLERY_PKG;
                            }
                            // A disabled target shows one toast per hint; the launch is abandoned
                            // unless the target is PACKAGE_ZUI_GALLERY, which continues to the
                            // launch below.
                            if (!isAppEnabled(getContext(), pkg)) {
                                if (null == mToast) {
                                    if (APP_GOOGLE_FILE_MANAGE_PKG.equals(pkg) || APP_ZUI_FILE_MANAGE_PKG.equals(pkg)) {
                                        mToast = Toast.makeText(getContext(), R.string.files_not_available, Toast.LENGTH_SHORT)
                                    } else {
                                        mToast = Toast.makeText(getContext(), R.string.photos_not_available, Toast.LENGTH_SHORT)
                                    }
                                    mToast!!.show()
                                }
                                if (!PACKAGE_ZUI_GALLERY.equals(pkg)) {
                                    goToGallery = false;
                                }
                            }
                            if (goToGallery) {
                                try {
                                    // Asks the system to dismiss the lock screen before launching;
                                    // the cast to Activity throws for any other context and the
                                    // exception is only logged.
                                    val km = getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager;
                                    if (km.isKeyguardLocked()) {
                                        km.requestDismissKeyguard(getContext() as Activity, null);
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, e.message)
                                }
                                var intent = getContext().getPackageManager().getLaunchIntentForPackage(pkg)
                                // When the gallery is not installed, an ACTION_VIEW intent with
                                // extras replaces the launch intent; for other packages a null
                                // launch intent means nothing starts.
                                if ((PACKAGE_ZUI_GALLERY.equals(pkg)) && (!ApiHelper.isAppInstalled(getContext(), PACKAGE_ZUI_GALLERY))) {
                                    intent = Intent(Intent.ACTION_VIEW);
                                    intent.putExtra("extraDataType", 6);
                                    intent.putExtra("extraDataValue", "com.syteza.gallery");
                                }
                                if (intent != null) {
                                    try {
                                        getContext().startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        Log.e(TAG, "no activity found for save hint")
                                    }
                                }
                            }
                        }
                    }
                    else -> hideUi = false
                }
                return hideUi
            }
        })
        // Auto-hide after HIDE_PDF_SAVE_UI_DELAY_MS; pause and a swipe cancel it through the same
        // runnable instance.
        findViewById<RelativeLayout>(R.id.pdf_save_layout).postDelayed(hidePdfSaveLayoutRunnable, HIDE_PDF_SAVE_UI_DELAY_MS)
    }

    /**
     * Only an explicit user disable counts as disabled; default and enabled states count as
     * enabled. A missing package or an illegal name also counts as disabled, while a null name
     * throws from the !! because that exception is not caught.
     */
    public fun isAppEnabled(context: Context, packageName: String?): Boolean {
        val packageManager = context.getPackageManager()
        var enable = true
        try {
            val settingState = packageManager.getApplicationEnabledSetting(packageName!!)
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == settingState) enable = false
        } catch (e: PackageManager.NameNotFoundException) {
            enable = false
        } catch (e: IllegalArgumentException) {
            enable = false
        }
        return enable
    }

    /**
     * Label of the given launcher activity, used in the success text. The component is looked up
     * with MATCH_DEFAULT_ONLY before the label is read.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getApplicationName(activityName: String, packageName: String): String {
        val componentName = ComponentName.unflattenFromString("$packageName/$activityName")
        val activityInfo: ActivityInfo = getContext().getPackageManager().getActivityInfo(componentName!!, PackageManager.MATCH_DEFAULT_ONLY)
        // The name comes from the activity's label resource, or its loaded label when that
        // resource is missing. NameNotFoundException reaches the caller when the package or
        // activity is missing.
        val appName: String = getContext().getPackageManager().getText(packageName, activityInfo.labelRes, getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA))?.toString()
            ?: activityInfo.loadLabel(getContext().getPackageManager()).toString()
        return appName
    }

    /**
     * Enhanced image paths in page order: only selected pages after a bottom-menu action, every
     * page otherwise. With five pages of which 1 and 3 are selected, a bottom-menu save gets two
     * paths.
     */
    private fun getAllItemDisplayList(): ArrayList<String> {
        val pathList = ArrayList<String>()
        if (isBottomMenu) {
            for (i in 0 until mPdfImageInfoManager.imageCount) {
                if (mPdfImageInfoManager.getImageInfoAt(i).isSelect()) {
                    pathList.add(mPdfImageInfoManager.getImageInfoAt(i).enhancedImagePath)
                }
            }
        } else {
            for (i in 0 until mPdfImageInfoManager.imageCount) {
                val path: String = mPdfImageInfoManager.getImageInfoAt(i).enhancedImagePath
                pathList.add(path)
            }
        }
        Log.d(TAG, "save pdf paths size = ${pathList.size}")
        return pathList
    }

    /**
     * Locks or unlocks page taps and the top-bar icons together; the ?. on each lookup lets
     * layouts without these icons pass.
     */
    private fun enablePdfUI(enable: Boolean) {
        if (mPdfAdapter != null) {
            mPdfAdapter!!.setClickable(enable)
        }
        findViewById<RotateImageView>(R.id.iv_pdf_select_mode)?.setEnabled(enable)
        findViewById<RotateImageView>(R.id.iv_pdf_save)?.setEnabled(enable)
        findViewById<RotateImageView>(R.id.iv_pdf_share)?.setEnabled(enable)
        findViewById<RotateImageView>(R.id.iv_pdf_back)?.setEnabled(enable)
    }
}
