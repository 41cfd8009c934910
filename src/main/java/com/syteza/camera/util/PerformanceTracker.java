package com.syteza.camera.util;

import android.os.SystemClock;

/**
 * Times camera events reported by the modules. Event 8 is a recording that started, event 9 a
 * recording that stopped; the span between them is the recording duration.
 */
public class PerformanceTracker {
    private static final int EVENT_RECORDING_STARTED = 8;
    private static final int EVENT_RECORDING_STOPPED = 9;
    private static final long UNKNOWN = -1;

    private static long sRecordingStartMs = UNKNOWN;
    private static long sRecordingDurationMs = UNKNOWN;

    private PerformanceTracker() {
    }

    public static synchronized void onEvent(int event) {
        long now = SystemClock.elapsedRealtime();
        switch (event) {
            case EVENT_RECORDING_STARTED:
                sRecordingStartMs = now;
                sRecordingDurationMs = UNKNOWN;
                break;
            case EVENT_RECORDING_STOPPED:
                if (sRecordingStartMs != UNKNOWN) {
                    sRecordingDurationMs = now - sRecordingStartMs;
                    sRecordingStartMs = UNKNOWN;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Length of the last finished recording in whole seconds, as a string; "-1" when no
     * recording has both started and stopped.
     */
    public static synchronized String getRecordingDuration() {
        if (sRecordingDurationMs == UNKNOWN) {
            return String.valueOf(UNKNOWN);
        }
        return String.valueOf(sRecordingDurationMs / 1000);
    }
}
