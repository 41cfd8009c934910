package com.syteza.camera.util;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class GaussianBlurHelper {
    public static final int BLUR_TYPE_GAUSSIAN = 0;

    /**
     * A length below 2 makes middle 0, and the division then gives no usable weights.
     */
    private static void getGaussianMask(float[] weight) {
        int radius = weight.length;
        int middle = radius / 2;
        float sum = 0f;
        float expectedVariance = radius;
        // Calculate weight by gaussian function
        for (int i = 0; i <= radius - 1 - i; i++) {
            float g = (float) Math.exp(-(i - middle) * (i - middle)
                    / (float) (middle * middle)) / (2 * expectedVariance * expectedVariance);
            weight[i] = g;
            weight[radius - 1 - i] = weight[i];
            sum += weight[i];
            // With an odd length the centre tap is its own mirror, so it is summed once.
            if (i != radius - 1 - i) {
                sum += weight[radius - 1 - i];
            }
        }
        // Weight normalization
        for (int i = 0; i < weight.length; i++) {
            // The weights now sum to 1, so the constant divisor above cancels out.
            weight[i] /= sum;
        }
    }

    /**
     * The arrays are row-major, width*height. color2 may be color itself, since both passes go
     * through temp. Radius must be at least 2.
     */
    public static void blur(int color[], int color2[], int width, int height,
                      int radius) {


        float[] weight = new float[radius];
        // Taps span -middle to radius-1-middle: radius 5 gives -2..2, radius 4 gives -2..1.
        int middle = radius / 2;
        int currentLine, tempColor;
        getGaussianMask(weight);// Get gaussian blur template

        // Convolution, horizontal direction
        int temp[] = new int[color.length];
        for (int i = 0, len = 0; i < height; i++, len += width) {// Line
            for (int j = 0; j < width; j++) {// Column
                currentLine = 0;
                // convolution algorithm
                for (int k = 0; k < radius; k++) {
                    // Neighbours past the edge repeat the border pixel.
                    tempColor = color[MathHelper.clamp(j + k - middle, 0, width - 1) + len];
                    currentLine = addPixel(currentLine, tempColor, weight[k]);
                }
                // One pixel convolution is completed, record the corresponding position
                temp[j + len] = currentLine;
            }
        }

        // Longitudinal
        for (int i = 0; i < width; i++) {
            for (int j = 0, len = 0; j < height; j++, len += width) {
                currentLine = 0;
                for (int k = 0; k < radius; k++) {
                    tempColor = temp[i + width * MathHelper.clamp(j + k - middle, 0, height - 1)];
                    currentLine = addPixel(currentLine, tempColor, weight[k]);
                }
                color2[i + len] = currentLine;
            }
        }
    }

    /**
     * Blurs the bitmap in place.
     *
     * @param radius   blurring level, halved before it is applied
     * @param blurType blurring method, reserved and not used
     * @return Bitmap after blurring
     */
    public static Bitmap generateBlurredBitmap(Bitmap bm, int radius, int blurType ) {
        return getBlurBitmap(bm, radius);
    }
    private static Bitmap getBlurBitmap(Bitmap image, int filterradius) {
        if(image == null) return null;
        RenderScript rs = RenderScript.create(AndroidContext.instance().get());
        if(rs == null) return image;
        // Blurring algorithms in ScriptIntrinsicBlur
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur scriptIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii in (0, 25], so filterradius must be 1 to 50.
        scriptIntrinsic.setRadius(filterradius / 2.0F);
        scriptIntrinsic.setInput(input);
        scriptIntrinsic.forEach(output);
        output.copyTo(image);
        input.destroy();
        output.destroy();
        scriptIntrinsic.destroy();
        rs.destroy();
        return image;
    }

    // Adds the weighted channels of line to the accumulated pixel p, with full alpha
    public static int addPixel(final int p, final int line, final float matrix) {
        // The masks drop each tap's low bits and stop any carry from reaching the next channel.
        int result = (((p & 0xff) + (int) ((line & 0xff) * matrix)) & 0xff)
                | 0xff000000
                | (((p & 0xff0000) + (int) ((line & 0xff0000) * matrix)) & 0xff0000)
                | (((p & 0xff00) + (int) ((line & 0xff00) * matrix)) & 0xff00);
        return result;
    }
}
