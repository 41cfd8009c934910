/*
 * AutoCloseable whose close declares no checked exception, so callers need no catch block.
 */
package com.syteza.camera.async;

public interface SafeCloseable extends AutoCloseable {

    @Override
    void close();
}
