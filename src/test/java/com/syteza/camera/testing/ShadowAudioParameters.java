package com.syteza.camera.testing;

/*
 * Stand-in for the device's audio HAL parameters (test side): a device takes "key=value" with or
 * without a closing ';' (AudioParameter splits on ';'); Robolectric's AudioManager shadow demands
 * the ';'. Everything else stays Robolectric's AudioManager shadow.
 */

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {

    @Override
    @Implementation
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
