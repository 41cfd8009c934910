/*
 * Shows the contents of a vendor camera log file and refreshes it every two seconds while the view
 * is visible and attached. A Handler on the constructing thread runs updateLog, which reposts
 * itself. setVisibility starts or stops that loop, and mPolling remembers whether it should run.
 * The attach and detach callbacks resume or cancel the loop.
 */
package com.syteza.camera.developer.autodiagnosic;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.camera.developer.R;
import com.syteza.camera.developer.common.DevFileUtil;
import com.syteza.camera.developer.debug.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoDiagnosicView extends LinearLayout {
    private static final Log.Tag TAG = new Log.Tag("AutoDiagnosicView");
    private final Runnable mRunnable = this::updateLog;
    private final Handler mHandler;
    private TextView mLogInfo;
    /**
     * Starts false while the view itself starts VISIBLE, so polling begins only after the view is
     * set to another visibility and then back to VISIBLE.
     */
    private boolean mPolling;

    public AutoDiagnosicView(Context context) {
        this(context, null);
    }

    public AutoDiagnosicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(LayoutInflater.from(context).inflate(R.layout.auto_diagnosic_view, null));
        mLogInfo = findViewById(R.id.log_info);
        mHandler = new Handler();
    }

    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            // Removing before posting keeps at most one pending update, so repeated toggles never
            // start parallel loops.
            mHandler.removeCallbacks(mRunnable);
            mPolling = visibility == VISIBLE;
            if (visibility == VISIBLE) {
                mHandler.post(mRunnable);
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPolling) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }

    public void updateLog() {
        String caminfo = DevFileUtil.readExternal("/data/vendor/camera/caminfo.txt");
        mLogInfo.setText(caminfo);
        if (caminfo.contains("recovery") || caminfo.contains("crash")) {
            // The name carries the time to the second, so every poll that still sees either word
            // writes another copy under the log directory.
            String fileName = "caminfo_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())) + ".txt";
            DevFileUtil.writeFileData(Environment.getExternalStorageDirectory() + "/log/", fileName, caminfo);
        }
        // Reschedules itself, so the loop runs until setVisibility or detaching removes it.
        mHandler.postDelayed(mRunnable, 2000);
    }
}
