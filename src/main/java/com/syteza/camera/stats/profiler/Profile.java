package com.syteza.camera.stats.profiler;

/**
 * One timed run of a named piece of work: start() begins it, mark() records the time since the
 * previous mark, and stop() records the last step and the total.
 */
public interface Profile {
    /** Starts (or restarts) the timer and returns this profile. */
    Profile start();

    /** Records the step since the last mark. */
    void mark();

    /** Records the step since the last mark under a reason. */
    void mark(String reason);

    /** Records the last step and the total time, and ends the profile. */
    void stop();

    /** Like stop(), with a reason for the last step. */
    void stop(String reason);
}
