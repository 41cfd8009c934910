/*
 * Top-level helpers, exposed to Java as MultiDisplayManagerKt, for view orientation, window size,
 * layout direction and the PC-mode flag read by MultiDisplayManager.update().
 */
@file:JvmName("MultiDisplayManagerKt")

package com.syteza.camera.manager

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.core.text.TextUtilsCompat
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.util.Size
import java.util.Locale

fun isLandscapeView(context: Context): Boolean {
    return try {
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    } catch (e: Exception) {
        Log.e(MultiDisplayManager.TAG, "isLandscapeView error, please check")
        false
    }
}

fun getWindowSize(context: Context): Size? {
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.let { windowManager ->
        val mWindowMetrics = windowManager.currentWindowMetrics
        return Size(mWindowMetrics.bounds.width(), mWindowMetrics.bounds.height())
    }
    // Reached only when the window service is unavailable.
    return null
}

fun isRtlDirection(): Boolean {
    // Follows the default locale, not the configuration of any context.
    return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) ==
            View.LAYOUT_DIRECTION_RTL
}

fun Context.isPCMode(): Boolean {
    // A missing setting reads as 0, so only a stored value of 1 means PC mode.
    return Settings.System.getInt(contentResolver, "zui_pc_mode", 0) == 1
}
