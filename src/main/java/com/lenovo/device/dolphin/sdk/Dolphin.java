/*
 * Process-wide entry point of the SDK, tracking progress in mInitResult as None, LocalOnly or
 * Completed. init checks storage or media permissions and sets up local authentication, then
 * obtains a cloud token on a background thread. Cloud engine getters need Completed; local and
 * tracking getters need anything but None. Each engine is created on first request and cached; the
 * local OCR engine also loads native libraries once and checks model files before it is built.
 * release only resets the state.
 */
package com.lenovo.device.dolphin.sdk;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.lenovo.device.dolphin.authentication.NativeAuthen;
import com.lenovo.device.dolphin.engine.impl.BorderTrackingEngine;
import com.lenovo.device.dolphin.engine.impl.CloudImageEngine;
import com.lenovo.device.dolphin.engine.impl.CloudOcrEngine;
import com.lenovo.device.dolphin.engine.impl.DolphinLogger;
import com.lenovo.device.dolphin.engine.impl.LocalImageEngine;
import com.lenovo.device.dolphin.engine.impl.LocalOcrEngine;
import com.lenovo.device.dolphin.ocr.OcrModelChecker;
import com.lenovo.device.dolphin.util.CloudConfig;
import com.lenovo.device.dolphin.engine.util.ModelConfig;
import com.lenovo.device.dolphin.util.ModelNames;
import com.lenovo.device.dolphin.impl.log.LogCollecter;
import com.lenovo.device.dolphin.impl.permission.PermissionUtils;
import com.lenovo.device.dolphin.sdk.callback.InitCallback;
import com.lenovo.device.dolphin.sdk.model.InitResult;

import java.security.InvalidParameterException;
import java.util.Date;

public class Dolphin {

    /**
     * Also sent as sdk.version in the static metrics upload.
     */
    public static String SDK_VERSION = "1.1";
    private static final String TAG = Dolphin.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile Dolphin instance;
    /**
     * Set after the first native-library load attempt so that attempt is never repeated;
     * mOCRLibLoadSuccess keeps its outcome.
     */
    private boolean mOCRLibOnceLoaded;
    private boolean mOCRLibLoadSuccess;
    /**
     * Stays None until init succeeds locally (LocalOnly) or online (Completed). It is also written
     * by init's background thread.
     */
    private InitResult mInitResult = InitResult.None;
    private LocalImageEngine mLocalImageEngine;
    private CloudImageEngine mCloudImageEngine;
    private TrackingEngine mTrackingEngine;
    private OCREngine mCloudOCREngine;
    private OCREngine mLocalOCREngine;

    public static Dolphin getInstance() {
        if (instance == null) {
            synchronized (Dolphin.class) {
                if (instance == null) {
                    instance = new Dolphin();
                }
            }
        }
        return instance;
    }

    private Dolphin() {
    }

    private boolean loadCTPNLib() {
        try {
            System.loadLibrary("caffe");
            System.loadLibrary("ctpn_jni");
            return true;
        } catch (UnsatisfiedLinkError e) {
            DolphinLogger.getInstance().debug(TAG, "couldn't find lib");
            return false;
        }
    }

    private boolean loadOCRLib() {
        try {
            System.loadLibrary("tess");
            return true;
        } catch (UnsatisfiedLinkError e) {
            DolphinLogger.getInstance().debug(TAG, "couldn't find lib");
            return false;
        }
    }

    public enum EngineType {
        LOCAL,
        CLOUD
    }

    public synchronized ImageEngine getImageEngine(EngineType type) throws DolphinException {
        if (EngineType.CLOUD.equals(type)) {
            if (!mInitResult.equals(InitResult.Completed)) {
                throw new DolphinException(DolphinException.ErrorCode.DOLPHIN_ONLINE_NOT_INIT);
            }
        } else {
            // Local engines accept LocalOnly or Completed; only None is rejected.
            if (mInitResult.equals(InitResult.None)) {
                throw new DolphinException(DolphinException.ErrorCode.DOLPHIN_NOT_INIT);
            }
        }
        if (EngineType.LOCAL.equals(type)) {
            if (mLocalImageEngine == null) {
                mLocalImageEngine = new LocalImageEngineImpl();
            }
            return mLocalImageEngine;
        } else {
            if (mCloudImageEngine == null) {
                mCloudImageEngine = new CloudImageEngineImpl();
            }
            return mCloudImageEngine;
        }
    }

    public InitResult getInitResult() {
        return mInitResult;
    }

    public synchronized LoggerEngine getLogEngine() throws DolphinException {
        if (mInitResult.equals(InitResult.None)) {
            throw new DolphinException(DolphinException.ErrorCode.DOLPHIN_NOT_INIT);
        }
        // Even after a successful init this getter has no engine to return and always throws
        // METHOD_UNSUPPORTED.
        throw new DolphinException(DolphinException.ErrorCode.METHOD_UNSUPPORTED);
    }

