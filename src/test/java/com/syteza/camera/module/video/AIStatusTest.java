/*
 * Opens video mode and sets the high definition portrait level to 2, then has the AI service
 * report a local model status of 1. It checks that the activity picks up that status, resets the
 * level to 0 in the camera scope, and shows the toast that says so.
 */
package com.syteza.camera.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.ai.aiservice.AIManagerService;
import com.syteza.camera.CaptureActivity;
import com.syteza.camera.R;
import com.syteza.camera.testing.AppHost;
import com.syteza.camera.ui.OnModeSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AIStatusTest {

    @Test
    public void localModelStartingTurnsHighDefinitionPortraitOffInVideo() {
        CaptureActivity activity = AppHost.launch(null).get();
        OnModeSelectedListener modeBar = ReflectionHelpers.getField(
                activity.findViewById(R.id.mode_bar), "mListener");
        modeBar.onModeChanged(1);
        AppHost.drawFrames(activity, 2);
        assertTrue(activity.getCurrentModule() instanceof VideoModule2);
        // The level is set to 2 first, so a later 0 can only come from the status change.
        activity.getSettingsManager().set(activity.getCameraScope(), "pref_high_definition_portrait_level", 2);

        AIManagerService.setLocalLLMStatus(1);
        AppHost.drawFrames(activity, 1);

        assertEquals(1, activity.getAILocalLLMStatus());
        // The default of -1 tells a missing key apart from a real reset to 0.
        assertEquals(0, activity.getSettingsManager().getInteger(activity.getCameraScope(),
                "pref_high_definition_portrait_level", -1));
        assertEquals(activity.getString(R.string.hdp_disable_when_ai_running), ShadowToast.getTextOfLatestToast());
    }
}
