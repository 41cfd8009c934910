/*
 * Drives a native denoise engine reached through the handle mNative. initialize sets the engine up
 * for a frame size in YVU420 semi-planar format. setParam picks a tuning row from string-array
 * resources by camera side, flash and two gain values, turns it into the shared EngineParam and
 * pushes it to the engine. doProcessFrame then denoises frames, dumping each before and after, and
 * deinit finalizes and frees the engine and clears the handle.
 */
package com.syteza.camera.lcaf.pandoradenoise;

import android.content.Context;

import com.syteza.camera.developer.common.DumpUtil;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.lcaf.Common;
import com.syteza.camera.lcaf.FrameMetadata;
import com.syteza.camera.lcaf.R;

import java.nio.ByteBuffer;

public class PandoraNoiseReduction3 {
    private static final Log.Tag TAG = new Log.Tag("PandoraNoiseReduction3");
    /**
     * Native engine handle, where 0 means no engine; getParam checks it before calling down.
     */
    private long mNative;
    private final Context mContext;
    /**
     * One parameter object reused by every setParam call: setCapDenoiseParam overwrites each of
     * its fifteen fields in place before it is sent to the native side.
     */
    private final EngineParam denoiseParam;
    private int initStatus;
    private int setParameterStatus;
    private float adrcGain;
    private float gain;
    private boolean isFlash;
    private boolean isTorch;
    private boolean isMFNR;
    private boolean isNight;
    private boolean isWide;
    private int faceNum;
    private boolean isFront;
    private int multiCapType;
    private int hdrType;
    /**
     * Compared against multiCapType and hdrType in setCapDenoiseParam, where MULTI_CAP_SR and
     * MULTI_LOWLIGHT_HDR raise contrast to 120 when MFNR is off.
     */
    private static final int MULTI_NORMAL_HDR = 1;
    private static final int MULTI_LOWLIGHT_HDR = 2;
    private static final int MULTI_CAP_SR = 4;

    public PandoraNoiseReduction3(Context context) {
        this.mNative = 0L;
        this.denoiseParam = new EngineParam();
        this.initStatus = 0;
        this.setParameterStatus = 0;
        this.adrcGain = 0.0F;
        this.gain = 0.0F;
        this.isFlash = false;
        this.isTorch = false;
        this.isMFNR = false;
        this.isNight = false;
        this.isWide = false;
        this.faceNum = 0;
        this.hdrType = 0;
        this.mContext = context;
    }

    public int initialize(int width, int height) {
        Log.i(TAG, "version:" + this.getVersion());
        final long initStartMs = System.currentTimeMillis();
        // The handle passed in is whatever mNative holds, which is 0 after construction or deinit.
        // The library path is the APK's publicSourceDir followed by !/lib/arm64-v8a/, the
        // arm64-v8a library folder inside the APK.
        this.mNative = this.initializeNativeObject(this.mNative, width, height, "YVU420_SEMIPLANAR", this.mContext.getApplicationInfo().publicSourceDir + "!/lib/arm64-v8a/");
        Log.i(TAG, "time cal:morpho denoise init time:" + (System.currentTimeMillis() - initStartMs));
        return 0;
    }

    public void deinit() {
        // The engine is finalized and then deleted, and the handle is zeroed afterwards so
        // getParam returns -1 until initialize runs again.
        this.finalizeNativeObject(this.mNative);
        this.deleteNativeObject(this.mNative);
        this.initStatus = 0;
        this.setParameterStatus = 0;
        this.mNative = 0L;
    }

    /**
     * Processing happens in place on the frame's buffer, so the two dumps show input and output.
     * Both file names share timestamp dumpTimestamp so they pair up. The stride passed is the width.
     */
    public void doProcessFrame(final FrameMetadata frameMetadata) {
        final long dumpTimestamp = System.currentTimeMillis();
        // Gives a prefix such as 4000x3000_<millis>. The input name also records the gains, so
        // gain 8.0 and adrcGain 1.5 give 4000x3000_<millis>_gain=8.0_adrcgain=1.5_denoise_in.jpg.
        final String dumpNamePrefix = frameMetadata.getWidth() + "x" + frameMetadata.getHeight() + "_" + dumpTimestamp;
        final StringBuilder inDumpName = new StringBuilder();
        inDumpName.append(dumpNamePrefix);
        inDumpName.append("_gain=");
        inDumpName.append(this.gain);
        inDumpName.append("_adrcgain=");
        inDumpName.append(this.adrcGain);
        inDumpName.append("_denoise_in.jpg");
        DumpUtil.dumpYuv(frameMetadata.getYUVDataBuffer(), inDumpName.toString());
        final long processStartMs = System.currentTimeMillis();
        this.processImage(this.mNative, frameMetadata.getYUVDataBuffer(), frameMetadata.getWidth(), frameMetadata.getHeight(), frameMetadata.getWidth());
        Log.i(PandoraNoiseReduction3.TAG, "time cal:morpho denoise process time:" + (System.currentTimeMillis() - processStartMs));
        final StringBuilder outDumpName = new StringBuilder();
        outDumpName.append(frameMetadata.getWidth());
        outDumpName.append("x");
        outDumpName.append(frameMetadata.getHeight());
        outDumpName.append("_");
        outDumpName.append(dumpTimestamp);
        outDumpName.append("_denoise_out.jpg");
        DumpUtil.dumpYuv(frameMetadata.getYUVDataBuffer(), outDumpName.toString());
    }

