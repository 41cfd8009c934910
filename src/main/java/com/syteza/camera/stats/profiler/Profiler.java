package com.syteza.camera.stats.profiler;

/**
 * Makes profiles that report in the same way.
 */
public interface Profiler {
    /** A new profile for name, not yet started. */
    Profile create(String name);
}
