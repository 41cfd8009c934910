package com.syteza.camera.testing;

/*
 * The host's part of a start under Robolectric: the permissions a user grants, the camera device
 * stand-in, the media provider stand-in (content://media), the mounted shared storage, the launch of the activity, and the display that a device's window system would give
 * the GL preview (Robolectric has no EGL window surface, so the frames are drawn by calling the
 * preview renderer as GLSurfaceView's thread would).
 */

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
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

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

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
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        mountPrimaryStorage(app);
        bindVendorServices(app);
        if (intent == null) {
            intent = new Intent(app, CaptureActivity.class);
        }
        ActivityController<CaptureActivity> controller =
                Robolectric.buildActivity(CaptureActivity.class, intent).setup();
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
        bind(app, new ComponentName("com.lenovo.menu_assistant", "com.lenovo.menu_assistant.ovr.OvrService"),
                Robolectric.setupService(OvrService.class).onBind(null));
        bind(app, new ComponentName("com.syteza.wifip2p", "com.syteza.wifip2p.LenovoOneEngineService"),
                Robolectric.setupService(LenovoOneEngineService.class).onBind(null));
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
        view.mTextureRender.onSurfaceCreated(null, null);
        view.mTextureRender.onSurfaceChanged(null, w, h);
        settle();
        drawFrames(activity, 1);
    }

    /** The stand-in answers the preview request count times; each frame is drawn. */
    public static void drawFrames(CaptureActivity activity, int count) {
        CameraGLSurfaceView view = findGlView(activity);
        for (int i = 0; i < count; i++) {
            CameraDeviceStandIn.deliverPreviewFrames(1);
            settle();
            view.mTextureRender.onDrawFrame(null);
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

    /** Runs what the app posted to the main looper and its own handler threads. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof android.os.HandlerThread && ((android.os.HandlerThread) t).getLooper() != null) {
                    shadowOf(((android.os.HandlerThread) t).getLooper()).idle();
                }
            }
        }
    }

    static CameraGLSurfaceView findGlView(CaptureActivity activity) {
        return activity.findViewById(com.syteza.camera.R.id.preview_gl_view);
    }
}
