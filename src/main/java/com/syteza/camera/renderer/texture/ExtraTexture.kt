/*
 * Base class for extra overlay textures. The default hooks report no record texture, size or
 * timestamp (null) and ignore any linked preview, so a subclass overrides only what it provides.
 */
package com.syteza.camera.renderer.texture

import androidx.annotation.IntRange
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.util.Size

abstract class ExtraTexture(renderer: IRenderer) : Texture(renderer) {

    open fun getRecordTextureSize(@IntRange(from = 0) index: Int = 0): Size? = null

    open fun getRecordTextureTimeStamp(@IntRange(from = 0) index: Int): Long? = null

    open fun getRecordTexture(@IntRange(from = 0) index: Int = 0): Int? = null

    open fun setExtraPreviewTexture(preview: ExtraTexture?) {
        return
    }
}
