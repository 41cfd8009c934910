package com.syteza.camera.testing;

/*
 * Stand-in for the GPU (host side): Robolectric runs no GL, so a read of the framebuffer the
 * preview was drawn into (glReadPixels) returns what the camera stand-in looks at
 * (CameraDeviceStandIn.showPicture), filling the framebuffer as the preview would (centred,
 * scaled to cover), in GL's order: RGBA bytes, bottom row first. With no picture set it reads grey.
 */

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowPreviewGles20 extends ShadowGLES20 {

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type,
            Buffer pixels) {
        if (format != GLES20.GL_RGBA || type != GLES20.GL_UNSIGNED_BYTE || width <= 0 || height <= 0) {
            return;
        }
        int[] argb = framebuffer(width, height).getRGB(0, 0, width, height, null, 0, width);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = argb[(height - 1 - row) * width + col];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int a = (p >>> 24);
                int index = row * width + col;
                if (pixels instanceof IntBuffer) {
                    // The RGBA bytes as a little-endian int, as an IntBuffer on the device sees them.
                    ((IntBuffer) pixels).put(index, (a << 24) | (b << 16) | (g << 8) | r);
                } else if (pixels instanceof ByteBuffer) {
                    ByteBuffer bytes = (ByteBuffer) pixels;
                    bytes.put(index * 4, (byte) r).put(index * 4 + 1, (byte) g)
                            .put(index * 4 + 2, (byte) b).put(index * 4 + 3, (byte) a);
                }
            }
        }
    }

    static BufferedImage framebuffer(int width, int height) {
        BufferedImage picture = CameraDeviceStandIn.picture();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = out.createGraphics();
        graphics.setColor(Color.GRAY);
        graphics.fillRect(0, 0, width, height);
        if (picture != null) {
            double scale = Math.max((double) width / picture.getWidth(), (double) height / picture.getHeight());
            int w = (int) Math.round(picture.getWidth() * scale);
            int h = (int) Math.round(picture.getHeight() * scale);
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            graphics.drawImage(picture, (width - w) / 2, (height - h) / 2, w, h, null);
        }
        graphics.dispose();
        return out;
    }
}
