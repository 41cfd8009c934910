/*
 * Drives a native super-resolution library through JNI, holding one native handle and the
 * per-burst state around it. initialize creates and sets up the handle and asks the library how
 * many frames it needs. setParam chooses a tuning set from the capture's combined gain and sends
 * it down. doProcessFrame then feeds frames one by one and runs processing when the last needed
 * frame arrives. deinit releases the handle and clears the counters, which the object needs before
 * it can take another burst.
 */
package com.syteza.camera.lcaf.morphosr

import android.content.Context
import android.content.SharedPreferences
import com.syteza.camera.developer.common.DumpUtil
import com.syteza.camera.developer.debug.AlgorithmDebugHelper
import com.syteza.camera.developer.debug.Log
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.FrameMetadata
import com.syteza.camera.lcaf.R
import java.nio.ByteBuffer
import kotlin.math.pow

class MorphoSuperResolution(context: Context) {
    private val TAG = Log.Tag("MorphoSuperResolution")
    /**
     * Native handle returned by createNativeObject; 0 means no handle exists, and every path that
     * reaches native code checks it first.
     */
    private var mNative: Long = 0
    /**
     * Reused across setParam calls and overwritten in place by setCapSrParam, so any field not
     * rewritten keeps its previous value.
     */
    private var srParam: SrParam = SrParam()
    private var srParamCondition: SrParamCondition = SrParamCondition()
    private var mContext: Context
    /**
     * Frames handed to native so far in the current burst; only resetSRStauts (via deinit) sets it
     * back to 0.
     */
    private var currentSnapshotNum = 0
    /**
     * Frames the native side wants per burst, read once in initialize; 0 after deinit.
     */
    private var currentNeedSnapShotCount = 0
    /**
     * Assigned in initialize before native init runs, so setParam (which requires initStatus == 0)
     * always finds it set.
     */
    private lateinit var pref: SharedPreferences
    private var editor: SharedPreferences.Editor? = null
    private var zoom = 0f
    private var iso = 0
    private var et: Long = 0
    private var adrcGain = 0f
    private var gain = 0f
    /**
     * Last result of the native setParam call, cleared to 0 by deinit.
     */
    private var setParameterStatus = 0
    /**
     * Result of initializeNativeObject; only 0 lets frames, parameters and release reach native
     * code, and -1 marks "not initialized".
     */
    private var initStatus= -1
    /**
     * Set on the first frame of a burst so every input and output dump of that burst shares one
     * timestamp in its file name.
     */
    private var dumptime: Long =0


