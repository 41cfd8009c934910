package com.lenovo.device.dolphin.util;

import android.content.Context;

import java.util.Locale;

/**
 * File names of the three local OCR models: text detection network, its weights, and the
 * recognition language data, which follows the device language.
 */
public class ModelNames {

    public static String FIRST_OCR_MODEL = "ocr_detect.prototxt";
    public static String SECOND_OCR_MODEL = "ocr_detect.caffemodel";
    public static String THIRD_OCR_MODEL = "eng.traineddata";

    /**
     * Chooses the language data: simplified Chinese for a Chinese locale, English otherwise.
     */
    public static void init(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        THIRD_OCR_MODEL = Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                ? "chi_sim.traineddata" : "eng.traineddata";
    }
}
