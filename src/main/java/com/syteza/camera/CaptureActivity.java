/*
 * Declares a second activity class that inherits all its behavior from CameraActivity.
 */
package com.syteza.camera;

public class CaptureActivity extends CameraActivity {
}
