/*
 * Static helpers for a camera filter library. They copy bundled asset files to storage once per
 * app version and system build, write image planes and raw buffers to files, and draw face
 * rectangles into a GL texture or a byte plane. They also read debug switches from system
 * properties. Two static fields are shared by every caller. When mSpf is set, property lookups
 * read those preferences instead, and config copies go to the app's external BstConfigFiles
 * folder. forceLogOn turns logging on. The GL helpers act on the GL context current on the calling
 * thread.
 */
package com.caltevan.BstFilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.media.Image;
import android.opengl.GLES20;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class BstFileUtil {
    /**
     * When non-null, getSystemProperty returns values from these preferences instead of system
     * properties, and checkAndCopyAssetDataToFile ignores the given target path and uses the
     * BstConfigFiles folder.
     */
    public static SharedPreferences mSpf;
    /**
     * Makes isLogOn return true whatever the properties hold.
     */
    static public boolean forceLogOn = false;
    /**
     * Property keys read by isPreviewDump and isCaptureDump; only the exact value "true" enables
     * either.
     */
    public static final String PROP_KEY_PREVIEW_DUMP = "vendor.debug.camera.bst.preview";
    public static final String PROP_KEY_CAPTURE_DUMP = "vendor.debug.camera.bst.capture";

    /**
     * Copies one asset to filename, creating parent directories first through createSubDir, so
     * filename must contain a '/'. Failures are printed, not thrown, so the caller cannot tell
     * whether the copy succeeded.
     */
    public static  void copyAssetDataToSD(Context context, String srcFileName, String filename) {
        InputStream is = null;
        OutputStream os = null;
        createSubDir(filename);
        try {
            is = context.getAssets().open(srcFileName);
            os = new FileOutputStream(filename);
            // Copies in 4 MiB chunks until read returns 0 or -1. Errors are printed, and a file
            // left partial by a read or write error is deleted so a later call copies it again.
            byte[] buffer = new byte[4*1024*1024];
            int byteCount=is.read(buffer);
            while(byteCount>0){
                os.write(buffer, 0, byteCount);
                byteCount=is.read(buffer);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(filename).delete();
        }finally{
            try {
                if (os != null) os.flush();
                if(is!=null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String checkAndCopyAssetDataToFile(Context context, String fileName, String targetPath) {
        String appVer;
        boolean mShouldCopyAssets;
        try {
            // The preference file name and the flag key join versionName with Build.TIME, so an
            // app update or a new system build starts a fresh file whose flag defaults to true; if
            // the package lookup fails, the asset name is used instead.
            appVer = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName + "-" + Build.TIME;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVer = fileName;
        }

        SharedPreferences spf = context.getApplicationContext()
                .getSharedPreferences(appVer, Context.MODE_PRIVATE);
        // Example: versionName "2.0" and Build.TIME 1700 give preference file "2.0-1700" and key
        // "2.0-1700_bst/filter/bst_filter_config.cfg"; a key not yet stored reads as true.
        mShouldCopyAssets = spf.getBoolean(appVer + "_" + fileName, true);
        // The flag is cleared before the copy runs; a copy that fails with an IOException deletes
        // its file, so the exists check below still forces a retry on a later call.
        if (mShouldCopyAssets) {
            SharedPreferences.Editor editor = spf.edit();
            editor.putBoolean(appVer + "_" + fileName, false);
            editor.apply();
        }
        if (targetPath == null || mSpf != null) {
            final File docDir = context.getExternalFilesDir(null);
            final File subDir = new File(docDir, "BstConfigFiles/");
            subDir.mkdirs();
            targetPath = new File(docDir, "BstConfigFiles/" + fileName).getAbsolutePath();
        }
        final File f = new File(targetPath);

        // The copy is skipped only when the file exists and the flag was already false; on the
        // first call after a version change an existing file is overwritten.
        if (f.exists() && !mShouldCopyAssets) {
            return targetPath;
        }

        copyAssetDataToSD(context, fileName, targetPath);

        return targetPath;
    }

    /**
     * Accepts only YUV_420_888 images, writing plane 0 as luma and plane 2 as chroma with plane
     * 0's row stride as the line size; any other format returns false without writing.
     */
    public static boolean writeImgToFile(String filename, Image image){
        if (image.getFormat() != ImageFormat.YUV_420_888) return false;
        return writeImgToFile(filename, image.getPlanes()[0].getBuffer(), image.getPlanes()[2].getBuffer(), image.getPlanes()[0].getRowStride(), image.getWidth(), image.getHeight());
    }

    /**
     * Writes the buffer's remaining bytes through a FileChannel; needSize is passed as
     * FileOutputStream's append flag, so true appends and false truncates. Returns false after
     * printing the error when opening or writing fails.
     */
    public static boolean writeBufferToFile(String filename, ByteBuffer buffer, boolean needSize){
        FileOutputStream out = null;
        FileChannel channel = null;
        try {
            out = new FileOutputStream(filename, needSize);
            channel = out.getChannel();
            channel.write(buffer);
            channel.close();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                channel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Writes the Y buffer, then zero bytes up to lineOffset*h, then the UV buffer, then zeros up
     * to lineOffset*h/2; padding is computed from each buffer's capacity. Example: lineOffset
     * 1024, h 768 and Y capacity 786000 give 786432 - 786000 = 432 zero bytes after Y.
     */
    public static boolean writeImgToFile(String filename, ByteBuffer bufMaskY, ByteBuffer bufMaskUV, int lineOffset, int w, int h){
        FileOutputStream out = null;
        FileChannel channel = null;
        try {
            out = new FileOutputStream(filename);
            channel = out.getChannel();
            channel.write(bufMaskY);
            channel.write(ByteBuffer.wrap(new byte[lineOffset * h - bufMaskY.capacity()]));
            channel.write(bufMaskUV);
            channel.write(ByteBuffer.wrap(new byte[lineOffset * h/2 - bufMaskUV.capacity()]));
            channel.close();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                out.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                channel.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }
    /**
     * Creates the directory part of filename, e.g. "/a/b/c.yuv" gives "/a/b". A name without '/'
     * makes substring(0, -1) throw. Returns true even if mkdirs fails; only a null name returns
     * false.
     */
    public static boolean createSubDir(String filename){
        if (filename == null) return false;
        String subDir = filename.substring(0, filename.lastIndexOf("/"));
        File file = new File(subDir);
        if (!file.exists())
            file.mkdirs();
        return true;
    }
    /**
     * Replaces the file with the whole array: deletes any existing file, creates it anew and
     * writes. Returns false for a null buffer, a failed create or a write error; close errors are
     * ignored. Directories are created even when buffer is null.
     */
    public static boolean writeBufferToFile(String filename, byte [] buffer){
        createSubDir(filename);
        if (buffer == null) return false;
        File dstFile = new File(filename);
        if (dstFile.exists()){
            dstFile.delete();
        }

        FileOutputStream fos = null;
        try {
            if (!dstFile.createNewFile()){
                return false;
            }
            fos = new FileOutputStream(dstFile);
            fos.write(buffer);
        } catch (IOException e) {
            return false;
        }finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    /**
     * Fills the rectangle of the bound framebuffer with opaque green by a scissored clear, then
     * disables the scissor test so later draws are not clipped; coordinates are in GL window space
     * with origin at bottom left.
     */
    public static void showBox(int x, int y, int w, int h){
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);  // Only allow rendering to a subrect of the screen
        GLES20.glScissor(x, y, w, h);  // (x, y) indicate start point, and (w, h) indicate w & h of the rect.
        GLES20.glClearColor(0, 1, 0, 1);  // Sets the color used for glClear()
        // Depth is cleared too, but only inside the rectangle.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }
    /**
     * Zeroes a w-by-h byte rectangle row by row at offset (y+i)*stride+x; e.g. x 10, y 2, stride
     * 100 puts the first row at 210. Exceptions from position or put are swallowed, so rows
     * falling outside the buffer are skipped, and the position is left after the last row written.
     */
    public static void showBox(ByteBuffer buffer, int x, int y, int w, int h, int stride){
        byte [] zeros = new byte[w];
        for (int i=0; i<h; i++){
            int offset = (y + i )*stride + x;
            try {
                buffer.position(offset);
                buffer.put(zeros);
            }catch (Exception e){
            }
        }
    }

    /**
     * face holds four ints per face: x, y, width, height. The texture is attached to a temporary
     * framebuffer so showBox's clears land in it, and each face gets four green bars, margin
     * thick, centred on its edges.
     */
    public static void showFaces(int[] face, int textureId, int width, int height, int margin) {
        int[] tmp = new int[1];
        GLES20.glGenFramebuffers(1, tmp, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tmp[0]);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);

        for (int i = 0; i < face.length; i += 4) {
            // Example: face {100, 50, 40, 60} with margin 4 gives the top bar at (98, 48) sized
            // 44×4, the bottom at (98, 108), the left at (98, 52) sized 4×56 and the right at x
            // 138.
            showBox(face[i] - margin / 2 , face[i + 1] - margin / 2, face[i + 2] + margin , margin);
            showBox(face[i] - margin / 2 , face[i + 3] + face[i + 1] - margin / 2, face[i + 2] + margin , margin);
            showBox(face[i] - margin / 2 , face[i + 1] + margin / 2, margin , face[i + 3] - margin);
            showBox(face[i] + face[i + 2] - margin / 2 , face[i + 1] + margin / 2, margin , face[i + 3] - margin);
        }
        GLES20.glDeleteFramebuffers(1, tmp, 0);
    }

    /**
     * Draws the same four bars by zeroing bytes in a plane whose row stride is width, but every y
     * and height is halved, mapping face coordinates onto a plane with half the rows. Example: y
     * 50 and margin 4 put the top bar at row 24, 2 rows high.
     */
    public static void showFaces(int[] face, ByteBuffer bufDetGrid, int width, int margin) {
        int lineOffset  = width;
        for (int i = 0; i < face.length; i += 4) {
            showBox(bufDetGrid, face[i] - margin / 2 , (face[i + 1] - margin / 2)/2, face[i + 2] + margin , margin / 2, lineOffset);
            showBox(bufDetGrid, face[i] - margin / 2 , (face[i + 3] + face[i + 1] - margin / 2)/2, face[i + 2] + margin , margin / 2, lineOffset);
            showBox(bufDetGrid, face[i] - margin / 2 , (face[i + 1] + margin / 2)/2, margin , (face[i + 3] - margin)/2, lineOffset);
            showBox(bufDetGrid, face[i] + face[i + 2] - margin / 2 , (face[i + 1] + margin / 2)/2, margin , (face[i + 3] - margin)/2, lineOffset);
        }
        // Rewinds so anything reading the plane afterwards starts at byte 0 and not after the last
        // zeroed row.
        bufDetGrid.rewind();
    }

    /**
     * Reads width×height RGBA pixels, 4 bytes each, from the texture and writes them raw with no
     * header, overwriting the file; a reader needs width and height from elsewhere.
     */
    public static void dumpTextureToFile(String filename, int textureId, int width, int height){
        createSubDir(filename);
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * width * height);
        // 生成Framebuffer对象
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        // 绑定Framebuffer对象
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        // 将纹理附加到Framebuffer对象
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        // 读取纹理数据
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // 清除Framebuffer对象
        GLES20.glDeleteFramebuffers(1, fbo,0);
        // 将纹理数据保存到文件
        writeBufferToFile(filename, buffer, false);
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String ret = defaultValue;
        // With mSpf set, system properties are not consulted at all.
        if (mSpf != null) return mSpf.getString(key, defaultValue);
        try {
            // SystemProperties is reached by reflection; any failure, such as a missing class or
            // method, is printed and the default returned.
            Class sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("get", String.class, String.class);
            ret = (String) get.invoke(sp, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isCaptureDump(){
        return getSystemProperty(PROP_KEY_CAPTURE_DUMP, "false").equals("true");
    }

    public static boolean isPreviewDump(){
        return getSystemProperty(PROP_KEY_PREVIEW_DUMP, "false").equals("true");
    }
    public static boolean isLogOn(){
        String mSW_Mode = getSystemProperty("ro.build.type", "");
        // Logging is on when the debug property is "true", the build type is userdebug, or
        // forceLogOn is set.
        return getSystemProperty("debug.bst.aarLog.on", "").equals("true") || mSW_Mode.equals("userdebug") || BstFileUtil.forceLogOn;
    }

    /**
     * Prefers the external files directory, then internal storage, then a fixed path; the result
     * always ends with '/', so callers can append a file name.
     */
    public static String getDumpPath(Context context){
        File storage = context.getExternalFilesDir(null);
        if (storage == null)
            storage = context.getFilesDir();
        String dumpPath = storage != null? storage.getAbsolutePath(): "/sdcard/DCIM/Camera";
        dumpPath += "/";
        return dumpPath;
    }
}
