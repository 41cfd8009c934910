package com.syteza.camera.testing;

/*
 * Host part: on a device an activity's context is associated with the display it shows on;
 * Robolectric's activity contexts are not, and getDisplay() throws there. This shadow answers the
 * default display, as the device would for the camera's activity.
 */

import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDisplayContextImpl extends ShadowContextImpl {

    @Implementation
    protected Display getDisplay() {
        return ShadowDisplay.getDefaultDisplay();
    }
}
