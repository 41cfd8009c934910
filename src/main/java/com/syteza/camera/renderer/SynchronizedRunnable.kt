/*
 * Runs the wrapped Runnable while holding the given lock.
 */
package com.syteza.camera.renderer

class SynchronizedRunnable(lock: Any, private val runnable: Runnable) : Runnable {
    private val lock: Any = lock

    override fun run() {
        synchronized(lock) {
            runnable.run()
        }
    }
}
