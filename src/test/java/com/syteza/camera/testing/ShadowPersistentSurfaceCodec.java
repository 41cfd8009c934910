package com.syteza.camera.testing;

/*
 * Stand-in for the device's codec service (test side): MediaCodec.createPersistentInputSurface
 * gives a persistent input surface, as a device's codec service does; Robolectric's MediaCodec
 * shadow has none. Everything else stays Robolectric's MediaCodec shadow.
 */

import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaCodec.class)
public class ShadowPersistentSurfaceCodec extends ShadowMediaCodec {

    @Implementation
    protected static Surface createPersistentInputSurface() {
        try {
            return ReflectionHelpers.callConstructor(
                    Class.forName("android.media.MediaCodec$PersistentSurface").asSubclass(Surface.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
