/*
 * Holds the state shared by preview texture algorithm processors: the latest PreviewParams, the
 * output texture ids, the last process result and an init flag. Subclasses supply init/dInit,
 * process and getAlgoPreviewType.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.renderer.Info

abstract class BaseTexAgloProcessor(val mInfo: Info) {

    /**
     * 执行算法使用到的额外参数。
     */
    protected var mParams:PreviewParams? = null

    /**
     * 算法输出使用的纹理Id数组
     */
    protected var mOutPutTextures: IntArray? = null

    /**
     * 最近一次算法处理的返回值
     */
    protected var mProcessResult = 0


    protected var mInited: Boolean = false

    abstract fun init(width: Int, height: Int)

    /**
     * Default for processors that do not output by id; it returns the invalid index.
     */
    open fun processWithId(textureId:Int,outputTextureId:Int, id:Int, width:Int, height:Int, outWidth: Int, outHeight: Int):Int = TexAlgoManager.TEX_INDEX_INVAILD

    fun updateParams(params: PreviewParams?) {
        this.mParams = params
    }

    /**
     * Passing null keeps the previously stored array rather than clearing it.
     */
    fun updateOutputTexs(outputs: IntArray? = null) {
        if (outputs != null) {
            this.mOutPutTextures = outputs
        }
    }

    abstract fun dInit()

    /**
     * True only for the fixed id of the final preview stream; subclasses use it to pick rotation
     * 0.
     */
    fun isFinalPreview(id: Int): Boolean {
        // 最终预览流的id
        return id == 20481
    }

    open fun deInitAccordingToUIStatus() {

    }

    abstract fun getAlgoPreviewType(): Int

    abstract fun process(textureId: Int, outputIndex: Int, id: Int, width: Int, height: Int):Int
}
