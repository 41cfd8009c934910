/*
 * Tracks display state for the camera UI: rotation, density, screen and window sizes, and whether
 * the app runs in PC, external-display or multi-window mode. Process-wide values (rotation,
 * default density, main screen size, diagonal inches, camera id) live in the companion and are
 * shared by every instance, while instance fields are refreshed by update(). init() fills the
 * screen size and inches once; update() lazily obtains the display and window managers, registers
 * a display listener and recomputes everything. On each display change the listener refreshes
 * rotation and notifies MultiDisplayListener on a half turn, until destroy() unregisters it.
 */
package com.syteza.camera.manager

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.preference.PreferenceManager
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.developer.common.ApiHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.util.AndroidServices
import com.syteza.camera.util.Size
import kotlin.math.sqrt

class MultiDisplayManager {
    var mIsPCMode = false
    var mLastIsPcMode = false
    var mHasExtDisplay = false
    var mIsExtMode = false
    var mDensityDpi = 320
    /**
     * Starts from the default 320 dpi, so 320 / 160 = 2.0, and is recomputed in update() from the
     * configuration.
     */
    var mDensity = mDensityDpi.toFloat() / 160f
    var mSmallestWidthWithDp = 938
    var mScreenWidth = 0
    var mScreenHeight = 0
    var mWindowWidth = 0
    var mWindowHeight = 0
    var mIsMultiWindow = false
    var mPreviewRotationDegree = 0
    var mIsLandscapeView = false
    var mCurrentDisplayId : Int = 0
    var mDisplayManager: DisplayManager? = null
    var mWindowManager: WindowManager? = null
    var mMultiDisplayListener: MultiDisplayListener? = null

    companion object {
        @JvmField
        val TAG = Log.Tag(MultiDisplayManager::class.java.simpleName)
        /**
         * Holds a Surface.ROTATION_* constant (0 to 3), not degrees; shared by all instances, so
         * the latest update from any instance wins.
         */
        private var mScreenRotation = 0
        private var mDefaultDensity = 0
        private var mDefaultSmallestWidth = 0
        private var mInch = 0.0
        private var mMainScreenSize = Size(0, 0)
        /**
         * Read from preferences only when the HLAB feature is supported; otherwise it stays "0".
         */
        private var mCurrentCameraId = "0"
        const val SCREEN_12_INCH = 12
        const val SCREEN_14_INCH = 14

        @JvmStatic
        fun isLandscapeScreen(): Boolean {
            // True only for quarter turns; ROTATION_0 and ROTATION_180 count as portrait.
            return mScreenRotation == Surface.ROTATION_90 || mScreenRotation == Surface.ROTATION_270
        }

        @JvmStatic
        fun init(context: Context, defaultDpi: Int, defaultSmallest: Int) {
            val metrics = context.resources.displayMetrics
            val density = context.resources.configuration.densityDpi
            val smallest = context.resources.configuration.smallestScreenWidthDp
            val windowManager = AndroidServices.instance().provideWindowManager()
            val windowMetrics = windowManager.currentWindowMetrics
            mMainScreenSize = Size(windowMetrics.bounds.width(), windowMetrics.bounds.height())
            // Inches per axis are pixels over physical dpi, e.g. 2560 px at 320 xdpi gives 8.0 and
            // 1600 px at 320 ydpi gives 5.0, so the diagonal is sqrt(64 + 25), about 9.43.
            val widthInch = (mMainScreenSize.width() / metrics.xdpi).toDouble()
            val heightInch = (mMainScreenSize.height() / metrics.ydpi).toDouble()
            mInch = sqrt(widthInch * widthInch + heightInch * heightInch)
            mDefaultDensity = defaultDpi
            mDefaultSmallestWidth = defaultSmallest
            Log.d(TAG, "init: mMainScreenSize:$mMainScreenSize densityDpi:$density smallest:$smallest xdpi:${metrics.xdpi}  ydpi:${metrics.ydpi} mInch:$mInch" )
        }

        @JvmStatic
        fun getScreenRotationDegree(): Int {
            // Any value other than the three listed, including ROTATION_0, maps to 0 degrees.
            var degree = 0
            when (mScreenRotation) {
                Surface.ROTATION_90 -> degree = 90
                Surface.ROTATION_180 -> degree = 180
                Surface.ROTATION_270 -> degree = 270
            }
            return degree
        }

        @JvmStatic
        fun getScreenRotationDegree(rotation: Int): Int {
            var degree = 0
            when (rotation) {
                Surface.ROTATION_90 -> degree = 90
                Surface.ROTATION_180 -> degree = 180
                Surface.ROTATION_270 -> degree = 270
            }
            return degree
        }

        @JvmStatic
        fun getScreenRotation() = mScreenRotation

        @JvmStatic
        fun getDefaultDensityDpi() = mDefaultDensity

        @JvmStatic
        fun getDefaultSmallestWidth() = mDefaultSmallestWidth

        @JvmStatic
        fun getMainScreenSize() = mMainScreenSize

        @JvmStatic
        fun getScreenInch() = mInch

        @JvmStatic
        fun getCurrentCameraId() = mCurrentCameraId
    }

    /**
     * Set on the first update(); updateScreenRotation() reads the camera id from it.
     */
    private var mSharedPreferences: SharedPreferences? = null

