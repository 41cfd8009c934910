/*
 * Application class that, on create, records itself as a static instance and sets up the
 * context-based singletons. AndroidContext comes first because CameraServicesImpl reads its
 * context. It then sets up multi-display handling, records the first-run time and clears all
 * notifications, timing those last two steps. Activities report start, stop, resume and pause
 * here, and two counters kept at zero or more tell whether a camera activity is started or
 * resumed.
 */
package com.syteza.camera.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.stats.profiler.Profile;
import com.syteza.camera.stats.profiler.Profilers;
import com.syteza.camera.util.AndroidContext;
import com.syteza.camera.util.AndroidServices;

public class CameraApp extends Application {
    public static final Log.Tag TAG = new Log.Tag("CameraApp");

    private static final boolean WAIT_FOR_DEBUGGER_ON_START = false;

    private static CameraApp sInstance;

    private int mStartRefCount;
    private int mResumeRefCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this object to any code that runs during the rest of
        // onCreate.
        setInstance(this);
        Context appContext = getApplicationContext();
        AndroidContext.initialize(appContext);
        AppFeatures.getInstance(appContext);
        MultiDisplayManager.init(this, CameraDeviceInfo.getInstance().getDefaultScreenDpi(),
                CameraDeviceInfo.getInstance().getDefaultSmallestWidth());
        // The profile starts only after display setup, so it times just the first-run and
        // notification steps.
        Profile profile = Profilers.instance().guard("CameraApp onCreate()");
        FirstRunDetector.instance().initializeTimeOfFirstRun(appContext);
        profile.mark("initializeTimeOfFirstRun");
        clearNotifications();
        profile.stop("clearNotifications");
    }

    public static CameraApp getInstance() {
        return sInstance;
    }

    private static void setInstance(CameraApp application) {
        sInstance = application;
    }

    private void clearNotifications() {
        AndroidServices androidServices = AndroidServices.instance();
        NotificationManager notificationManager = androidServices.provideNotificationManager();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void onActivityStart() {
        mStartRefCount++;
    }

    public void onActivityStop() {
        mStartRefCount--;
        // Clamped at zero: a stop with no matching start leaves 0 rather than -1, so the next
        // start counts as one.
        if (mStartRefCount <= 0) {
            mStartRefCount = 0;
        }
    }

    public void onActivityCreate() {}

    public void onActivityDestroy() {}

    public void onActivityResume() {
        mResumeRefCount++;
    }

    public void onActivityPause() {
        mResumeRefCount--;
        if (mResumeRefCount <= 0) {
            mResumeRefCount = 0;
        }
    }

    /**
     * True while more resumes than pauses have been reported.
     */
    public boolean isCameraActivityRunning() {
        return mResumeRefCount > 0;
    }

    public boolean isCameraActivityStarted() {
        return mStartRefCount > 0;
    }

    public boolean isNeedDismissKeyguard() {
        return false;
    }
}
