/*
 * Renders a filter effect through an EffectTexture created on the renderer from mInfo, drawing
 * each input texture into the output texture at the given index. It always reports ON, and none of
 * its methods read or set mInited.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.renderer.Info
import com.syteza.camera.renderer.texture.EffectTexture

class LenovoFilterTexProcessor(mInfo: Info) : BaseTexAgloProcessor(mInfo) {
    private var mEffectTexture: EffectTexture? = null


    override fun process(
        textureId: Int,
        outputIndex: Int,
        id: Int,
        width: Int,
        height: Int
    ): Int {
        // With no EffectTexture created yet, nothing is drawn, but the index is still returned.
        if (mEffectTexture != null) {
            mEffectTexture!!.updateFilter(0, mOutPutTextures!![outputIndex])
        }
        if (mEffectTexture != null) {
            mEffectTexture!!.onRender(textureId)
        }
        return outputIndex
    }

    override fun init(width: Int, height: Int) {
        mEffectTexture = EffectTexture(mInfo.renderer)
    }

    override fun dInit() {
        if (mEffectTexture != null) {
            mEffectTexture!!.release()
        }
    }

    override fun getAlgoPreviewType(): Int {
        return PreviewParams.ON
    }
}
