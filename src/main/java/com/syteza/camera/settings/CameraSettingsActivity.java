/*
 * Rows are built once in onCreate: two video-quality rows from the camera's supported
 * configurations, then five rows whose labels and stored values come from string-array resources.
 * The adapter draws each row's title and a summary read live from the global settings scope. A tap
 * sends the row's key and its choices to the picker page as intent extras.
 */
package com.syteza.camera.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's settings screen, opened by the settings button (ICameraAppUI.getSettingsCallback).
 * One row per setting shows its current value; a tap opens SettingsPreferenceActivity on that key
 * to pick one value, which that page writes where the camera reads it. The intent extra
 * "isSecureCamera" is passed on to the page.
 */
public class CameraSettingsActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Read in onCreate and forwarded unchanged with every tap.
     */
    public static final String EXTRA_SECURE_CAMERA = "isSecureCamera";

    /** A setting row: its key, title, and entries/values (resource ids, or built arrays for video quality). */
    private static final class Row {
        final String key;
        final int titleId;
        final int entryId;
        final int entryValueId;
        final String defaultValue;
        /**
         * entries and values are parallel arrays: entries[i] is shown for the stored value
         * values[i]. Both are filled after construction by addRow or addVideoQualityRow.
         */
        String[] entries;
        String[] values;

        Row(String key, int titleId, int entryId, int entryValueId, String defaultValue) {
            this.key = key;
            this.titleId = titleId;
            this.entryId = entryId;
            this.entryValueId = entryValueId;
            this.defaultValue = defaultValue;
        }

        boolean isVideoQuality() {
            // Video rows are recognized by key alone; their entryId and entryValueId are 0 and
            // must not be resolved as resources.
            return "pref_video_quality_back_key".equals(key) || "pref_video_quality_front_key".equals(key);
        }
    }

    /**
     * Backs the adapter directly, so any later change needs notifyDataSetChanged; list position
     * equals the index onItemClick reads.
     */
    private final List<Row> mRows = new ArrayList<>();
    private ArrayAdapter<Row> mAdapter;
    private boolean mSecureCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSecureCamera = getIntent().getBooleanExtra(EXTRA_SECURE_CAMERA, false);
        if (mSecureCamera) {
            // Lets this screen appear over the lock screen when the camera was opened from there.
            setShowWhenLocked(true);
        }
        setTitle(R.string.camera_settings_title);
        setContentView(R.layout.camera_settings);

        CameraDeviceInfo deviceInfo = CameraDeviceInfo.getInstance();
        addVideoQualityRow("pref_video_quality_back_key", R.string.setting_back_camera_video,
                deviceInfo.getBackSupportedVideoConfigs());
        addVideoQualityRow("pref_video_quality_front_key", R.string.setting_front_camera_video,
                deviceInfo.getFrontSupportedVideoConfigs());
        addRow(new Row("pref_volum_key_function_key", R.string.pref_volum_key_function_title,
                R.array.pref_volum_key_function_entries, R.array.pref_volum_key_function_entryvalues,
                getString(R.string.setting_volume_function_default)));
        // Entries double as values here, so the stored setting is the displayed text itself, and
        // the default is a display string too.
        addRow(new Row("pref_video_voice_source", R.string.pref_video_voice_source_title,
                R.array.pref_video_voice_source_entries, R.array.pref_video_voice_source_entries,
                getString(R.string.local_phone)));
        addRow(new Row("pref_video_save_counts", R.string.inter_connect_video_save_counts,
                R.array.pref_video_save_counts_entries, R.array.pref_video_save_counts_entries,
                getString(R.string.one_mix)));
        // The default "0" must appear among the entryvalues strings, or the summary stays blank
        // until a value is picked.
        addRow(new Row("pref_storage_select_key", R.string.pref_storage_select_title,
                R.array.pref_storage_select_entries, R.array.pref_storage_select_entryvalues, "0"));
        addRow(new Row("pref_camera_watermark", R.string.setting_camera_watermark,
                R.array.pref_camera_watermark_entries, R.array.pref_camera_watermark_entryvalues,
                getString(R.string.watermark_type_off_value)));

        ListView list = findViewById(R.id.camera_settings_list);
        mAdapter = new ArrayAdapter<Row>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mRows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills text1 with the row's toString, which the next line replaces
                // with the title.
                View view = super.getView(position, convertView, parent);
                Row row = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(row.titleId);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getSummary(row));
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A value picked on the page shows here when the page closes.
        mAdapter.notifyDataSetChanged();
    }

    private void addRow(Row row) {
        // getStringArray throws for a missing id, which is why video rows with id 0 do not go
        // through this method.
        row.entries = getResources().getStringArray(row.entryId);
        row.values = getResources().getStringArray(row.entryValueId);
        mRows.add(row);
    }

    /** Entries "1080p 30fps" with values "1080p_30", as the page splits them into quality and fps. */
    private void addVideoQualityRow(String key, int titleId, List<CameraDeviceInfo.VideoConfiguration> configs) {
        Row row = new Row(key, titleId, 0, 0, null);
        // A null list yields a row with empty arrays; it is still shown, with a blank summary.
        int size = configs == null ? 0 : configs.size();
        row.entries = new String[size];
        row.values = new String[size];
        for (int i = 0; i < size; i++) {
            CameraDeviceInfo.VideoConfiguration config = configs.get(i);
            row.entries[i] = config.getVideoSize() + " " + config.getFps() + "fps";
            // The same size and fps pieces joined by an underscore form the value that getSummary
            // rebuilds from two stored keys.
            row.values[i] = config.getVideoSize() + "_" + config.getFps();
        }
        mRows.add(row);
    }

    private String getSummary(Row row) {
        SettingsManager settingsManager = CameraServicesImpl.instance().getSettingsManager();
        String value;
        if (row.isVideoQuality()) {
            boolean back = "pref_video_quality_back_key".equals(row.key);
            // Quality and fps are stored under separate keys: a stored quality "720p" with back
            // fps "60" forms "720p_60", which is matched against values.
            value = settingsManager.getString(SettingsManager.SCOPE_GLOBAL, row.key) + "_"
                    + settingsManager.getString(SettingsManager.SCOPE_GLOBAL,
                    back ? "pref_video_back_fps_key" : "pref_video_front_fps_key");
        } else {
            // Falls back to the row's default when the key is unset.
            value = settingsManager.getString(SettingsManager.SCOPE_GLOBAL, row.key, row.defaultValue);
        }
        for (int i = 0; i < row.values.length; i++) {
            if (TextUtils.equals(value, row.values[i])) {
                return row.entries[i];
            }
        }
        // No match leaves the second line blank rather than showing the raw value.
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Row row = mRows.get(position);
        Intent intent = new Intent(this, SettingsPreferenceActivity.class);
        intent.putExtra("title", row.titleId);
        intent.putExtra("key", row.key);
        // Video rows have no resource ids, so their built arrays travel as extras; other rows send
        // their ids and default for the page to resolve.
        if (row.isVideoQuality()) {
            intent.putExtra("entry", row.entries);
            intent.putExtra("entryvalue", row.values);
        } else {
            intent.putExtra("entryid", row.entryId);
            intent.putExtra("entryvalueid", row.entryValueId);
            intent.putExtra("default", row.defaultValue);
        }
        intent.putExtra(EXTRA_SECURE_CAMERA, mSecureCamera);
        startActivity(intent);
    }
}
