package com.syteza.camera.testing;

/*
 * The host's part of a start under Robolectric: the permissions a user grants, the camera device
 * stand-in, the media provider stand-in (content://media), the mounted shared storage, the launch
 * of the activity, and the display that a device's window system would give the GL preview
 * (Robolectric has no EGL window surface, so GLSurfaceView's own GL thread is stopped and a thread
 * of the host plays it: it runs the events queued to the GL thread and calls the preview renderer,
 * in the GL thread's order).
 */

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;

import com.lenovo.menu_assistant.ovr.OvrService;
import com.syteza.ai.aiservice.AIManagerService;
import com.syteza.camera.CaptureActivity;
import com.syteza.camera.renderer.view.CameraGLSurfaceView;
import com.syteza.wifip2p.LenovoOneEngineService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    /** The GL view whose GL thread the host plays, and that thread. */
    private static WeakReference<CameraGLSurfaceView> sGlView = new WeakReference<>(null);
    private static ExecutorService sGlThread;

    private AppHost() {
    }

    /** Grants the permissions, registers the cameras and starts CaptureActivity up to resumed. */
    public static ActivityController<CaptureActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CameraDeviceStandIn.reset();
        CameraDeviceStandIn.register();
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(QuietMicrophone::new);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        mountPrimaryStorage(app);
        bindVendorServices(app);
        if (intent == null) {
            intent = new Intent(app, CaptureActivity.class);
        }
        ActivityController<CaptureActivity> controller =
                Robolectric.buildActivity(CaptureActivity.class, intent).create();
        playGlThread(findGlView(controller.get()));
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        showPreview(controller.get());
        return controller;
    }

    /** The device's shared storage: the emulated primary volume, mounted, 2 GiB free. */
    static void mountPrimaryStorage(Application app) {
        File root = Environment.getExternalStorageDirectory();
        // On a device the public folders (DCIM, ...) are on this volume, where MediaStore keeps them.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        StorageVolume volume = new StorageVolume("emulated;0", root, root, "Internal shared storage",
                true, false, true, false, false, 0L, Process.myUserHandle(), null, null,
                Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
    }

    /** The other apps' services the camera binds: their stand-ins, as a device's apps would answer. */
    static void bindVendorServices(Application app) {
        bind(app, new ComponentName("com.syteza.ai.aiservice", "com.syteza.ai.aiservice.AIManagerService"),
                Robolectric.setupService(AIManagerService.class).onBind(null));
        ComponentName ovr = new ComponentName("com.lenovo.menu_assistant", "com.lenovo.menu_assistant.ovr.OvrService");
        shadowOf(app.getPackageManager()).installPackage(packageInfo(ovr.getPackageName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.lenovo.menu_assistant.OVR_SERVICE").setComponent(ovr), ovr,
                Robolectric.setupService(OvrService.class).onBind(null));
        bind(app, new ComponentName("com.syteza.wifip2p", "com.syteza.wifip2p.LenovoOneEngineService"),
                Robolectric.setupService(LenovoOneEngineService.class).onBind(null));
    }

    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        return info;
    }

    private static void bind(Application app, ComponentName component, IBinder binder) {
        Intent intent = new Intent().setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    /** Gives the GL view its surface and draws a first frame, then lets the app settle. */
    public static void showPreview(CaptureActivity activity) {
        CameraGLSurfaceView view = findGlView(activity);
        int w = Math.max(view.getWidth(), 1080);
        int h = Math.max(view.getHeight(), 1920);
        view.surfaceCreated(view.getHolder());
        onGlThread(() -> {
            runGlEvents(view);
            view.mTextureRender.onSurfaceCreated(null, null);
            view.mTextureRender.onSurfaceChanged(null, w, h);
        });
        createSurfaces(activity.getWindow().getDecorView(), view);
        settle();
        drawFrames(activity, 1);
    }

    /** The window system gives every other SurfaceView of the window its surface. */
    private static void createSurfaces(android.view.View view, android.view.View glView) {
        if (view instanceof android.view.SurfaceView && view != glView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i), glView);
            }
        }
    }

    /** The stand-in answers the preview request count times; each frame is drawn on the GL thread. */
    public static void drawFrames(CaptureActivity activity, int count) {
        CameraGLSurfaceView view = findGlView(activity);
        for (int i = 0; i < count; i++) {
            CameraDeviceStandIn.deliverPreviewFrames(1);
            settle();
            onGlThread(() -> {
                runGlEvents(view);
                view.mTextureRender.onDrawFrame(null);
            });
            settle();
        }
    }

    /**
     * Lets the app run (preview frames drawn, its threads given time) until the condition holds or
     * the time is up; returns whether it holds.
     */
    public static boolean runUntil(CaptureActivity activity, java.util.function.BooleanSupplier condition,
            long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            drawFrames(activity, 1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Runs what the app posted to the main looper, its own handler threads and the GL thread. */
    public static void settle() {
        CameraGLSurfaceView view = sGlView.get();
        for (int i = 0; i < 5; i++) {
            if (view != null) {
                onGlThread(() -> runGlEvents(view));
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof android.os.HandlerThread && ((android.os.HandlerThread) t).getLooper() != null) {
                    Looper looper = ((android.os.HandlerThread) t).getLooper();
                    // What is queued runs first: it may start a codec that calls the thread back
                    // without end, and such a thread is not waited for.
                    if (!ShadowPersistentSurfaceCodec.callsBack(t)) {
                        runQueued(looper);
                    }
                    if (!ShadowPersistentSurfaceCodec.callsBack(t)) {
                        shadowOf(looper).idle();
                    }
                }
            }
        }
    }

    /** Waits (a while at most) until the looper has run what is queued on it now. */
    private static void runQueued(Looper looper) {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        if (new android.os.Handler(looper).post(done::countDown)) {
            try {
                done.await(2, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs task on the GL thread the host plays for the preview view, and waits for it. */
    public static void onGlThread(Runnable task) {
        try {
            sGlThread.submit(task).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the view's own GL thread (it has no EGL here) and starts one the host drives, which the
     * view knows as its render thread.
     */
    private static void playGlThread(CameraGLSurfaceView view) {
        ReflectionHelpers.callInstanceMethod(glThreadOf(view), "requestExitAndWait");
        if (sGlThread != null) {
            sGlThread.shutdown();
        }
        sGlThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "GLThread (host)");
            t.setDaemon(true);
            return t;
        });
        // The view notes its render thread when the GL thread makes the window surface through its
        // factory; javax EGL10 can't load here (native), so the host's thread is noted directly.
        onGlThread(() -> ReflectionHelpers.setField(view, "mGLThread", Thread.currentThread()));
        sGlView = new WeakReference<>(view);
    }

    /** Runs the events queued to the GL thread (GLSurfaceView.queueEvent), oldest first. */
    private static void runGlEvents(CameraGLSurfaceView view) {
        Object lock = ReflectionHelpers.getStaticField(GLSurfaceView.class, "sGLThreadManager");
        ArrayList<Runnable> queue = ReflectionHelpers.getField(glThreadOf(view), "mEventQueue");
        while (true) {
            Runnable event;
            synchronized (lock) {
                if (queue.isEmpty()) {
                    return;
                }
                event = queue.remove(0);
            }
            event.run();
        }
    }

    /** GLSurfaceView's own GL thread (the view class has a field of the same name). */
    private static Object glThreadOf(GLSurfaceView view) {
        try {
            java.lang.reflect.Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static CameraGLSurfaceView findGlView(CaptureActivity activity) {
        return activity.findViewById(com.syteza.camera.R.id.preview_gl_view);
    }
}
