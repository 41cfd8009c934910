package com.syteza.camera.capture.data

/**
 * hdr capture params.
 */
class HdrCaptureParams {
    var evArray: IntArray? = null

    var hdrConval: FloatArray? = null


    /** preview hdr scene, the current preview hdr detection result. */
    var hdrScene = false
    /**
     * The arrays are stored by reference, and passing null clears the previous values.
     */
    fun update(ev: IntArray?, hdr: FloatArray?, hdrStatus: Boolean) {
        evArray = ev
        hdrConval = hdr
        hdrScene = hdrStatus
    }
}
