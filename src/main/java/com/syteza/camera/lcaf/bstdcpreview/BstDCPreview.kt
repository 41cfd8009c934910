/*
 * Wraps a native distortion-correction step for preview, reached through JNI, with two ways in.
 * process hands over a frame's Y and UV planes with size, stride, rotation and zoom, while
 * renderPreview hands over GL texture ids for input and output. Construction creates the native
 * object, and init copies three config assets into the code cache and passes their paths plus a
 * mode to native init. initStatus gates both init, which runs only while it is not 0, and dinit,
 * which releases the handle only when it is 0.
 */
package com.syteza.camera.lcaf.bstdcpreview

import android.content.Context
import android.util.Log
import com.syteza.camera.lcaf.FrameMetadata
import java.io.File
import java.nio.ByteBuffer

class BstDCPreview {
    //algorithm natvie object
    private var nativeObj:Long = 0L

    private external fun createNatvieObj():Long

    private external fun doInit(nativeObj:Long,algParamConfigPath:String, calibParamConfigPath:String, tfModelConfigPath:String,mode:Int):Int

    private external fun isInit(nativeObj:Long):Boolean

    private external fun doProcess(nativeObj:Long, yBuffer: ByteBuffer,uvBuffer: ByteBuffer,width: Int, height: Int, stride: Int, rotation: Int, zoom: Float): Int

    private external fun doTextureProcess(nativeObj:Long, inputTex: Int, outtex: Int,width: Int,height: Int, frameRotation: Int): Int

    private external fun do_dinit(nativeObj:Long):Int


    //algo info
    private var faceRect:IntArray? = null
    private var faceNum: Int = 0
    private var Width: Int = 0
    private var Height: Int = 0
    private var Stride: Int = 0
    private var isFront: Boolean = false
    private var Iso: Int = 0
    private var exposeTime:Long = 0
    private var adrcGain:Float = 0f
    private var useGpu:Boolean = false

    /**
     * -1 until doInit returns; a non-zero result lets the next init retry.
     */
    private var initStatus:Int = -1
    private var mGlRenderTexture0: Int = -1
    private var mContext: Context?=null


    init {
        nativeObj = createNatvieObj()
        Log.i(TAG, "createNatvieObj:$nativeObj")
        initStatus = -1
    }

    fun init(context: Context,mode:Int){
        if (initStatus != 0 ) {
            // Set inside the branch, the only place getConfigPath is called here, so a repeat init
            // after success keeps the first context.
            mContext = context

            var time0 = System.currentTimeMillis()

            Log.i(TAG, "doInit:$nativeObj")
            initStatus = doInit(nativeObj,
                getConfigPath("BSTSWADParamList.cfg"),
                getConfigPath("BSTSWAD_Calib.bin"),
                getConfigPath("BSTSWAD_AI"),
                mode
            )
            var time1 = System.currentTimeMillis()
            Log.i(TAG,"BstDCPreview cal init time:"+(time1-time0))
        }
    }

    fun isInited() :Boolean{
        return isInit(nativeObj)
    }

    fun process(frameMedata: FrameMetadata):Int{
        // Passes only the Y and UV planes, with no timing or debug dump.
        return doProcess(nativeObj,frameMedata.getyData(),frameMedata.getuData(),frameMedata.width,frameMedata.height,frameMedata.stride,frameMedata.rotation,frameMedata.zoom)
    }

    fun setParam(){
    }

    fun renderPreview(inputTex: Int, outTex: Int,width: Int,height: Int, frameRotation: Int): Int {
        // The native result is kept in mGlRenderTexture0 and also returned to the caller.
        mGlRenderTexture0 = doTextureProcess(nativeObj, inputTex, outTex,width,height,frameRotation)
        return mGlRenderTexture0
    }

    /**
     * Releases only after a successful init and zeroes the handle, so repeated calls do nothing.
     */
    fun dinit(){
        if(nativeObj != 0L){
            if (initStatus == 0 ) {
                do_dinit(nativeObj)
                initStatus = -1;
                nativeObj = 0L
                Log.d(TAG, "dinit BstDCPreview")
            }
        }
    }

    /**
     * Copies the asset into codeCacheDir on first use, reading from bstdc/; for example
     * bstdc/BSTSWAD_AI becomes <codeCacheDir>/BSTSWAD_AI, and later calls reuse it.
     */
    fun getConfigPath(path:String):String{
        val outPath = mContext!!.codeCacheDir.absolutePath
        var ret = File(outPath, path)
        if (!ret.exists() || !ret.isFile()) {
            val assets = mContext!!.assets
            val bis = assets.open("bstdc/" + path)
            val buffer = bis.readBytes()
            bis.close()
            ret.writeBytes(buffer)
        }
        return ret.absolutePath
    }

    companion object {
        private const val TAG = "BstDCPreview"
        private const val JNI_NAME = "bst_distortion_correction_preview_jni"

        init {
            try {
                System.loadLibrary(JNI_NAME)
                Log.d(TAG, "load $JNI_NAME successful")
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "load $JNI_NAME failed", e)
            }
        }
    }
}
