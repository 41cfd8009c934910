/*
 * Exercises the preview animations held by the running app's TextureManager, which is reached
 * through the renderer view. Camera switching and aspect changes are driven from the UI and
 * followed frame by frame with drawFrames. The flip and front-light tests call TextureManager
 * directly and step or draw the animations themselves. Each test checks both the running flags and
 * the viewport or scale the animation leaves behind.
 */
package com.syteza.camera.renderer;

import static com.syteza.camera.renderer.PreviewPipelineTest.textures;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.app.ICameraAppUI;
import com.syteza.camera.renderer.anim.FrontLightAnimation;
import com.syteza.camera.renderer.anim.ReversalAnimation;
import com.syteza.camera.renderer.texture.BlurTexture;
import com.syteza.camera.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The preview's animation rules, in the running app: blur and flip on switch, preview scale, front light. */
@RunWith(RobolectricTestRunner.class)
public class PreviewAnimationTest {

    @Test
    public void switchingCameraBlursAndFlipsThePreviewUntilTheOtherCameraDraws() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        BlurTexture blur = textures.getMBlurTexture();

        activity.findViewById(R.id.camera_switch_button).performClick();
        // The blur is already running straight after the click, before any settle; the flip needs
        // a settle so the other camera can open.
        assertTrue(blur.isRunning());
        AppHost.settle();
        // The flip starts when the other camera has opened.
        assertTrue(blur.isReversalRunning());

        AppHost.drawFrames(activity, 3);
        // After one switch from the default launch the main camera id is 1, and its input element
        // has flip set.
        assertEquals(1, textures.getMainCameraId());
        assertTrue(textures.getMainInputElement().flip);
        assertTrue(textures.isCameraTextureReady());
        assertFalse(blur.isRunning());
    }

    @Test
    public void theFlipShrinksThePreviewToALineAndBackAndCanBeSkippedOnce() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        ReversalAnimation reversal = textures.getMBlurTexture().getMReversalAnim();
        int width = textures.getPreviewSize().getWidth();

        // disableReverseBlur makes the next startReversalAnim do nothing, once: the first call
        // leaves the reversal idle, and the second one runs it.
        textures.disableReverseBlur();
        textures.startReversalAnim();
        assertFalse(reversal.isRunning());
        textures.startReversalAnim();
        assertTrue(reversal.isRunning());
        // animationUpdate is called by hand instead of drawing frames, so the viewport can be read
        // exactly at the halfway point of the step count.
        for (int i = 0; i < ReversalAnimation.getREVERSAL_ANIM_COUNTS() / 2; i++) {
            reversal.animationUpdate();
        }
        assertEquals(0, reversal.getMViewPort().getWidth());
        for (int i = 0; i < ReversalAnimation.getREVERSAL_ANIM_COUNTS() / 2; i++) {
            reversal.animationUpdate();
        }
        // After the second half the width is back to the preview width, compared with a tolerance
        // of 1 pixel.
        assertEquals(width, reversal.getMViewPort().getWidth(), 1);
    }

    @Test
    public void aNewPreviewAreaSnapsInOnceTheCameraDrawsAndThePreviewGoesOn() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        BlurTexture blur = textures.getMBlurTexture();
        // The module's mUIController field is read by reflection; the aspect change goes through
        // runOnUiThread so it comes from the main thread, and settle then runs it.
        ICameraAppUI ui = ReflectionHelpers.getField(activity.getCurrentModule(), "mUIController");

        activity.runOnUiThread(() -> ui.updatePreviewAspectRatio(16f / 9f));
        AppHost.settle();
        assertTrue(blur.isPreviewScaleRunning());

        // One drawn frame ends the scale animation; right after it, the viewport height equals the
        // preview height.
        AppHost.drawFrames(activity, 1);
        assertFalse(blur.isPreviewScaleRunning());
        assertEquals(textures.getPreviewSize().getHeight(), blur.getMPreviewScaleAnim().getMViewPort().getHeight());
        // One frame is skipped, then the camera draws again.
        AppHost.drawFrames(activity, 2);
        assertTrue(textures.isCameraTextureReady());
    }

    @Test
    public void frontLightWhitensTheBackgroundAndShrinksThePreviewWithinItsBounds() {
        CaptureActivity activity = AppHost.launch(null).get();
        TextureManager textures = textures(activity);
        FrontLightAnimation light = textures.getMDisplayTexture().getMFrontLightAnimation();

        textures.setFrontLightState(true);
        // Turning the light on sets its colour to white, (1, 1, 1).
        assertArrayEquals(new float[] {1f, 1f, 1f}, light.getMColor(), 0f);
        textures.setFrontLightScale(0.5f);
        assertEquals(0.5f, light.getMScale(), 0f);
        // The scale is bounded: 0.5 is kept as given, while a request of 2 is held to 0.75.
        textures.setFrontLightScale(2f);
        assertEquals(0.75f, light.getMScale(), 0f);

        // Turning it off grows the preview back to full size over the next frames.
        textures.startFrontLightAnim();
        assertFalse(textures.getFrontLightState());
        // ANIM_FRONT_LIGHT_COUNTS + 1 frames are drawn before the animation is expected to be
        // stopped, with scale 1 in both the light and the blur texture.
        AppHost.drawFrames(activity, FrontLightAnimation.getANIM_FRONT_LIGHT_COUNTS() + 1);
        assertFalse(light.isRunning());
        assertEquals(1f, light.getMScale(), 0f);
        assertEquals(1f, textures.getMBlurTexture().getMScale(), 0f);
    }
}
