package com.syteza.camera.settings;

import android.content.Context;

import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.exif.Rational;
import com.syteza.camera.manager.MultiDisplayManager;
import com.syteza.camera.util.Size;

import java.util.List;

/**
 * Picks picture, preview and thumbnail sizes by aspect ratio. Ratios are long side over short
 * side, so a size and its rotation match the same ratio.
 */
public class ResolutionUtil {
    private static final Log.Tag TAG = new Log.Tag("ResolutionUtil");

    public static final Rational ASPECT_RATIO_4x3 = new Rational(4, 3);
    public static final Rational ASPECT_RATIO_16x9 = new Rational(16, 9);

    /** The ratio setting value that stands for the screen's own ratio. */
    private static final String RATIO_FULL = "full";
    private static final double RATIO_TOLERANCE = 0.02;
    /** Long side a thumbnail is fitted to when no thumbnail size matches. */
    private static final int THUMBNAIL_LONG_SIDE = 480;

    private static double ratioOf(int width, int height) {
        return (double) Math.max(width, height) / Math.min(width, height);
    }

    private static double ratioOf(Size size) {
        return ratioOf(size.width(), size.height());
    }

    /**
     * The ratio a ratio setting value names: "full" is the screen's ratio, "AxB" is A:B (e.g.
     * "4x3", "16x9"). An unreadable value gives 4:3.
     */
    public static Rational getRatio(Context context, String ratio) {
        if (RATIO_FULL.equals(ratio)) {
            return CameraDeviceInfo.getInstance().getFullRatio();
        }
        if (ratio != null) {
            String[] parts = ratio.trim().split("x");
            if (parts.length == 2) {
                try {
                    return new Rational(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "bad ratio " + ratio);
                }
            }
        }
        return ASPECT_RATIO_4x3;
    }

    /**
     * The largest size of the given ratio. With no size of that ratio the largest size of all is
     * returned. Throws IllegalArgumentException when there are no sizes.
     */
    public static Size getLargestPictureSize(Rational ratio, List<Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            throw new IllegalArgumentException("no picture sizes");
        }
        double target = (double) ratio.getNumerator() / ratio.getDenominator();
        Size best = null;
        Size largest = null;
        for (Size size : sizes) {
            long area = (long) size.width() * size.height();
            if (largest == null || area > (long) largest.width() * largest.height()) {
                largest = size;
            }
            if (Math.abs(ratioOf(size) - target) <= RATIO_TOLERANCE
                    && (best == null || area > (long) best.width() * best.height())) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    /**
     * See {@link #getOptimalPreviewSize(List, double, Size, int)}, with no limit on the short side.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, double targetRatio, Size targetSize) {
        return getOptimalPreviewSize(sizes, targetRatio, targetSize, Integer.MAX_VALUE);
    }

    /**
     * The preview size whose ratio is closest to targetRatio and whose short side is closest to
     * that of targetSize (the screen when targetSize is null), among the sizes whose short side is
     * at most maxShortSide. Null when no size qualifies.
     */
    public static Size getOptimalPreviewSize(List<Size> sizes, double targetRatio, Size targetSize,
            int maxShortSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        if (targetRatio < 1) {
            targetRatio = 1 / targetRatio;
        }
        Size target = targetSize != null ? targetSize : MultiDisplayManager.getMainScreenSize();
        int targetShort = target != null ? Math.min(target.width(), target.height()) : 1080;

        double bestRatioDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            if (Math.min(size.width(), size.height()) <= maxShortSide) {
                bestRatioDiff = Math.min(bestRatioDiff, Math.abs(ratioOf(size) - targetRatio));
            }
        }
        Size best = null;
        int bestShortDiff = Integer.MAX_VALUE;
        for (Size size : sizes) {
            int shortSide = Math.min(size.width(), size.height());
            if (shortSide > maxShortSide
                    || Math.abs(ratioOf(size) - targetRatio) > bestRatioDiff + RATIO_TOLERANCE / 2) {
                continue;
            }
            int shortDiff = Math.abs(shortSide - targetShort);
            if (shortDiff < bestShortDiff) {
                bestShortDiff = shortDiff;
                best = size;
            }
        }
        return best;
    }

    /**
     * The size matching the video frame size: the exact size if offered, otherwise the largest
     * size not bigger than it whose ratio is within tolerance of its ratio. Null when none is.
     */
    public static Size getOptimalVideoPreviewSize(List<Size> sizes, Size videoSize, double tolerance) {
        if (sizes == null || videoSize == null) {
            return null;
        }
        double target = ratioOf(videoSize);
        int maxLong = Math.max(videoSize.width(), videoSize.height());
        Size best = null;
        for (Size size : sizes) {
            if (size.width() == videoSize.width() && size.height() == videoSize.height()) {
                return size;
            }
            if (Math.abs(ratioOf(size) - target) > tolerance
                    || Math.max(size.width(), size.height()) > maxLong) {
                continue;
            }
            if (best == null || (long) size.width() * size.height()
                    > (long) best.width() * best.height()) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest offered thumbnail size of the given ratio, or a 0x0 size when none has it.
     */
    public static Size getOptionalThumbnailSize(float ratio, android.util.Size[] thumbnailSizes) {
        Size best = new Size(0, 0);
        if (thumbnailSizes == null || ratio <= 0) {
            return best;
        }
        double target = ratio < 1 ? 1 / ratio : ratio;
        for (android.util.Size size : thumbnailSizes) {
            if (size.getWidth() == 0 || size.getHeight() == 0) {
                continue;
            }
            if (Math.abs(ratioOf(size.getWidth(), size.getHeight()) - target) <= RATIO_TOLERANCE
                    && size.getWidth() * size.getHeight() > best.width() * best.height()) {
                best = new Size(size.getWidth(), size.getHeight());
            }
        }
        return best;
    }

    /**
     * A thumbnail size for an image of the given size: its own ratio, the long side fitted to 480
     * (smaller images keep their size).
     */
    public static Size getOptionalThumbnailSize(Size imageSize) {
        int longSide = Math.max(imageSize.width(), imageSize.height());
        if (longSide <= THUMBNAIL_LONG_SIDE) {
            return imageSize;
        }
        float scale = (float) THUMBNAIL_LONG_SIDE / longSide;
        return new Size(Math.round(imageSize.width() * scale), Math.round(imageSize.height() * scale));
    }
}