    public synchronized OCREngine getOcrEngine(EngineType type) throws DolphinException {
        if (EngineType.CLOUD.equals(type)) {
            if (!mInitResult.equals(InitResult.Completed)) {
                throw new DolphinException(DolphinException.ErrorCode.DOLPHIN_ONLINE_NOT_INIT);
            }
        } else {
            if (mInitResult.equals(InitResult.None)) {
                throw new DolphinException(DolphinException.ErrorCode.DOLPHIN_NOT_INIT);
            }
        }
        if (EngineType.CLOUD.equals(type)) {
            if (mCloudOCREngine == null) {
                mCloudOCREngine = new CloudOcrEngine();
            }
            return mCloudOCREngine;
        } else {
            // 第一次获取本地OCR引擎时加载OCR库
            if (!mOCRLibOnceLoaded) {
                // The && short-circuits, so if tess fails, caffe and ctpn_jni are not attempted.
                // The flag below is set either way, so a failed load is never retried and every
                // later local OCR request throws LOCAL_OCR_FAILED.
                mOCRLibLoadSuccess = loadOCRLib() && loadCTPNLib();
                mOCRLibOnceLoaded = true;
            }

            // 检测OCR库load是否失败了，如果失败了就不执行
            if (!mOCRLibLoadSuccess) {
                throw new DolphinException(DolphinException.ErrorCode.LOCAL_OCR_FAILED);
            }
            if (mLocalOCREngine == null) {
                // When the model check fails the engine field stays null, so the next request runs
                // ModelNames.init and the check again.
                ModelNames.init(ModelConfig.getInstance().getContext());
                // 检查有没有模型文件
                if (!OcrModelChecker.areModelsReady(ModelConfig.getInstance().getContext())) {
                    throw new DolphinException(DolphinException.ErrorCode.LOCAL_OCR_MODEL_INIT_FAILED);
                }
                mLocalOCREngine = new LocalOcrEngine();
            }
            return mLocalOCREngine;
        }
    }

    public synchronized TrackingEngine getTrackingEngine() throws DolphinException {
        if (mInitResult.equals(InitResult.None)) {
            throw new DolphinException(DolphinException.ErrorCode.DOLPHIN_NOT_INIT);
        }
        if (mTrackingEngine == null) {
            mTrackingEngine = new LocalTackingEngineImpl();
        }
        return mTrackingEngine;
    }

    /**
     * Null arguments throw synchronously. Permission failures call onError on the caller's thread
     * and return, while the token outcome is reported later from a new thread, so callback may run
     * on either.
     */
    public void init(final Context context, final String ak, final String sk, final InitCallback callback) {
        DolphinLogger.getInstance().info(TAG, "version date: " + new Date());
        if (context == null || ak == null || sk == null || callback == null) {
            throw new InvalidParameterException();
        }
        ModelConfig.init(context.getApplicationContext());
        LogCollecter.dolphinInitEntry();
        // Reset before the permission checks so a failed check leaves the SDK uninitialised even
        // if an earlier init had succeeded.
        mInitResult = InitResult.None;
        // API 33 and above need READ_MEDIA_IMAGES only. Lower levels need both read and write
        // external storage, checked in that order.
        if (Build.VERSION.SDK_INT >= 33) { // Android 13
            if (!PermissionUtils.hasPermission(context.getApplicationContext(),
                    "android.permission.READ_MEDIA_IMAGES")) {
                callback.onError(new DolphinException(DolphinException.ErrorCode.NO_READ_MEDIA_IMAGE_PERMISSION));
                return;
            }

        } else {
            // 检测读外部存储

            if (!PermissionUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                callback.onError(new DolphinException(DolphinException.ErrorCode.NO_READ_EXTERNAL_STORAGE_PERMISSION));
                return;
            }

            // 检测写外部存储
            if (!PermissionUtils.hasPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                callback.onError(new DolphinException(DolphinException.ErrorCode.NO_WRITE_EXTERNAL_STORAGE_PERMISSION));
                return;
            }
        }
        int level = DolphinLogger.getInstance().getLogLevel();
        NativeAuthen.setContext(context.getApplicationContext(), level);
        // Local availability alone makes the SDK LocalOnly before any network work.
        if (NativeAuthen.isLocalAvaliable()) {
            mInitResult = InitResult.LocalOnly;
        }
        DolphinLogger.getInstance().debug(TAG, "after isLocalAvaliable, mInitResult: " + mInitResult);
        new Thread() {
            @Override
            public void run() {
                boolean isInternetGranted = PermissionUtils.hasPermission(context.getApplicationContext(), Manifest.permission.INTERNET);
                DolphinLogger.getInstance().info(TAG, "isInternetGranted: " + isInternetGranted);
                // Completed needs both the INTERNET permission and a successful token fetch.
                // Without the permission, initToken is not called at all.
                if (isInternetGranted && CloudConfig.initToken(ak, sk)) {
                    mInitResult = InitResult.Completed;
                }

                DolphinLogger.getInstance().debug(TAG, "mInitResult: " + mInitResult);
                // onError is sent only when neither local nor online init succeeded. A LocalOnly
                // result with a failed token still reaches onSuccess(LocalOnly).
                if (mInitResult.equals(InitResult.None)) {
                    DolphinLogger.getInstance().debug(TAG, "online init failed");
                    callback.onError(new DolphinException(DolphinException.ErrorCode.TOKEN_INIT_FAILED));
                } else {
                    DolphinLogger.getInstance().debug(TAG, "online init success");
                    callback.onSuccess(mInitResult);
                }
            }
        }.start();
        return;
    }

    public boolean isInited() {
        // True for LocalOnly or Completed. It may report LocalOnly while the background token
        // fetch is still running.
        return mInitResult != InitResult.None;
    }

    public void release() {
        // Cached engines and the library-load flags are kept, so after a new init the same engine
        // instances are returned.
        mInitResult = InitResult.None;
    }

    /**
     * Private subclasses with empty bodies; the engine getters above create these instances.
     */
    private class LocalImageEngineImpl extends LocalImageEngine {

    }

    private class CloudImageEngineImpl extends CloudImageEngine {

    }

    private class LocalTackingEngineImpl extends BorderTrackingEngine {

    }
}
