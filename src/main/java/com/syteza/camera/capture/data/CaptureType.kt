package com.syteza.camera.capture.data

import androidx.annotation.IntDef

/**
 * the capture type.
 *
 * @property PROCESS_DEFAULT      default process
 * @property PROCESS_PANDORA.     process done by Pandora.
 * @property QUICK_CAPTURE_MODE   quick capture.
 * @property NORMAL_CAPTURE_MODE  normal capture
 * @property FULL_CAPTURE_MODE    full size capture
 * @property CONTINUOUS_CAPTURE_MODE     continuous capture
 */
class CaptureType {
    /**
     * SOURCE retention means lint checks these at compile time only; at runtime they are plain
     * Ints.
     */
    @IntDef(PROCESS_DEFAULT, PROCESS_PANDORA, PROCESS_GEMINI)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Process

    @IntDef(QUICK_CAPTURE_MODE, NORMAL_CAPTURE_MODE, FULL_CAPTURE_MODE,
        CONTINUOUS_CAPTURE_MODE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Mode

    /**
     * Process values lie in 257..259 and modes in 513..516, so a value from one group can never
     * match the other.
     */
    companion object {
        const val PROCESS_DEFAULT = 257
        const val PROCESS_PANDORA = 258
        const val PROCESS_GEMINI = 259
        const val QUICK_CAPTURE_MODE = 513
        const val NORMAL_CAPTURE_MODE = 514
        const val FULL_CAPTURE_MODE = 515
        const val CONTINUOUS_CAPTURE_MODE = 516
    }
}
