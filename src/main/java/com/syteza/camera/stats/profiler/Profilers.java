package com.syteza.camera.stats.profiler;

import android.os.SystemClock;

import com.syteza.camera.developer.debug.Log;

/**
 * The app's profilers. A guard profiler logs only the steps and totals that take longer than
 * its limit, so slow start-up, open and close paths show in the log and fast ones stay quiet.
 */
public class Profilers {
    private static final Log.Tag TAG = new Log.Tag("Profiler");
    /** Steps slower than this many milliseconds are logged by guard profilers. */
    private static final long DEFAULT_GUARD_MS = 15;

    private static final Profilers INSTANCE = new Profilers();

    private final Profiler mGuard = new GuardProfiler(DEFAULT_GUARD_MS);

    private Profilers() {
    }

    public static Profilers instance() {
        return INSTANCE;
    }

    /** The guard profiler with the default limit. */
    public Profiler guard() {
        return mGuard;
    }

    /** A started guard profile for name. */
    public Profile guard(String name) {
        return mGuard.create(name).start();
    }

    private static final class GuardProfiler implements Profiler {
        private final long mLimitMs;

        GuardProfiler(long limitMs) {
            mLimitMs = limitMs;
        }

        @Override
        public Profile create(String name) {
            return new GuardProfile(name, mLimitMs);
        }
    }

    private static final class GuardProfile implements Profile {
        private final String mName;
        private final long mLimitMs;
        private long mStartMs;
        private long mLastMs;

        GuardProfile(String name, long limitMs) {
            mName = name;
            mLimitMs = limitMs;
        }

        @Override
        public Profile start() {
            mStartMs = SystemClock.elapsedRealtime();
            mLastMs = mStartMs;
            return this;
        }

        @Override
        public void mark() {
            mark("");
        }

        @Override
        public void mark(String reason) {
            long now = SystemClock.elapsedRealtime();
            report(now - mLastMs, "step", reason);
            mLastMs = now;
        }

        @Override
        public void stop() {
            stop("");
        }

        @Override
        public void stop(String reason) {
            long now = SystemClock.elapsedRealtime();
            report(now - mLastMs, "step", reason);
            report(now - mStartMs, "total", "");
            mLastMs = now;
        }

        private void report(long durationMs, String kind, String reason) {
            if (durationMs > mLimitMs) {
                Log.w(TAG, "[" + mName + "] " + kind + " " + durationMs + "ms"
                        + (reason == null || reason.isEmpty() ? "" : " " + reason));
            }
        }
    }
}
