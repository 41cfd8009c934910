/*
 * Closes a Closeable, ignoring null and swallowing any exception, for use in finally blocks.
 */
package com.syteza.camera.developer.common;

import java.io.Closeable;

public class StreamUtil {
    public static <T extends Closeable> void closeSilently(T obj) {
        if (obj == null) return;
        try {
            obj.close();
        } catch (Exception ignored) {
            // ignore
        }
    }
}
