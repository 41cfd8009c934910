package com.syteza.camera.lcaf.beauty.fotonation.utils;

import java.nio.ByteBuffer;

/**
 * A YUV frame handed to the beauty engine. The pixels are not copied: the engine works on the
 * caller's buffer in place.
 */
public class FNImage {

   /**
    * Pixel formats. The engine receives the ordinal.
    */
   public enum Format {
      IMG_FORMAT_YVU420SP
   }

   public final int width;
   public final int height;
   /** Row stride of the Y plane in bytes. */
   public final int stride;
   public final Format format;
   /** Exactly one of data and buffer is set. */
   public final byte[] data;
   public final ByteBuffer buffer;

   private FNImage(int width, int stride, int height, byte[] data, ByteBuffer buffer)
   {
      this.width = width;
      this.height = height;
      this.stride = stride;
      this.format = Format.IMG_FORMAT_YVU420SP;
      this.data = data;
      this.buffer = buffer;
   }

   /**
    * A YVU420SP frame whose rows are exactly width bytes.
    */
   public static FNImage CreateFromYUVBuffer(int width, int height, byte[] data)
   {
      return new FNImage(width, width, height, data, null);
   }

   public static FNImage CreateFromYUVBuffer(int width, int stride, int height, byte[] data)
   {
      return new FNImage(width, stride, height, data, null);
   }

   public static FNImage CreateFromYUVBuffer(int width, int stride, int height, ByteBuffer buffer)
   {
      return new FNImage(width, stride, height, null, buffer);
   }
}
