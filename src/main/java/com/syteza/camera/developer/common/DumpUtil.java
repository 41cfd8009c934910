/*
 * Writes camera debug data into a dump folder on external storage and reads whole files or raw
 * resources back into byte arrays. The data includes raw YUV frames, camera plane buffers and
 * plain-text key=value records for face rectangles, crop regions and exposure or gain values. Each
 * writer builds a file name from its arguments inside the shared dump directory, then writes and
 * flushes. The stream is always closed through StreamUtil.closeSilently in finally, and an
 * IOException is logged rather than thrown. The static initializer asks DevFileUtil to create the
 * directory when the class loads, so this happens before any method runs. Several methods join a
 * luma buffer and a chroma buffer into one array and move the buffers back to position 0
 * afterwards.
 */
package com.syteza.camera.developer.common;

import android.content.Context;
import android.media.Image;
import android.os.Bundle;
import android.os.Environment;

import com.syteza.camera.developer.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class DumpUtil {
    private static final Log.Tag TAG = new Log.Tag("DumpUtil");

    /**
     * The external storage root path with "/dump/" appended as a string; every file written here
     * is a direct child of it.
     */
    private static final File DUMP_DIRECTORY = new File(Environment.getExternalStorageDirectory() + "/dump/");

    static {
        // Runs once at class load, before any dump method can open a file in the directory; no
        // result is checked here.
        DevFileUtil.createDirectory(DUMP_DIRECTORY);
    }

    /**
     * Returns null when reading the resource fails; the stream is closed after the read either
     * way.
     */
    public static byte[] getFileContent(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        byte[] buffer = getFileContent(is);
        StreamUtil.closeSilently(is);
        return buffer;
    }

    /**
     * Returns null both when the file cannot be opened (FileNotFoundException is an IOException)
     * and when reading fails partway.
     */
    public static byte[] getFileContent(String path) {
        try {
            InputStream is = new FileInputStream(path);
            byte[] buffer = getFileContent(is);
            StreamUtil.closeSilently(is);
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, so an empty stream yields a
     * zero-length array. An IOException discards any partial data and returns null. The input
     * stream is not closed here; both callers close it themselves.
     */
    private static byte[] getFileContent(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        try {
            while ((n = is.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // everything written.
            bos.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Deletes only regular files directly inside the dump directory; subfolders and their contents
     * stay. A failed delete is logged and the loop moves on to the next file.
     */
    public static void cleanDumpDir() {
        if (DUMP_DIRECTORY.exists()) {
            File[] files = DUMP_DIRECTORY.listFiles();
            // listFiles returns null when the path is not a directory or cannot be listed.
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (!file.delete()) {
                            Log.d(TAG, "file delete failed");
                        }
                    }
                }
            }
        }
    }
    /**
     * The name is built from the arguments, e.g. 1920, 1080, "hdr", true gives
     * "1920x1080-hdr_input.yuv". An existing file of that name is overwritten, because the stream
     * does not append.
     */
    public static void saveData(byte[] data, int width, int height, String tag, boolean isInput) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, width + "x" + height + "-" + tag +
                    (isInput ? "_input.yuv" : "_output.yuv")));
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
    /**
     * Writes newline-separated key=value text into a file ending in ".jpg", named
     * fileName_highOrLow.jpg. A null bundle leaves an empty file. Keys missing from the bundle are
     * written as Bundle's defaults: 0, 0.0 or false.
     */
    public static void llhdrDumpInfo(int lux, float drcGain, Bundle bundle, String format, String highOrLow, String fileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, fileName + "_" + highOrLow +".jpg"));
            if(bundle != null){
                fos.write(("iso=" + bundle.getInt("iso")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("lux=" + lux).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("ispgain=" + bundle.getFloat("gain")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("drcgain=" + drcGain).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("imageorient=" + bundle.getInt("orientation")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                // From here the frame count, the EV values and the camera id are written as fixed
                // literals, whatever the arguments are.
                fos.write(("inputFrameNum=" + 8).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_0=" + 0).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_1=" + (-10)).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_2=" + 0).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_3=" + (-17)).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_4=" + 0).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_5=" + 0).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_6=" + 0).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("fEvCompVal_7=" + 0).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("intensity=" + bundle.getInt("intensity")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("lightIntensity=" + bundle.getInt("lightIntensity")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("saturation=" + bundle.getInt("saturation")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("sharpenIntensity=" + bundle.getInt("sharpenIntensity")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("yReprocIntensity=" + bundle.getInt("yReprocIntensity")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("UVReprocIntensity=" + bundle.getInt("UVReprocIntensity")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("enableFD=" + bundle.getBoolean("enableFD")).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write("cameraId=0x0".getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("inputFormat=" + format).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write("yuv-llhdr version:ArcSoft_LowLightHDR_1.1.125235003.154_#20843-4-B2136".getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }

    /**
     * faceInfo holds four ints per face, in the order left, top, right, bottom, so face j occupies
     * indices j*4 to j*4+3. The array needs at least faceNum*4 entries. Example: suffixName "hdr",
     * time 123 and a 4000x3000 size give "hdr_123_4000x3000_meta.jpg".
     */
    public static void hdrDumpFaceInfo(int[] faceInfo, int faceNum, int faceOrientation, int width, int height, long time, String suffixName, int reserved) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY,suffixName + "_"
                    + time + "_" + width + "x" + height + "_meta.jpg"));
            if(faceNum > 0){
                for (int j = 0; j < faceNum; j++) {
                    // The count line is written once, ahead of the first face's "[0]" header.
                    if(j == 0){
                        fos.write(("FacesNum=" + faceNum).getBytes(StandardCharsets.UTF_8));
                        fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    }
                    fos.write(("[" + j + "]").getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("left=" + faceInfo[j * 4]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("top=" + faceInfo[j * 4 + 1]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("right=" + faceInfo[j * 4 + 2]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("bottom=" + faceInfo[j * 4 + 3]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    // The same orientation value is repeated in every face's block.
                    fos.write(("faceOrient=" + faceOrientation).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                }
            }else{
                // A face count of zero or below produces only this marker line.
                fos.write( "NO FACE INFO".getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }

    }

    /**
     * Copies from index 0 up to limit, whatever the current position is. Limit stays unchanged,
     * and the position is left at 0 even if the caller had it elsewhere.
     */
    public static void dumpYuv(ByteBuffer byteBuffer, String fileName) {
        byte[] data = new byte[byteBuffer.limit()];
        // get copies from the current position, so it must be set to 0 before the copy.
        byteBuffer.position(0);
        byteBuffer.get(data, 0, byteBuffer.limit());
        byteBuffer.position(0);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, fileName));
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception " + e.getMessage());
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }

    /**
     * Writes the array unchanged to a file named exactly fileName, replacing any earlier file of
     * that name.
     */
    public static void dumpYuv(byte[] data, String fileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, fileName));
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception " + e.getMessage());
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
    /**
     * Writes one block per element of iExpPar, so iGainPar must be at least that long. mFrameCount
     * is written under the label "luxIndex".
     */
    public static void superNightInfoDump(long[] iExpPar, float[] iGainPar, int mFrameCount, String refOrTar, String algoName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, algoName + "_" + refOrTar + "_" + "output_info.jpg"));
            for (int i = 0; i < iExpPar.length; i++) {
                fos.write(("frame index:" + i).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                fos.write(("et:" + iExpPar[i]).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
                // Scales the caller's array in place. A gain of 1.5 is written as "iso:150.0" and
                // stays 150.0 in the array, so a second call on the same array would scale it
                // again.
                iGainPar[i] *= 100;
                fos.write(("iso:" + iGainPar[i]).getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
            }
            fos.write(("luxIndex:" + mFrameCount).getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
    /**
     * The file holds the buffer's bytes from 0 to limit, followed by a zero block of
     * stride*height*3/2 bytes. For stride 1088 and height 1080 that block is 1762560 bytes. width
     * is used only in the file name.
     */
    public static void bokehPreviewDumpYuv(ByteBuffer byteBuffer, int width, int height, int stride, String name, String side) {
        FileOutputStream fos = null;
        byte[] zerodata = new byte[stride * (height) * 3 / 2];
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, width + "x" + height +
                    "_stride_" + stride + name + "_" + side + ".jpg"));
            FileChannel channel = fos.getChannel();
            // rewind sets position to 0 without changing limit. After the channel write the
            // position sits at limit and is not reset.
            byteBuffer.rewind();
            channel.write(byteBuffer);
            fos.write(zerodata);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
    /**
     * A non-null data is written as is, and the returned array is then all zeros. A null data is
     * assembled into zerodata instead: Y goes at offset 0 and UV at stride*height. With stride
     * 1280 and height 720, UV starts at 921600 in a 1382400-byte array. The array is returned even
     * when the file write fails.
     */
    public static byte[] previewDumpYuv(byte[] data, ByteBuffer YData, ByteBuffer UVData, int width, int height, int stride, String name){
        FileOutputStream fos = null;
        byte[] zerodata = new byte[stride * (height) * 3  / 2];
        if(data == null) {
            YData.position(0);
            UVData.position(0);
            // Y's limit must fit within stride*height bytes, otherwise it runs into the chroma
            // region or past the array.
            YData.get(zerodata, 0, YData.limit());
            YData.position(0);
            // The length is UV's capacity, so its limit must equal its capacity or get throws
            // BufferUnderflowException.
            UVData.get(zerodata, stride * height, UVData.capacity());
            UVData.position(0);
        }
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, name));
            if(data == null){
                fos.write(zerodata);
            }else{
                fos.write(data);
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
        return zerodata;
    }
    /**
     * cropRegion must hold at least four ints: left, top, right, bottom. Example name: afrmId 12,
     * luxIndex 300 and ratio 2.0 give "DefaultCropRegion_12_300_2.0.txt", since a float
     * concatenates with its decimal part.
     */
    public static void dcCropRegion(int[] cropRegion, long afrmId, float ratio, int luxIndex) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, "DefaultCropRegion_"
                    +   afrmId + "_" + luxIndex +"_" + ratio + ".txt"));
            fos.write("[0]".getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.write(("i32ZoomCropRegionLeft=" + cropRegion[0]).getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.write(("i32ZoomCropRegionTop=" + cropRegion[1]).getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.write(("i32ZoomCropRegionRight=" + cropRegion[2]).getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.write(("i32ZoomCropRegionBottom=" + cropRegion[3]).getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }

    /**
     * The name has no separator before afrmId, e.g. "DefaultMetaData12_300_2.0.txt". Orientation
     * is read per face from face_ori_data[i], which needs face_det_num entries, and
     * face_det_result needs four per face.
     */
    public static void dcFaceRegion(int[] face_det_result, long afrmId, float ratio, int luxIndex, int face_det_num, int[] face_ori_data) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, "DefaultMetaData"
                    +   afrmId + "_" + luxIndex +"_" + ratio + ".txt"));
            if(face_det_num > 0){
                for (int i = 0; i < face_det_num; i++) {
                    fos.write(("[" + i + "]").getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    // The count line follows the "[0]" header here, the reverse of the face-info
                    // writer above.
                    if(i == 0){
                        fos.write(("i32FacesNum=" + face_det_num).getBytes(StandardCharsets.UTF_8));
                        fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    }
                    fos.write(("left=" + face_det_result[i * 4]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("top=" + face_det_result[i * 4 + 1]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("right=" + face_det_result[i * 4 + 2]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("bottom=" + face_det_result[i * 4 + 3]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                    fos.write(("i32faceOrient=" + face_ori_data[i]).getBytes(StandardCharsets.UTF_8));
                    fos.write("\n".getBytes(StandardCharsets.UTF_8));
                }
            }else{
                fos.write( "NO FACE INFO".getBytes(StandardCharsets.UTF_8));
                fos.write("\n".getBytes(StandardCharsets.UTF_8));
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
    /**
     * Builds a frame of Y, then V, then one extra byte taken from U's last byte. With a Y limit of
     * 2073600 and a UV capacity of 1036799, dataSize is 3110399 and tmpData is 3110400 bytes long.
     * The U byte lands at index 3110399.
     */
    public static void inMorphoIrYuv(ByteBuffer YData, ByteBuffer UVData, ByteBuffer VData, int width, int height, int ev,
                                String ObjectDetectionMode, int luxIndex, float adrcGain, long exposureTime, int iso,
                               int afrmId, String isOriOrIn) {
        // Y plane, then the V plane's interleaved chroma, then the last U byte
        int dataSize = YData.limit() + UVData.capacity();
        byte[] UArray = new byte[UVData.capacity()];
        byte[] VArray = new byte[UVData.capacity()];
        byte[] tmpData = new byte[dataSize + 1];
        YData.position(0);
        // Each bulk get needs at least UVData.capacity() bytes remaining from position 0 in the
        // buffer it reads. This holds for U and also for V, which is read for the same length.
        UVData.get(UArray, 0, UVData.capacity());
        UVData.position(0);
        VData.get(VArray, 0, UVData.capacity());
        VData.position(0);
        YData.get(tmpData, 0, YData.limit());
        YData.position(0);
        // The V bytes start right after the Y bytes, at offset YData.limit().
        VData.get(tmpData, YData.limit(), UVData.capacity());
        VData.position(0);
        // Moving U to its final byte makes the one-byte get below copy just that byte into
        // tmpData's last slot.
        UVData.position(UArray.length - 1);
        UVData.get(tmpData, dataSize , 1);
        UVData.position(0);

        FileOutputStream fos = null;
        try {
            // Every argument is encoded in the name, e.g.
            // "1920x1080_mode_ev=0_lux=300_adrcGain=1.0_exp=10000_iso=100_ori5_input.yuv".
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, width + "x" + height + "_"
                    + ObjectDetectionMode + "_ev=" + ev + "_lux=" + luxIndex + "_adrcGain=" + adrcGain + "_exp=" + exposureTime
                    + "_iso=" + iso + "_" + isOriOrIn + afrmId +"_input.yuv"));
            fos.write(tmpData);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
    /**
     * Assembles the frame the same way as the input dump above, writes it to "..._output.yuv" and
     * then writes irOrSalt as text. The text file shares the base name and ends in ".jpg".
     */
    public static void outMorphoIrYuv(ByteBuffer YData, ByteBuffer UVData, ByteBuffer VData, int width, int height,
                                 String ObjectDetectionMode, String ldrOrOurea, String irOrSalt){

        // Y plane, then the V plane's interleaved chroma, then the last U byte
        int dataSize = YData.limit() + UVData.capacity();
        byte[] UArray = new byte[UVData.capacity()];
        byte[] VArray = new byte[UVData.capacity()];
        byte[] tmpData = new byte[dataSize + 1];
        YData.position(0);
        UVData.get(UArray, 0, UVData.capacity());
        UVData.position(0);
        VData.get(VArray, 0, UVData.capacity());
        VData.position(0);
        YData.get(tmpData, 0, YData.limit());
        YData.position(0);
        VData.get(tmpData, YData.limit(), UVData.capacity());
        VData.position(0);
        UVData.position(UArray.length - 1);
        UVData.get(tmpData, dataSize , 1);
        UVData.position(0);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, width + "x" + height + "_"
                    + ObjectDetectionMode + "_" + ldrOrOurea +"_output.yuv"));
            fos.write(tmpData);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
        // The text file is still written when the frame write failed, because that IOException was
        // already caught and logged.
        outMorphoIrFile(width, height, irOrSalt, ObjectDetectionMode, ldrOrOurea);

    }
    /**
     * A null irOrSalt throws NullPointerException, which is not caught here.
     */
    public static void outMorphoIrFile(int width, int height, String irOrSalt, String ObjectDetectionMode, String ldrOrOurea) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, width + "x" + height + "_"
                    + ObjectDetectionMode + "_" + ldrOrOurea +"_output.jpg"));
            fos.write(irOrSalt.getBytes(StandardCharsets.UTF_8));
            fos.write("\n".getBytes(StandardCharsets.UTF_8));
            fos.flush();
            // Calling close on an already closed FileOutputStream has no effect, so the
            // closeSilently in finally is harmless after this.
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }

    /**
     * A null image returns without writing anything. The name is
     * timestamp_state_stride_height.yuv, where state is "output" when before2After is true and
     * "input" when it is false.
     */
    public static void dumpYuvData(final Image image, boolean before2After){
        if(image == null){
            return;
        }
        String currentState = before2After ? "output" : "input";
        // Sizing uses the luma row stride instead of the image width, so any row padding is
        // included in the frame.
        int stride = image.getPlanes()[0].getRowStride();
        String nameData = image.getTimestamp() + "_" + currentState + "_" + stride
                + "_" + image.getHeight() + ".yuv";
        // Holds stride*height luma bytes plus half as many chroma bytes. For stride 1920 and
        // height 1080 that is 3110400 bytes.
        byte[] zerodata = new byte[stride * image.getHeight() * 3 / 2];
        ByteBuffer yData = image.getPlanes()[0].getBuffer();
        ByteBuffer uData = image.getPlanes()[1].getBuffer();
        ByteBuffer vData = image.getPlanes()[2].getBuffer();

        int statusSize = yData.limit();
        int crSize = uData.capacity();
        yData.position(0);
        uData.position(0);
        vData.position(0);
        yData.get(zerodata, 0, statusSize);
        yData.position(0);

        // interleaved VU data follows the Y plane; the final U byte completes the buffer
        vData.get(zerodata, stride * image.getHeight(), crSize);
        vData.position(0);
        uData.position(crSize - 1);
        uData.get(zerodata, stride * image.getHeight() * 3 / 2 - 1, 1);
        uData.position(0);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(DUMP_DIRECTORY, nameData));
            fos.write(zerodata);
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "dump exception");
        } finally {
            StreamUtil.closeSilently(fos);
        }
    }
}
