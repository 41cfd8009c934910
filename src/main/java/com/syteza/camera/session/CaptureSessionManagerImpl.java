/*
 * Sessions come from the factory, which receives this manager and the one shared notifier, and
 * putSession files a session under its content Uri. Each notifier call posts a runnable that
 * copies the listener list and calls every listener, so callbacks run on the UI thread without
 * holding the listener lock. The session map, the error-message map and the listener list each
 * have their own monitor. No method holds two of these monitors at once.
 */
package com.syteza.camera.session;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the sessions in progress by their Uri and their error messages, and hands the sessions'
 * stage reports to the registered listeners on the main thread. A session that is done, canceled,
 * or failed without keeping its entry is finalized after the listeners heard of it.
 */
public class CaptureSessionManagerImpl implements CaptureSessionManager {
    /**
     * Used only by createNewSession; the session it makes is not put into mSessions here.
     */
    private final CaptureSessionFactory mSessionFactory;
    /**
     * Parent of every directory that getSessionDirectory hands out.
     */
    private final File mSessionStorageDirectory;
    /**
     * Bound to the main looper whatever thread builds the manager, so every notifier runnable runs
     * on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap keeps insertion order, so fillTemporarySession replays sessions in the order
     * they were put. Putting an existing Uri again replaces its session but keeps its place.
     */
    private final Map<Uri, CaptureSession> mSessions = new LinkedHashMap<>();
    /**
     * Entries stay until removeErrorMessage; finalizing a session does not clear them here.
     */
    private final Map<Uri, Integer> mErrorMessages = new HashMap<>();
    /**
     * Duplicates are allowed: a listener added twice hears each stage twice, and
     * removeSessionListener drops only the first copy.
     */
    private final LinkedList<SessionListener> mListeners = new LinkedList<>();

    /**
     * The single notifier handed to every session the factory creates. Its calls may come from any
     * thread and only enqueue work.
     */
    private final SessionNotifier mNotifier = new SessionNotifier() {
        @Override
        public void notifyTaskQueued(Uri uri) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionQueued(uri);
                }
            });
        }

        @Override
        public void notifyTaskStart(Uri uri) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionStart(uri);
                }
            });
        }

        @Override
        public void notifyTaskProgress(Uri uri, float progress) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionProgress(uri, progress);
                }
            });
        }

        @Override
        public void notifyCaptureIndicatorUpdate(Bitmap indicator, int rotationDegrees) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionCaptureIndicatorUpdate(indicator, rotationDegrees);
                }
            });
        }

        @Override
        public void notifySessionThumbnailAvailable(Uri uri) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionThumbnailUpdate(uri);
                }
            });
        }

        @Override
        public void notifyTaskCaptureDone(Uri uri) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionCaptureDone(uri);
                }
            });
        }

        @Override
        public void notifyTaskDone(Uri uri) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionDone(uri);
                }
                // Runs after every listener has returned, inside the same runnable, so listeners
                // can still find the session with getSession while handling onSessionDone.
                finalizeSession(uri);
            });
        }

        @Override
        public void notifyTaskFailed(Uri uri, int failureMessageId, boolean keepEntry) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionFailed(uri, failureMessageId, keepEntry);
                }
                // With keepEntry true the session is not finalized and stays registered under its
                // Uri.
                if (!keepEntry) {
                    finalizeSession(uri);
                }
            });
        }

        @Override
        public void notifyTaskCanceled(Uri uri) {
            post(() -> {
                for (SessionListener listener : listeners()) {
                    listener.onSessionCanceled(uri);
                }
                finalizeSession(uri);
            });
        }
    };

    /**
     * @param sessionFactory makes each new session
     * @param sessionStorageDirectory the directory under which sessions keep temporary files
     */
    public CaptureSessionManagerImpl(CaptureSessionFactory sessionFactory,
            File sessionStorageDirectory) {
        mSessionFactory = sessionFactory;
        mSessionStorageDirectory = sessionStorageDirectory;
    }

    private void post(Runnable runnable) {
        // Always posted, so listeners hear the stages in the order the sessions reported them.
        mMainHandler.post(runnable);
    }

    /**
     * The copy is taken under the lock so each runnable loops without holding it. A listener that
     * adds or removes listeners during a callback changes only the next copy, which avoids
     * ConcurrentModificationException.
     */
    private List<SessionListener> listeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    private void finalizeSession(Uri uri) {
        if (uri == null) {
            return;
        }
        // Finds a session only if one was put under this Uri; an unknown or already removed Uri
        // finalizes nothing.
        CaptureSession session = getSession(uri);
        if (session != null) {
            session.finalizeSession();
        }
    }

    @Override
    public CaptureSession createNewSession(String title, long sessionStartTime) {
        // Passes this manager and mNotifier so the session can reach both; adding it to mSessions
        // is left to putSession.
        return mSessionFactory.createNewSession(this, mNotifier, title, sessionStartTime);
    }

    @Override
    public CaptureSession getSession(Uri contentUri) {
        synchronized (mSessions) {
            return mSessions.get(contentUri);
        }
    }

    @Override
    public CaptureSession removeSession(Uri contentUri) {
        synchronized (mSessions) {
            return mSessions.remove(contentUri);
        }
    }

    @Override
    public void putSession(Uri contentUri, CaptureSession session) {
        synchronized (mSessions) {
            mSessions.put(contentUri, session);
        }
    }

    @Override
    public File getSessionDirectory(String subdirName) throws IOException {
        File directory = new File(mSessionStorageDirectory, subdirName);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists. A plain file with this name makes both checks fail, so an IOException is thrown.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create session directory " + directory);
        }
        return directory;
    }

    @Override
    public int getErrorMessageId(Uri contentUri) {
        synchronized (mErrorMessages) {
            Integer messageId = mErrorMessages.get(contentUri);
            // -1 marks no message: an unknown Uri gives -1, while a stored id is returned unboxed.
            return messageId == null ? -1 : messageId;
        }
    }

    @Override
    public boolean hasErrorMessage(Uri contentUri) {
        synchronized (mErrorMessages) {
            return mErrorMessages.containsKey(contentUri);
        }
    }

    @Override
    public void putErrorMessage(Uri contentUri, int errorMessageId) {
        synchronized (mErrorMessages) {
            mErrorMessages.put(contentUri, errorMessageId);
        }
    }

    @Override
    public void removeErrorMessage(Uri contentUri) {
        synchronized (mErrorMessages) {
            mErrorMessages.remove(contentUri);
        }
    }

    /** Tells the listener about every session still in progress, with its progress. */
    @Override
    public void fillTemporarySession(SessionListener listener) {
        List<Map.Entry<Uri, CaptureSession>> sessions;
        synchronized (mSessions) {
            // Entries are copied under the lock and the listener is called outside it, on the
            // caller's thread rather than posted to the main thread.
            sessions = new ArrayList<>(mSessions.entrySet());
        }
        for (Map.Entry<Uri, CaptureSession> entry : sessions) {
            listener.onSessionQueued(entry.getKey());
            // Each session yields onSessionQueued followed by onSessionProgress with its current
            // getProgress() value.
            listener.onSessionProgress(entry.getKey(), entry.getValue().getProgress());
        }
    }

    @Override
    public void addSessionListener(SessionListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    @Override
    public boolean hasSessionListener(SessionListener listener) {
        synchronized (mListeners) {
            return mListeners.contains(listener);
        }
    }

    @Override
    public void removeSessionListener(SessionListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void removeAllSessionListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }
}
