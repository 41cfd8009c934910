/*
 * Keeps a manual reference count starting at one; AddRef raises it, and Release lowers it but
 * never below zero.
 */
package com.syteza.camera.lcaf.beauty.fotonation.utils;

public class Referenced {
   protected int mRefCount = 1;

   public int AddRef()
   {
      ++mRefCount;
      return mRefCount;
   }

   public int Release()
   {
      if (mRefCount > 0)
      {
         --mRefCount;
         return mRefCount;
      }
      return 0;
   }
}
