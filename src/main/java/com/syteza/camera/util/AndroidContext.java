package com.syteza.camera.util;

import android.content.Context;

/**
 * Holds the application context for code that has no other way to reach one.
 * CameraApp.onCreate calls initialize before anything reads it.
 */
public class AndroidContext {
    private static AndroidContext sInstance;

    private final Context mContext;

    private AndroidContext(Context context) {
        mContext = context;
    }

    /** Only the first call takes effect; later calls keep the context already held. */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidContext(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    /**
     * @throws IllegalStateException if initialize has not run yet
     */
    public static synchronized AndroidContext instance() {
        if (sInstance == null) {
            throw new IllegalStateException("AndroidContext.initialize has not been called");
        }
        return sInstance;
    }

    public Context get() {
        return mContext;
    }
}
