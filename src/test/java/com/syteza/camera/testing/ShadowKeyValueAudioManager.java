package com.syteza.camera.testing;

/*
 * The device's audio manager as to parameters: the audio HAL takes a "key=value" string with or
 * without the closing ';' (Robolectric's ShadowAudioManager insists on it).
 */

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowKeyValueAudioManager extends ShadowAudioManager {

    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