    private val mDisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }
        override fun onDisplayChanged(displayId: Int) {
            // Captured before the refresh so the old and new rotation can be compared.
            val lastRotation = mScreenRotation
            // Reads the same display and applies the same camera id swap as update(), whichever
            // displayId changed.
            updateScreenRotation()
            mPreviewRotationDegree = getPreviewRotationDegree()

            Log.i(TAG, "onDisplayChanged[$displayId] lastRotation:$lastRotation rotation:$mScreenRotation  degree:${getScreenRotationDegree()}")
            // With constants 0 to 3, (new + 2) % 4 matches the old value only for a half turn,
            // e.g. old ROTATION_90 (1) and new ROTATION_270 (3) give (3 + 2) % 4 = 1, so a flip is
            // reported; quarter turns are not.
            if (lastRotation == (mScreenRotation + 2) % 4) {
                mMultiDisplayListener?.onDisplayFlip()
            }
        }

        override fun onDisplayRemoved(displayId: Int) {
        }
    }

    /**
     * update the configuration changed
     */
    fun update(context: Context, isMultiWindow: Boolean, config: Configuration) {
        // Registers the listener once; destroy() nulls the manager, so a later update() registers
        // it again.
        if (mDisplayManager == null) {
            mDisplayManager = AndroidServices.instance().provideDisplayManager()
            mDisplayManager?.registerDisplayListener(mDisplayListener, null)
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        }
        // PC mode, the display id, ext and multi-window mode, the display manager and the
        // preferences must be set before updateScreenRotation(), which uses them.
        mLastIsPcMode = mIsPCMode
        mIsPCMode = context.isPCMode()
        if (mWindowManager == null) {
            mWindowManager = AndroidServices.instance().provideWindowManager()
        }
        // A context with no display falls back to id 0, the default display.
        mCurrentDisplayId = context.display?.displayId ?: 0
        // Without a display manager the count falls back to 1, meaning no external display.
        mHasExtDisplay = (mDisplayManager?.displays?.size ?: 1) > 1
        mIsMultiWindow = isMultiWindow
        // Ext mode: the camera runs on a display other than the default one, outside PC mode.
        mIsExtMode = !mIsPCMode && mCurrentDisplayId != Display.DEFAULT_DISPLAY
        updateScreenRotation()
        // Density is dpi / 160, e.g. 480 dpi gives 3.0.
        mDensityDpi = config.densityDpi
        mDensity = mDensityDpi.toFloat() / 160f
        mWindowManager?.let { windowManager ->
            val maximumWindowMetrics = windowManager.maximumWindowMetrics
            mScreenWidth = maximumWindowMetrics.bounds.width()
            mScreenHeight = maximumWindowMetrics.bounds.height()
            val windowMetrics = windowManager.currentWindowMetrics
            mWindowWidth = windowMetrics.bounds.width()
            mWindowHeight = windowMetrics.bounds.height()
        }
        // Comes from the configuration, independent of mScreenRotation, which is read from the
        // display.
        mIsLandscapeView = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        mSmallestWidthWithDp = config.smallestScreenWidthDp
        Log.d(TAG, "[$context] display config update ${toString()}")
    }

    fun updateScreenRotation() {
        // Outside PC mode the rotation always comes from display 0, even in ext mode.
        val display = mDisplayManager?.getDisplay(if (mIsPCMode) mCurrentDisplayId else 0)
        mScreenRotation = display?.rotation ?: Surface.ROTATION_0

        if (AppFeatures.supported(AppFeatures.Feature.HLAB_SUPPORT)) {
            mCurrentCameraId = mSharedPreferences?.getString("pref_camera_id_key", "0").toString()
            Log.d(TAG, "updateScreenRotation cameraId : $mCurrentCameraId , screenRotation : $mScreenRotation")
            // Only on that device with camera id "1" are 90 and 270 swapped; 0 and 180 stay as
            // read.
            if (ApiHelper.isTitansHdpDevice() && (mCurrentCameraId == "1")) {
                if (mScreenRotation == Surface.ROTATION_90) {
                    mScreenRotation = Surface.ROTATION_270
                } else if (mScreenRotation == Surface.ROTATION_270) {
                    mScreenRotation = Surface.ROTATION_90
                }
            }
            Log.d(TAG, "updateScreenRotation final screenRotation : $mScreenRotation")
        }

        // Recomputed here so both update() and the display listener get a preview degree matching
        // the new rotation.
        mPreviewRotationDegree = getPreviewRotationDegree()
    }

    private fun getPreviewRotationDegree(): Int {
        // Full-screen normal mode yields 0; ext mode always yields 90 whatever the rotation; PC or
        // multi-window mode follows the screen rotation, e.g. ROTATION_180 gives 180.
        return if (mIsExtMode || mIsMultiWindow || mIsPCMode) {
            getScreenRotationDegree(if (mIsExtMode) Surface.ROTATION_90 else mScreenRotation)
        } else {
            0
        }
    }

    override fun toString(): String {
        return "displayId[$mCurrentDisplayId] hasExtDisplay[$mHasExtDisplay] mIsExtMode:$mIsExtMode densityDpi[$mDensityDpi] density[$mDensity]" +
                " isMultiWindow[$mIsMultiWindow] screen rotation[$mScreenRotation] preview rotation degree[$mPreviewRotationDegree] view orientation landscape[$mIsLandscapeView]" +
                " smallestWidthWidthDp[$mSmallestWidthWithDp] screenSize[$mScreenWidth*$mScreenHeight] " +
                "windowSize[$mWindowWidth*$mWindowHeight]"
    }

    /**
     * Releases only the listener and managers; field values, preferences and the shared companion
     * state remain.
     */
    fun destroy() {
        mDisplayManager?.unregisterDisplayListener(mDisplayListener)
        mDisplayManager = null
        mWindowManager = null
    }

    interface MultiDisplayListener {
        fun onDisplayFlip()
    }
}
