package com.syteza.camera.session;

/**
 * 生成 {@link CaptureSession} 对象
 * 使用 {@link CaptureSessionManager}.
 */
public interface CaptureSessionFactory {
    /**Returns a new session for a given time and title. */
    CaptureSession createNewSession(CaptureSessionManager sessionManager, SessionNotifier sessionNotifier, String title, long sessionStartMillis);
}
