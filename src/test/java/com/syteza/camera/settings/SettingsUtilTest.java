/*
 * Checks how SettingsUtil.getVideoQuality maps stored size labels to CamcorderProfile quality
 * constants, with 0 as the second argument. The cases show that matching ignores case and
 * surrounding spaces. A label with no known size, including null, falls back to QUALITY_HIGH.
 */
package com.syteza.camera.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.CamcorderProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilTest {

    /** Stored size labels map to recording qualities; an unknown or missing one gives HIGH. */
    @Test
    public void videoQualityLabelsMapToProfiles() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(CamcorderProfile.QUALITY_2160P, SettingsUtil.getVideoQuality("4K", 0, context));
        // " 720p " with its spaces still maps to QUALITY_720P, and lower-case "8k" maps to
        // QUALITY_8KUHD.
        assertEquals(CamcorderProfile.QUALITY_720P, SettingsUtil.getVideoQuality(" 720p ", 0, context));
        assertEquals(CamcorderProfile.QUALITY_8KUHD, SettingsUtil.getVideoQuality("8k", 0, context));
        assertEquals(CamcorderProfile.QUALITY_HIGH, SettingsUtil.getVideoQuality("60fps", 0, context));
        assertEquals(CamcorderProfile.QUALITY_HIGH, SettingsUtil.getVideoQuality(null, 0, context));
    }
}
