/*
 * Builds the picture-ratio settings from a comma-separated ratio string. The string is trimmed and
 * split, and each ratio is matched to its position in pref_ratio_entryvalues. That position then
 * picks the matching icon, dark icon, title, hint and cavv resource from parallel typed arrays.
 * All lookups run once in init, which needs entyValues before indexs and indexs before every
 * resource array. A null ratio string falls back to DEFAULT_RATIO_CONFIG, and a null full ratio
 * falls back to the 4x3 string resource.
 */
package com.syteza.camera.settings

import android.content.Context
import android.content.res.TypedArray
import com.syteza.camera.core.R
import com.syteza.camera.developer.debug.Log

class RatioConfig constructor(
    val mContext: Context,
    pictureRatios: String?,
    fullPictureRatio: String?,
    front: Boolean
) {

    var ratios: String? = pictureRatios ?: DEFAULT_RATIO_CONFIG

    val entyValues: Array<String>

    /**
     * Holds the position of each ratio within pref_ratio_entryvalues, or -1 when it has no match,
     * in the same order as entyValues.
     */
    val indexs: IntArray

    val icons: IntArray

    val darkIcons: IntArray

    /**
     * Each read fetches the strings from resources again rather than returning the value assigned
     * in init.
     */
    var titles: Array<String>
        get() = getStrings(getIds(indexs, R.array.setting_ratio_titles))

    val hints: IntArray

    val cavvs: IntArray

    val fullPic: String

    val defValue: String

    private fun getStrings(ids: IntArray): Array<String> {
        val ret = Array(ids.size) { "" }
        for (i in ret.indices) {
            ret[i] = mContext.resources.getString(ids[i])
        }
        return ret
    }

    /**
     * Leading and trailing characters at or below space are trimmed, but the pieces are not, so
     * "full, 4x3" yields " 4x3", which matches no entry.
     */
    private fun getEntyValues(ratios: String): Array<String> {
        var end = ratios.length - 1
        var trimmingStart = true
        var start: Int
        start = 0
        while (start <= end) {
            val pos = if (trimmingStart) start else end
            val ch = ratios[pos]
            val isBlank = ch <= ' ' // ASCII空格及控制字符（如换行、制表符）都视为空白字符
            if (!trimmingStart) {
                if (isBlank) end-- else break
            } else {
                // Scanning moves from the front to the back after the first non-blank character,
                // and stops when the back reaches a non-blank or start passes end.
                if (isBlank) start++ else trimmingStart = false
            }
        }
        // With limit 0 Kotlin keeps empty pieces, so an all-blank input leaves an empty range that
        // splits to one empty string.
        return Regex(",").split(ratios.subSequence(start, end + 1).toString(), 0).toTypedArray()
    }

    private fun getIndex(entyValues: Array<String>): IntArray {
        val result = IntArray(entyValues.size)
        val enties = mContext.resources.getStringArray(R.array.pref_ratio_entryvalues)
        for (index in entyValues.indices) {
            // An unmatched ratio keeps -1, and if entries repeat the first equal entry wins.
            result[index] = -1
            for (i in enties.indices) {
                if (enties[i] == entyValues[index]) {
                    result[index] = i
                    break
                }
            }
        }
        return result
    }

    private fun getIds(indexs: IntArray, arrays: Int): IntArray {
        val result = IntArray(indexs.size)
        val icons = getArray(arrays)
        for (index in indexs.indices) {
            // Each value in indexs is used directly as a position in the resource array, so it
            // must lie within that array, whose order must follow pref_ratio_entryvalues.
            result[index] = icons[indexs[index]]
        }
        return result
    }

    private fun getArray(resId: Int): IntArray {
        var array: TypedArray? = null
        try {
            array = mContext.resources.obtainTypedArray(resId)
            val ret = IntArray(array!!.length())
            for (i in ret.indices) {
                // An item that is not a resource reference is stored as 0.
                ret[i] = array.getResourceId(i, 0)
            }
            return ret
        } finally {
            // recycle runs in finally so the TypedArray is released even when reading throws.
            array?.recycle()
        }
    }

    private fun printLog(front: Boolean) {
        val sb = StringBuffer(if (front) "Front" else "Back")
        sb.append(" Ratios:[")
        for (index in entyValues.indices) {
            sb.append(entyValues[index])
            if (index == entyValues.size - 1) sb.append("]") else sb.append(",")
        }
        Log.d(TAG, sb.toString())
    }

    init {
        // ratios cannot be null here because it was just set from pictureRatios or the default.
        entyValues = getEntyValues(ratios!!)
        indexs = getIndex(entyValues)
        icons = getIds(indexs, R.array.pref_ratio_icons)
        darkIcons = getIds(indexs, R.array.pref_ratio_icons_dark)
        titles = getStrings(getIds(indexs, R.array.setting_ratio_titles))
        hints = getIds(indexs, R.array.pref_ratios_hints)
        cavvs = getIds(indexs, R.array.pref_ratios_cavv)
        fullPic = fullPictureRatio ?: mContext.resources.getString(R.string.setting_ratio_4x3)
        // The default value is always the full-picture ratio.
        defValue = fullPic
        printLog(front)
    }


    companion object {
        val TAG = Log.Tag("RatioConfig")

        const val DEFAULT_RATIO_CONFIG = "full,4x3,1x1"
    }
}
