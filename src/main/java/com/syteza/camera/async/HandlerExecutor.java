/*
 * Adapts an Android Handler to Executor: each submitted command is posted to the handler's message
 * queue and runs on that handler's looper thread.
 */
package com.syteza.camera.async;

import android.os.Handler;

import java.util.concurrent.Executor;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HandlerExecutor implements Executor {

    private final Handler mHandler;

    public HandlerExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable command) {
        mHandler.post(command);
    }
}
