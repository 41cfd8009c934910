/*
 * Wraps an object returned through ActivityManagerNative and calls four of its methods by
 * reflection. The constructor looks up each method on the object's runtime class in its own try
 * block, so one missing method does not stop the others, and a failed lookup leaves that field
 * null. Each public method checks its field, invokes the method on the wrapped object, and logs
 * instead of throwing when the method is missing or the call fails. Only setReserveFreeKBytes
 * reports an outcome, as 0 or -1.
 */
package com.syteza.camera.reflect.android.app;

import com.syteza.camera.developer.debug.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IActivityManager {
    /** The log tag for this class. */
    private static final Log.Tag TAG = new Log.Tag("IActivityManager");

    private static final String METHOD_KILL_ALL_BACKGROUND_PROCESSES 
        = "killAllBackgroundProcesses";
    private static final String METHOD_SET_RESERVE_FREE_KBYTES = "setReserveFreeKBytes";
    private static final String METHOD_SET_EXTRA_FREE_KBYTES = "setExtraFreeKBytes";
    private static final String METHOD_SET_SWAPPINESS = "setSwappiness";

    /**
     * Each field is null when its lookup failed; the public methods test for null before invoking.
     */
    private Method mKillAllBackgroundProcesses;
    private Method mSetReserveFreeKbytes;
    private Method mSetExtraFreeKbytes;
    private Method mSetSwappiness;

    // This object holds the android.app.IActivityManager in binder.
    private final Object mIActivityManager;

    /**
     * Constructs this android.app.IActivityManager interface.
     * 
     * @param iActivityManagerObject  The android.app.IActivityManager in binder.
     */
    public IActivityManager(Object iActivityManagerObject) {
        // A null argument throws NullPointerException at getClass below; ActivityManagerNative
        // only passes non-null results.
        mIActivityManager = iActivityManagerObject;

        // getDeclaredMethod finds only methods declared by this runtime class itself, not ones
        // inherited from a superclass.
        Class<?> iActivityManagerClass = iActivityManagerObject.getClass();

        try {
            mKillAllBackgroundProcesses = 
                    iActivityManagerClass.getDeclaredMethod(METHOD_KILL_ALL_BACKGROUND_PROCESSES);
        } catch (LinkageError | NoSuchMethodException e) {
            Log.d(TAG, "unable to initialize class");
        }
        
        try {
            // Parameter types must match exactly, so the primitive int.class is used rather than
            // Integer.
            mSetReserveFreeKbytes = iActivityManagerClass
                    .getDeclaredMethod(METHOD_SET_RESERVE_FREE_KBYTES, int.class);
        } catch (LinkageError | NoSuchMethodException e) {
            Log.d(TAG, "unable to initialize class");
        }
        
        try {
            mSetExtraFreeKbytes = iActivityManagerClass
                    .getDeclaredMethod(METHOD_SET_EXTRA_FREE_KBYTES
                            , int.class, int.class);
        } catch (LinkageError | NoSuchMethodException e) {
            Log.d(TAG, "unable to initialize class");
        }
        
        try {
            mSetSwappiness = iActivityManagerClass.getDeclaredMethod(METHOD_SET_SWAPPINESS
                    , int.class, int.class);
        } catch (LinkageError | NoSuchMethodException e) {
            Log.d(TAG, "unable to initialize class");
        }

    }
    
    public void killAllBackgroundProcesses() {
        try {
            if (mKillAllBackgroundProcesses != null) {
                // Any value returned by the invoked method is discarded.
                mKillAllBackgroundProcesses.invoke(mIActivityManager);
            } else {
                Log.d(TAG, "unable to invoke killAllBackgroundProcesses, class not initialized");
            }
        } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "unable to invoke killAllBackgroundProcesses");
        }
    }
    
    public int setReserveFreeKBytes(int reserve) {
        try {
            if (mSetReserveFreeKbytes != null) {
                mSetReserveFreeKbytes.invoke(mIActivityManager, reserve);
                // 0 only means invoke returned without throwing; the invoked method's own return
                // value is ignored.
                return 0;
            } else {
                Log.d(TAG, "unable to invoke setReserveFreeKBytes, class not initialized");
            }
        } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "unable to invoke setReserveFreeKBytes");
        }
        // -1 covers both a method that was never found and a call that threw a caught exception.
        return -1;
    }
    
    public void setExtraFreeKBytes(int reserve, int flags) {
        try {
            if (mSetExtraFreeKbytes != null) {
                // The two ints are passed in order, as the method's two int parameters.
                mSetExtraFreeKbytes.invoke(mIActivityManager, reserve, flags);
            } else {
                Log.d(TAG, "unable to invoke setExtraFreeKBytes, class not initialized");
            }
        } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "unable to invoke setExtraFreeKBytes");
        }
    }
    
    public void setSwappiness(int reserve, int swappiness) {
        try {
            if (mSetSwappiness != null) {
                // As with setExtraFreeKBytes, both ints are passed positionally and nothing is
                // reported back to the caller.
                mSetSwappiness.invoke(mIActivityManager, reserve, swappiness);
            } else {
                Log.d(TAG, "unable to invoke setSwappiness, class not initialized");
            }
        } catch (SecurityException | IllegalAccessException | InvocationTargetException e) {
            Log.d(TAG, "unable to invoke setSwappiness");
        }
    }
}
