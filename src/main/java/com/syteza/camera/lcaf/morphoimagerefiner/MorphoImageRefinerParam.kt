/*
 * Picks a string array of tuning values from app resources, based on capture mode (HDR or MFNR),
 * camera facing, a hardware string and ISO, then copies its first six entries into a
 * Common.morphoSuperResolutionParam. setMorphoParam is the entry point: it calls setMorphoHDRParam
 * or setMorphoMfnrParam, and each of these passes the call to one of three ISO lookups. Each
 * lookup returns the resource array for the matching ISO band. No state is kept between calls, and
 * every call reads the resources again through the given Context. The two readNumbers overloads
 * turn numeric data into primitive arrays and are not used on this selection path.
 */
package com.syteza.camera.lcaf.morphoimagerefiner

import android.content.Context
import com.syteza.camera.lcaf.Common
import com.syteza.camera.lcaf.R

/**
 * Copies each element into a boxed Array<Int> and back, so the result is a new IntArray with the
 * same size and values; an empty input gives an empty array.
 */
fun readNumbers(reader: IntArray): IntArray {
    val integers = Array<Int>(reader.size) { 0 }

    for (i in reader.indices) {
        try {
            integers[i] = reader[i]
        } catch (e: NumberFormatException) {

        }

    }
    return integers.toIntArray()
}


/**
 * Parses a string such as "{7.5,1.5,3,0.5}" into floats; entries that cannot be parsed stay 0.
 */
fun readNumbers(reader: String): FloatArray {
    // Braces are removed anywhere in the string, not only at the ends, before splitting on commas.
    // An empty string still yields one element, so the result is [0.0]. Example: "{7.5, x}" splits
    // into "7.5" and " x", which trim and parse to [7.5, 0.0].
    val numbers =
        reader.replace("{", "")
            .replace("}", "")
            .split(",")
    val integers = Array(numbers.size) { 0f }

    for (i in numbers.indices) {
        try {
            integers[i] = java.lang.Float.parseFloat(numbers[i].trim())
        } catch (e: NumberFormatException) {

        }
    }
    return integers.toFloatArray()
}


/**
 * 进行algo参数设置
 */
fun setMorphoParam(
    context: Context,
    morphoIrParam: Common.morphoSuperResolutionParam,
    isHDR: Boolean,
    isFrontCamera: Boolean,
    iso: Float,
    mHardwareVersion: String? = null
) {
    // Both branches read the same six positions from the chosen array and differ only in the
    // source table. Any new table must keep this order and hold at least six entries, or the index
    // access throws.
    if (isHDR) {
        val hdrParam =
            setMorphoHDRParam(context, isFrontCamera, iso, mHardwareVersion)
        morphoIrParam.setY_nr_level(hdrParam[0].toFloat())
        // Positions 1 and 3 go through String.toInt, so those entries must be whole numbers such
        // as "2"; "2.0" would throw NumberFormatException, while positions 0, 2, 4 and 5 accept
        // decimals.
        morphoIrParam.setC_nr_times(hdrParam[1].toInt())
        morphoIrParam.setC_nr_level(hdrParam[2].toFloat())
        morphoIrParam.setShapLength(hdrParam[3].toInt())
        morphoIrParam.setGhost(java.lang.Double.parseDouble(hdrParam[4]))
        morphoIrParam.setObc(java.lang.Double.parseDouble(hdrParam[5]))
    } else {
        val mfnrParam =
            setMorphoMfnrParam(context, isFrontCamera, iso, mHardwareVersion)
        morphoIrParam.setY_nr_level(mfnrParam[0].toFloat())
        morphoIrParam.setC_nr_times(mfnrParam[1].toInt())
        morphoIrParam.setC_nr_level(mfnrParam[2].toFloat())
        morphoIrParam.setShapLength(mfnrParam[3].toInt())
        morphoIrParam.setGhost(java.lang.Double.parseDouble(mfnrParam[4]))
        morphoIrParam.setObc(java.lang.Double.parseDouble(mfnrParam[5]))
    }
}

/**
 * HDR参数
 * The front camera with the "ov8856_kc" hardware uses the "Two" tables, other front cameras the "One" tables.
 */
fun setMorphoHDRParam(
    context: Context, isFrontCamera: Boolean, iso: Float,
    mHardwareVersion: String? = null
): Array<String> {
    // A rear camera ignores mHardwareVersion and always takes the After tables; a front camera
    // with a null hardware string falls to the One tables.
    var param: Array<String> = if (isFrontCamera) {
        if (mHardwareVersion != null && mHardwareVersion == "ov8856_kc") {
            setMorphoHDRTwoParam(context, iso)
        } else {
            setMorphoMHDROneParam(context, iso)
        }
    } else {
        setMorphoHDRAfterParam(context, iso)
    }

    return param
}

/**
 * mfnr参数
 * The front camera with the "ov8856_kc" hardware uses the "Two" tables, other front cameras the "One" tables.
 */
fun setMorphoMfnrParam(
    context: Context,
    isFrontCamera: Boolean,
    iso: Float,
    mHardwareVersion: String? = null
): Array<String> {
    var param: Array<String>? = null
    // Same facing and hardware split as setMorphoHDRParam, but over the mfnr_capture resources.
    param = if (isFrontCamera) {
        if (mHardwareVersion != null && mHardwareVersion == "ov8856_kc") {
            setMorphoMfnrTwoParam(context, iso)
        } else {
            setMorphoMfnrOneParam(context, iso)
        }
    } else {
        setMorphoMfnrAfterParam(context, iso)
    }
    return param
}

/**
 * ISO only picks which resource array is read; the values in the array are returned as stored and
 * never scaled by ISO.
 */
