package com.syteza.camera.util

import android.provider.Settings

/**
 * The display colour mode the user picked in the system display settings. In the natural mode
 * the display shows wide-gamut (Display P3) content as is, so the preview surface is created in
 * that colour space.
 */
object ColorModeUtils {
    /** The system setting that holds the display colour mode. */
    private const val KEY_DISPLAY_COLOR_MODE = "display_color_mode"
    /** The platform's natural colour mode value. */
    private const val COLOR_MODE_NATURAL = 0
    private const val COLOR_MODE_UNKNOWN = -1

    /** The current colour mode, or -1 when the setting is unset. */
    @JvmStatic
    val currentColorMode: Int
        get() = Settings.System.getInt(
            AndroidContext.instance().get().contentResolver,
            KEY_DISPLAY_COLOR_MODE, COLOR_MODE_UNKNOWN
        )

    @JvmStatic
    fun isColorModeNature(): Boolean = currentColorMode == COLOR_MODE_NATURAL
}
