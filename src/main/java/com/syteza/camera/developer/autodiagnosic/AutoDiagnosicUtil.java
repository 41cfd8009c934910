/*
 * Reads live hardware values from sysfs for the diagnostics screen: the current frequency of the
 * first CPU core, and a temperature from two named thermal sensors. Both methods keep no state.
 * Each opens plain text files, reads one line from each and closes them. A read failure becomes a
 * logged error and a fallback value instead of an exception.
 */
package com.syteza.camera.developer.autodiagnosic;

import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class AutoDiagnosicUtil {
    private static final Log.Tag TAG = new Log.Tag("AutoDiagnosicUtil");
    /**
     * Standard Linux cpufreq file for cpu0; it holds one integer line, the current frequency in
     * kHz.
     */
    private static final String CurPath = File.separator + "sys"
            + File.separator + "devices" + File.separator + "system"
            + File.separator + "cpu" + File.separator + "cpu0"
            + File.separator + "cpufreq" + File.separator + "scaling_cur_freq";

    /**
     * Returns 0 when the file is missing, unreadable or empty. Only IOException is caught, so a
     * line that is not an integer sends NumberFormatException on to the caller.
     */
    public static int getCurCPU() {
        int CPUKHz = 0;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new FileInputStream(CurPath), StandardCharsets.UTF_8);
            br = new BufferedReader(isr);
            String line = br.readLine();
            if (line != null) {
                CPUKHz = Integer.parseInt(line.trim());
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            StreamUtil.closeSilently(isr);
            StreamUtil.closeSilently(br);
        }

        return CPUKHz;
    }

    public static String getCpuTemp() {
        //Collect Temperature from /sys/class/thermal/thermal_zone[0-9]+/temp
        String maxTemp = "Unknow";
        // The zone directories are only counted here. The loop below opens zones by index
        // 0..count-1, so with four matches it reads thermal_zone0 through thermal_zone3.
        File[] files = new File(File.separator + "sys" + File.separator + "class" + File.separator + "thermal" + File.separator).listFiles((dir, filename) -> Pattern.matches("thermal_zone[0-9]+", filename));
        int numfiles = files == null ? 0 : files.length;
        String type2 = "";
        BufferedReader br = null;
        BufferedReader br2 = null;
        try {
            for (int i = 0; i < numfiles; i++) {
                // Closing the previous zone's reader before reopening keeps one open stream per
                // file at a time; the finally block closes whichever pair is still open.
                StreamUtil.closeSilently(br);
                br = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/class/thermal/thermal_zone" + i + "/type"), StandardCharsets.UTF_8));
                String line = br.readLine();
                // An empty type file leaves type2 holding the previous zone's type.
                if (line != null)
                    type2 = line;

                StreamUtil.closeSilently(br2);
                br2 = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/class/thermal/thermal_zone" + i + "/temp"), StandardCharsets.UTF_8));
                line = br2.readLine();
                if (line == null) continue;
                // When both sensors are present, the later zone in index order wins, since each
                // match overwrites maxTemp. The raw value is in millidegrees, so 45000 becomes
                // "45.0", and a negative reading reports "Unknow".
                if (type2.contains("rf-pa1-therm-adc")) {
                    long temp = Long.parseLong(line);
                    if (temp < 0) {
                        maxTemp = "Unknow";
                    } else {
                        maxTemp = "" + (float) (temp / 1000.0);
                    }
                    Log.d(TAG, "cytemp rf-pa1-therm-adc :" + maxTemp);

                }
                if (type2.contains("camera-ftherm-adc")) {
                    long temp = Long.parseLong(line);
                    if (temp < 0) {
                        maxTemp = "Unknow";
                    } else {
                        maxTemp = "" + (float) (temp / 1000.0);
                    }
                    Log.d(TAG, "cytemp camera-ftherm-adc :" + maxTemp);
                }
            }
        } catch (IOException e) {
            // The first unreadable zone ends the scan.
            Log.e(TAG, e.getMessage());
        } finally {
            StreamUtil.closeSilently(br);
            StreamUtil.closeSilently(br2);
        }
        return maxTemp;

    }
}
