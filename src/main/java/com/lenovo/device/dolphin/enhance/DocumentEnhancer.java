/*
 * Runs document enhancement and border detection through a native image processor that init
 * creates and configures. init has to be called before the other two methods because it is what
 * assigns processor. Both operations hold one lock, use the bitmap when it is non-null and
 * otherwise the file path, and pass borders as flat x,y int arrays. detectBorder always writes
 * points into the output border: the detected corners on success, or the four corners of the whole
 * image when nothing is found.
 */
package com.lenovo.device.dolphin.enhance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.engine.util.DocTypeMapper;
import com.lenovo.device.dolphin.generatedocument.nativeimpl.NativeImageProcessor;
import com.lenovo.device.dolphin.sdk.DolphinException;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.DocType;

public class DocumentEnhancer
{
  private static final String TAG = "a";
  /**
   * Serialises enhance and detectBorder so the single native processor is never entered by two
   * threads at once; init does not take it.
   */
  private Object lock = new Object();
  private NativeImageProcessor processor;

  public Bitmap enhance(Bitmap bitmap, String infilepath, Border border, DocType doctype, boolean isDocumentModel)
    throws DolphinException
  {
    synchronized (this.lock) {
      Bitmap result = null;

      DolphinLogger.getInstance().info(TAG, "enhance file begin");
      int i = DocTypeMapper.toNativeType(doctype);
      if (bitmap != null)
        result = this.processor.enhance(bitmap, i, borderToInts(border), isDocumentModel ? 1 : 0);
      else
        result = this.processor.enhance(infilepath, i, borderToInts(border), isDocumentModel ? 1 : 0);

      DolphinLogger.getInstance().info(TAG, "enhance file end");
      // A null result from the processor is turned into a DolphinException instead of being
      // returned.
      return requireBitmap(result);
    }
  }

  /**
   * Each call replaces the processor with a new instance, without taking the lock.
   */
  public void init(String path, int mode)
  {
    this.processor = new NativeImageProcessor();
    this.processor.init(path, mode);
  }

  public boolean detectBorder(Bitmap bitmap, String infilepath, Border border, Border outputborder, DocType doctype)
    throws DolphinException
  {
    synchronized (this.lock) {
      boolean flag = false;
      DolphinLogger.getInstance().info(TAG, "detectBorder file");
      int i = DocTypeMapper.toNativeType(doctype);
      int[] borderCoords;
      if (bitmap != null) {
        borderCoords = this.processor.detectBorder(bitmap, i, borderToInts(border));
      } else {
        borderCoords = this.processor.detectBorder(infilepath, i, borderToInts(border));
      }

      // A null or empty coordinate array counts as failure; the method then returns false but
      // still sets the output border.
      if ((borderCoords != null) && (borderCoords.length != 0)) {
        flag = true;
        outputborder.points = intsToPoints(borderCoords);
      } else {
        outputborder.points = fullImagePoints(bitmap, infilepath);
      }
      return flag;
    }
  }

  /**
   * Flattens points into x,y pairs, e.g. (10,20),(30,40) gives [10,20,30,40]; null entries become
   * 0,0, and a null border or point array yields null.
   */
  private int[] borderToInts(Border border) {
    Point[] points = null;
    int[] points2 = null;
    if (border != null) {
      DolphinLogger.getInstance().info(TAG, "border info:" + border);
      points = border.points;
      if (points != null) {
        points2 = new int[points.length * 2];
        for (int i = 0; i < points.length; i++) {
          points2[i * 2 + 0] = (points[i] != null ? points[i].x : 0);
          points2[i * 2 + 1] = (points[i] != null ? points[i].y : 0);
        }
      }
    } else {
      DolphinLogger.getInstance().info(TAG, "border is null ");
    }
    return points2;
  }

  private Point[] intsToPoints(int[] coords) {
    Point[] points = null;
    if (coords != null) {
      // Integer halving drops a trailing unpaired value, so 9 coordinates give 4 points.
      int i = coords.length / 2;
      points = new Point[i];
      for (int j = 0; j < i; j++) {
        points[j] = new Point(coords[(j * 2 + 0)], coords[(j * 2 + 1)]);
      }
    }

    return points;
  }

  private Point[] fullImagePoints(Bitmap bitmap, String path) {
    int width, height;
    if (bitmap == null) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Bounds-only decoding reads the image size from the file without loading its pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      width = options.outWidth;
      height = options.outHeight;
    } else {
      width = bitmap.getWidth();
      height = bitmap.getHeight();
    }
    // Corners run clockwise from the top-left: (0,0), (w,0), (w,h), (0,h).
    return new Point[] { new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height) };
  }

  private Bitmap requireBitmap(Bitmap bitmap) throws DolphinException
  {
    if (bitmap == null) {
      DolphinLogger.getInstance().error(TAG, "Enhance return failed");
      throw new DolphinException(DolphinException.ErrorCode.UNKNOWN);
    }
    return bitmap;
  }
}
