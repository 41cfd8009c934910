/*
 * Holds the scanner helpers shared by the other scanner test classes, plus one end-to-end test.
 * enterScanner opens the mode grid and taps the scanner item. capture records every status the
 * scanner event bus publishes around a shutter press. assertUsable reads private UI flags by
 * reflection. The test captures one page, then pumps frames until a page exists and the status
 * reaches PREVIEW_PDF_IDLE.
 */
package com.syteza.camera.module.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.device.dolphin.sdk.Dolphin;
import com.lenovo.device.dolphin.sdk.model.InitResult;
import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.app.CameraAppUI;
import com.syteza.camera.bus.ObserverWrapper;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus;
import com.syteza.camera.smartscanner.ScannerManager;
import com.syteza.camera.smartscanner.pdf.PdfImageInfoManager;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.ui.OnModeSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerModeTest {

    /** Mode bar "more" (32), then the grid's scanner item (24), as a user picks it. */
    static CaptureActivity enterScanner() {
        CaptureActivity activity = AppHost.launch(null).get();
        // The mode bar's listener is private, so it is read by reflection and called directly
        // instead of swiping.
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(activity.findViewById(R.id.mode_bar), "mListener");
        modeBar.onModeChanged(32);
        AppHost.settle();
        // The grid item is matched by its Integer tag 24 and not by a view id, so a null result
        // here fails with a NullPointerException.
        findTagged(activity.findViewById(R.id.more_mode_list), 24).performClick();
        AppHost.settle();
        AppHost.drawFrames(activity, 3);
        return activity;
    }

    /**
     * Runs a depth-first search that returns the first view, the given one included, whose tag
     * equals the boxed int, or null when none matches. Because Integer.valueOf(tag).equals is
     * used, a null or non-Integer tag never matches.
     */
    private static View findTagged(View view, int tag) {
        if (Integer.valueOf(tag).equals(view.getTag())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the shutter and lets the app run until, after the capture, the scanner settles on the status. */
    static void capture(CaptureActivity activity, BaseType.Status settled) {
        List<BaseType.Status> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner, so statuses are caught while the test thread
        // drives the app; seen starts empty on each call.
        ScannerEventBus.status().observeForever(new ObserverWrapper<BaseType.Status>() {
            @Override
            public void onChanged(BaseType.Status status) {
                seen.add(status);
            }
        });
        activity.findViewById(R.id.shutter_button).performClick();
        // The wait ends only once CAPTURE has been seen and the latest status is the one asked
        // for, so a matching status left over from before the press cannot end it. On timeout, the
        // message lists every status seen.
        assertTrue(seen.toString(), AppHost.runUntil(activity, () -> seen.contains(BaseType.Status.CAPTURE)
                && seen.get(seen.size() - 1) == settled, 5000));
    }

    static void assertUsable(CaptureActivity activity) {
        CameraAppUI ui = ReflectionHelpers.getField(activity, "mCameraAppUI");
        assertTrue(ui.isShutterEnabled());
        assertFalse((Boolean) ReflectionHelpers.getField(ui, "mDisableAllUserInteractions"));
    }

    @Test
    public void capturedPageReachesTheLicenceRefusalAndTheScannerReturnsToIdle() throws Exception {
        CaptureActivity activity = enterScanner();
        ScannerCaptureModule module = (ScannerCaptureModule) activity.getCurrentModule();
        ScannerManager manager = ReflectionHelpers.getField(module, "mScannerManager");
        assertEquals(24, activity.getCurrentModuleIndex());
        assertEquals(BaseType.Status.PREVIEW_IDLE, ScannerEventBus.status().getValue());
        // Tracking: the refused SDK's tracker counts as busy, so preview frames find no border.
        assertTrue(manager.isTrackingBusy());
        assertNull(manager.mScannerData.getTrackingInfo().getBorder());

        activity.findViewById(R.id.shutter_button).performClick();
        PdfImageInfoManager pages = manager.getMPdfImageInfoManager();
        // Runs up to 100 rounds of one frame plus a 20 ms sleep, about 2 s in all, until a page
        // exists and the status is PREVIEW_PDF_IDLE. If the loop runs out, the assertions below
        // fail.
        for (int i = 0; i < 100 && (pages.getImageCount() == 0
                || ScannerEventBus.status().getValue() != BaseType.Status.PREVIEW_PDF_IDLE); i++) {
            AppHost.drawFrames(activity, 1);
            Thread.sleep(20);
        }
        // Capture and save ran: one page whose picture is on disk; enhancing it met the licence.
        assertEquals(1, pages.getImageCount());
        assertTrue(new File(pages.getImageInfoAt(0).getOriginalImagePath()).isFile());
        assertEquals(InitResult.None, Dolphin.getInstance().getInitResult());
        // Back to a usable page preview: the shutter and the other controls take input again.
        assertEquals(BaseType.Status.PREVIEW_PDF_IDLE, ScannerEventBus.status().getValue());
        assertEquals(BaseType.Page.PREVIEW_PDF, ScannerEventBus.page().getValue());
        assertUsable(activity);
    }
}
