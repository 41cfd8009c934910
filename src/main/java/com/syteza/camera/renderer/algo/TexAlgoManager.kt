/*
 * Runs a camera preview texture through a chain of optional GL processors and returns whichever
 * texture holds the last result. createProcessors and initAlgo build and initialise one processor
 * per supported feature, slotted by DrawOrder.index, and updataParams shares one PreviewParams
 * object with the manager and each processor. Each processAlgoTexture call sizes two shared output
 * textures and sets the frame id. onRender then walks the slots in index order, feeding each
 * chosen processor the previous result and flipping between the two outputs. release frees
 * textures and processors so initAlgo can start again.
 */
package com.syteza.camera.renderer.algo

import android.opengl.GLES20
import com.syteza.camera.app.AppFeatures
import com.syteza.camera.app.OrientationManager
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.renderer.Info
import com.syteza.camera.ui.gl.util.bindTexture
import com.syteza.camera.ui.gl.util.deleteTexture
import com.syteza.camera.ui.gl.util.generateTexture
import com.syteza.camera.ui.gl.util.texImage2D
import com.syteza.camera.util.CameraUtil

/**
在 OpenGL 线程中按 DrawOrder 的顺序对预览纹理依次做算法处理，
各处理器在两张输出纹理之间交替输出。
 */
class TexAlgoManager(val mInfo: Info) {
    /**
     * index is both the slot in mProcessors and the run order; the array is sized by entries.size,
     * so indices must stay 0 to size-1 with no gaps or duplicates.
     */
    enum class DrawOrder(val index: Int) {
        ARCSOFT_HDR_CHECKER(0),
        MORPHO_DC(1),
        BST_DC(2),
        //BST Group
        BST_AI(3),
        FOTO_BEAUTY(4),
        //MEISHE
        MEISHE_BEAUTY(5),
        //bst
        BST_SINGLEBOKEH(6),
        BST_FILTER(7),
        //meishe
        MEISHE_FILTER(8),
        MORPHO_AUTO_FRAMING(9) //人像居中
        ;
    }

    /**
     * A null slot means the feature is unsupported or the manager has been released.
     */
    private val mProcessors =
        arrayOfNulls<BaseTexAgloProcessor>(DrawOrder.entries.size)

    private var mInited = false
    /**
     * Output texture the next processor should write to; it carries over between frames instead of
     * resetting to the first texture.
     */
    private var mTexIdx: Int = TEX_INDEX_FIRST
    private var mOutputTextures: IntArray? = null
    /**
     * Starts at 0x0 so the first real frame size differs and triggers storage allocation in
     * loadTextures.
     */
    private var mTexSize: TextureSize? = TextureSize(0, 0)
    private var mProcessId = 0
    /**
     * Texture the next processor reads: the caller's input at frame start, then each output that
     * gets written.
     */
    private var mFinalTexture = -1
    lateinit var mParams: PreviewParams
    init {
        createProcessors()
    }

