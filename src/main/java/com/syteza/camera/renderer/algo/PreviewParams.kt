/*
 * Holds the per-frame settings that TexAlgoManager shares with every texture processor and reads
 * back for orientation and rotation. Mode fields default to OFF. They are plain mutable fields
 * exposed to Java through @JvmField, so any holder of the instance can change them between frames.
 */
package com.syteza.camera.renderer.algo

import com.syteza.camera.one.OneCamera

class PreviewParams {
    /**
     * Source retention drops the annotation at compile time, so it checks nothing at runtime and
     * any Int can be stored in an annotated field.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class AlgoPreviewType

    interface BstCallBack {
        fun onAiScenceUpdate(aiScence: HashMap<String, Int>?)
    }

    interface HDRCallBack {
        fun onHDRChange(status: Boolean, evArray: IntArray, hdrConval: FloatArray)
    }

    @JvmField
    var bstAiCallBack: BstCallBack? = null
    @JvmField
    var orientation: Int = 0
    @JvmField
    var rotation: Int = 0
    @JvmField
    var beautyLevel: Int = 0
    @JvmField
    var blurLevel: Int = 0
    @JvmField
    var hdrCallBack: HDRCallBack? = null
    @JvmField
    var hdrValue: OneCamera.HDR = OneCamera.HDR.OFF
    @JvmField
    var iso: Int = 0

    class MeisheBeautyParams {
        /**
         * Both setters return the same item so calls can be chained; changed starts true for every
         * new item.
         */
        class ParamItem {
            var level = 0
            var changed = true
            fun setItemLevel(level: Int): ParamItem? {
                this.level = level
                return this
            }

            fun setItemChanged(changed: Boolean): ParamItem? {
                this.changed = changed
                return this
            }
        }

        val beautyOn = ParamItem() //美颜开关

        val skinningLevel = ParamItem() //磨皮

        val whiteLevel = ParamItem() //美白

        val thinFaceLevel = ParamItem() //瘦脸

        val bigEyeLevel = ParamItem() //大眼

        val beautyAIOn = ParamItem() //美颜AI

        val sebumClearLevel = ParamItem() //去油光

        val hairLineLevel = ParamItem() //美发level

        val skinningProtectOn = ParamItem() //细节保留
        /**
         * Holds the very instances declared above, not copies, so a change made through a named
         * field is seen when iterating the list.
         */
        val paramsList: MutableList<ParamItem> =
            arrayListOf(beautyOn, skinningLevel, whiteLevel, thinFaceLevel, bigEyeLevel, beautyAIOn, sebumClearLevel, hairLineLevel, skinningProtectOn)
    }

    @AlgoPreviewType
    @JvmField
    var switchBeauty: Int = OFF

    @AlgoPreviewType
    @JvmField
    var meisheBeauty: Int= OFF

    @JvmField
    var meisheBeautyParams = MeisheBeautyParams()

    @AlgoPreviewType
    @JvmField
    var bstSinglebokeh: Int = OFF

    @JvmField
    var bstSingleBokehLevelIsZero: Boolean = false

    @AlgoPreviewType
    @JvmField
    var bstAi: Int = OFF

    @JvmField
    var zoom: Float = 1.0f
    @JvmField
    var filterId: Int = OFF

    @AlgoPreviewType
    @JvmField
    var bstDC: Int = OFF

    @AlgoPreviewType
    @JvmField
    var autoFraming: Int = OFF

    @AlgoPreviewType
    @JvmField
    var vlogAutoFraming: Int = OFF

    @JvmField
    var faceNums: Int = 0

    /**
     * Sized for 16 groups of four ints; faceNums is kept separately and nothing here ties the two
     * together.
     */
    @JvmField
    var facesArr: IntArray? = IntArray(16 * 4)

    @AlgoPreviewType
    @JvmField
    var morphoDC: Int = OFF

    @AlgoPreviewType
    @JvmField
    var hdrChecker: Int = OFF
    companion object {
        /**
         * The values order as OFF < ON < PREVIEW, which TexAlgoManager.needProcess relies on when
         * it tests a frame id with less-than against ON.
         */
        const val OFF: Int = -1
        const val ON: Int = 2049
        const val PREVIEW: Int = 20481
    }
}
