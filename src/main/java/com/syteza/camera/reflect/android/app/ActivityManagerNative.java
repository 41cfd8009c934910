/*
 * Looks up android.app.ActivityManagerNative and its static asInterface(IBinder) and getDefault()
 * methods by reflection once, in the static initializer, and records in IS_INITIALIZED whether all
 * lookups succeeded. Both public methods invoke the cached Method statically and wrap a non-null
 * result in IActivityManager. If lookup failed, the call returns null, or invocation throws a
 * caught reflection exception, they log and return null, so callers must check for null.
 */
package com.syteza.camera.reflect.android.app;

import android.os.IBinder;

import com.syteza.camera.developer.debug.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides access to android.app.ActivityManagerNative through reflection.
 */
public final class ActivityManagerNative {
    private static final String CLASS_NAME =
            "android.app.ActivityManagerNative";

    private static final Log.Tag TAG = new Log.Tag(ActivityManagerNative.class.getSimpleName());

    private static final String METHOD_AS_INTERFACE = "asInterface";
    private static final String METHOD_GET_DEFAULT = "getDefault";

    /**
     * Left null when the class or method lookup fails.
     */
    private static Method sMethodAsInterface;
    private static Method sMethodGetDefault;

    public static final boolean IS_INITIALIZED;
    
    static {
        // A missing class, a linkage error or a missing method makes the initializer leave
        // IS_INITIALIZED false rather than fail class loading.
        boolean initialized = true;
        
        try {
            Class<?> anClass =  Class.forName(CLASS_NAME);
            sMethodAsInterface = anClass.getDeclaredMethod(METHOD_AS_INTERFACE, IBinder.class);
            sMethodGetDefault = anClass.getDeclaredMethod(METHOD_GET_DEFAULT);
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException e) {
            Log.w(TAG, "unable to initialize class");
            initialized = false;
        }

        IS_INITIALIZED = initialized;
    }

    /** This class is not instantiable. */
    private ActivityManagerNative() {
    }
    
    public static IActivityManager asInterface(IBinder binder) {
        try {
            if (IS_INITIALIZED) {
                // The receiver is null because asInterface is static.
                Object result = sMethodAsInterface.invoke(null, binder);
                if (result != null) {
                    return new IActivityManager(result);
                }
            }
        } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            Log.w(TAG, "unable to invoke asInterface");
        }
        return null;
    }
    
    public static IActivityManager getDefault() {
        try {
            // The extra null check also covers a partial lookup, where the first method was found
            // but the lookup stopped before getDefault.
            if (IS_INITIALIZED && sMethodGetDefault != null) {
                Object result = sMethodGetDefault.invoke(null);
                if (result != null) {
                    return new IActivityManager(result);
                }
            }
        } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            Log.w(TAG, "unable to invoke getDefault");
        }
        return null;
    }
}
