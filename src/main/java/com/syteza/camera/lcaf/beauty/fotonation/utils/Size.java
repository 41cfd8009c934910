/*
 * A mutable integer width and height pair that converts to and from Point and a "WxH" string. Add,
 * Subtract and Scale change the pair in place.
 */
package com.syteza.camera.lcaf.beauty.fotonation.utils;

import java.io.Serializable;

public class Size implements Serializable {
   public int Width;
   public int Height;
   public Size()
   {
      Width = 0;
      Height = 0;
   }
   public Size(Size size)
   {
      Width = size.Width;
      Height = size.Height;
   }
   public Size(int width, int height)
   {
      Width = width;
      Height = height;
   }
   public Size(Point point)
   {
      Width = point.X();
      Height = point.Y();
   }
   /**
    * Parses the form that toString writes, so "640x480" gives 640 by 480. A null string or one
    * without 'x' leaves 0 by 0, and a non-numeric side throws NumberFormatException.
    */
   public Size(String size)
   {
      Width = 0;
      Height = 0;
      if (size != null){
         int x = size.indexOf('x');
         if (x != -1) {
            Width = Integer.parseInt(size.substring(0, x));
            Height = Integer.parseInt(size.substring(x + 1));
         }
      }
   }
   public void Add(Size size)
   {
      Width += size.Width;
      Height += size.Height;
   }
   public void Add(Point point)
   {
      Width += point.X();
      Height += point.Y();
   }
   public void Subtract(Size size)
   {
      Width -= size.Width;
      Height -= size.Height;
   }
   public void Subtract(Point point)
   {
      Width -= point.X();
      Height -= point.Y();
   }
   public void Scale(int nScaleFactor)
   {
      Width *= nScaleFactor;
      Height *= nScaleFactor;
   }
   public Point AsPoint()
   {
      return new Point(Width, Height);
   }
   /**
    * Only a zero in both sides counts as empty, so 0 by 5 is not empty.
    */
   public boolean IsEmpty()
   {
      return (Width == 0) && (Height == 0);
   }
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj) return true;
      // The exact class is compared, so a subclass instance never equals a plain Size even when
      // the sides match.
      if ((obj == null) || (obj.getClass() != this.getClass())) return false;
      Size size = (Size)obj;
      return (size.Width == Width) && (size.Height == Height);
   }
   @Override
   public String toString()
   {
      return Width + "x" + Height;
   }
}
