/*
 * Small file helpers. readExternal loads a whole file as UTF-8 text. writeFileData writes a string
 * to a file after createDirectory has made its parent directories. Each logs IOExceptions instead
 * of throwing them.
 */
package com.syteza.camera.developer.common;

import com.syteza.camera.developer.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DevFileUtil {
    private static final Log.Tag TAG = new Log.Tag("DevFileUtil");
    public static String readExternal(String file) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        int size;
        byte[] buffer = new byte[1024];
        try{
            fis = new  FileInputStream(file);
            // Reads in 1024-byte chunks until read returns -1. On an error the bytes read so far
            // are still decoded, so a file that cannot be opened yields an empty string, never
            // null.
            while ((size = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, size);
            }
        }catch (IOException e){
            Log.e(TAG,e.getMessage());
        }finally {
            StreamUtil.closeSilently(fis);
        }

        sb.append(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        return sb.toString();
    }

    public static void writeFileData(String path , String name, String content) {
        FileOutputStream fos = null;
        try {

            // create directory ,if it is not exist
            createDirectory(new File(path));


            // path and name are joined directly, so path must end with a separator, as in
            // ".../log/" + "a.txt"; an existing file is overwritten.
            File energyLog = new File(path + name);
            fos = new FileOutputStream(energyLog);
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            fos.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            StreamUtil.closeSilently(fos);
        }

    }

    public static void createDirectory(File dir) {
        if (!dir.exists()) {
            try {
                // A false result is only logged, not returned, so writeFileData goes on
                // regardless.
                boolean ret = dir.mkdirs();
                Log.d(TAG, "create directory " + dir.getAbsolutePath() + " is " + (ret ? " success" : " fail"));
            } catch (Exception e) {
                Log.e(TAG,e.getMessage());
                Log.e(TAG, "file does not exist : " + dir.getAbsolutePath());
            }
        }
    }
}