    public int getParam(final EngineParam engineParam) {
        // With no engine handle, -1 is returned instead of calling the native method.
        if (this.mNative == 0L) {
            return -1;
        }
        return this.getParam(this.mNative, engineParam);
    }

    public void setParam(final Common.DenoiseParam denoiseParam) {
        // All flags are stored first because setCapDenoiseParam, called from the branches below,
        // reads gain, isFlash, isTorch, isMFNR, isWide, faceNum, isFront, multiCapType and hdrType
        // from these fields.
        this.adrcGain = denoiseParam.adrcGain;
        this.gain = denoiseParam.gain;
        this.isFlash = denoiseParam.isFlash;
        this.isTorch = denoiseParam.isTorch;
        this.isMFNR = denoiseParam.isMfnr;
        this.isNight = denoiseParam.isNight;
        this.isWide = denoiseParam.isWide;
        this.faceNum = denoiseParam.faceNum;
        this.isFront = denoiseParam.isFront;
        this.multiCapType = denoiseParam.multiCapFlag;
        this.hdrType = denoiseParam.hdrType;
        // On the front camera every band below loads front_denoise_style_0, so the gain bands
        // there only change the log message.
        if (denoiseParam.isFront) {
            Log.i(PandoraNoiseReduction3.TAG, "denoise front camera");
            if (this.adrcGain < 1.2) {
                if (this.gain < 2.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; gain < 2");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
                } else if (2.0f <= this.gain && this.gain < 6.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; 2 <= gain < 6");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
                } else if (6.0f <= this.gain && this.gain < 20.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; 6 <= gain < 20");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
                } else {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; else");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
                }
            } else if (this.adrcGain >= 1.2 && this.adrcGain < 2.5) {
                if (this.gain < 5.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "1.2 <= adrcGain < 2.5; gain < 5");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
                } else {
                    Log.i(PandoraNoiseReduction3.TAG, "1.2 <= adrcGain < 2.5; else");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
                }
            } else if (this.gain < 5.0f) {
                Log.i(PandoraNoiseReduction3.TAG, "else; gain < 5");
                this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
            } else {
                Log.i(PandoraNoiseReduction3.TAG, "else; else");
                this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.front_denoise_style_0));
            }
        } else {
            Log.i(PandoraNoiseReduction3.TAG, "denoise back camera");
            // Flash takes precedence over both gain values and selects denoise_flash_style_7.
            if (this.isFlash) {
                Log.i(PandoraNoiseReduction3.TAG, "denoise back camera isFlashOn");
                this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_flash_style_7));
            } else if (this.adrcGain < 1.2) {
                if (this.gain < 2.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; gain < 2");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_0));
                } else if (2.0f <= this.gain && this.gain < 6.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; 2 <= gain < 6");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_1));
                } else if (6.0f <= this.gain && this.gain < 20.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; 6 <= gain < 20");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_2));
                } else {
                    Log.i(PandoraNoiseReduction3.TAG, "adrcGain < 1.2; else");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_3));
                }
            } else if (this.adrcGain >= 1.2 && this.adrcGain < 2.5) {
                if (this.gain < 5.0f) {
                    Log.i(PandoraNoiseReduction3.TAG, "1.2 <= adrcGain < 2.5; gain < 5");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_4));
                } else {
                    Log.i(PandoraNoiseReduction3.TAG, "1.2 <= adrcGain < 2.5; else");
                    this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_5));
                }
            } else if (this.gain < 5.0f) {
                Log.i(PandoraNoiseReduction3.TAG, "else; gain < 5");
                this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_6));
            } else {
                Log.i(PandoraNoiseReduction3.TAG, "else; else");
                this.setCapDenoiseParam(this.mContext.getResources().getStringArray(R.array.denoise_style_7));
            }
        }
        // The engine receives the filled EngineParam plus adrcGain as text from Float.toString, so
        // 1.5f is sent as "1.5"; the native status is kept in setParameterStatus.
        this.setParameterStatus = this.setParam(this.mNative, this.denoiseParam, Float.toString(this.adrcGain));
    }

    /**
     * The row must hold at least 15 numeric strings in a fixed order: 0 to 11 are ints for the
     * fields below, 12 is an int contrast, and 13 and 14 are floats for u_level and v_level. A
     * shorter row throws ArrayIndexOutOfBoundsException and a malformed entry throws
     * NumberFormatException.
     */
    private void setCapDenoiseParam(final String[] array) {
        this.denoiseParam.gain = Integer.parseInt(array[0]);
        this.denoiseParam.saturation = Integer.parseInt(array[1]);
        this.denoiseParam.gamma = Integer.parseInt(array[2]);
        this.denoiseParam.shadow_ratio = Integer.parseInt(array[3]);
        this.denoiseParam.highlight_ratio = Integer.parseInt(array[4]);
        this.denoiseParam.luma_nr_level = Integer.parseInt(array[5]);
        this.denoiseParam.chroma_nr_level = Integer.parseInt(array[6]);
        this.denoiseParam.chroma_nr_threshold = Integer.parseInt(array[7]);
        this.denoiseParam.unsharp_mask_threshold = Integer.parseInt(array[8]);
        this.denoiseParam.unsharp_mask_weight = Integer.parseInt(array[9]);
        this.denoiseParam.block_color_nr_level = Integer.parseInt(array[10]);
        this.denoiseParam.remove_spike_noise = Integer.parseInt(array[11]);
        // With MFNR the row's contrast is used unless flash is on, or a wide shot with faces has
        // gain above 125, which both force 0. Without MFNR, super-resolution multi-capture or
        // low-light HDR set 120 and anything else sets 0; for example, isMFNR false with
        // multiCapType 4 gives 120.
        if (this.isMFNR) {
            if ((this.isWide && this.faceNum > 0 && this.gain > 125.0f) || this.isFlash) {
                this.denoiseParam.contrast = 0;
            } else {
                this.denoiseParam.contrast = Integer.parseInt(array[12]);
            }
        } else if (this.multiCapType == MULTI_CAP_SR || this.hdrType == MULTI_LOWLIGHT_HDR) {
            this.denoiseParam.contrast = 120;
        } else {
            this.denoiseParam.contrast = 0;
        }
        // Applied after the contrast choice above, so the front camera always ends with contrast
        // 0.
        if (this.isFront) {
            this.denoiseParam.contrast = 0;
        }
        this.denoiseParam.u_level = Float.parseFloat(array[13]);
        // With the torch on, u_level is capped at 0.7: a row value of 0.9 becomes 0.7, while 0.5
        // is kept.
        if (this.isTorch && this.denoiseParam.u_level > 0.7f) {
            Log.i(PandoraNoiseReduction3.TAG, "denoise isTorch");
            this.denoiseParam.u_level = 0.7f;
        }
        this.denoiseParam.v_level = Float.parseFloat(array[14]);
    }

    private native long createNativeObject();

    private native void deleteNativeObject(final long nativeHandle);

    private native long initializeNativeObject(final long nativeHandle, final int width, final int height, final String imageFormat, final String libraryPath);

    private native int processImage(final long nativeHandle, final ByteBuffer yuvBuffer, final int width, final int height, final int stride);

    private native int finalizeNativeObject(final long nativeHandle);

    private native String getVersion();

    private native int setParam(final long nativeHandle, final EngineParam param, final String adrcGainText);

    private native int getParam(final long nativeHandle, final EngineParam param);

    static {
        // Static initializers run in textual order, so TAG is already set when this late block
        // runs. A failed load is logged and swallowed, so the class can still be constructed, but
        // the first native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("PandoraDenoiseDemoJNI");
        } catch (UnsatisfiedLinkError e) {
            Log.e(PandoraNoiseReduction3.TAG, e.getMessage());
            Log.e(PandoraNoiseReduction3.TAG, "can't loadLibrary");
        }
    }

    /**
     * Mutable carrier passed as-is to the native setParam and getParam; toString lists all fifteen
     * fields in one line.
     */
    public static class EngineParam {
        public int gain;
        public int saturation;
        public int gamma;
        public int shadow_ratio;
        public int highlight_ratio;
        public int luma_nr_level;
        public int chroma_nr_level;
        public int chroma_nr_threshold;
        public int remove_spike_noise;
        public int unsharp_mask_threshold;
        public int unsharp_mask_weight;
        public int block_color_nr_level;
        public int contrast;
        public float u_level;
        public float v_level;

        @Override
        public String toString() {
            return "EngineParam{gain=" + this.gain + ", saturation=" + this.saturation + ", gamma=" + this.gamma + ", shadow_ratio=" + this.shadow_ratio + ", highlight_ratio=" + this.highlight_ratio + ", luma_nr_level=" + this.luma_nr_level + ", chroma_nr_level=" + this.chroma_nr_level + ", chroma_nr_threshold=" + this.chroma_nr_threshold + ", remove_spike_noise=" + this.remove_spike_noise + ", unsharp_mask_threshold=" + this.unsharp_mask_threshold + ", unsharp_mask_weight=" + this.unsharp_mask_weight + ", block_color_nr_level=" + this.block_color_nr_level + ", contrast=" + this.contrast + ", u_level=" + this.u_level + ", v_level=" + this.v_level + '}';
        }
    }
}
