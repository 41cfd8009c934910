package com.syteza.camera.video

/**
 * Callbacks may carry a null encoder, and implementations must return quickly.
 */
interface MediaEncodeInfoListener {
    /**
     * do not block the callback in this function
     */
    fun onInfo(encode: MediaEncodeBase?, trackId: Int, type: Int, extra: Int)

    /**
     * do not block the callback in this function
     */
    fun onError(encode: MediaEncodeBase?, trackId: Int, type: Int, extra: Int)
}
