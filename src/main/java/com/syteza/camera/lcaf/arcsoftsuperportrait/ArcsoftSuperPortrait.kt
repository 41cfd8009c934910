/*
 * Wraps a native portrait algorithm reached through JNI. The companion loads the shared library
 * once, when the class is first used. Each instance creates its native object at construction and
 * passes that handle to every later call. Callers go through init, setParam, process for each
 * frame, then destory, and the Kotlin side checks none of this order. process times the native
 * call and, with the debug flag on, dumps the YUV data before and after it under one timestamp.
 */
package com.syteza.camera.lcaf.arcsoftsuperportrait

import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.FrameMetadata
import java.nio.ByteBuffer

class ArcsoftSuperPortrait {
    //algorithm natvie object
    private val nativeObj = do_create();

    //native method
    private external fun do_create():Long

    private external fun do_init(obj:Long):Int

    private external fun do_setParam(obj:Long):Int

    private external fun do_process(obj:Long, yuvBuffer: ByteBuffer,yuvUseDirect:Boolean, yuvdata: ByteArray?, width: Int, height: Int, stride: Int,
                                    colorType: Int, faceRects: IntArray?, faceNum: Int, faceRolls: IntArray?, faceRotation: Int):Int

    private external fun do_dinit(obj: Long)


    fun init():Int{
        return do_init(nativeObj)
    }

    fun setParam():Int{
        return do_setParam(nativeObj)
    }

    fun process(metadata:FrameMetadata):Int{
        var time0 = System.currentTimeMillis()

        if (AlgorithmDebugHelper.isArcSoftSuperPortraitDumpEnabled()) {
            val name = "${metadata.width}x${metadata.height}_${time0}_super_portrait_in.jpg"
            DumpUtil.dumpYuv(metadata.yuvData, name)
        }

        var time1 = System.currentTimeMillis()
        // Width is also passed as the stride, no face roll array is given, and the color goes over
        // as its enum ordinal, so reordering that enum changes the number the native side
        // receives.
        var ret = do_process(nativeObj, metadata.yuvDataBuffer, metadata.yuvDataBuffer.isDirect, metadata.yuvData, metadata.width,
            metadata.height, metadata.width, metadata.color.ordinal, metadata.faceRect, metadata.faceNum,
            null,metadata.rotation)
        var time2 = System.currentTimeMillis()
        Log.i(TAG, "time cal:arcsoft superportrait capture process time:"+(time2-time1))
        if (AlgorithmDebugHelper.isArcSoftSuperPortraitDumpEnabled()) {
            val name = "${metadata.width}x${metadata.height}_${time0}_super_portrait_out.jpg"
            DumpUtil.dumpYuv(metadata.yuvData, name)
        }

        return ret
    }

    fun destory(){
        do_dinit(nativeObj)
    }

    companion object {
        private val TAG = Log.Tag("ArcsoftSuperPortrait")
        private const val JNI_NAME = "arcsoft_superportrait_jni"

        init {
            // A failed load is only logged, so the class still loads and the first external call
            // then throws UnsatisfiedLinkError.
            try {
                System.loadLibrary(JNI_NAME)
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG,"load $JNI_NAME failed ",e)
            }
        }
    }

}
