/*
 * Static helpers for image and display work: 4x4 float matrices, fitting an image into a canvas,
 * decoding a bitmap to a pixel budget, reading asset text, pinning the activity's orientation, and
 * power-of-two integer math. DecodeBitmap takes its target size from
 * ComputeSizeForAreaAndAspectRatio and its decoder sample size from GetLowerPowerOf2, which in
 * turn uses GetHigherPowerOf2. unlockOrientation hands orientation back to the sensor after
 * lockOrientation pins it.
 */
package com.syteza.camera.lcaf.beauty.fotonation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.syteza.camera.developer.common.StreamUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Utilities {
   /**
    * Read column-major with the translation in the last four elements, this maps (x, y) to (1 - y,
    * 1 - x); the other y-reflected matrices likewise end with 1 - something in y, which keeps
    * results inside 0..1 for 0..1 input.
    */
   public static final float[] mRot270Mtx_yReflected = {
           0, -1,  0,  0,
           -1,  0,  0,  0,
           0,  0,  1,  0,
           1,  1,  0,  1
   };
   public static final float[] mRot90Mtx_yReflected = {
           0, -1,  0,  0,
           1,  0,  0,  0,
           0,  0,  1,  0,
           0,  1,  0,  1
   };
   public static final float[] mIdentityMtx_yReflected = {
           1,  0,  0,  0,
           0, -1,  0,  0,
           0,  0,  1,  0,
           0,  1,  0,  1
   };
   public static final float[] mIdentityMtx = {
           1,  0,  0,  0,
           0,  1,  0,  0,
           0,  0,  1,  0,
           0,  0,  0,  1
   };

   /**
    * Returns the largest rectangle of the image's aspect ratio centred in the canvas, with bars
    * either above and below or left and right. Heights must be nonzero, and widths must stay below
    * 32768 so the 16-bit shift fits in an int.
    */
   public static Rectangle InscribeImageInCanvas(Size canvasSize, Size imageSize) {

      // Compute ratio in 16.16 fixed point
      //
      int imageRatio = (imageSize.Width << 16) / imageSize.Height;
      int areaRatio = (canvasSize.Width << 16) / canvasSize.Height;

      if (imageRatio == areaRatio)
         return new Rectangle(0, 0, canvasSize.Width, canvasSize.Height);

      if (imageRatio > areaRatio) {
         // Adding 0xFFFF before the shift rounds up; for example, a 1000x1000 canvas and a
         // 2000x1000 image give h = (32768 * 1000 + 65535) >> 16 = 500 and y = 250.
         int h = (((canvasSize.Width << 16) / imageSize.Width * imageSize.Height) + 0xFFFF) >> 16;
         // Rounding up can exceed the canvas by one pixel, so h is clamped.
         if (h > canvasSize.Height)
            h = canvasSize.Height;
         // Halving with >> 1 puts any odd leftover pixel in the bottom bar.
         int y = (canvasSize.Height - h) >> 1;
         return new Rectangle(0,y, canvasSize.Width,h);
      }

      // The image is relatively taller here, so it fills the full canvas height and its width is
      // derived the same rounded-up way.
      int w = (((canvasSize.Height << 16) / imageSize.Height * imageSize.Width) + 0xFFFF) >> 16;
      if (w > canvasSize.Width)
         w = canvasSize.Width;
      int x = (canvasSize.Width - w) >> 1;
      return new Rectangle(x, 0, w, canvasSize.Height);
   }

   /**
    * If the size exceeds the budget, x = sqrt(width/height * budget) and y = budget / x keep both
    * the ratio and the area; for example, a budget of 1,000,000 and 4000x3000 give x =
    * round(1154.7) = 1155 and y = round(865.8) = 866.
    */
   public static Size ComputeSizeForAreaAndAspectRatio(int nMaxPixels, int nWidth, int nHeight)
   {
      if (nMaxPixels >= nWidth * nHeight) {
         return new Size(nWidth, nHeight);
      }
      double sqrt = Math.sqrt((double)nWidth/nHeight * nMaxPixels);
      int x = (int) Math.round(sqrt);
      int y = (int) Math.round((double)nMaxPixels/x);
      return new Size(x, y);
   }


   /**
    * Returns null when the header can't be read or decoding fails. The downscaling bound is a
    * total of nMaxWidth * nMaxHeight pixels, not each side, so with a 1000x1000 maximum a 2000x500
    * file is returned unchanged.
    */
   public static Bitmap DecodeBitmap(String filePath, int nMaxWidth, int nMaxHeight)
   {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The bounds-only pass reads the dimensions without allocating pixels; an outWidth of -1
      // means the header could not be read.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      if (options.outWidth == -1) {
         return null;
      }

      int nWidth = options.outWidth;
      int nHeight = options.outHeight;
      boolean bFitsInWidth = nWidth <= nMaxWidth && nHeight <= nMaxHeight;

      if (bFitsInWidth) {
         return BitmapFactory.decodeFile(filePath);
      }

      Size desired = ComputeSizeForAreaAndAspectRatio(nMaxHeight * nMaxWidth, nWidth, nHeight);
      // Flooring the ratio and then the power of two keeps the decoded image at least about the
      // desired size; for example, 4000 / 1155 = 3 gives a sample size of 2, which decodes about
      // 2000x1500.
      int sampleSize = GetLowerPowerOf2((int)((float)nWidth/desired.Width));

      // making sure we don't get an over sized image
      BitmapFactory.Options decodeOps = new BitmapFactory.Options();
      decodeOps.inSampleSize = sampleSize;
      Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOps);
      if (bitmap == null) {
         return null;
      }

      // the resulting size might be slightly different than the desired one (because of the forced power of two
      // on inSampleSize)
      bitmap = Bitmap.createScaledBitmap(bitmap, desired.Width, desired.Height, true);
      return bitmap;
   }


   /**
    * Loads and returns a file content as a string.
    *
    * @param aContext
    * An application context.
    *
    * @param aFilename
    * Filename (relative to the assets directory), whose content is to be read.
    *
    * @return
    * File's content.
    */
   public static String getFileContent(Context aContext, String aFilename)
   {
      AssetManager assetManager = aContext.getAssets();
      InputStream is = null;
      BufferedReader reader = null;
      StringBuilder result = new StringBuilder();
      try {
         is = assetManager.open(aFilename);
         reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
         // Every line gets "\n", so CRLF endings become LF and a missing final newline is added.
         // On any failure the error is logged and whatever text was read so far is returned,
         // possibly empty.
         for (String line; (line = reader.readLine()) != null;) {
            result.append(line).append("\n");
         }
      } catch (Exception e) {
         Log.e("Utilities", "Error while loading file's content!");
      } finally {
         StreamUtil.closeSilently(is);
         StreamUtil.closeSilently(reader);
      }
      return result.toString();
   }

      /**
    * Lock the orientation to the current display's one, routine preserves current display's orientation
    * @param act            the Activity to lock the orientation on
    * @see {@link Utilities#unlockOrientation(Activity)}
    */
   public static void lockOrientation(Activity act)
   {
      Display display = act.getWindowManager().getDefaultDisplay();
      int rotation = display.getRotation();
      int tempOrientation;
      int displayHeight;
      int displayWidth;

      // Display.getSize does not exist before API level 13, so the older getWidth and getHeight
      // are used there.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
         displayHeight = display.getHeight();
         displayWidth = display.getWidth();
      } else {
         android.graphics.Point size = new android.graphics.Point();
         display.getSize(size);
         displayHeight = size.y;
         displayWidth = size.x;
      }

      // Rotation alone doesn't reveal the device's natural orientation, so the current shape
      // decides; for example, ROTATION_90 at 1920x1080 locks LANDSCAPE, while at 1080x1920 it
      // locks REVERSE_PORTRAIT.
      switch (rotation) {
         case Surface.ROTATION_90:
            tempOrientation = displayWidth > displayHeight ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            break;
         case Surface.ROTATION_180:
            tempOrientation = displayHeight > displayWidth ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            break;
         case Surface.ROTATION_270:
            tempOrientation = displayWidth > displayHeight ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
         // ROTATION_0 and any other value land here.
         default:
            tempOrientation = displayHeight > displayWidth ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      }

      act.setRequestedOrientation(tempOrientation);
   }


   public static void unlockOrientation(Activity act)
   {
      act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   }


   /**
    * Rounds up to a power of two by spreading the top set bit of v - 1 into every lower bit and
    * then adding one, so 5 becomes 4, then 7, then 8, while 8 stays 8. An input of 0 returns 0,
    * and inputs above 2^30 wrap to a negative value.
    */
   public static int GetHigherPowerOf2(int v) 
   {
      v--;
      v |= v >> 1;
      v |= v >> 2;
      v |= v >> 4;
      v |= v >> 8;
      v |= v >> 16;
      v++;
      return v;
   }


   /**
    * Returns floor(log2(v)) by halving the bit range at each step: if the upper part is set, it
    * shifts that part down and adds its width to r. For example, 1000 gives v = 3 and r = 8 after
    * the 0xFF00 test, and then r = 9 after the 0x2 test; both 0 and 1 give 0.
    */
   public static int GetLog2(int v)
   {
      int r = 0;

      if ((v & ~0xFFFF) != 0) {
         v >>= 16;
         r |= 16;
      }

      if ((v & 0xFF00) != 0) {
         v >>= 8;
         r |= 8;
      }

      if ((v & 0xF0) != 0) {
         v >>= 4;
         r |= 4;
      }

      if ((v & 0xC) != 0) {
         v >>= 2;
         r |= 2;
      }

      if ((v & 0x2) != 0) {
         r |= 1;
      }

      return r;
   }

   /**
    * Because v & (v - 1) clears the lowest set bit, a zero result means v is already a power of
    * two (or 0) and is returned as is. Any other value halves the next higher power, so 3 gives 2
    * and 6 gives 4.
    */
   public static int GetLowerPowerOf2(int v)
   {
      if ((v & (v - 1)) == 0) 
         return v;
      return GetHigherPowerOf2(v) >> 1;
   }
}
