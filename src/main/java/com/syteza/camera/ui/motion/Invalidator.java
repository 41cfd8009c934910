package com.syteza.camera.ui.motion;

/**
 * Something that can be asked to redraw itself, such as a view that draws an animation.
 */
public interface Invalidator {
    void invalidate();
}
