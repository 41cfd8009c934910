/*
 * Draws a bitmap as a textured overlay on the preview. setBitmap queues a producer lambda through
 * the renderer's prepareResource, which recycles the old bitmap, stores the new one and raises
 * mNewTexLoading. onPreDraw then creates the GL texture on first use and uploads the pending
 * bitmap, and onRender blends it into mViewPort with the DISPLAY shader using the stored
 * texture-coordinate and vertex VBO ids. updateScales builds the vertex VBO from fit ratios
 * between the bitmap and the viewport aspect. release frees the texture, bitmap and both VBOs, so
 * the next upload starts from a full allocation.
 */
package com.syteza.camera.renderer.texture

import android.graphics.Bitmap
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.manager.MultiDisplayManager
import com.syteza.camera.renderer.IRenderer
import com.syteza.camera.renderer.program.ShaderFactory
import com.syteza.camera.renderer.program.VboManager
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.blendFunc
import com.syteza.camera.ui.gl.util.deleteTexture
import com.syteza.camera.ui.gl.util.disable
import com.syteza.camera.ui.gl.util.enable
import com.syteza.camera.ui.gl.util.generateTexture
import com.syteza.camera.ui.gl.util.texImage2D
import com.syteza.camera.ui.gl.util.texSubImage2D
import com.syteza.camera.ui.gl.util.viewport
import com.syteza.camera.ui.gl.util.MatrixUtils
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import kotlin.math.min

/**
 * 可用于覆盖预览的bitmap Texture
 * */
open class BitmapTexture(val id: Int = 0,  renderer: IRenderer): Texture(renderer){
    companion object {
        @JvmField
        val TAG = Log.Tag("BitmapTexture")
    }

    /**
     * Written inside the prepareResource lambda and read by onPreDraw and updateScales; Volatile
     * makes each new reference visible to whichever thread reads it next.
     */
    @Volatile
    var mBitmap : Bitmap ?= null      //保存位图
    /**
     * Size of the bitmap last uploaded with texImage2D. Zero means nothing has been allocated, so
     * the first upload never takes the sub-image path.
     */
    var mBitmapWidth = 0
    var mBitmapHeight = 0

    private var mNewTexLoading = false //判断是否需要更新图片内容
    var mTextureId = -1                //纹理ID
    /**
     * Gate for setBitmap: while it is false, further calls return without queuing work. It is
     * cleared both when a request is queued and again after the upload in onPreDraw.
     */
    var mBitmapUpdate = true           //判断是否需要更新图片
    /**
     * The vertex VBO is built by updateScales and the texture-coordinate VBO id is recorded from
     * onPreDraw. INVALID_VBO_ID means none is held, which release checks before deleting.
     */
    var mCustomVVboId =  VboManager.INVALID_VBO_ID //顶点数组vbo id
    var mCustomPVboId =  VboManager.INVALID_VBO_ID
    fun setBitmap(function : () -> Bitmap){ //传入Lambda表达式，参数为空，返回值为Bitmap
        if (!mBitmapUpdate)
            return
        mBitmapUpdate = false  //避免重复提交更新
        // The bitmap is produced and swapped inside the renderer's resource step rather than in
        // the caller. The old bitmap is recycled first, and mNewTexLoading tells the next
        // onPreDraw to upload.
        mRenderer.prepareResource {    //渲染总控中更新图片
            Log.d(TAG, "prepareResource")
            mBitmap?.recycle()   //回收存储的图片资源
            mBitmap = function.invoke()  //执行Lambda表达式,给图片变量赋值
            mNewTexLoading = true        //图片已更新
        }

    }

