package com.syteza.camera.module.scanner;

import static com.syteza.camera.module.scanner.ScannerModeTest.assertUsable;
import static com.syteza.camera.module.scanner.ScannerModeTest.capture;
import static com.syteza.camera.module.scanner.ScannerModeTest.enterScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.events.smartscanner.autoGen.ScannerEventBus;
import com.syteza.camera.smartscanner.ScannerManager;
import com.syteza.camera.smartscanner.pdf.PdfImageInfo;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** One test a class: the app's statics (storage paths, event buses) last as long as the process. */
@RunWith(RobolectricTestRunner.class)
public class ScannerPageListTest {

    @Test
    public void refusedPageKeepsItsPictureThroughEnhanceModesAndIsSavedAsJpg() {
        CaptureActivity activity = enterScanner();
        capture(activity, BaseType.Status.PREVIEW_PDF_IDLE);
        ScannerManager manager = ReflectionHelpers.getField(activity.getCurrentModule(), "mScannerManager");
        PdfImageInfo page = manager.getMPdfImageInfoManager().getImageInfoAt(0);
        assertEquals(page.getOriginalImagePath(), page.getEnhancedImagePath());
        // The page list; a new enhance mode meets the licence and the list takes input again.
        activity.findViewById(R.id.pdf_thumb_layout).performClick();
        AppHost.drawFrames(activity, 2);
        activity.findViewById(R.id.switch_enhance).performClick();
        assertTrue(AppHost.runUntil(activity,
                () -> ScannerEventBus.status().getValue() == BaseType.Status.PDF_IMAGES_SHOWING, 5000));
        // The page is 1600x1200 turned a quarter by its EXIF, so upright it stands: a portrait sheet.
        ViewGroup pages = activity.findViewById(R.id.multipage_recyclerview);
        assertEquals(0, (int) ReflectionHelpers.getField(pages.getChildAt(0).findViewById(R.id.item_image), "orientation"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.iv_pdf_save).isEnabled());
        // Save, JPG: the page's picture stays as the saved JPG and the scanner goes back to idle.
        activity.findViewById(R.id.iv_pdf_save).performClick();
        AppHost.settle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ListView) content.getChildAt(0)).performItemClick(null, 1, 1);
        assertTrue(AppHost.runUntil(activity, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ScannerEventBus.status().getValue() == BaseType.Status.PREVIEW_IDLE;
        }, 5000));
        assertTrue(new File(page.getEnhancedImagePath()).length() > 0);
        assertEquals(0, manager.getMPdfImageInfoManager().getImageCount());
        assertUsable(activity);
    }
}
