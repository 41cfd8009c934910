/*
 * Shows the performance summary stored in DeveloperKeys and, when it is not empty, passes it with
 * a header line to DevFileUtil.writeFileData, to be saved as a timestamped text file under log/ on
 * external storage. onCreate only binds the scrolling text view. Reading and saving happen in
 * onResume, so each return to this screen shows the latest results and saves another file.
 */
package com.syteza.camera.developer.performance;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.R;
import com.syteza.camera.developer.common.DevFileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PerformanceResultActivity extends Activity {

    private TextView mResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.performance_result);
        mResult = findViewById(R.id.result);
        if (mResult != null) {
            mResult.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String result = DeveloperKeys.getPerformanceResult();
        mResult.setText(result);

        // An empty or missing summary is still shown, but no file is saved.
        if (result == null || result.equals("")) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        String name = "performance_" + format.format(date) + ".txt";
        String ext_path = Environment.getExternalStorageDirectory() + "/log/";
        DevFileUtil.writeFileData(ext_path, name, "Camera Performance Test\n\n" + result);

    }
}
