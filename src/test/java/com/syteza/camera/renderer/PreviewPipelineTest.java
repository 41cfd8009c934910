/*
 * Runs the preview renderer as the host drives it, one onDrawFrame per drawFrames pass, and checks
 * what TextureManager holds afterwards. The first test follows a camera frame into the preview FBO
 * and the photo module's frame counter. The second attaches a recording IRender that logs every
 * encodeFrame call and counts GL releases. The third asks for preview pixels both from a worker
 * thread and on the GL thread.
 */
package com.syteza.camera.renderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.EGLContext;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.renderer.algo.TextureSize;
import com.syteza.camera.renderer.view.RendererView;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.ui.gl.IRender;
import com.syteza.camera.ui.gl.IVideoWatermarkRenderer;
import com.syteza.camera.ui.gl.program.OffScreenBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/** A preview frame through TextureRenderer.onDrawFrame as the running app drives it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPipelineTest {

    @Test
    public void aCameraFrameIsDrawnThroughTheAlgosIntoThePreviewAndTheModuleHearsIt() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        // The counter is read before drawing so the check is relative: launch has already drawn a
        // first frame through showPreview.
        int heard = frameCount(activity);

        AppHost.drawFrames(activity, 2);

        assertTrue(textures.isCameraTextureReady());
        InputElement camera = textures.getMainInputElement();
        // The OES texture id must be positive, because 0 is never a texture name that GL
        // generates.
        assertTrue(camera.active && !camera.block && camera.oesTextureId > 0);
        // No preview algorithm is on in photo mode: the camera FBO's texture goes on unchanged.
        assertEquals(camera.fbo.getTexture(), camera.textureId);
        OffScreenBuffer preview = textures.getPreviewFBO();
        assertNotNull(preview);
        TextureSize size = textures.getPreviewSize();
        assertTrue(size.getWidth() > 0 && size.getHeight() > 0);
        // The FBO's own width and height must match the preview size that TextureManager reports.
        assertEquals(size, new TextureSize(preview.getWidth(), preview.getHeight()));
        // The photo module counts every onSurfaceTextureUpdated it hears.
        assertEquals(heard + 2, frameCount(activity));
    }

    @Test
    public void whileRecordingEveryFrameGoesToTheRecorderThenItsGlResourcesAreFreed() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        Recorder recorder = new Recorder();

        // Two frames are drawn while recording and two after stopRecording: only the first two may
        // reach encodeFrame, and stopping must free the recorder's GL resources exactly once.
        textures.startRecording(recorder);
        AppHost.drawFrames(activity, 2);
        textures.stopRecording();
        AppHost.drawFrames(activity, 2);

        InputElement camera = textures.getMainInputElement();
        assertEquals(2, recorder.frames.size());
        // The last encoded frame carries the camera input's texture id, width and height; the
        // timestamp slot is not compared.
        assertArrayEquals(new long[] {camera.textureId, camera.width, camera.height},
                new long[] {recorder.frames.get(1)[0], recorder.frames.get(1)[1], recorder.frames.get(1)[2]});
        assertEquals(1, recorder.released);
    }

    @Test
    public void previewGrabsReadTheDrawnPreview() throws Exception {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        TextureSize size = textures.getPreviewSize();

        // A module asks off the GL thread and waits for the next drawn frame.
        FutureTask<Bitmap> grab = new FutureTask<>(() -> textures.getPreviewBitmap(2));
        // The grab runs on its own thread because getPreviewBitmap waits for a drawn frame; the
        // loop below draws frames one at a time until the future completes.
        new Thread(grab).start();
        while (!grab.isDone()) {
            AppHost.drawFrames(activity, 1);
        }
        Bitmap bitmap = grab.get();
        assertNotNull(bitmap);
        // The argument 2 halves both sides with integer division: a 1080x1920 preview, for
        // example, gives a 540x960 bitmap.
        assertEquals(size.getWidth() / 2, bitmap.getWidth());
        assertEquals(size.getHeight() / 2, bitmap.getHeight());

        int[][] pixels = new int[1][];
        // getPreviewIntArray runs on the host's GL thread, and its result comes back through a
        // one-slot array because a lambda can only write into an effectively final holder.
        AppHost.onGlThread(() -> pixels[0] = textures.getPreviewIntArray());
        assertEquals(size.getWidth() * size.getHeight(), pixels[0].length);
        // The YUV preview keeps a copy of the last camera frame, luma then chroma, for the QR scan.
        InputElement camera = textures.getMainInputElement();
        // Width*height*3/2 is a 4:2:0 frame: 1920x1080 gives 2,073,600 luma plus 1,036,800 chroma
        // entries, 3,110,400 in all.
        assertEquals(camera.width * camera.height * 3 / 2, textures.getPreviewFrame(textures.getMainCameraId()).length);
    }

    /**
     * Package-visible so PreviewAnimationTest can import it statically; the TextureManager belongs
     * to the RendererView found under preview_gl_view.
     */
    static TextureManager textures(CaptureActivity activity) {
        return ((RendererView) activity.findViewById(R.id.preview_gl_view)).getTextureManager();
    }

    private static int frameCount(CaptureActivity activity) {
        // The field is read by reflection from whatever module is current, so this helper works
        // only while that module declares mFrameCount.
        return ReflectionHelpers.getField(activity.getCurrentModule(), "mFrameCount");
    }

    /** A recorder as MediaRecorderWrapper is one: slot 0 of one. */
    private static final class Recorder implements IRender {
        /**
         * Each encodeFrame call appends {textureId, width, height, timestamp}, with every value
         * widened to long.
         */
        final List<long[]> frames = new ArrayList<>();
        /**
         * Counts releaseMainGLResouce calls; the test expects exactly one after stopRecording.
         */
        int released;

        @Override
        public int getRecordId() {
            return 0;
        }

        @Override
        public int[] getRecordList() {
            return new int[] {0};
        }

        @Override
        public void updateSharedContext(EGLContext sharedContext, IVideoWatermarkRenderer watermarkRenderer) {
        }

        @Override
        public void encodeFrame(int textureId, int width, int height, long timestamp) {
            frames.add(new long[] {textureId, width, height, timestamp});
        }

        @Override
        public void releaseMainGLResouce() {
            released++;
        }
    }
}