    override fun onPreDraw(customPVBO : Int, textureVertices: FloatArray?){    //图片渲染的预处理
        // Reads the volatile field once so the whole pass works on one bitmap, even if
        // prepareResource swaps it meanwhile.
        val bitmap = mBitmap

        if (bitmap == null)
            return

        // The texture object is created lazily on the first frame that has a bitmap, and again
        // after release resets the id to -1.
        if(mTextureId == -1){             //纹理ID无效
            mTextureId = generateTexture(GL10.GL_TEXTURE_2D)  //生成一个纹理对象,返回纹理ID
        }
        if (mNewTexLoading) {             //如果图片需要更新
            bindTexture(GL10.GL_TEXTURE_2D, mTextureId)  //绑定纹理对象，进行加载
            // If the size matches the last upload, the existing storage is overwritten in place.
            // Any other size, including the first upload where the recorded size is 0x0,
            // reallocates with texImage2D and also refreshes the VBO ids and vertex scales, since
            // the fit depends on the bitmap's aspect.
            if (bitmap.width == mBitmapWidth
                && bitmap.height == mBitmapHeight) {  //宽高都没有变化
                texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap)  //更新图片的所有像素
            } else {
                texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
                mBitmapWidth = bitmap.width               //记录图片的宽
                mBitmapHeight = bitmap.height             //记录图片的高
                mCustomPVboId = customPVBO                //记录vbo ID
                if(textureVertices != null) updateScales(textureVertices)   //如果顶点数组不为null，更新顶点数组值
            }
            mBitmapUpdate = false
            mNewTexLoading = false                 //图片更新完成
        }
    }

    /**
     * Nothing is drawn until onPreDraw has generated a texture. Blending is enabled only for this
     * draw and disabled right after it, so later passes are unaffected.
     */
    override fun onRender(textureId: Int, color: FloatArray, matrix: FloatArray) {
        if(mTextureId == -1) return
        enable(GL10.GL_BLEND)
        blendFunc(770, 771)            //设置混合函数
        viewport(mViewPort.left, mViewPort.top, mViewPort.width, mViewPort.height)  //设置窗口
        mRenderer.getShader(ShaderFactory.Shaders.DISPLAY)?.render(mCustomPVboId, mCustomVVboId, 0,0,matrix,0, mTextureId)
        disable(GL10.GL_BLEND)
    }

    /**
     * Resetting the id, bitmap and recorded size returns the object to its initial state: the next
     * bitmap gets a fresh texture and the full texImage2D path. VBOs are deleted only when an id
     * is held, and the ids are then set back to INVALID_VBO_ID.
     */
    override fun release() {
        deleteTexture(mTextureId)                 //删除当前纹理ID
        mTextureId = -1
        mBitmap?.recycle()
        mBitmap = null
        mBitmapWidth = 0
        mBitmapHeight = 0
        if (mCustomPVboId != VboManager.INVALID_VBO_ID) {   //回收纹理坐标vbo
            mRenderer.vboManager?.deleteCustomVbo(mCustomPVboId)
            mCustomPVboId = VboManager.INVALID_VBO_ID
        }
        if (mCustomVVboId != VboManager.INVALID_VBO_ID) {   //回收顶点坐标vbo
            mRenderer.vboManager?.deleteCustomVbo(mCustomVVboId)
            mCustomVVboId = VboManager.INVALID_VBO_ID
        }
    }

    /**
     * Computes how much of the bitmap to keep so it matches the viewport's aspect, crops a copy of
     * the given vertices with those ratios, and stores them in the custom vertex VBO. The VBO is
     * created on first use and updated afterwards. Nothing happens when no bitmap is set.
     */
    open fun updateScales(textureVertices: FloatArray ) {
        mBitmap?.let{
            val copyOfTextureVertices = textureVertices.copyOf() //采用copyOf,原坐标不会变
            val isHorizon = MultiDisplayManager.isLandscapeScreen() //是否是Hor
            // percent is the short side over the long side of the viewport, so it is at most 1; in
            // landscape it is inverted. Example: a 1080x2400 portrait viewport gives 0.45.
            val percent =  min(mViewPort.width,mViewPort.height).toFloat() / max(mViewPort.width, mViewPort.height) //屏幕宽高百分比
            val bitmapPercent = if (isHorizon) (1f/percent ) else percent              //如果是Hor，反转
            val targetW = it.width.toFloat()
            val targetH = it.height.toFloat()
            // Example with bitmapPercent 0.45 and a 1000x1000 bitmap: 1.0 > 0.45, so fitW = 450,
            // fitH = 1000, and cropCenterBg gets 0.45 and 1. In landscape bitmapPercent is about
            // 2.22, so the else branch gives fitW = 1000, fitH = 450 and ratios 1 and 0.45.
            val (fitW, fitH) = if(targetW/targetH > bitmapPercent) { //targetW/targetH显示图片的宽高比
                var tempW = bitmapPercent * targetH
                var tempH = targetH
                Pair(tempW, tempH) //中间变量
            }else {
                var tempH = targetW/bitmapPercent
                var tempW = targetW
                Pair(tempW, tempH)  //好处是可以声明为val变量
            }
            MatrixUtils.cropCenterBg(copyOfTextureVertices, fitW/targetW, fitH/targetH)
            // If the VBO manager is null, the id stays INVALID_VBO_ID and the next call tries to
            // create it again.
            if (mCustomVVboId == VboManager.INVALID_VBO_ID) {
                mCustomVVboId = mRenderer.vboManager?.getCustomVbo(copyOfTextureVertices) ?: VboManager.INVALID_VBO_ID
            } else {
                mRenderer.vboManager?.updateVbo(mCustomVVboId, copyOfTextureVertices)
            }
        }
    }
}