    /**
     * A failed library load is only logged, so the constructor never throws; later calls to the
     * external functions would then fail with UnsatisfiedLinkError.
     */
    init {
        mContext = context
        try {
            System.loadLibrary("morpho_super_resolution2_jni")
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG,e.message)
            Log.e(TAG, "can't loadLibrary")
        }
    }

    /**
     * init algorithm
     *
     * @param imageWidth   algorithm input image width
     * @param imageHeight  algorithm input image height
     */
    fun initialize(
        imageWidth: Int,
        imageHeight: Int,
        zoomRadio: Float,
        isInterpolation: Boolean
    ): Int {
        // An existing handle is reused, e.g. when a previous initialize failed and deinit
        // therefore released nothing.
        if (mNative == 0L) {
            mNative = createNativeObject()
        }
        if (mNative == 0L) {
            return -1
        }
        pref = mContext.getSharedPreferences("MorphoSrParamsetting", Context.MODE_PRIVATE)
        val start = System.currentTimeMillis()
        // Read before native init and fixed until deinit; it bounds the frame counter in
        // doProcessFrame.
        currentNeedSnapShotCount = getNeedSnapshotCount()
        // isInterpolation is not passed down; it only appears in the log line below.
        initStatus = initializeNativeObject(mNative,imageWidth, imageHeight, "YVU420_SEMIPLANAR",zoomRadio)

        Log.i(TAG,"isInterpolation = "+isInterpolation+"time" +
                " cal:morpho sr init time:"+(System.currentTimeMillis() - start))
        return initStatus
    }


    /**
     * release algorithm
     */
    fun deinit() {
        // Does nothing unless initialization succeeded; after a failed init the handle is kept,
        // and the next initialize reuses it.
        if(mNative != 0L && initStatus==0){
            val start = System.currentTimeMillis()
            // Finalize must run on the live handle before it is deleted, and mNative is zeroed
            // only after both.
            finalizeNativeObject(mNative)
            deleteNativeObject(mNative)
            Log.i(TAG,"time cal:morpho sr dinit time:"+(System.currentTimeMillis() - start))
            resetSRStauts()
            initStatus = -1;
            setParameterStatus=0
            mNative = 0
        }
    }

    /**
     * With a needed count of 5 this returns 4; after deinit the count is 0, so it returns -1.
     */
    fun getCurrentOutputIndex(): Int {
        return currentNeedSnapShotCount - 1
    }


    /**
     * process image
     */
    fun doProcessFrame(frameInfo: FrameMetadata) {
        // Frames arriving without a handle or a successful init are dropped silently, before any
        // counter changes.
        if(mNative == 0L){return}
        if(initStatus!=0){
            return
        }
        Log.d(TAG, "input " + currentSnapshotNum + " to supernight process")
        if(mNative == 0L){return}
        // Frames after the needed count are rejected; the counter is not reset here, so a new
        // burst needs deinit and initialize first.
        if (currentSnapshotNum >= currentNeedSnapShotCount) {
            Log.e(TAG, "input data count " + currentSnapshotNum + " is beyond needCount " + currentNeedSnapShotCount)
            return
        }
        if (currentSnapshotNum == 0) {
            dumptime = System.currentTimeMillis()
        }
        if (AlgorithmDebugHelper.isMorphoSrDumpEnabled()) {
            // Dump name built from size, burst timestamp, the iso and et stored by setParam, and
            // the frame index.
            val dumpBayerName = frameInfo.width.toString()+"x" + frameInfo.height+"_"+dumptime+"_iso_"+iso+"_et_"+et+"_sr_in_" +currentSnapshotNum+".jpg"
            DumpUtil.dumpYuv(frameInfo.yuvDataBuffer, dumpBayerName)
        }
        val type = frameInfo.frameType
        val color = frameInfo.color
        // The status from setProcessSnapShot is ignored, so the counter advances even if native
        // rejected the frame.
        setProcessSnapShot(frameInfo, type, color, currentSnapshotNum)
        currentSnapshotNum++
        if (currentSnapshotNum == currentNeedSnapShotCount) {
            Log.d(
                TAG,
                "input " + currentSnapshotNum + " frame to arcsoft supernight complete start process"
            )
            // Processing runs exactly once, on the frame that makes the counter equal the needed
            // count; its return value is discarded.
            if (initStatus == 0) {
                val start = System.currentTimeMillis()
                processImage(mNative)
                Log.i(
                    TAG,
                    "time cal:morpho sr process time:" + (System.currentTimeMillis() - start)
                )
                if (AlgorithmDebugHelper.isMorphoSrDumpEnabled()) {
                    // The output dump writes the buffer of the frame that completed the burst.
                    val dumpBayerName = frameInfo.width.toString() + "x" + frameInfo.height+"_"+dumptime+"_zoom_"+zoom+"_sr_out_.jpg"
                    DumpUtil.dumpYuv(frameInfo.yuvDataBuffer, dumpBayerName)
                }
            }
        }
    }

    /**
     * Ignored unless the native object is initialized, so calling it before initialize leaves
     * srParam, the cached values and the native side unchanged.
     */
    fun setParam(param: Common.morphoSuperResolutionParam) {
        if (mNative != 0L && initStatus == 0) {
            zoom = param.zoomRatio
            iso = param.iso
            et = param.exposureTimeNsec
            gain = param.gain
            adrcGain = param.adrcgain

            srParamCondition.zoom_ratio = param.zoomRatio.toDouble()
            srParamCondition.iso = param.iso
            srParamCondition.exposure_time_nsec = param.exposureTimeNsec
            // Division is in Float because adrcGain is Float. Example: adrcgain 4 gives (4-1)/3 =
            // 1, so the factor is 2^1 = 2; with gain 8, gainCal = 16 falls in the 16..48 band and
            // selects sr_style_3. An adrcgain of 1 leaves the gain unscaled.
            var adrcGainDouble = ((adrcGain - 1) / 3).toDouble()
            val gainCal = gain * 2.0.pow(adrcGainDouble)
            Log.i(
                TAG,
                "SuperReslution2_jni gain = " + gain + "adrcgain = " + adrcGain + "result = " + gainCal
            )
            // The bands are half-open and contiguous from 1 upward. A gainCal below 1
            // matches no band, so srParam keeps whatever values it last held (all zeros on a fresh
            // instance).
            if (gainCal >= 1 && gainCal < 2) {
                // Every branch passes a resource array and a null preferences object, so
                // setCapSrParam takes its array-parsing path; the top band, 180 and above, has no
                // upper limit.
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_0), null, zoom)
            } else if (gainCal >= 2 && gainCal < 4) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_1), null, zoom)
            } else if (gainCal >= 4 && gainCal < 16) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_2), null, zoom)
            } else if (gainCal >= 16 && gainCal < 48) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_3), null, zoom)
            } else if (gainCal >= 48 && gainCal < 96) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_4), null, zoom)
            } else if (gainCal >= 96 && gainCal < 128) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_5), null, zoom)
            } else if (gainCal >= 128 && gainCal < 180) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_6), null, zoom)
            } else if (gainCal >= 180) {
                setCapSrParam(mContext.resources.getStringArray(R.array.sr_style_7), null, zoom)
            }

            if (initStatus == 0) {
                Log.i(TAG, "setParam")
                val start = System.currentTimeMillis()
                // Sends the band's tuning together with the zoom, iso and exposure condition
                // filled in above.
                setParameterStatus = setParam(mNative, srParam, srParamCondition)
                Log.i(TAG, "time cal:morpho sr setParam time:" + (System.currentTimeMillis() - start))
            }
            // Runs after the native setParam, so when enabled, the values stored in preferences
            // for the current zoom bucket replace srParam and are pushed again through
            // setXmlParam.
            if (param.isEnableXml) {
                setCapSrParam(null, pref, zoom)
                setXmlParam(mNative, srParam)
            }
        }
    }

    /**
     * Pass one input frame to the native algorithm
     *
     * @return -1 if not initialized, otherwise the native result
     */
    fun setProcessSnapShot(
        metadata: FrameMetadata,
        frameType: Common.FrameType,
        colorType: Common.FrameColor,
        snapshotNum: Int
    ): Int {
        // Stays -1 when initialization has not succeeded; otherwise it carries prepSnapShot's
        // result.
        var status = -1
        if (initStatus == 0) {
            // No handle is passed here, and frame type and color go down as enum ordinals, so
            // reordering those enum constants changes what native receives.
            status = prepSnapShot(
                metadata.yuvDataBuffer,
                metadata.width,
                metadata.height,
                metadata.stride,
                frameType.ordinal,
                colorType.ordinal,
                snapshotNum
            )
        }
        return status
    }

    /**
     * Clears only the counters; srParam and the cached capture values survive into the next
     * session.
     */
    private fun resetSRStauts() {
        currentSnapshotNum = 0
        currentNeedSnapShotCount = 0
        Log.d(TAG, "reset supernight status")
    }

    /**
     * Fill the SR algorithm parameters
     * @param xmlset parameter set from resources
     * @param pref parameter preferences, used when xmlset is null
     */
    private fun setCapSrParam(xmlset: Array<String>?, pref: SharedPreferences?, zoom: Float) {
        // Array entries are read strictly in field order, 29 of them; a shorter array throws
        // ArrayIndexOutOfBoundsException and a non-numeric entry throws NumberFormatException,
        // possibly leaving srParam half updated.
        if (xmlset != null) {
            var index = 0
            srParam.deghost_deg = xmlset[index++].toDouble()
            srParam.input_blur = xmlset[index++].toDouble()
            srParam.noise_level = xmlset[index++].toDouble()
            srParam.noise_level_uv = xmlset[index++].toDouble()
            srParam.noise_level_4ghost_ratio = xmlset[index++].toDouble()
            srParam.num_nr_times_y = xmlset[index++].toInt()
            srParam.num_nr_times_uv = xmlset[index++].toInt()
            srParam.unsharp_sigma = xmlset[index++].toDouble()
            srParam.unsharp_sigma2 = xmlset[index++].toDouble()
            srParam.do_unsharp = xmlset[index++].toInt()
            srParam.do_unsharp_rate_for_skin = xmlset[index++].toDouble()
            srParam.unsharp_method = xmlset[index++].toInt()
            srParam.select_base = xmlset[index++].toInt()
            srParam.sharpness_skip_ratio = xmlset[index++].toDouble()
            srParam.incremental_blend_enabled = xmlset[index++].toInt()
            srParam.contrast_enhance_blur_sigma = xmlset[index++].toDouble()
            srParam.contrast_enhance_extra_arg = xmlset[index++].toInt()
            srParam.gf_eps2 = xmlset[index++].toDouble()
            srParam.gf_window2 = xmlset[index++].toInt()
            srParam.deghost_ofs = xmlset[index++].toDouble()
            srParam.deblur_psf = xmlset[index++].toDouble()
            srParam.deblur_noise_level = xmlset[index++].toDouble()
            srParam.deghost_noise_level = xmlset[index++].toDouble()
            srParam.deghost_gauss_sigma0 = xmlset[index++].toDouble()
            srParam.nr_y_strength0 = xmlset[index++].toDouble()
            srParam.nr_y_strength1 = xmlset[index++].toDouble()
            srParam.unsharp_noise_level = xmlset[index++].toDouble()
            srParam.denoise_uv_strength = xmlset[index++].toDouble()
            srParam.hwnr_sigma = xmlset[index++].toDouble()
        } else {
            // preference key suffix depends on the zoom range
            var index = 8
            // Effective buckets: zoom in (1, 3] uses suffix 2, (3, 5] uses 4, since the second
            // test only catches what the first missed, and everything else, zoom 1 or below
            // included, uses 8. Example: zoom 4 reads "deghost_deg_4".
            if (1 < zoom && zoom <= 3) {
                index = 2
            } else if (2 < zoom && zoom <= 5) {
                index = 4
            }
            // A missing key yields 0; the caller passes the pref from initialize, so the non-null
            // assertion holds on the shown path.
            srParam.deghost_deg =
                pref!!.getFloat("deghost_deg_$index", 0f).toDouble()
            srParam.input_blur =
                pref!!.getFloat("input_blur_$index", 0f).toDouble()
            srParam.noise_level =
                pref!!.getFloat("noise_level_$index", 0f).toDouble()
            srParam.noise_level_uv =
                pref!!.getFloat("noise_level_uv_$index", 0f).toDouble()
            srParam.noise_level_4ghost_ratio =
                pref!!.getFloat("noise_level_4ghost_ratio_$index", 0f).toDouble()
            // Integer fields are read with getInt, so a key of the same name saved as a float
            // would make SharedPreferences throw ClassCastException.
            srParam.num_nr_times_y =
                pref!!.getInt("num_nr_times_y_$index", 0)
            srParam.num_nr_times_uv =
                pref!!.getInt("num_nr_times_uv_$index", 0)
            srParam.unsharp_sigma =
                pref!!.getFloat("unsharp_sigma_$index", 0f).toDouble()
            srParam.unsharp_sigma2 =
                pref!!.getFloat("unsharp_sigma2_$index", 0f).toDouble()
            srParam.do_unsharp =
                pref!!.getInt("do_unsharp_$index", 0)
            srParam.do_unsharp_rate_for_skin =
                pref!!.getFloat("do_unsharp_rate_for_skin_$index", 0f).toDouble()
            srParam.unsharp_method =
                pref!!.getInt("unsharp_method_$index", 0)
            srParam.select_base =
                pref!!.getInt("select_base_$index", 0)
            srParam.sharpness_skip_ratio =
                pref!!.getFloat("sharpness_skip_ratio_$index", 0f).toDouble()
            srParam.incremental_blend_enabled =
                pref!!.getInt("incremental_blend_enabled_$index", 0)
            srParam.contrast_enhance_blur_sigma =
                pref!!.getFloat("contrast_enhance_blur_sigma_$index", 0f).toDouble()
            srParam.contrast_enhance_extra_arg =
                pref!!.getInt("contrast_enhance_extra_arg_$index", 0)
            srParam.gf_eps2 =
                pref!!.getFloat("gf_eps2_$index", 0f).toDouble()
            srParam.gf_window2 =
                pref!!.getInt("gf_window2_$index", 0)
            srParam.deghost_ofs =
                pref!!.getFloat("deghost_ofs_$index", 0f).toDouble()
            srParam.deblur_psf =
                pref!!.getFloat("deblur_psf_$index", 0f).toDouble()
            srParam.deblur_noise_level =
                pref!!.getFloat("deblur_noise_level_$index", 0f).toDouble()
            srParam.deghost_noise_level =
                pref!!.getFloat("deghost_noise_level_$index", 0f).toDouble()
            srParam.deghost_gauss_sigma0 =
                pref!!.getFloat("deghost_gauss_sigma0_$index", 0f).toDouble()
            srParam.nr_y_strength0 =
                pref!!.getFloat("nr_y_strength0_$index", 0f).toDouble()
            srParam.nr_y_strength1 =
                pref!!.getFloat("nr_y_strength1_$index", 0f).toDouble()
            srParam.unsharp_noise_level =
                pref!!.getFloat("unsharp_noise_level_$index", 0f).toDouble()
            srParam.denoise_uv_strength =
                pref!!.getFloat("denoise_uv_strength_$index", 0f).toDouble()
            srParam.hwnr_sigma =
                pref!!.getFloat("hwnr_sigma_$index", 0f).toDouble()
        }
    }

    /**
     * Copies one frame into native storage at the given index; called only through
     * setProcessSnapShot with the running frame counter.
     */
    private external fun prepSnapShot(
        data: ByteBuffer,
        width: Int,
        height: Int,
        ystride: Int,
        type: Int,
        color: Int,
        index: Int
    ): Int

    /**
     * Overload of the public setParam, told apart by its three arguments; it carries the handle
     * plus the parameter and condition objects.
     */
    private external fun setParam(
        nativeObject: Long,
        param: SrParam?,
        condition: SrParamCondition?
    ): Int


    private external fun getParam(nativeObject: Long, param: SrParam?): Int
    private external fun setXmlParam(nativeObject: Long, param: SrParam?): Int

    /**
     * create native algorithm
     */
    private external fun createNativeObject(): Long

    /**
     * init algorithm
     *
     * @param input_width   algorithm input image width
     * @param input_height  algorithm input image height
     */
    private external fun initializeNativeObject(
        nativeObject: Long,
        input_width: Int,
        input_height: Int,
        format: String?,
        zoom_factor:Float
    ): Int

    /**
     * process image
     */
    private external fun processImage(nativeObject: Long): Int

    /**
     * release algorithm
     */
    private external fun finalizeNativeObject(nativeObject: Long): Int

    /**
     * delete algorithm
     */
    private external fun deleteNativeObject(nativeObject: Long)
    /**
     * Needs no handle, which is why initialize can call it before the native object is
     * initialized.
     */
    private external fun getNeedSnapshotCount(): Int
    private external fun prepOutImage(
        data: ByteBuffer,
        width: Int,
        height: Int,
        ystride: Int,
        nativeObject: Long
    ): Int

    /**
     * Mutable holder for the 29 tuning values passed to native code; fields start at zero, and
     * setCapSrParam fills them in the same order as the resource arrays.
     */
    class SrParam {
        var deghost_deg = 0.0
        var input_blur = 0.0
        var noise_level = 0.0
        var noise_level_uv = 0.0
        var noise_level_4ghost_ratio = 0.0
        var num_nr_times_y = 0
        var num_nr_times_uv = 0
        var unsharp_sigma = 0.0
        var unsharp_sigma2 = 0.0
        var do_unsharp = 0
        var do_unsharp_rate_for_skin = 0.0
        var unsharp_method = 0
        var select_base = 0
        var sharpness_skip_ratio = 0.0
        var incremental_blend_enabled = 0
        var contrast_enhance_blur_sigma = 0.0
        var contrast_enhance_extra_arg = 0
        var gf_eps2 = 0.0
        var gf_window2 = 0
        var deghost_ofs = 0.0
        var deblur_psf = 0.0
        var deblur_noise_level = 0.0
        var deghost_noise_level = 0.0
        var deghost_gauss_sigma0 = 0.0
        var nr_y_strength0 = 0.0
        var nr_y_strength1 = 0.0
        var unsharp_noise_level = 0.0
        var denoise_uv_strength = 0.0
        var hwnr_sigma = 0.0
        /**
         * Lowercase name, so it does not override Any.toString; string templates and logging of
         * the object print the default form unless this is called directly.
         */
        fun tostring(): String {
            val sb = StringBuilder()
            sb.append("SrParam{")
            sb.append("deghost_deg=").append(deghost_deg)
            sb.append(", input_blur=").append(input_blur)
            sb.append(", noise_level=").append(noise_level)
            sb.append(", noise_level_uv=").append(noise_level_uv)
            sb.append(", noise_level_4ghost_ratio=").append(noise_level_4ghost_ratio)
            sb.append(", num_nr_times_y=").append(num_nr_times_y)
            sb.append(", num_nr_times_uv=").append(num_nr_times_uv)
            sb.append(", unsharp_sigma=").append(unsharp_sigma)
            sb.append(", unsharp_sigma2=").append(unsharp_sigma2)
            sb.append(", do_unsharp=").append(do_unsharp)
            sb.append(", do_unsharp_rate_for_skin=").append(do_unsharp_rate_for_skin)
            sb.append(", unsharp_method=").append(unsharp_method)
            sb.append(", select_base=").append(select_base)
            sb.append(", sharpness_skip_ratio=").append(sharpness_skip_ratio)
            sb.append(", incremental_blend_enabled=").append(incremental_blend_enabled)
            sb.append(", contrast_enhance_blur_sigma=").append(contrast_enhance_blur_sigma)
            sb.append(", contrast_enhance_extra_arg=").append(contrast_enhance_extra_arg)
            sb.append(", gf_eps2=").append(gf_eps2)
            sb.append(", gf_window2=").append(gf_window2)
            sb.append(", deghost_ofs=").append(deghost_ofs)
            sb.append(", deblur_psf=").append(deblur_psf)
            sb.append(", deblur_noise_level=").append(deblur_noise_level)
            sb.append(", deghost_noise_level=").append(deghost_noise_level)
            sb.append(", deghost_gauss_sigma0=").append(deghost_gauss_sigma0)
            sb.append(", nr_y_strength0=").append(nr_y_strength0)
            sb.append(", nr_y_strength1=").append(nr_y_strength1)
            sb.append(", unsharp_noise_level=").append(unsharp_noise_level)
            sb.append(", denoise_uv_strength=").append(denoise_uv_strength)
            sb.append(", hwnr_sigma=").append(hwnr_sigma)
            sb.append('}')
            return sb.toString()
        }
    }

    /**
     * Capture conditions sent with each native setParam call, filled from the zoom ratio, iso and
     * exposure time given to setParam.
     */
    class SrParamCondition {
        var zoom_ratio = 0.0
        var iso = 0
        var exposure_time_nsec: Long = 0
        fun tostring(): String {
            val sb = StringBuilder()
            sb.append("SrParamCondition{")
            sb.append("zoom_ratio=").append(zoom_ratio)
            sb.append(", iso=").append(iso)
            sb.append(", exposure_time_nsec=").append(exposure_time_nsec)
            sb.append('}')
            return sb.toString()
        }
    }
}
