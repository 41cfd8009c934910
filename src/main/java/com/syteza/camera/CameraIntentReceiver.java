/*
 * Routes incoming broadcasts: secret-code broadcasts open one of two diagnostic screens at once,
 * and every other action is posted to a handler and passed to processIntent. processIntent drops
 * the launch when the lock screen is locked and device policy disables the secure camera.
 * Otherwise it picks a path by the camera activity's state: running counts as done, started is
 * retried every 100 ms, and stopped launches the camera activity. mIntentEnqueued is shared
 * between onReceive and the handler callback and keeps at most one intent in flight, so broadcasts
 * that arrive meanwhile are dropped.
 */
package com.syteza.camera;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syteza.camera.app.CameraApp;
import com.syteza.camera.developer.DeveloperActivity;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.developer.performance.PerformanceResultActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * This is CameraIntentReceiver Class extends BroadcastReceiver. It receives the launch camera intent and
 * other actions to handle like start secret code activity...
 */
public class CameraIntentReceiver extends BroadcastReceiver {
    private static final Log.Tag TAG = new Log.Tag("CameraIntentReceiver");
    private final static String CLS_AM_NATIVE = "android.app.ActivityManagerNative";
    private final static String CLS_AM_INTERFACE = "android.app.IActivityManager";
    private final static String MTD_DEFAULT = "getDefault";
    private final static String MTD_RESUME = "resumeAppSwitches";

    public static final String SECRET_CODE = "8929";
    public static final String PERFORMANCE_SECRET_CODE = "892911";
    public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";

    public static final String CATEGORY_QUICK_LAUNCH = "com.syteza.camera.intent.category.QUICK_LAUNCH";
    public static final String EXTRA_CALLER = "com.syteza.camera.extra.CALLER";
    public static final String EXTRA_CAMERA_LAUNCH_SOURCE = "com.android.systemui.camera_launch_source";
    public static final String ACTION_CAM_START = "com.syteza.camera.intent.action.START";

    public static final String LAUNCH_SOURCE_LITE_CAMERA = "lite_camera";

    @Deprecated
    public static final String LAUNCH_SOURCE_WIGGLE = "wiggle_gesture";

    private static final int VIBRATE_LENGTH = 200; // ms

    private static final long WAKE_LOCK_DUR = 3000; // 3 seconds
    private PowerManager.WakeLock mWakeLock;

    private boolean mIntentEnqueued;

    /**
     * The handler uses the looper of the thread that builds the receiver, and each message carries
     * the intent in obj. The flag stays set while a retry is pending (processIntent returned
     * false) and clears once the intent is handled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final Intent intent = (Intent)msg.obj;
            mIntentEnqueued = processIntent(intent) ? false : true;
            return true;
        }
    });

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d(TAG, "rx intent:" + intent.getAction());

        String action = intent.getAction();
        // A null action is mapped to an empty string, so the switch does not throw and the default
        // branch handles it.
        switch (action == null ? "" : action) {
            case SECRET_CODE_ACTION:
               Uri uri = intent.getData();
               if (uri != null) {
                   // Drops the first two characters of the scheme-specific part, e.g. "//892911"
                   // becomes "892911". A code that matches neither constant does nothing.
                   String secretCode = uri.getSchemeSpecificPart().substring(2);
                   if (secretCode.equals(SECRET_CODE)) {
                       Intent developerActivityIntent = new Intent(context, DeveloperActivity.class);
                       developerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       context.startActivity(developerActivityIntent);
                   } else if (secretCode.equals(PERFORMANCE_SECRET_CODE)) {
                       Intent PerformanceResultIntent = new Intent(context, PerformanceResultActivity.class);
                       PerformanceResultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       context.startActivity(PerformanceResultIntent);
                   }
               }
               break;
            default:
               if (mIntentEnqueued) {
                    Log.d(TAG, "Already processing intent, ignoring...");
                    return;
               }
               // The flag is set before posting, so a second broadcast that arrives before the
               // handler runs is ignored rather than queued twice.
               mIntentEnqueued = true;
               mHandler.sendMessage(mHandler.obtainMessage(1, intent));

            break;
        }
    }

    // Returns true if the intent was processed.
    private boolean processIntent(Intent intent) {
        CameraApp application = CameraApp.getInstance();
        Context context = application.getBaseContext();
        // The system launch-source extra takes precedence over the app's own caller extra; if both
        // are absent the caller is null.
        String caller = intent.hasExtra(EXTRA_CAMERA_LAUNCH_SOURCE) ?
        		intent.getStringExtra(EXTRA_CAMERA_LAUNCH_SOURCE) :
    				intent.getStringExtra(EXTRA_CALLER);
        Log.d(TAG,"processIntent");
        // Returning true discards the intent and clears mIntentEnqueued, so the next broadcast is
        // accepted.
        if (ignoreIncomingIntents(context, intent)) return true;
        if (application.isCameraActivityRunning()) {
            Log.d(TAG, "activity is already running");
            // When the activity is already up, the gesture source is passed to it in-process
            // through a local START broadcast, and no relaunch happens.
            if ("wiggle_gesture".equals(caller)) {
                Intent wiggleIntent = new Intent(ACTION_CAM_START);
                wiggleIntent.putExtra(EXTRA_CAMERA_LAUNCH_SOURCE, caller);
                LocalBroadcastManager.getInstance(context).sendBroadcast(wiggleIntent);
            }
            return onActivityRunning(context, intent);
        } else if (application.isCameraActivityStarted()) {
            Log.d(TAG, "activity is already started, defer processing");
            return onActivityStarted(context, intent, mHandler);
        } else {
            Log.d(TAG, "start Camera Activity");
            return onActivityStopped(context, intent);
        }
    }

    /**
     * Reposts the same intent after 100 ms and reports it as unprocessed. The enqueued flag
     * therefore stays set, and the state is checked again until the activity is running or
     * stopped.
     */
    public boolean onActivityStarted(Context context, Intent intent, Handler handler) {
        // retry in 100 ms
        handler.sendMessageDelayed(mHandler.obtainMessage(1, intent), 100);
        return false;
    }

