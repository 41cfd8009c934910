package com.syteza.camera.util;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.LensShadingMap;
import android.os.Environment;
import android.util.Pair;

import com.syteza.camera.developer.common.DevFileUtil;
import com.syteza.camera.developer.common.StreamUtil;
import com.syteza.camera.developer.debug.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Renders CaptureRequest or CaptureResult metadata as indented text: one line per key name,
 * followed by one line with its value.
 */
public class CaptureDataSerializer {
    private static final Log.Tag TAG = new Log.Tag("CaptureDataSerilzr");

    private interface Writeable {
        void write(Writer out) throws IOException;
    }

    /**
     * Get the string representation of a capture request's properties.
     */
    public static String toString(String headerPrefix, CaptureRequest request) {
        StringWriter out = new StringWriter();
        // dumpMetadata closes the writer. Closing a StringWriter has no effect, so its text can
        // still be read afterwards.
        dumpMetadata(headerPrefix, request, out);

        return out.toString();
    }


    /**
     * Write the given camera metadata to a file in the public DCIM debug folder.
     * @param headerPrefix a prefix to use for the data in the file
     * @param metadata An instance of CaptureRequest or CaptureResult to write to file.
     * @param fileName the name of the output file.
     */
    public static void toFile(String headerPrefix, CameraMetadata<?> metadata, String fileName) {
        // Create a debug subfolder in the public DCIM folder to write this file.
        // Create an File object to point to the folder.
        File pictureFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        // This is null when DCIM is not an existing directory. File(null, name) then uses fileName
        // as a path of its own.
        String storageDirectory = makeCameraDebugDir(pictureFolder, "/debug");
        File outputFile = new File(storageDirectory, fileName);
        toFile(headerPrefix, metadata, outputFile);
    }

