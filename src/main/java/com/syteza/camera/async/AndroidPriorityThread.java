/*
 * Thread that sets the given Android thread priority on itself, then runs its task.
 */
package com.syteza.camera.async;

public class AndroidPriorityThread extends Thread {

    private final int mAndroidThreadPriority;

    public AndroidPriorityThread(int androidThreadPriority, Runnable task) {
        super(task);
        mAndroidThreadPriority = androidThreadPriority;
    }

    @Override
    public void run() {
        // Called here, not in the constructor, so the priority applies to this new thread rather
        // than to the caller.
        android.os.Process.setThreadPriority(mAndroidThreadPriority);
        super.run();
    }
}
