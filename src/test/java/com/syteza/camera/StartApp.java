/*
 * Launches the capture activity and draws three frames. It then prints the current module, the
 * registered mode ids with their scope namespaces, the mode bar's texts, and the number of
 * repeating preview requests. Finally it saves a PNG of the decor view under target. It asserts
 * nothing: the printed lines and the image are its output.
 */
package com.syteza.camera;

import android.graphics.Bitmap;
import android.view.View;

import com.syteza.camera.app.ModuleManager;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.testing.ShadowAnsweringCaptureSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app in Robolectric as a device would and reports what it
 * shows. Not a test: surefire runs it only when asked for by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        // Drawing frames lets the views lay out and the preview run before anything is read.
        AppHost.drawFrames(activity, 3);
        StringBuilder modes = new StringBuilder();
        // Probes ids 0 to 39 and skips ids with no agent, so the list can have gaps, for example
        // "0 a, 2 b".
        for (int id = 0; id < 40; id++) {
            ModuleManager.ModuleAgent agent = activity.getModuleManager().getModuleAgent(id);
            if (agent != null) {
                // Adds a separator only before the second and later entries.
                modes.append(modes.length() == 0 ? "" : ", ").append(id).append(' ').append(agent.getScopeNamespace());
            }
        }
        System.out.println("current module: " + activity.getCurrentModuleIndex() + " "
                + activity.getCurrentModule().getClass().getSimpleName());
        System.out.println("registered modes: " + modes);
        StringBuilder bar = new StringBuilder();
        collectTexts(activity.findViewById(R.id.mode_bar), bar);
        System.out.println("mode bar: " + bar);
        System.out.println("preview requests running: " + ShadowAnsweringCaptureSession.repeatingRequests().size());
        View root = activity.getWindow().getDecorView();
        // Each size is at least 1 because createBitmap rejects a zero width or height, which a
        // decor view that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode makes this draw produce real pixels.
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/start-screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Walks the tree depth-first in child order and appends non-empty texts separated by " |
        // ". Any TextView subclass counts, such as a Button. Views that are neither text nor
        // groups add nothing.
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() > 0) {
                out.append(out.length() == 0 ? "" : " | ").append(text);
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
