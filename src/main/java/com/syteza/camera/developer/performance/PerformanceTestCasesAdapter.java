/*
 * Shows one switch per PerformanceTestCaseItem and ties each switch to a flag in DeveloperKeys.
 * The item's titleId does two jobs: it is the switch's text and, through the matching chains in
 * isEnabled and setEnabled, the key of its flag. updateData copies the stored flags into the
 * items' checked fields, onBindViewHolder draws each switch from checked, and a toggle writes both
 * checked and the flag. A title with no branch in the chains reads as off in updateData, and
 * toggling it stores nothing.
 */
package com.syteza.camera.developer.performance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.camera.developer.DeveloperKeys;
import com.syteza.camera.developer.R;

import java.util.List;

/**
 * The developer screen's list of performance test cases: one switch per case, showing and
 * writing the case's DeveloperKeys flag.
 */
public class PerformanceTestCasesAdapter extends RecyclerView.Adapter<PerformanceTestCasesAdapter.ViewHolder> {

    /**
     * Held as given, not copied; updateData changes these items in place, so the caller's list
     * sees the new checked values.
     */
    private final List<PerformanceTestCaseItem> mItems;

    public PerformanceTestCasesAdapter(List<PerformanceTestCaseItem> items) {
        mItems = items;
    }

    /** Re-reads every case's flag from DeveloperKeys and redraws the list. */
    public void updateData() {
        for (PerformanceTestCaseItem item : mItems) {
            // Overwrites whatever checked held before with the stored flag.
            item.checked = isEnabled(item.titleId);
        }
        // Rebinds every row, since any flag may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.developer_performance_case_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PerformanceTestCaseItem item = mItems.get(position);
        // A recycled holder still carries the listener of the item it showed before; without
        // clearing it, the setChecked below would fire that listener and write this row's state
        // into the earlier item's flag.
        holder.mSwitch.setOnCheckedChangeListener(null);
        // setText with a string resource id, the same id that selects the flag.
        holder.mSwitch.setText(item.titleId);
        holder.mSwitch.setChecked(item.checked);
        // The lambda captures this position's item, so a toggle updates only that item and its
        // flag.
        holder.mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.checked = isChecked;
            setEnabled(item.titleId, isChecked);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private static boolean isEnabled(int titleId) {
        if (titleId == R.string.title_open_camera) return DeveloperKeys.isPerformanceOpenCamera();
        if (titleId == R.string.title_click_to_yuv) return DeveloperKeys.isPerformanceClickYUV();
        // title_yuv_to_bg and title_save share one flag, so toggling either stores the flag for
        // both. The other row's checked field keeps its old value until updateData runs.
        if (titleId == R.string.title_yuv_to_bg || titleId == R.string.title_save) {
            return DeveloperKeys.isPerformanceYUVSave();
        }
        if (titleId == R.string.title_exit_camera) return DeveloperKeys.isPerformanceExitCamera();
        if (titleId == R.string.title_algo_hdr) return DeveloperKeys.isPerformanceAlgoHdr();
        if (titleId == R.string.title_algo_image_refiner) return DeveloperKeys.isPerformanceAlgoImageRefiner();
        if (titleId == R.string.title_algo_super_resolution) return DeveloperKeys.isPerformanceAlgoSuperResolution();
        if (titleId == R.string.title_algo_super_night) return DeveloperKeys.isPerformanceAlgoSuperNight();
        if (titleId == R.string.title_algo_dual_bokeh) return DeveloperKeys.isPerformanceAlgoDualBokeh();
        if (titleId == R.string.title_algo_beauty) return DeveloperKeys.isPerformanceAlgoBeauty();
        if (titleId == R.string.title_algo_single_bokeh) return DeveloperKeys.isPerformanceAlgoSingleBokeh();
        if (titleId == R.string.title_algo_distortion_correction) return DeveloperKeys.isPerformanceAlgoDistortionCorrection();
        if (titleId == R.string.title_algo_yuv_crop) return DeveloperKeys.isPerformanceAlgoYuvCrop();
        if (titleId == R.string.title_algo_yuv_scale) return DeveloperKeys.isPerformanceAlgoYuvScale();
        if (titleId == R.string.title_algo_wdr) return DeveloperKeys.isPerformanceAlgoWdr();
        if (titleId == R.string.title_algo_denoise) return DeveloperKeys.isPerformanceAlgoDenoise();
        if (titleId == R.string.title_algo_effect_filter) return DeveloperKeys.isPerformanceAlgoEffectFilter();
        if (titleId == R.string.title_algo_watermark) return DeveloperKeys.isPerformanceAlgoWatermark();
        if (titleId == R.string.title_algo_arc_lowlight_shot) return DeveloperKeys.isPerformanceAlgoArcLowlightShot();
        if (titleId == R.string.title_algo_bst_ai) return DeveloperKeys.isPerformanceAlgoBstAi();
        // Unknown titles read as off.
        return false;
    }

    /**
     * Mirrors isEnabled branch for branch; when adding a case, add it to both chains, or the
     * switch will show one value and store another.
     */
    private static void setEnabled(int titleId, boolean on) {
        if (titleId == R.string.title_open_camera) DeveloperKeys.setPerformanceOpenCamera(on);
        else if (titleId == R.string.title_click_to_yuv) DeveloperKeys.setPerformanceClickYUV(on);
        else if (titleId == R.string.title_yuv_to_bg || titleId == R.string.title_save) DeveloperKeys.setPerformanceYUVSave(on);
        else if (titleId == R.string.title_exit_camera) DeveloperKeys.setPerformanceExitCamera(on);
        else if (titleId == R.string.title_algo_hdr) DeveloperKeys.setPerformanceAlgoHdr(on);
        else if (titleId == R.string.title_algo_image_refiner) DeveloperKeys.setPerformanceAlgoImageRefiner(on);
        else if (titleId == R.string.title_algo_super_resolution) DeveloperKeys.setPerformanceAlgoSuperResolution(on);
        else if (titleId == R.string.title_algo_super_night) DeveloperKeys.setPerformanceAlgoSuperNight(on);
        else if (titleId == R.string.title_algo_dual_bokeh) DeveloperKeys.setPerformanceAlgoDualBokeh(on);
        else if (titleId == R.string.title_algo_beauty) DeveloperKeys.setPerformanceAlgoBeauty(on);
        else if (titleId == R.string.title_algo_single_bokeh) DeveloperKeys.setPerformanceAlgoSingleBokeh(on);
        else if (titleId == R.string.title_algo_distortion_correction) DeveloperKeys.setPerformanceAlgoDistortionCorrection(on);
        else if (titleId == R.string.title_algo_yuv_crop) DeveloperKeys.setPerformanceAlgoYuvCrop(on);
        else if (titleId == R.string.title_algo_yuv_scale) DeveloperKeys.setPerformanceAlgoYuvScale(on);
        else if (titleId == R.string.title_algo_wdr) DeveloperKeys.setPerformanceAlgoWdr(on);
        else if (titleId == R.string.title_algo_denoise) DeveloperKeys.setPerformanceAlgoDenoise(on);
        else if (titleId == R.string.title_algo_effect_filter) DeveloperKeys.setPerformanceAlgoEffectFilter(on);
        else if (titleId == R.string.title_algo_watermark) DeveloperKeys.setPerformanceAlgoWatermark(on);
        else if (titleId == R.string.title_algo_arc_lowlight_shot) DeveloperKeys.setPerformanceAlgoArcLowlightShot(on);
        else if (titleId == R.string.title_algo_bst_ai) DeveloperKeys.setPerformanceAlgoBstAi(on);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Switch mSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain performance_case_switch; without it mSwitch is null and
            // binding throws NullPointerException.
            mSwitch = itemView.findViewById(R.id.performance_case_switch);
        }
    }
}
