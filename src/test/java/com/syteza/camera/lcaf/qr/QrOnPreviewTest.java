/*
 * Launches the full app, shows the camera a rendered QR code picture and draws preview frames
 * until the QR tool bar appears, then works its copy and open actions. The tests check the label
 * shown for a link, the clipboard text after copy, and the intent that open starts for a URL and
 * for a Wi-Fi code. The camera's picture is reset after each test.
 */
package com.syteza.camera.lcaf.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syteza.camera.CaptureActivity;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.CameraDeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;

/** A QR code in front of the back camera of the running app: shown, copied, opened by type. */
@RunWith(RobolectricTestRunner.class)
public class QrOnPreviewTest {

    @After
    public void tearDown() {
        // Resets the picture set by scan, so it does not carry into the next test.
        CameraDeviceStandIn.reset();
    }

    @Test
    public void codeOnThePreviewShowsItsTextAndCopyFillsTheClipboard() {
        CaptureActivity activity = scan("https://example.org/qr");
        // The expected text is the type label, two spaces and the content in curly quotes.
        assertEquals("Link  “https://example.org/qr”", text(activity, R.id.qr_content_tv));

        activity.findViewById(R.id.qr_action_copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/qr", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openOnAUrlCodeViewsTheUrl() {
        CaptureActivity activity = scan("https://example.org/qr");
        activity.findViewById(R.id.qr_action_open_tv).performClick();
        // getNextStartedActivity hands over the intent the click started, taking it off the
        // shadow's list.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/qr", view.getDataString());
    }

    @Test
    public void openOnAWifiCodeOffersTheNetwork() {
        CaptureActivity activity = scan("WIFI:T:WPA;S:home;P:secret123;;");
        assertTrue(text(activity, R.id.qr_content_tv).contains("home"));
        activity.findViewById(R.id.qr_action_open_tv).performClick();
        Intent wifi = shadowOf(activity).getNextStartedActivity();
        // A Wi-Fi code opens the system's add-networks screen rather than a view intent.
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, wifi.getAction());
    }

    /** Launches the app, points the camera at a QR code of the text and draws preview frames until the tool bar shows. */
    private static CaptureActivity scan(String code) {
        CaptureActivity activity = AppHost.launch(null).get();
        CameraDeviceStandIn.showPicture(qrPicture(code));
        View toolBar = activity.findViewById(R.id.qr_recognize_tool_layout);
        // At most 60 rounds of 5 frames, a 50 ms sleep and a settle, so about 3 s of sleeping in
        // all; the loop stops as soon as the bar is visible.
        for (int i = 0; i < 60 && toolBar.getVisibility() != View.VISIBLE; i++) {
            AppHost.drawFrames(activity, 5);
            sleep(50);
            AppHost.settle();
        }
        // Fails here when no round brought the bar up, rather than later in a click on a hidden
        // view.
        assertEquals(View.VISIBLE, toolBar.getVisibility());
        return activity;
    }

    private static String text(CaptureActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A white scene with the code in its middle third, black modules. */
    private static BufferedImage qrPicture(String text) {
        try {
            // The code is encoded at 360 by 360, one third of the 1080-pixel picture's side.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
            BufferedImage picture = new BufferedImage(1080, 1080, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 1080; y++) {
                for (int x = 0; x < 1080; x++) {
                    // Only pixels 360 to 719 on both axes read the matrix, shifted by 360: x=500,
                    // y=400 reads module (140, 40); all the rest stays white around the code.
                    boolean dark = x >= 360 && x < 720 && y >= 360 && y < 720 && matrix.get(x - 360, y - 360);
                    picture.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
                }
            }
            return picture;
        } catch (Exception e) {
            // Wraps the encoder's checked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Catching the interrupt clears the thread's flag, so it is set again for the caller
            // to see.
            Thread.currentThread().interrupt();
        }
    }
}
