/*
 * Drives CameraIntentReceiver with secret-code and quick-launch broadcasts and checks which
 * activity each one starts. broadcast first makes sure the manifest resolves the intent to exactly
 * this receiver. It then calls onReceive on a fresh instance, drains the main looper, and returns
 * the next started activity, which is null when none was started. The tests then build that
 * activity, or inspect the developer screen, the performance result file, the wake lock and
 * vibration, or the local broadcast sent to a camera that is already running.
 */
package com.syteza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syteza.camera.developer.DeveloperActivity;
import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.common.DevFileUtil;
import com.syteza.camera.developer.performance.PerformanceResultActivity;
import com.syteza.camera.developer.performance.PerformanceTest;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraIntentReceiverTest {

    /**
     * Serves as the package manager source, the context passed to onReceive, and the shadow that
     * records started activities.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Delivers a broadcast as the system does to a manifest receiver (resolved by the manifest's
     * filters, a new receiver instance) and returns the activity it starts, if any. Robolectric's
     * own delivery to manifest receivers ignores their data filters.
     */
    private Intent broadcast(Intent intent) {
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(intent, 0);
        // An intent whose data does not match the manifest's filters resolves to zero receivers,
        // so this count catches what direct delivery would hide.
        assertEquals(1, receivers.size());
        assertEquals(CameraIntentReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new CameraIntentReceiver().onReceive(mApp, intent);
        // Runs any work onReceive posted to the main looper, so the activity it starts is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns and removes the earliest started activity, or null when onReceive started none.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private Intent secretCode(String code) {
        return new Intent(CameraIntentReceiver.SECRET_CODE_ACTION, Uri.parse("android_secret_code://" + code));
    }

    @Test
    public void secretCode8929OpensTheDeveloperScreen() {
        Intent started = broadcast(secretCode("8929"));
        assertEquals(DeveloperActivity.class.getName(), started.getComponent().getClassName());

        // Building from the started intent gives the activity the same extras the receiver put in.
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class, started).setup().get();
        Switch performance = activity.findViewById(com.syteza.camera.developer.R.id.performance);
        // Turning the switch on must store the performance flag and reveal the list of test cases.
        performance.performClick();
        assertTrue(DeveloperKeys.isPerformanceTest());
        assertEquals(View.VISIBLE,
                activity.findViewById(com.syteza.camera.developer.R.id.performance_cases_holder).getVisibility());
    }

    @Test
    public void secretCode892911ShowsTheStoredAveragesAndWritesTheResultFile() throws Exception {
        // Enables the open-camera measurement, clears every stored result, and then records
        // exactly one start/end pair.
        DeveloperKeys.setContext(mApp);
        DeveloperKeys.setPerformanceTest(true);
        DeveloperKeys.setPerformanceOpenCamera(true);
        PerformanceTest test = PerformanceTest.instance();
        test.setContext(mApp);
        test.resetPerformanceResult(PerformanceTest.TYPE.ALL_TYPES);
        test.startPerformanceTest(PerformanceTest.TYPE.OPEN_CAMERA_CP);
        // Gives the measured interval a nonzero length.
        Thread.sleep(5);
        test.endPerformanceTest(PerformanceTest.TYPE.OPEN_CAMERA_CP);

        Intent started = broadcast(secretCode("892911"));
        assertEquals(PerformanceResultActivity.class.getName(), started.getComponent().getClassName());
        PerformanceResultActivity activity =
                Robolectric.buildActivity(PerformanceResultActivity.class, started).setup().get();
        String shown = ((TextView) activity.findViewById(com.syteza.camera.developer.R.id.result)).getText().toString();
        // The shown text is passed as the assertion message so a failure prints it, and it must
        // report a run count of 1.
        assertTrue(shown, shown.contains("测试次数(1)"));

        // listFiles returns null when the log directory is missing, so the length check then fails
        // with an exception instead.
        File[] files = new File(Environment.getExternalStorageDirectory(), "log").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("performance_"));
        // The file holds a header line, a blank line, and then exactly the text shown on screen.
        assertEquals("Camera Performance Test\n\n" + shown, DevFileUtil.readExternal(files[0].getPath()));
    }

    @Test
    public void launchWhileStoppedStartsTheCameraWithWakeLockAndVibration() {
        Intent launch = new Intent(CameraIntentReceiver.ACTION_CAM_START)
                .addCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH)
                .putExtra(CameraIntentReceiver.EXTRA_CAMERA_LAUNCH_SOURCE, CameraIntentReceiver.LAUNCH_SOURCE_WIGGLE);
        Intent started = broadcast(launch);

        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH));
        // The start comes from a receiver context, not an activity, so the new-task flag is set on
        // the intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // getLatestWakeLock is the most recently created lock, and isHeld means it was acquired
        // and not yet released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE));
        // The quick launch vibrates for 200 milliseconds.
        assertEquals(200, vibrator.getMilliseconds());
    }

    @Test
    public void launchWhileRunningSignalsTheRunningCamera() {
        // A camera launched first makes the receiver take its already-running path.
        AppHost.launch(null);
        // Drops the activity start made by the launch, so only a start by the receiver could show
        // up below.
        shadowOf(mApp).clearNextStartedActivities();
        List<String> heard = new ArrayList<>();
        // Records the launch source of each local broadcast the running camera would get.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra(CameraIntentReceiver.EXTRA_CAMERA_LAUNCH_SOURCE));
            }
        }, new IntentFilter(CameraIntentReceiver.ACTION_CAM_START));

        Intent started = broadcast(new Intent(CameraIntentReceiver.ACTION_CAM_START)
                .addCategory(CameraIntentReceiver.CATEGORY_QUICK_LAUNCH)
                .putExtra(CameraIntentReceiver.EXTRA_CAMERA_LAUNCH_SOURCE, CameraIntentReceiver.LAUNCH_SOURCE_WIGGLE));

        // On this path no activity is started; exactly one local broadcast carries the same source
        // instead.
        assertNull(started);
        assertEquals(List.of(CameraIntentReceiver.LAUNCH_SOURCE_WIGGLE), heard);
    }
}
