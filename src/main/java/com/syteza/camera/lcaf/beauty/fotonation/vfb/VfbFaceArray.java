package com.syteza.camera.lcaf.beauty.fotonation.vfb;

import com.syteza.camera.lcaf.beauty.fotonation.utils.Rectangle;

/**
 * Faces the engine found in a frame; the engine fills it, callers pass null when they don't need
 * the faces.
 */
public class VfbFaceArray {
    public Rectangle[] faces = new Rectangle[0];
}
