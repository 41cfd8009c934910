/*
 * Declares an empty class with no keys, fields or methods.
 */
package com.syteza.camera.capturekeys;

public class PandoraCameraCharacteristics {

}