fun setMorphoMHDROneParam(
    context: Context,
    iso: Float
): Array<String> {
    // The upper bound of each range is inclusive: 200 selects One_200, 200.5 selects One_400.
    // Values above 8000 use One_8000; negatives and NaN match no range and get One_200.
    if (iso >= 0 && iso <= 200) {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_200)
        return param
    } else if (iso > 200 && iso <= 400) {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_400)
        return param
    } else if (iso > 400 && iso <= 800) {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_800)
        return param
    } else if (iso > 800 && iso <= 1600) {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_1600)
        return param
    } else if (iso > 1600 && iso <= 3200) {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_3200)
        return param
    } else if (iso > 3200) {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_8000)
        return param
    } else {
        val param = context.resources.getStringArray(R.array.hdr_capture_One_200)
        return param
    }
}

fun setMorphoHDRTwoParam(
    context: Context, iso: Float
): Array<String> {
    // Here the lower bound of each band is inclusive up to 1600, so 200 selects Two_400 and 400
    // selects Two_800, unlike the One lookup. The 1600 to 3200 band includes both ends, so 3200
    // selects Two_3200 and 4800 selects Two_4800. Zero, negatives and NaN fail every test and
    // reach the else branch, which also gives Two_200.
    if (iso > 0 && iso < 200) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_200)
        return param
    } else if (iso >= 200 && iso < 400) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_400)
        return param
    } else if (iso >= 400 && iso < 800) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_800)
        return param
    } else if (iso >= 800 && iso < 1600) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_1600)
        return param
    } else if (iso >= 1600 && iso <= 3200) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_3200)
        return param
    } else if (iso > 3200 && iso <= 4800) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_4800)
        return param
    } else if (iso > 4800) {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_8000)
        return param
    } else {
        val param = context.resources.getStringArray(R.array.hdr_capture_Two_200)
        return param
    }

}

fun setMorphoHDRAfterParam(context: Context, iso: Float): Array<String> {
    when {
        // Values in (0, 200) give After_200, and 200 and 400 each open a new band. 800 still
        // selects After_800 because that band is closed at both ends. From there the upper bound
        // is inclusive, so 6400 gives After_6400 and 6400.5 gives After_8000. Zero, negatives and
        // NaN reach else and get After_200.
        iso < 200 && iso > 0 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_200)
            return param
        }
        iso >= 200 && iso < 400 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_400)
            return param
        }
        iso >= 400 && iso <= 800 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_800)
            return param
        }
        iso > 800 && iso <= 1600 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_1600)
            return param
        }
        iso > 1600 && iso <= 3200 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_3200)
            return param
        }
        iso > 3200 && iso <= 6400 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_6400)
            return param
        }
        iso > 6400 -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_8000)
            return param
        }
        else -> {
            val param = context.resources.getStringArray(R.array.hdr_capture_After_200)
            return param
        }
    }

}

fun setMorphoMfnrOneParam(
    context: Context,
    iso: Float
): Array<String> {
    // Same boundaries as the HDR "One" lookup: 400 selects One_400 and 400.1 selects One_800.
    // Above 8000 uses One_8000.
    if (iso >= 0 && iso <= 200) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_200)
        return param
    } else if (iso > 200 && iso <= 400) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_400)
        return param
    } else if (iso > 400 && iso <= 800) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_800)
        return param
    } else if (iso > 800 && iso <= 1600) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_1600)
        return param
    } else if (iso > 1600 && iso <= 3200) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_3200)
        return param
    } else if (iso > 3200) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_8000)
        return param
    } else {
        val param = context.resources.getStringArray(R.array.mfnr_capture_One_200)
        return param
    }

}

fun setMorphoMfnrTwoParam(
    context: Context,
    iso: Float
): Array<String> {
    // This band starts above 100, but ISO 100 or lower, negatives and NaN fall to the else branch,
    // which returns the same Two_200 table, so every value below 200 ends there. Other boundaries
    // match setMorphoHDRTwoParam: 400 selects Two_800, 3200 selects Two_3200, and values above
    // 4800 get Two_8000.
    if (iso > 100 && iso < 200) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_200)
        return param
    } else if (iso >= 200 && iso < 400) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_400)
        return param
    } else if (iso >= 400 && iso < 800) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_800)
        return param
    } else if (iso >= 800 && iso < 1600) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_1600)
        return param
    } else if (iso >= 1600 && iso <= 3200) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_3200)
        return param
    } else if (iso > 3200 && iso <= 4800) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_4800)
        return param
    } else if (iso > 4800) {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_8000)
        return param
    } else {
        val param = context.resources.getStringArray(R.array.mfnr_capture_Two_200)
        return param
    }

}

fun setMorphoMfnrAfterParam(context: Context, iso: Float): Array<String> {
    when {
        // Only four rear MFNR tables are used. Anything below 200, negatives included, gives
        // After_200. 200 and 400 open their bands, so 399.9 gives After_400 and 400 gives
        // After_800. 800 and every higher ISO share After_1600. NaN fails each test and reaches
        // else, which is also After_200.
        iso < 200 -> {
            val param = context.resources.getStringArray(R.array.mfnr_capture_After_200)
            return param
        }
        iso >= 200 && iso < 400 -> {
            val param = context.resources.getStringArray(R.array.mfnr_capture_After_400)
            return param
        }
        iso >= 400 && iso < 800 -> {
            val param = context.resources.getStringArray(R.array.mfnr_capture_After_800)
            return param
        }
        iso >= 800 -> {
            val param = context.resources.getStringArray(R.array.mfnr_capture_After_1600)
            return param
        }
        else -> {
            val param = context.resources.getStringArray(R.array.mfnr_capture_After_200)
            return param
        }
    }


}