    /**
     * Write the given camera metadata to a file at the given location.
     * @param headerPrefix a prefix to use for the data in the file
     * @param metadata An instance of CaptureRequest or CaptureResult to write to file.
     * @param outputFile the location to write the file.
     */
    public static void toFile(String headerPrefix, CameraMetadata<?> metadata, File outputFile) {
        try {
            // FileOutputStream truncates an existing file. If the file cannot be opened, the
            // FileNotFoundException is an IOException, so it is only logged.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(outputFile),
                    StandardCharsets.UTF_8);

            // Any other metadata type closes the file and throws IllegalArgumentException. The
            // IOException handler below does not catch it, so it reaches the caller and leaves an
            // empty file behind.
            if (metadata instanceof CaptureRequest) {
                dumpMetadata(headerPrefix, (CaptureRequest) metadata, out);
            } else if (metadata instanceof CaptureResult) {
                dumpMetadata(headerPrefix, (CaptureResult) metadata, out);
            } else {
                out.close();
                throw new IllegalArgumentException("Cannot generate debug data from type "
                        + metadata.getClass().getName());
            }
            // The dump helper has already closed this writer, and closing it a second time has no
            // effect.
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not write capture data to file.", e);
        }
    }


    private static void dumpMetadata(
            String headerPrefix, final CaptureRequest capRequest, Writer out) {
        // Layout is the prefix line, then for each key its name indented four spaces and its value
        // indented eight spaces on the next line.
        dumpMetadata(writer -> {
            List<CaptureRequest.Key<?>> keys = capRequest.getKeys();
            writer.write(headerPrefix + "\n");
            for (CaptureRequest.Key<?> key : keys) {
                writer.write(String.format("    %s%n", key.getName()));
                writer.write(String.format("        %s%n",
                        metadataValueToString(capRequest.get(key))));
            }
        }, new BufferedWriter(out));

    }

    private static void dumpMetadata( String headerPrefix, final CaptureResult capResult,
           Writer out) {
        dumpMetadata(writer -> {
            List<CaptureResult.Key<?>> keys = capResult.getKeys();
            writer.write(headerPrefix + "\n");

            for (CaptureResult.Key<?> key : keys) {
                writer.write(String.format("    %s%n", key.getName()));
                writer.write(String.format("        %s%n",
                        metadataValueToString(capResult.get(key))));
            }

        }, new BufferedWriter(out));
    }

    /**
     * Extract the information in the metadata in an Object to a readable String representation.
     * @param value The metadata value to parse to a string.
     * @return The value represented as a string.
     */
    private static String metadataValueToString(Object value) {
        // A key with no value prints as "<null>" instead of failing.
        if (value == null) {
            return "<null>";
        }

        // Handles primitive and object arrays through reflection. Elements are formatted
        // recursively, so nested arrays nest in brackets. For example, int[]{1, 2, 3} gives "[1,
        // 2, 3]" and an empty array gives "[]".
        if (value.getClass().isArray()) {
            StringBuilder arrayString = new StringBuilder();
            arrayString.append("[");
            int arrayLength = Array.getLength(value);
            for (int i = 0; i < arrayLength; i++) {
                arrayString.append(metadataValueToString(Array.get(value, i)));

                if (i != arrayLength -1 ) {
                    arrayString.append(", ");
                }
            }
            arrayString.append(']');
            return arrayString.toString();
        } else if (value instanceof LensShadingMap) {
            return toString((LensShadingMap) value);
        } else if (value instanceof Pair<?, ?>) {
            return toString((Pair<?, ?>) value);
        } else {
            return value.toString();
        }
    }

    /**
     * Both dump overloads go through here. It always closes out, even after a failed write, and
     * only logs IOExceptions, so callers cannot tell a partial dump from a full one.
     */
    private static void dumpMetadata(Writeable writeable, Writer out) {
        try {
            writeable.write(out);
        } catch (IOException e) {
            Log.e(TAG, "dumpMetadata - Failed to dump metadata", e);
        } finally {
            StreamUtil.closeSilently(out);
        }
    }

    /**
     * Get the string representation of a lens shading map's gain factors per color channel.
     */
    private static String toString(LensShadingMap lensShadingMap) {
        StringBuilder s = new StringBuilder();
        s.append("LensShadingMap{");
        String[] colors = {"R", "G_even", "G_odd", "B"};
        final int rows = lensShadingMap.getRowCount();
        final int columns = lensShadingMap.getColumnCount();

        for (int channel = 0; channel < 4; ++channel) {
            s.append(colors[channel]);
            s.append(":(");

            for (int row = 0; row < rows; ++row) {
                s.append("[");
                for (int column = 0; column < columns; ++column) {
                    s.append(lensShadingMap.getGainFactor(channel, column, row));
                    if (column < columns -1) {
                        s.append(", ");
                    }
                }
                s.append("]");
                if (row < rows - 1) {
                    s.append(", ");
                }
            }
            s.append(")");
            if (channel < 3) {
                s.append(", ");
            }
        }
        s.append("}");

        return s.toString();
    }

    /**
     * Get the string representation of a pair's values.
     */
    private static String toString(Pair<?, ?> pair) {
        // Both halves go through metadataValueToString, so a null half shows as "<null>" and an
        // array half is expanded.
        return "Pair: " + metadataValueToString(pair.first) + " / "
                + metadataValueToString(pair.second);
    }

    /**
     * Creates the given sub directory inside the base folder if it doesn't exist yet.
     *
     * @param baseFolder base dir in the external storage
     * @param subDirectory name of the sub directory to create
     * @return The absolute path of the sub directory, or null if the base folder is not an
     *         existing directory.
     */
    public static String makeCameraDebugDir(File baseFolder, String subDirectory) {
        if (baseFolder == null || !baseFolder.exists() || !baseFolder.isDirectory()) {
            return null;
        }

        // Create the sub directory
        File outputDir = new File(baseFolder, subDirectory);

        // Create the directory if it doesn't already exist.
        DevFileUtil.createDirectory(outputDir);

        return outputDir.getAbsolutePath();
    }

}
