/*
 * Java front for one native filter object. Loading the class loads the library, and the
 * constructor creates the native handle with a tag and log flag. Init resolves a config file,
 * copied from assets by getCfgPath, and marks the instance ready only when native init returns 0.
 * Process calls return -1 until then, and unInit clears the state. The handle is freed in
 * finalize, or at once for the throwaway instance in nativeGetVersion. The entry points are
 * synchronized on the instance, so init, process and unInit never overlap.
 */
package com.caltevan;

import android.content.Context;
import android.util.Log;

import com.caltevan.BstFilter.BstFileUtil;

import java.io.File;
import java.nio.ByteBuffer;

public class BstFilterJniProxy {
    static {
        System.loadLibrary("jniBstFilter");
    }
    protected BstFilterJniProxy(String name){
        TAG = name;
        // The log flag is read once here; later property changes do not reach this instance.
        mIsLogOn = BstFileUtil.isLogOn();
        // mNativeObj is still 0 when passed to native creation.
        mNativeObj = nativeCreateObj(mNativeObj, TAG, mIsLogOn);
    }

    /**
     * Native handle; 0 means none or already deleted, which finalize checks.
     */
    private long mNativeObj;
    private String TAG;
    private boolean mIsLogOn;
    /**
     * True only after native init returned 0; gates processing and unInit.
     */
    private boolean mInited = false;
    private boolean mProcessed = false;
    private int mMode;
    private String mDumpPath;

    /**
     * Builds one config asset name, e.g. key "night" gives
     * "bst/filter/bst_filter_config_night.cfg" and an empty or null key gives
     * "bst/filter/bst_filter_config.cfg". The default target is under internal files, but
     * checkAndCopyAssetDataToFile may redirect it.
     */
    private String[] getCfgPath(Context context, String key){
        int cfgCnt = 1;
        key = (key == null || key.isEmpty())? "" : "_" + key;
        String [] cfg = new String[cfgCnt];
        String[] mCfgPath = new String[cfgCnt];
        cfg[0] = "bst/filter/bst_filter_config" + key + ".cfg";
        for (int i=0; i<cfgCnt; i++) {
            File file = new File(context.getFilesDir(), cfg[i]);
            mCfgPath[i] = BstFileUtil.checkAndCopyAssetDataToFile(context, cfg[i], file.getAbsolutePath());
            if (mIsLogOn) Log.d(TAG, "getCfgPath " + mCfgPath[i]);
        }
        return mCfgPath;
    }

    private native long nativeCreateObj(long object, String TAG, boolean isLogOn);

    private native int nativeDeleteObj(long object);

    private native String nativeBstFilterGetVersion(long object, int i);

    private native int nativeBstFilterInit(long object, String[] mCfgPath, int type, int model, int sensorID, int sceneID);

    private native int nativeBstFilterProcess(long object, ByteBuffer srcBufferY, ByteBuffer srcBufferUV, int srcLineSize, int srcWidth, int srcHeight, int srcColorType, int srcType,
                                              byte[] srcBuffer, int dstLineSize, int dstWidth, int dstHeight, int dstColorType, int dstType, int[] face, int thread, int isLLM);

    private native int nativeBstFilterProcessBytes(long object, byte[] srcBuffer, int srcLineSize, int srcWidth, int srcHeight, int srcColorType, int srcType,
                                                   byte[] dstBuffer, int dstLineSize, int dstWidth, int dstHeight, int dstColorType, int dstType, int[] face, int thread, int isLLM);

    private native int nativeBstFilterUnInit(long object, int i);

    private native void nativeSetDebugInfo(long object, String debugInfo);
    protected synchronized int jniBstFilterInit(String path, int type, int model, int sensorID, int sceneID){
        // Re-initializing first releases the earlier native setup.
        if (mInited) jniBstFilterUnInit();

        int ret = nativeBstFilterInit(mNativeObj, new String[]{path}, type, model, sensorID, sceneID);
        // A nonzero result leaves the instance uninitialized, so process calls keep returning -1.
        if (ret == 0) mInited = true;
        return ret;
    }
    protected synchronized int jniBstFilterInit(Context context, int type, int model, int sensorID, int sceneID, String key){
        return jniBstFilterInit(getCfgPath(context, key)[0], type, model, sensorID, sceneID);
    }

    protected synchronized String jniBstFilterGetVersion() {
        return nativeBstFilterGetVersion(mNativeObj, 0);
    }
    protected static String nativeGetVersion(){
        // Each call builds a throwaway instance, and its native object is deleted once the version
        // has been read.
        BstFilterJniProxy nativeObj = new BstFilterJniProxy("nativeGetVersion");
        try {
            return nativeObj.jniBstFilterGetVersion();
        } finally {
            nativeObj.nativeDeleteObj(nativeObj.mNativeObj);
            // Zeroing the handle keeps finalize from deleting the native object a second time.
            nativeObj.mNativeObj = 0;
        }
    }

    protected synchronized int jniBstFilterProcess(ByteBuffer srcBufferY, ByteBuffer srcBufferUV, int srcLineSize, int srcWidth, int srcHeight, int srcColorType, int srcType,
                                                byte[] destBuffer, int dstLineSize, int dstWidth, int dstHeight, int dstColorType, int dstType, int[] face, int thread, int isLLM){
        if (!mInited) return -1;
        int ret = nativeBstFilterProcess(mNativeObj, srcBufferY, srcBufferUV, srcLineSize, srcWidth, srcHeight, srcColorType, srcType,
                destBuffer, dstLineSize, dstWidth, dstHeight, dstColorType, dstType, face, thread, isLLM);
        // Set whatever the native call returned.
        mProcessed = true;
        return ret;
    }

    protected synchronized int jniBstFilterProcess(byte[] srcBuffer, int srcLineSize, int srcWidth, int srcHeight, int srcColorType, int srcType,
                                                   byte[] destBuffer, int dstLineSize, int dstWidth, int dstHeight, int dstColorType, int dstType, int[] face, int thread, int isLLM) {
        if (!mInited) return -1;
        int ret = nativeBstFilterProcessBytes(mNativeObj, srcBuffer, srcLineSize, srcWidth, srcHeight, srcColorType, srcType,
                destBuffer, dstLineSize, dstWidth, dstHeight, dstColorType, dstType, face, thread, isLLM);
        mProcessed = true;
        return ret;
    }

    protected synchronized int jniBstFilterUnInit(){
        if (!mInited) return -1;
        // Flags are cleared before the native call, so the instance counts as uninitialized even
        // if native teardown fails.
        mInited = false;
        mProcessed = false;
        return nativeBstFilterUnInit(mNativeObj, 0);
    }

    private void bstNativeCallBack(int nLevel, int nValue, String strInfo){
        // Logs the native-reported level, value and message only when logging is on.
        if (mIsLogOn) Log.d(TAG, "bstNativeCallBack " + nLevel + " " + nValue +" " + strInfo);
    }

    protected synchronized int jniBstSetDebugInfo(String info){
        nativeSetDebugInfo(mNativeObj, info);
        return 0;
    }

    @Override
    protected synchronized void finalize() throws Throwable{
        // The native object is released here, when the instance is finalized, unless already deleted.
        if (mNativeObj != 0) nativeDeleteObj(mNativeObj);
        super.finalize();
    }
}
