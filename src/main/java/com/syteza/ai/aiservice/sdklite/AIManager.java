/*
 * Connects to a separate Android service that reports local LLM status, and adds some device
 * checks. The constructor hands a weakly held Context and the caller's AIManagerCallback to
 * AIManagerServiceHelper and starts binding at once. The status calls only reach the service once
 * that callback has reported a connection. destroy() ends the session, while the capability checks
 * use the Context passed to them rather than the held one.
 */
package com.syteza.ai.aiservice.sdklite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class AIManager {

    private static final String TAG = "AIManager";

    /**
     * Equals 1073741824, which still fits in an int divisor.
     */
    private static final int GB = 1024 * 1024 * 1024;

    /**
     * Held weakly so this object does not keep the Context alive; once it is collected, binding
     * and destroy() return without doing anything.
     */
    private WeakReference<Context> mContextRef = null;

    private AIManagerServiceHelper mAIManagerServiceHelper;

    public AIManager(Context context, AIManagerCallback callback) {
        mContextRef = new WeakReference<>(context);
        mAIManagerServiceHelper = new AIManagerServiceHelper(mContextRef, callback);

        bindToAIMangerService();
    }

    private Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }

    public void bindToAIMangerService() {
        if (getContext() == null) {
            return;
        }
        mAIManagerServiceHelper.bindToAIManagerervice(getContext());
    }

    public void destroy() {
        if (getContext() == null) {
            return;
        }
        // Unregistering has to come first, because the helper only unregisters in the CONNECTED
        // state and unbinding resets that state to UNKNOWN.
        mAIManagerServiceHelper.unregisterLLMStatusStubCallback();
        mAIManagerServiceHelper.unBindtoAIManagerService(getContext());

        mAIManagerServiceHelper = null;
    }

    public void registerLLMStatusCallback(LLMStatusCallback callback) {
        mAIManagerServiceHelper.registerLLMStatusStubCallback(callback);
    }

    public void unregisterLLMStatusCallback() {
        mAIManagerServiceHelper.unregisterLLMStatusStubCallback();
    }

    public int getLocalLLMStatus() {
        return mAIManagerServiceHelper.getLocalLLMStatus();
    }

    public boolean Supported(Context context){
        PackageManager packageManager = context.getPackageManager();
        try {
            // Get package info for the target package
            packageManager.getPackageInfo("com.syteza.ai.aiservice.aigc", PackageManager.GET_ACTIVITIES);
            // Reached only when getPackageInfo finds the package; a missing package throws
            // NameNotFoundException and gives false instead.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "AigcService Not Installed: "  + e.getMessage());
            return false;
        }
    }

    public boolean isLocalModelSupported(Context context){
        // Compares whole gigabytes after truncation, so 12.9 GiB reads as 12 and fails; only 13 or
        // more passes.
        if(getTotalRAM(context) <= 12){
            Log.d(TAG,"memory:" + getTotalRAM(context));
            return false;
        }

        String path = "/system/etc/AI/models/";
        File directory = new File(path);
        if(directory.exists()){
            return true;
        }else {
            return false;
        }

    }
    public int getTotalRAM(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Long division truncates, e.g. 8,000,000,000 / 1073741824 = 7.45, returned as 7.
        int ram = (int) (memoryInfo.totalMem/GB);
        Log.d(TAG,"Total RAM: " + ram + "GB");
        return ram;
    }
}
