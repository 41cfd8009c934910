package com.syteza.camera.lcaf.hdr;

import android.os.Environment;

import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Looks up the HDR tuning for a camera and ISO in the tuning file on external storage (next to
 * the hdr_param.txt files LCAFManager reads). Each line of the file is
 * {@code cameraId isoMin isoMax mfnrEnable frames0 frames1 frames2}; lines starting with '#'
 * are comments.
 */
public class HdrTuningUtils {
    private static final Log.Tag TAG = new Log.Tag("HdrTuningUtils");
    static final String TUNING_FILE = "hdr_tuning_param.txt";

    /**
     * The first entry for the camera whose ISO range (inclusive) holds iso, or null when there is
     * no tuning file or no such entry.
     */
    public static HdrParameters getHDRParam(String cameraId, int iso) {
        File file = new File(Environment.getExternalStorageDirectory(), TUNING_FILE);
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                if (fields.length < 7 || !fields[0].equals(cameraId)) {
                    continue;
                }
                int isoMin = Integer.parseInt(fields[1]);
                int isoMax = Integer.parseInt(fields[2]);
                if (iso < isoMin || iso > isoMax) {
                    continue;
                }
                int[] frames = {Integer.parseInt(fields[4]), Integer.parseInt(fields[5]),
                        Integer.parseInt(fields[6])};
                return new HdrParameters(fields[3], frames);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read " + file + ": " + e.getMessage());
        } finally {
            StreamUtil.closeSilently(reader);
        }
        return null;
    }
}
