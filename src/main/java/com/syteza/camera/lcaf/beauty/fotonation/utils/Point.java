package com.syteza.camera.lcaf.beauty.fotonation.utils;

/**
 * An integer point; Size converts to and from it.
 */
public class Point {
   private final int mX;
   private final int mY;

   public Point(int x, int y)
   {
      mX = x;
      mY = y;
   }

   public int X()
   {
      return mX;
   }

   public int Y()
   {
      return mY;
   }
}
