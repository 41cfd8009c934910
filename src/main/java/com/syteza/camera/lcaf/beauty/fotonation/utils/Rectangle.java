package com.syteza.camera.lcaf.beauty.fotonation.utils;

/**
 * An integer rectangle given by its top-left corner and its size.
 */
public class Rectangle {
   public int X;
   public int Y;
   public int Width;
   public int Height;

   public Rectangle(int x, int y, int width, int height)
   {
      X = x;
      Y = y;
      Width = width;
      Height = height;
   }
}