    public boolean onActivityRunning(Context context, Intent intent) {
        return true;
    }

    public boolean onActivityStopped(Context context, Intent intent){
        Intent intentCamera = createCameraIntent(intent, context.getPackageName(),
                CameraActivity.class.getName());
        // This flag is added after createCameraIntent because setFlags there replaces every
        // existing flag; a flag added earlier would be wiped.
        if (isSecureKeyGuardLocked(context)) {
            intentCamera.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        String caller = intent.hasExtra(EXTRA_CAMERA_LAUNCH_SOURCE) ?
        		intent.getStringExtra(EXTRA_CAMERA_LAUNCH_SOURCE) :
        			intent.getStringExtra(EXTRA_CALLER);

        if  ("wiggle_gesture".equals(caller)) {
            vibrateForQuickCapture(context);
        }

        // The wake lock is created lazily on first use and then reused by this receiver instance.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
            }
        }

        if (mWakeLock != null) {
            // A held lock is released first, so the 3000 ms timeout is counted from this launch.
            if (mWakeLock.isHeld())
                mWakeLock.release();
            Log.d(TAG, "acquire wake lock");
            mWakeLock.acquire(WAKE_LOCK_DUR);
        }

        // resume pending app switches before starting the camera activity
        resumeAppSwitches();

        context.startActivity(intentCamera);
        return true;
    }

    public static void vibrateForQuickCapture(Context context) {
        Log.d(TAG, "starting quick capture vibration");
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(VIBRATE_LENGTH);
    }

    /**
     * Modifies and returns the passed intent itself, so the incoming broadcast intent becomes the
     * launch intent. The class name is set only when both names are non-null.
     */
    protected static Intent createCameraIntent(Intent intent,
            String packageName, String className) {
        if (packageName != null && className != null) {
            intent.setClassName(packageName, className);
        }
        intent.addCategory(CATEGORY_QUICK_LAUNCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Uses reflection to get the activity manager from ActivityManagerNative.getDefault and calls
     * resumeAppSwitches on it. The caught reflection failures are only logged, so the camera
     * launch still goes ahead.
     */
    private static void resumeAppSwitches() {

        try {

            Class<?> ActivityManagerNative = Class
                    .forName(CLS_AM_NATIVE);
            Class<?> ActivityManagerClassInterface = Class
                    .forName(CLS_AM_INTERFACE);

            Method mtd_getDefault = ActivityManagerNative
                    .getDeclaredMethod(MTD_DEFAULT);

            Method mtd_resumeAppSwitches = ActivityManagerClassInterface
                    .getDeclaredMethod(MTD_RESUME);

            // getDefault is static, so it is invoked with a null receiver. Its result is the
            // object the interface method is then invoked on.
            mtd_resumeAppSwitches.invoke(mtd_getDefault.invoke(null));

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegal argument");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "illegal access");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "class not found");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "no such method");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invoke exception ");
        }

    }

    // Returns true if incoming intents should be ignored.
    private static boolean ignoreIncomingIntents(Context context, Intent intent) {

        if (isCameraWidgetDisabled(context)) {
            return true;
        }

        return false;
    }

    /**
     * Policy is checked only while the keyguard is locked. An unlocked device, a missing keyguard
     * service or a missing policy service never blocks the launch.
     */
    private static boolean isCameraWidgetDisabled(Context context) {

        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        DevicePolicyManager dpm;

        if ((km != null) && km.isKeyguardLocked()) {

            dpm = ((DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE));

            if (dpm == null) {
                return false;
            }

            // Passing null asks for the features disabled across all admins, and the mask test
            // requires the secure-camera bit to be set.
            if ((dpm.getKeyguardDisabledFeatures(null) & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) ==
                    DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) {
                Log.e(TAG, "keyguard camera widget disabled");
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the lock screen is both secure and currently locked; a locked keyguard that
     * is not secure returns false.
     */
    private static boolean isSecureKeyGuardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && km.isKeyguardSecure() && km.isKeyguardLocked()) {
            return true;
        } else {
            return false;
        }
    }

}
