/*
 * Declares a registry that maps content Uris to capture sessions and to per-Uri error message ids.
 * It also returns on-disk session directories and fans session events out to registered listeners.
 * createNewSession builds a session, and putSession, getSession and removeSession maintain the Uri
 * map. The SessionListener callbacks report each Uri from queueing through capture and processing
 * to success, failure or cancel.
 */
package com.syteza.camera.session;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 *持有（捕获）会话和错误消息跨相机模块切换的条件的记录
 */
public interface CaptureSessionManager {

    /**
     * 创建session
     */
    CaptureSession createNewSession(String title, long sessionStartTime);

    /**获取session, 如果session不存在， return {@code null} */
    CaptureSession getSession(Uri contentUri);

    /**删除处于给定uri的session */
    CaptureSession removeSession(Uri contentUri);

    /**将给定的session保存在给定的uri上 */
    void putSession(Uri contentUri, CaptureSession session);

    /**
     * 创建或返回指定的名称为 {@code subdirName}的目录，并返回该目录
     */
    File getSessionDirectory(String subdirName) throws IOException;

    /**
     * 返回给定Uri的临时session的错误消息的资源id
     */
    int getErrorMessageId(Uri contentUri);

    /**如果临时session存在错误，则为' true ' */
    boolean hasErrorMessage(Uri contentUri);

    /**
     * 把session的错误消息id添加到错误信息存储中
     */
    void putErrorMessage(Uri contentUri, int errorMessageId);

    /**
     * 删除给定Uri的Session的错误消息
     */
    void removeErrorMessage(Uri contentUri);

    void fillTemporarySession(SessionListener listener);

    void addSessionListener(SessionListener listener);

    boolean hasSessionListener(SessionListener listener);

    void removeSessionListener(SessionListener listener);

    void removeAllSessionListener();

    /**
     * Every callback except onSessionCaptureIndicatorUpdate identifies its session by content Uri.
     */
    interface SessionListener {
        void onSessionQueued(Uri sessionUri);

        void onSessionStart(Uri sessinUri);

        void onSessionProgress(Uri sessionUri, float progress);

        /**
         * This callback carries no Uri, only the bitmap and its rotation in degrees, so it cannot
         * be matched to a particular session.
         */
        void onSessionCaptureIndicatorUpdate(Bitmap bitmap, int rotationDegrees);

        void onSessionThumbnailUpdate(Uri sessionUri);

        /**捕获结束，从硬件传输完成 */
        void onSessionCaptureDone(Uri sessionUri);

        /**图片已经完全处理结束, 并保存到了磁盘中 */
        void onSessionDone(Uri sessionUri);

        /**
         * reason is an int code, and keepEntry is an extra flag passed alongside it.
         */
        void onSessionFailed(Uri sessionUri, int reason, boolean keepEntry);

        void onSessionCanceled(Uri sessionUri);
    }

}
