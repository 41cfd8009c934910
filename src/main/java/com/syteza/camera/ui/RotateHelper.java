package com.syteza.camera.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shared code of the rotate views: turns a view's content to face the device orientation, and
 * passes an orientation on to rotatable children.
 */
final class RotateHelper {
    private static final int ANIMATION_DURATION_MS = 200;

    private RotateHelper() {
    }

    /**
     * Turns the view by -orientation, so its content stays upright when the device turns. An
     * animated turn takes the shorter way round.
     */
    static void rotate(View view, int orientation, boolean animation) {
        float target = -(((orientation % 360) + 360) % 360);
        view.animate().cancel();
        if (!animation) {
            view.setRotation(target);
            return;
        }
        float current = view.getRotation() % 360;
        float delta = target - current;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        view.setRotation(current);
        view.animate().rotation(current + delta).setDuration(ANIMATION_DURATION_MS).start();
    }

    /**
     * Hands the orientation to every direct child that is {@link Rotatable}.
     */
    static void rotateChildren(ViewGroup group, int orientation, boolean animation) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Rotatable) {
                ((Rotatable) child).setOrientation(orientation, animation);
            }
        }
    }
}
