/*
 * Developer settings screen that shows flags stored through DeveloperKeys as switches and writes
 * each toggle straight back. The performance switch also shows or hides a list of 20 performance
 * test cases, resets all recorded performance results, and refreshes the list when enabled. The
 * PerformanceTest singleton receives the application context before any view is bound. Leaving the
 * screen finishes the activity, so each visit rebuilds its state from the stored flags.
 */
package com.syteza.camera.developer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.developer.performance.PerformanceTest;
import com.syteza.camera.developer.performance.PerformanceTestCaseItem;
import com.syteza.camera.developer.performance.PerformanceTestCasesAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeveloperActivity extends Activity{

    private Switch mCapture3AInfoSwitch;
    private Switch mAutoDiagnosic;
    private Switch mFaceViewInfoSwitch;
    private Switch mPerformanceTest;

    private RecyclerView mPerformanceCasesHolder;
    /**
     * Created in initPerformanceTestCases; it stays null if the list view is absent from the
     * layout.
     */
    private PerformanceTestCasesAdapter mPerformanceCasesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusbarIconColor(this, true);
        setContentView(R.layout.developer_settings);
        // Passing the application context keeps the singleton from holding this activity, which
        // finishes on every pause.
        PerformanceTest.instance().setContext(getApplicationContext());

        mAutoDiagnosic = (Switch)findViewById(R.id.diagnosic);
        // Each switch is optional in the layout. When found, it starts from the stored flag and
        // its listener saves every change immediately.
        if (mAutoDiagnosic != null) {
            mAutoDiagnosic.setChecked(DeveloperKeys.isAutoDiagnosic());
            mAutoDiagnosic.setOnCheckedChangeListener((buttonView, isChecked) -> {
                DeveloperKeys.setAutoDiagnosic(isChecked);
            });
        }

        mCapture3AInfoSwitch = (Switch)findViewById(R.id.capture_3a_info);
        if (mCapture3AInfoSwitch != null) {
            mCapture3AInfoSwitch.setChecked(DeveloperKeys.isCapture3AInfoEnabled());
            mCapture3AInfoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                DeveloperKeys.enableCapture3AInfo(isChecked);
            });
        }

        mFaceViewInfoSwitch = (Switch)findViewById(R.id.face_view_info);
        if (mFaceViewInfoSwitch != null) {
            mFaceViewInfoSwitch.setChecked(DeveloperKeys.isFaceViewInfoEnabled());
            mFaceViewInfoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                DeveloperKeys.setFaceViewInfoEnable(isChecked);
            });
        }

        mPerformanceTest = (Switch)findViewById(R.id.performance);
        // Read once so the switch and the list's initial visibility agree.
        boolean performanceTest = DeveloperKeys.isPerformanceTest();
        if (mPerformanceTest != null) {
            mPerformanceTest.setChecked(performanceTest);
            // This listener uses mPerformanceCasesHolder and mPerformanceCasesAdapter, which are
            // assigned further down. It only fires on a later toggle, after onCreate has set them,
            // as long as the list view exists.
            mPerformanceTest.setOnCheckedChangeListener((buttonView, isChecked) -> {
                DeveloperKeys.setPerformanceTest(isChecked);
                // INVISIBLE rather than GONE keeps the list's layout space reserved.
                mPerformanceCasesHolder.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                // Results for every type are cleared on both enabling and disabling.
                PerformanceTest.instance().resetPerformanceResult(PerformanceTest.TYPE.ALL_TYPES);
                if (isChecked) {
                    mPerformanceCasesAdapter.updateData();
                }
            });
        }

        mPerformanceCasesHolder = (RecyclerView)findViewById(R.id.performance_cases_holder);
        if (mPerformanceCasesHolder != null) {
            mPerformanceCasesHolder.setLayoutManager(new LinearLayoutManager(DeveloperActivity.this, LinearLayoutManager.VERTICAL, false));
            // Twenty matches the number of cases added in initPerformanceTestCases, so every row
            // view can stay cached off screen.
            mPerformanceCasesHolder.setItemViewCacheSize(20);
            initPerformanceTestCases();
            mPerformanceCasesHolder.setVisibility(performanceTest ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Setting SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark status bar icons and clearing it restores
     * light ones. Masking only this bit leaves the other visibility flags unchanged.
     */
    private void setStatusbarIconColor(DeveloperActivity activity, boolean statusBarIconIsDark) {
        final View view = getWindow().getDecorView();
        if (view == null) return;

        int flags = view.getSystemUiVisibility();
        flags = statusBarIconIsDark ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) :
                (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        view.setSystemUiVisibility(flags);
    }

    @Override
    public void onPause() {
        // Finishing on pause means the screen never survives going to the background; reopening it
        // runs onCreate again.
        finish();
        super.onPause();
    }

    /**
     * Each case pairs a title string resource with its stored enabled flag, and the adapter
     * receives them in this order. This must run after mPerformanceCasesHolder is assigned, since
     * it sets the adapter on it.
     */
    private void initPerformanceTestCases() {
        List<PerformanceTestCaseItem> cases = new ArrayList<>();
        cases.add(new PerformanceTestCaseItem(R.string.title_open_camera, DeveloperKeys.isPerformanceOpenCamera()));
        cases.add(new PerformanceTestCaseItem(R.string.title_click_to_yuv, DeveloperKeys.isPerformanceClickYUV()));
        cases.add(new PerformanceTestCaseItem(R.string.title_yuv_to_bg, DeveloperKeys.isPerformanceYUVSave()));
        cases.add(new PerformanceTestCaseItem(R.string.title_exit_camera, DeveloperKeys.isPerformanceExitCamera()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_hdr, DeveloperKeys.isPerformanceAlgoHdr()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_image_refiner, DeveloperKeys.isPerformanceAlgoImageRefiner()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_super_resolution, DeveloperKeys.isPerformanceAlgoSuperResolution()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_super_night, DeveloperKeys.isPerformanceAlgoSuperNight()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_dual_bokeh, DeveloperKeys.isPerformanceAlgoDualBokeh()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_beauty, DeveloperKeys.isPerformanceAlgoBeauty()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_single_bokeh, DeveloperKeys.isPerformanceAlgoSingleBokeh()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_distortion_correction, DeveloperKeys.isPerformanceAlgoDistortionCorrection()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_yuv_crop, DeveloperKeys.isPerformanceAlgoYuvCrop()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_yuv_scale, DeveloperKeys.isPerformanceAlgoYuvScale()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_wdr, DeveloperKeys.isPerformanceAlgoWdr()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_denoise, DeveloperKeys.isPerformanceAlgoDenoise()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_effect_filter, DeveloperKeys.isPerformanceAlgoEffectFilter()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_watermark, DeveloperKeys.isPerformanceAlgoWatermark()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_arc_lowlight_shot, DeveloperKeys.isPerformanceAlgoArcLowlightShot()));
        cases.add(new PerformanceTestCaseItem(R.string.title_algo_bst_ai, DeveloperKeys.isPerformanceAlgoBstAi()));
        mPerformanceCasesAdapter = new PerformanceTestCasesAdapter(cases);
        mPerformanceCasesHolder.setAdapter(mPerformanceCasesAdapter);
    }
}
