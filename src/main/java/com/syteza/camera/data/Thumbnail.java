/*
 * Builds thumbnail bitmaps for captured media: a scaled-down frame from a video given by path or
 * file descriptor, and a small image stored as the compressed thumbnail in a photo's EXIF data.
 * Both video overloads funnel into one private method. Photo thumbnails come either from
 * subsampled decoding of JPEG bytes or from cropping a supplied bitmap, and updateThumbnail runs
 * the JPEG path only when the EXIF block has none.
 */
package com.syteza.camera.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Size;

import com.syteza.camera.exif.ExifInterface;
import com.syteza.camera.settings.ResolutionUtil;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 缩略图类
 */
public class Thumbnail {




    /**
     * Selects the branch in setPhotoThumbnailBitmap; any other value writes no thumbnail.
     */
    public static final int PHOTO_TYPE_BMP  = 0;
    public static final int PHOTO_TYPE_JPEG = 1;

    private static final float SCALE_EFFECT_THUMB_RATIO = 2f/3;

    public static Bitmap createVideoThumbnailBitmap(FileDescriptor fileDescriptor, int targetSize) {
        return createVideoThumbnailBitmap(null, fileDescriptor, targetSize);
    }

    public static Bitmap createVideoThumbnailBitmap(String filePath, int targetSize) {
        return createVideoThumbnailBitmap(filePath, null, targetSize);
    }

    /**
     * A non-null path wins over the descriptor. A runtime failure while reading leaves the result
     * null, and the retriever is released either way.
     */
    private static Bitmap createVideoThumbnailBitmap(String filePath,
                                                     FileDescriptor fileDescriptor, int targetSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (filePath != null) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(fileDescriptor);
            }
            // A negative time lets the retriever return any frame it considers representative.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file or a video file that's
            // last access
            // failed.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            } catch (IOException e) {
                // do nothing
            }
        }
        if (bitmap == null)
            return null;

        // Scale down the bitmap if it's too large.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only the width is bounded and the height keeps the aspect ratio: 1920x1080 with
        // targetSize 512 gives 512x288.
        if (width > targetSize) {
            float scale = (float) targetSize / width;
            int w = Math.round(scale * width);
            int h = Math.round(scale * height);
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }


    public static void setPhotoThumbnailBitmap(int photoType, Bitmap bitmap, byte[] data,
                                               Size[] tSizes, ExifInterface exifInterface,
                                               int orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap bmap_tmp = null;
        switch (photoType) {
            case PHOTO_TYPE_JPEG:
                BitmapFactory.Options options = new BitmapFactory.Options();
                Integer intWidth = exifInterface.getTagIntValue(ExifInterface.TAG_PIXEL_X_DIMENSION);
                Integer intHeight = exifInterface.getTagIntValue(ExifInterface.TAG_PIXEL_Y_DIMENSION);
                // Missing tags count as 0. A 4000x3000 photo gives 12.5, so inSampleSize is 13,
                // which the decoder rounds down to 8 for about 500x375. With no tags it is 1, a
                // full decode.
                float ratio = Math.max(intWidth == null ? 0 : intWidth, intHeight == null ? 0 : intHeight)
                        /(float) 320;
                options.inSampleSize = (int) ratio + 1;
                bmap_tmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                break;

            case PHOTO_TYPE_BMP:
                com.syteza.camera.util.Size curPictureSize = null;
                float curRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                curPictureSize = ResolutionUtil.getOptionalThumbnailSize(curRatio, tSizes);
                // A zero dimension counts as no usable match in tSizes, so a size is derived from
                // the bitmap itself.
                if (curPictureSize.height() == 0 || curPictureSize.width() == 0) {
                    curPictureSize = ResolutionUtil.getOptionalThumbnailSize(
                            new com.syteza.camera.util.Size(bitmap.getWidth(), bitmap.getHeight()));
                }
                float widthRatio = SCALE_EFFECT_THUMB_RATIO;
                float heightRatio = SCALE_EFFECT_THUMB_RATIO;
                int curWidth = (int)(curPictureSize.width() * widthRatio);
                int curHeight = (int)(curPictureSize.height() * heightRatio);
                // extractThumbnail crops to the target aspect ratio and scales, so a chosen
                // 480x360 becomes 320x240.
                bmap_tmp = ThumbnailUtils.extractThumbnail(bitmap, curWidth, curHeight);
                break;

            default:
                break;
        }
        // The thumbnail is written into the EXIF data before the temporary bitmap is recycled; the
        // reverse order would hand over a recycled bitmap.
        if(null != bmap_tmp) {
            exifInterface.setCompressedThumbnail(bmap_tmp);
            bmap_tmp.recycle();
        }
    }
    public static void updateThumbnail(byte[] data, ExifInterface exif, int orientation) {
        // An existing thumbnail is kept.
        if (exif != null && !exif.hasThumbnail()) {
            setPhotoThumbnailBitmap(PHOTO_TYPE_JPEG, null, data, null, exif, orientation);
        }
    }
}
