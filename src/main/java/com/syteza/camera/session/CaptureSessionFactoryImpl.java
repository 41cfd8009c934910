/*
 * Hands each new CaptureSessionImpl the one ContentResolver given at construction, which the
 * session uses to store its pictures through MediaStore.
 */
package com.syteza.camera.session;

import android.content.ContentResolver;

/**
 * Makes the sessions that store their pictures through the given ContentResolver (MediaStore).
 */
public class CaptureSessionFactoryImpl implements CaptureSessionFactory {
    private final ContentResolver mContentResolver;

    public CaptureSessionFactoryImpl(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public CaptureSession createNewSession(CaptureSessionManager sessionManager,
            SessionNotifier sessionNotifier, String title, long sessionStartMillis) {
        // Each call makes a fresh session; none are kept here.
        return new CaptureSessionImpl(title, sessionStartMillis, sessionManager, sessionNotifier,
                mContentResolver);
    }
}
