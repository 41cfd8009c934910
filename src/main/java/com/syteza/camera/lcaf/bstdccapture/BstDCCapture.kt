/*
 * Wraps a native distortion-correction step for captured frames, reached through JNI. Construction
 * creates the native object. init copies three config assets into the code cache and hands their
 * paths to native init. process passes the frame's full buffer plus its Y and UV planes, with
 * size, stride, rotation and zoom. initStatus links init and dinit: init runs native setup only
 * while it is not 0, and dinit releases the handle only when it is 0. With the debug flag on,
 * process dumps the buffer before and after the call.
 */
package com.syteza.camera.lcaf.bstdccapture

import android.content.Context
import android.util.Log
import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.lcaf.FrameMetadata
import java.io.File
import java.nio.ByteBuffer

class BstDCCapture {
    //algorithm natvie object
    private var nativeObj:Long = 0L

    private external fun createNatvieObj():Long

    private external fun doInit(nativeObj:Long,algParamConfigPath:String, calibParamConfigPath:String, tfModelConfigPath:String):Int

    private external fun isInit(nativeObj:Long):Boolean

    private external fun doProcess(nativeObj:Long,yuvData: ByteBuffer, yBuffer: ByteBuffer,uvBuffer: ByteBuffer,width: Int, height: Int, stride: Int, rotation: Int, zoom: Float): Int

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
     * -1 means not set up; it holds doInit's return, so any non-zero result leaves the next init
     * call free to retry.
     */
    private var initStatus:Int = -1
    private var mContext: Context?=null


    init {
        nativeObj = createNatvieObj()
        Log.i(TAG, "createNatvieObj:$nativeObj")

        initStatus = -1
    }

    fun init(context: Context){
        // Stored first because getConfigPath reads mContext with !! and would throw if it were
        // still null.
        mContext = context
        if (initStatus != 0 ) {
            var time0 = System.currentTimeMillis()

            Log.i(TAG, "doInit:$nativeObj")
            initStatus = doInit(nativeObj,
                getConfigPath("BSTSWADParamList.cfg"),
                getConfigPath("BSTSWAD_Calib.bin"),
                getConfigPath("BSTSWAD_AI")
            )

            var time1 = System.currentTimeMillis()
            Log.i(TAG,"BstDCCapture cal init time:"+(time1-time0))
        }else{
            Log.i(TAG,"BstDCCapture already init")
        }
    }

    fun isInited() :Boolean{
        return isInit(nativeObj)
    }

    fun process(frameMedata: FrameMetadata):Int{

        var time0 = System.currentTimeMillis()

        if (AlgorithmDebugHelper.isBstDcDumpEnabled()) {
            val name = "${frameMedata.width}x${frameMedata.height}_${time0}__bstdc_in.jpg"
            DumpUtil.dumpYuv(frameMedata.yuvDataBuffer, name)
        }
        // time1 is taken after the input dump, so the logged time covers only doProcess.
        var time1 = System.currentTimeMillis()
        var ret = doProcess(nativeObj,frameMedata.yuvDataBuffer,frameMedata.getyData(),frameMedata.getuData(),frameMedata.width,frameMedata.height,frameMedata.stride,frameMedata.rotation,frameMedata.zoom)
        var time2 = System.currentTimeMillis()
        Log.i(TAG,"BstDCCapture cal process time:"+(time2-time1))
        if (AlgorithmDebugHelper.isBstDcDumpEnabled()) {
            val name = "${frameMedata.width}x${frameMedata.height}_${time0}__bstdc_out.jpg"
            DumpUtil.dumpYuv(frameMedata.yuvDataBuffer, name)
        }
        return ret
    }

    fun setParam(){
    }

    /**
     * Does nothing unless init succeeded; afterwards the handle is set to 0, so a second call is a
     * no-op.
     */
    fun dinit(){
        if(nativeObj != 0L){
            if (initStatus == 0 ) {
                var time0 = System.currentTimeMillis()
                do_dinit(nativeObj)
                var time1 = System.currentTimeMillis()
                Log.i(TAG,"BstDCCapture cal do_dinit time:"+(time1-time0))
                initStatus = -1;
                nativeObj = 0L
                Log.d(TAG, "dinit BstDCCapture")
            }
        }
    }

    /**
     * Copies bsthdr/<path> from the app assets into codeCacheDir the first time and reuses that
     * file later; for example "BSTSWAD_Calib.bin" resolves to <codeCacheDir>/BSTSWAD_Calib.bin. A
     * missing asset makes assets.open throw.
     */
    fun getConfigPath(path:String):String{
        val outPath = mContext!!.codeCacheDir.absolutePath
        var ret = File(outPath, path)
        if (!ret.exists() || !ret.isFile()) {
            val assets = mContext!!.assets
            val bis = assets.open("bsthdr/" + path)
            val buffer = bis.readBytes()
            bis.close()
            ret.writeBytes(buffer)
        }
        return ret.absolutePath
    }

    companion object {
        private const val TAG = "BstDCCapture"
        private const val JNI_NAME = "bst_distortion_correction_capture_jni"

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
