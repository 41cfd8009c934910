/*
 * HandlerExecutor whose create factory binds it to the main looper, so commands run on the UI
 * thread.
 */
package com.syteza.camera.async;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor extends HandlerExecutor {

    public MainThreadExecutor(Handler handler) {
        super(handler);
    }

    public static MainThreadExecutor create() {
        return new MainThreadExecutor(new Handler(Looper.getMainLooper()));
    }
}
