/*
 * Walks a captured page through the page list, its single view, an attempted crop and a recapture.
 * tap sleeps 400 ms before each click and then draws two frames. After the crop confirm, the
 * status must be SCAN_IDLE with the result layout still showing. After the recapture, the page
 * count stays at one and its picture is on disk.
 */
package com.syteza.camera.module.scanner;

import static com.syteza.camera.module.scanner.ScannerModeTest.capture;
import static com.syteza.camera.module.scanner.ScannerModeTest.enterScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus;
import com.syteza.camera.smartscanner.pdf.PdfImageInfoManager;
import com.syteza.camera.smartscanner.ScannerManager;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** One test a class: the app's statics (storage paths, event buses) last as long as the process. */
@RunWith(RobolectricTestRunner.class)
public class ScannerRecaptureTest {

    /** The page's buttons take taps 400 ms apart. */
    private static void tap(CaptureActivity activity, int id) throws InterruptedException {
        Thread.sleep(400);
        activity.findViewById(id).performClick();
        AppHost.drawFrames(activity, 2);
    }

    @Test
    public void refusedRecaptureReturnsToItsPageAndTheCropWaitsForTheLicence() throws InterruptedException {
        CaptureActivity activity = enterScanner();
        capture(activity, BaseType.Status.PREVIEW_PDF_IDLE);
        ScannerManager manager = ReflectionHelpers.getField(activity.getCurrentModule(), "mScannerManager");
        PdfImageInfoManager pages = manager.getMPdfImageInfoManager();
        activity.findViewById(R.id.pdf_thumb_layout).performClick();
        AppHost.drawFrames(activity, 2);
        RecyclerView list = activity.findViewById(R.id.multipage_recyclerview);
        // Clicking the first row's image opens that page's single view, which holds the crop and
        // recapture buttons tapped below.
        list.getChildAt(0).findViewById(R.id.item_image).performClick();
        AppHost.drawFrames(activity, 2);
        // Crop: confirming needs the SDK, so the crop stays open until cancelled.
        tap(activity, R.id.btn_pdf_single_resize);
        tap(activity, R.id.btn_confirm);
        // SCAN_IDLE with scanner_result_layout still visible shows that the confirm did not close
        // the crop.
        assertEquals(BaseType.Status.SCAN_IDLE, ScannerEventBus.status().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanner_result_layout).getVisibility());
        tap(activity, R.id.btn_cancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdf_single_layout).getVisibility());
        // Recapture: the new picture meets the licence and the page's single view comes back.
        tap(activity, R.id.btn_pdf_single_recapture);
        // Recapture settles on PDF_SINGLE_PREVIEW and not PREVIEW_PDF_IDLE, because it returns to
        // the page's single view.
        capture(activity, BaseType.Status.PDF_SINGLE_PREVIEW);
        AppHost.drawFrames(activity, 2);
        // A false isCurrentImageRecapture together with a count of one shows that the new picture
        // replaced the page instead of adding another.
        assertFalse(pages.isCurrentImageRecapture());
        assertEquals(1, pages.getImageCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdf_single_layout).getVisibility());
        assertTrue(new File(pages.getImageInfoAt(0).getOriginalImagePath()).length() > 0);
    }
}
