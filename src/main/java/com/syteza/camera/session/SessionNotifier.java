package com.syteza.camera.session;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * How a {@link CaptureSession} tells the session listeners about its stages. Each call maps to
 * the {@link CaptureSessionManager.SessionListener} callback of the same stage.
 */
public interface SessionNotifier {
    void notifyTaskQueued(Uri uri);

    void notifyTaskStart(Uri uri);

    void notifyTaskProgress(Uri uri, float progress);

    void notifyCaptureIndicatorUpdate(Bitmap indicator, int rotationDegrees);

    void notifySessionThumbnailAvailable(Uri uri);

    void notifyTaskCaptureDone(Uri uri);

    void notifyTaskDone(Uri uri);

    void notifyTaskFailed(Uri uri, int failureMessageId, boolean keepEntry);

    void notifyTaskCanceled(Uri uri);
}
