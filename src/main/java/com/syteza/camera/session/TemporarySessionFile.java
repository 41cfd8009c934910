package com.syteza.camera.session;

import java.io.File;
import java.io.IOException;

/**
 * A file in a session sub-directory (see {@link CaptureSessionManager#getSessionDirectory}) where a
 * session can keep intermediate data before it is saved. The file is only created on disk by
 * whoever writes it; {@link #delete} removes it when the session is finalized.
 */
public class TemporarySessionFile {
    private final CaptureSessionManager mSessionManager;
    private final String mSubDirectory;
    private final String mTitle;
    private File mFile;

    public TemporarySessionFile(CaptureSessionManager sessionManager, String subDirectory,
            String title) {
        mSessionManager = sessionManager;
        mSubDirectory = subDirectory;
        mTitle = title;
    }

    /** The file's path, creating its directory first. */
    public synchronized File prepare() throws IOException {
        if (mFile == null) {
            File directory = mSessionManager.getSessionDirectory(mSubDirectory);
            mFile = new File(directory, mTitle + ".jpg");
        }
        return mFile;
    }

    public synchronized boolean isUsable() {
        return mFile != null;
    }

    public synchronized void delete() {
        if (mFile != null) {
            if (mFile.exists() && !mFile.delete()) {
                mFile.deleteOnExit();
            }
            mFile = null;
        }
    }
}
