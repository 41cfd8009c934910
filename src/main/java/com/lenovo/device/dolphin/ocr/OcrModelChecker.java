/*
 * Reports whether all three OCR models are ready. It looks up an Initializer class by name at
 * runtime and reflectively calls its static saveLocalOCRModels(Context, String) once per model
 * name. The calls short-circuit, so the first false skips the rest. A missing class or method, or
 * an exception thrown inside the call, is printed and yields false instead of propagating.
 */
package com.lenovo.device.dolphin.ocr;

import android.content.Context;

import com.lenovo.device.dolphin.util.ModelNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OcrModelChecker {
    public static boolean areModelsReady(Context context) {
        Class<?> initializerCls;
        try {
            initializerCls = Class.forName("com.lenovo.device.dolphin.ocr.Initializer");
            Method method = initializerCls.getMethod("saveLocalOCRModels", Context.class, String.class);
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }

            return (Boolean) method.invoke(null, context, ModelNames.FIRST_OCR_MODEL)
                && (Boolean) method.invoke(null, context, ModelNames.SECOND_OCR_MODEL)
                && (Boolean) method.invoke(null, context, ModelNames.THIRD_OCR_MODEL);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }
}