    fun initAlgo(width: Int, height: Int) {
        // Repeated calls do nothing until release clears mInited.
        if (mInited) return
        Log.i(TAG, "initAlgo:$this")
        // Needed because release nulls every slot; createProcessors fills only empty slots, so on
        // a live manager this changes nothing.
        createProcessors()
        if (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT)) {
            (mProcessors[DrawOrder.FOTO_BEAUTY.index]?.init(width, height))
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_AI_SUPPORT)) {
            (mProcessors[DrawOrder.BST_AI.index]?.init(width, height))
        }

        if (AppFeatures.supported(AppFeatures.Feature.MORPHO_DC_SUPPORT)) {
            (mProcessors[DrawOrder.MORPHO_DC.index]?.init(width, height))
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_SINGLE_BOKEH_SUPPORT)) {
            (mProcessors[DrawOrder.BST_SINGLEBOKEH.index]?.init(width, height))
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_FILTER_SUPPORT)) {
            (mProcessors[DrawOrder.BST_FILTER.index]?.init(width, height))
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_DC_SUPPORT)) {
            (mProcessors[DrawOrder.BST_DC.index]?.init(width, height))
        }

        if (AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CENTER)) {
            (mProcessors[DrawOrder.MORPHO_AUTO_FRAMING.index]?.init(width, height))
        }
        if (AppFeatures.supported(AppFeatures.Feature.MEISHE_FILTER)) {
            (mProcessors[DrawOrder.MEISHE_FILTER.index]?.init(width, height))
        }
        if (AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY)) {
            (mProcessors[DrawOrder.MEISHE_BEAUTY.index]?.init(width, height))
        }
        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT)) {
            (mProcessors[DrawOrder.ARCSOFT_HDR_CHECKER.index]?.init(width, height))
        }
        mInited = true
    }

    /**
     * Each block creates a processor only when its feature is supported and its slot is still
     * empty, so repeated calls never replace an existing processor.
     */
    fun createProcessors() {
        //init
        if (AppFeatures.supported(AppFeatures.Feature.FOTO_BEAUTY_SUPPORT) &&
            mProcessors[DrawOrder.FOTO_BEAUTY.index] == null
        ) {
            mProcessors[DrawOrder.FOTO_BEAUTY.index] =
                FotoBeautyTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_AI_SUPPORT) &&
            mProcessors[DrawOrder.BST_AI.index] == null
        ) {
            mProcessors[DrawOrder.BST_AI.index] =
                BstAiTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.MORPHO_DC_SUPPORT) &&
            mProcessors[DrawOrder.MORPHO_DC.index] == null
        ) {
            mProcessors[DrawOrder.MORPHO_DC.index] =
                MorphoDcTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_SINGLE_BOKEH_SUPPORT) &&
            mProcessors[DrawOrder.BST_SINGLEBOKEH.index] == null
        ) {
            mProcessors[DrawOrder.BST_SINGLEBOKEH.index] =
                BstSingleBokehTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_FILTER_SUPPORT) &&
            mProcessors[DrawOrder.BST_FILTER.index] == null
        ) {
            mProcessors[DrawOrder.BST_FILTER.index] =
                BstFilterTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.BST_DC_SUPPORT) &&
            mProcessors[DrawOrder.BST_DC.index] == null
        ) {
            mProcessors[DrawOrder.BST_DC.index] =
                BstDCTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.PORTRAIT_CENTER) &&
            mProcessors[DrawOrder.MORPHO_AUTO_FRAMING.index] == null
        ) {
            mProcessors[DrawOrder.MORPHO_AUTO_FRAMING.index] =
                MorphoAutoFramingTexProcessor(
                    mInfo
                )
        }

        if (AppFeatures.supported(AppFeatures.Feature.MEISHE_FILTER)
            && mProcessors[DrawOrder.MEISHE_FILTER.index] == null) {
            mProcessors[DrawOrder.MEISHE_FILTER.index] =
                MeisheFilterTexProcessor(mInfo)
        }

        if (AppFeatures.supported(AppFeatures.Feature.MEISHE_BEAUTY)
            && mProcessors[DrawOrder.MEISHE_BEAUTY.index] == null) {
            mProcessors[DrawOrder.MEISHE_BEAUTY.index] =
                MeisheBeautyTexProcessor(mInfo)
        }

        if (AppFeatures.supported(AppFeatures.Feature.HDR_CHECKER_TEX_SUPPORT)
            && mProcessors[DrawOrder.ARCSOFT_HDR_CHECKER.index] == null) {
            mProcessors[DrawOrder.ARCSOFT_HDR_CHECKER.index] =
                ArcsoftHdrCheckerTexProcessor(mInfo)
        }
    }

    private fun needProcess(processor: BaseTexAgloProcessor): Boolean {
        // Chooses by the processor's own type. PREVIEW processors run only when the frame id is
        // PREVIEW. ON processors run when the id is below ON or equal to it. Any other type needs
        // an exact match. For example, with id OFF (-1) both ON processors and OFF-typed
        // processors run, but PREVIEW ones do not. With id PREVIEW, only PREVIEW processors run.
        when(processor.getAlgoPreviewType()) {
            PreviewParams.PREVIEW -> {
                if ((mProcessId == PreviewParams.PREVIEW)) {
                    return true
                }
            }

            PreviewParams.ON -> {
                if (mProcessId < PreviewParams.ON || processor.getAlgoPreviewType() == mProcessId) {
                    return true
                }
            }

            else -> {
                if (processor.getAlgoPreviewType() == mProcessId) {
                    return true
                }
            }
        }
        return false;
    }

    //每次都有一次processAlgo 或 pass,
    fun processAlgoTexture(textureId: Int, id: Int, width: Int, height: Int, sensorDegree: Int): Int {
        // Must come first: it creates the output textures on the first frame and resizes them
        // before any processor writes into them.
        loadTextures(width, height)
        // If no processor writes anything, this input id is what the method returns.
        mFinalTexture = textureId
        mProcessId = id
        if (::mParams.isInitialized) {
            // Rotation is recomputed every frame from the latest stored device orientation and
            // this frame's sensor angle.
            mParams.rotation = CameraUtil.getJpegRotation(mParams.orientation, sensorDegree, true)
        }
        onRender()
        return mFinalTexture;
    }

    /**
     * Synchronized with release so textures and processors are not freed in the middle of a pass.
     */
    @Synchronized
    private fun onRender() {
        // Nothing runs until updataParams has been called and textures exist; in that case the
        // input texture is returned unchanged.
        if (!::mParams.isInitialized || mOutputTextures == null) {
            return
        }

        mProcessors.forEach {
            if (it == null) return@forEach
            // Each chosen processor reads mFinalTexture, so the stages chain: one stage's output
            // is the next stage's input. The size passed is the stored one, which loadTextures has
            // just matched to the frame.
            if (needProcess(it)) {
                updateOutputTex(
                    it.process(mFinalTexture, mTexIdx, mProcessId,
                        mTexSize!!.getWidth(),
                        mTexSize!!.getHeight()
                    )
                )
            } else {
                // A skipped processor gets this call on every frame it is skipped, not just once.
                it.deInitAccordingToUIStatus()
            }
        }
    }

    private fun loadTextures(width: Int, height: Int) {
        // Allocated once; every processor present at this moment receives the same array to write
        // into.
        if (mOutputTextures == null) {
            mOutputTextures = IntArray(
                OUTPUT_IDX_SIZE
            ) { generateTexture(GLES20.GL_TEXTURE_2D) }
            mProcessors.forEach {
                it?.updateOutputTexs(mOutputTextures)
            }
        }
        // Re-specifies storage for both textures, with no pixel data, whenever the size differs,
        // so their old contents are discarded.
        if (mTexSize != TextureSize(width, height)) {
            mOutputTextures?.forEach {
                bindTexture(GLES20.GL_TEXTURE_2D, it);
                texImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_RGBA,
                    width,
                    height,
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    null
                )
            }
            mTexSize = TextureSize(width, height);
        }
    }

    private fun unloadTextures() {
        mOutputTextures?.forEach {
            deleteTexture(it)
        }
        mOutputTextures = null
        // Reset to 0x0 so the next loadTextures allocates storage for the new textures.
        mTexSize = TextureSize(0, 0)
    }

    private fun updateOutputTex(idx: Int) {
        // -1 means the processor wrote nothing, so the previous result and write index are kept.
        if (idx == TEX_INDEX_INVAILD) return
        mFinalTexture = mOutputTextures!![idx]
        // With two outputs the index flips: writing to 0 makes 1 next, and writing to 1 makes 0
        // next.
        mTexIdx = (idx + 1) % OUTPUT_IDX_SIZE
    }

    fun onDeviceOrientationChanged(orientation: OrientationManager.DeviceOrientation) {
        if (!::mParams.isInitialized) {
            return
        }
        // Only the degrees are stored here; they become mParams.rotation on the next
        // processAlgoTexture.
        mParams.orientation = orientation.degrees
    }

    @Synchronized
    fun release() {
        Log.i(TAG, "dinitAlgo :$:$this")
        unloadTextures()
        // dInit runs on each processor before its slot is cleared. Clearing mInited afterwards
        // lets a later initAlgo recreate everything.
        mProcessors.forEachIndexed { index, baseTexAgloProcessor ->
            baseTexAgloProcessor?.dInit()
            mProcessors[index] = null
        }
        mInited = false
    }

    fun updataParams(params: PreviewParams) {
        // Stores the same object, not a copy, in the manager and in each processor that exists
        // now. Processors created later, for example after release and initAlgo, receive it only
        // if this is called again.
        mParams = params
        mProcessors.forEach {
            it?.updateParams(params)
        }
    }

    /**
     * index is a DrawOrder.index; returns null for an empty slot and throws for an index outside
     * the array.
     */
    fun getProcessor(index: Int) = mProcessors.get(index)

    companion object {
        @JvmField
        val TAG = Log.Tag("TexAlgoManager")

        @JvmField
        var TEX_INDEX_FIRST = 0
        @JvmField
        var TEX_INDEX_INVAILD = -1

        @JvmField
        var OUTPUT_IDX_SIZE = 2
    }
}
