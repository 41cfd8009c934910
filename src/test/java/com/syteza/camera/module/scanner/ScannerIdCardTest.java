/*
 * Enters the scanner, picks ID card mode and captures, expecting the scanner to settle back on
 * PREVIEW_IDLE. It then reads the module's private mScannerData by reflection to show that no
 * first-side bitmap was kept. Finally it checks that the hint asks for side A again and that the
 * controls take input.
 */
package com.syteza.camera.module.scanner;

import static com.syteza.camera.module.scanner.ScannerModeTest.assertUsable;
import static com.syteza.camera.module.scanner.ScannerModeTest.capture;
import static com.syteza.camera.module.scanner.ScannerModeTest.enterScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.events.smartscanner.BaseType;
import com.syteza.camera.smartscanner.ScannerData;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** One test a class: the app's statics (storage paths, event buses) last as long as the process. */
@RunWith(RobolectricTestRunner.class)
public class ScannerIdCardTest {

    @Test
    public void refusedIdCardSideReturnsToTheFirstSideWithItsHint() {
        CaptureActivity activity = enterScanner();
        activity.findViewById(R.id.mode_idcard).performClick();
        AppHost.settle();
        // Waiting for PREVIEW_IDLE here, and not PREVIEW_PDF_IDLE as in the page tests, is what
        // marks the refused side's return to the first side.
        capture(activity, BaseType.Status.PREVIEW_IDLE);
        ScannerData data = ReflectionHelpers.getField(activity.getCurrentModule(), "mScannerData");
        assertFalse(data.isModeDoc());
        assertNull(data.getIdCaredBitmap1());
        assertEquals(activity.getString(R.string.str_take_idcardA),
                ((TextView) activity.findViewById(R.id.idcard_hint)).getText().toString());
        assertUsable(activity);
    }
}
