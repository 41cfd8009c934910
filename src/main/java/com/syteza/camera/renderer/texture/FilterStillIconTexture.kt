/*
 * Runs the BST_FILTER algorithm processor over a fixed no-filter icon to produce a filtered icon
 * in a separate output texture. Each onRender supplies the icon bitmap and uploads it through
 * onPreDraw. On first use it allocates an empty RGBA texture of the bitmap's size, then passes the
 * input and output ids and sizes to the processor. Finally it dumps the output texture.
 */
package com.syteza.camera.renderer.texture

import android.opengl.GLES20
import com.syteza.camera.core.R
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.algo.TexAlgoManager
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.dumpFrame
import com.syteza.camera.ui.gl.util.generateTexture
import com.syteza.camera.ui.gl.util.texImage2D
import com.syteza.camera.util.AndroidContext
import com.syteza.camera.util.BitmapUtil

class FilterStillIconTexture(renderer: IRenderer, val mInfo: Info) {
    private val mOriginalIconTexture: BitmapTexture = BitmapTexture(0, renderer)
    private var mOutTextureId = -1

    fun onRender() {
        mOriginalIconTexture.setBitmap{
            BitmapUtil.makeBitmapByResource(AndroidContext.instance().get().resources,
                R.drawable.ic_meishe_filter_none, -1)
        }
        mOriginalIconTexture.onPreDraw()
        // A zero width or height means the bitmap did not load, and allocating a zero-size output
        // texture would be pointless.
        if (mOriginalIconTexture.mBitmapWidth == 0 || mOriginalIconTexture.mBitmapHeight == 0) return

        // The output is allocated only once, so its size is fixed by the first bitmap that
        // renders.
        if (mOutTextureId == -1) {
            mOutTextureId = generateTexture(
                GLES20.GL_TEXTURE_2D
            )
            // A null pixel pointer reserves storage only, for the processor to fill. texImage2D
            // targets whatever is bound to GL_TEXTURE_2D, so this relies on generateTexture
            // leaving the new texture bound.
            texImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOriginalIconTexture.mBitmapWidth,
                mOriginalIconTexture.mBitmapHeight, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null
            )
            bindTexture(GLES20.GL_TEXTURE_2D, 0)
        }

        // If no processor exists at this index, the output stays unfilled but is still dumped
        // below.
        mInfo.getAlgoProcessor(TexAlgoManager.DrawOrder.BST_FILTER.index)?.also {
            it.processWithId(
                mOriginalIconTexture.mTextureId, mOutTextureId, mInfo.mainInputElement.cameraId,
                mOriginalIconTexture.mBitmapWidth, mOriginalIconTexture.mBitmapHeight,
                mOriginalIconTexture.mBitmapWidth, mOriginalIconTexture.mBitmapHeight
            )
        }

        dumpFrame(
            mOriginalIconTexture.mBitmapWidth, mOriginalIconTexture.mBitmapHeight,
            "filter_icon", mOutTextureId
        )
    }


}
