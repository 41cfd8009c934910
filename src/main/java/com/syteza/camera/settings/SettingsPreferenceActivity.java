/*
 * Shows a single-choice list for one camera setting, chosen by the launching intent's "key" extra,
 * and saves the row the user picks. onCreate sets the theme and action bar before super.onCreate,
 * styles the system bars, and may show the page over the lock screen and close it when the screen
 * turns off. initData then loads entries and values from extras or resources, and initView builds
 * the list and marks the saved choice. onItemClick writes the picked value to the default shared
 * preferences, and for some keys to the settings manager under "default_scope" as well. The
 * storage manager is registered from onResume to onPause, so SD card mount changes redraw the list
 * in that window.
 */
package com.syteza.camera.settings;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syteza.camera.R;
import com.syteza.camera.app.CameraApp;
import com.syteza.camera.app.CameraDeviceInfo;
import com.syteza.camera.app.CameraServicesImpl;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.manager.CameraStorageManager;
import com.syteza.camera.manager.MultiDisplayManagerKt;
import com.syteza.camera.util.AndroidServices;
import com.syteza.camera.util.DataUtils;
import com.syteza.camera.util.SystemUiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zui.preference.PreferenceActivity;
import zui.widget.ListViewX;

public class SettingsPreferenceActivity extends PreferenceActivity
        implements AdapterView.OnItemClickListener,
        CameraStorageManager.StorageCallback {

    private static final Log.Tag TAG = new Log.Tag("SettingsPreferenceActivity");
    private List<String> mItemList;
    private String[] mItemValues;
    private String mPreferenceTitle;
    private String mPreferenceKey;
    private LinearLayout mRootView;
    private ListViewX mListViewX;
    protected Preference preference;
    private SharedPreferences mSharedPreference;
    private SharedPreferences.Editor mEditor;
    private String defaultValue;
    private ActionBar mActionBar;

    private CameraStorageManager mCameraStorageManager;

    /**
     * Index into mItemValues of the currently saved value; 0 when the saved value matches no
     * entry.
     */
    private int mClickedPos = 0;
    /**
     * Saved value read by refreshListView; for the two video quality keys it is the compound
     * "quality_fps" form.
     */
    private String mSltValue;
    private SettingPreferenceAdapter mAdapter;

    /**
     * Set from the "isSecureCamera" extra; it decides whether the screen-off receiver is
     * registered and later unregistered.
     */
    private boolean mSecureCamera;
    private final int LIST_MODE_NORMAL = 0;
    private final int BIGDATA_OFFSET = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set here, before super.onCreate, so the landscape or portrait settings
        // theme applies to this activity's window.
        initActionBar();
        super.onCreate(savedInstanceState);
        // Light bar flags are requested only when dark mode is off, so bar icons stay readable
        // against the page background.
        boolean isDarkMode = SystemUiHelper.getDarkModeStatus(this);
        // 状态栏图标颜色;
        this.setStatusbarIconColor(this, !isDarkMode);
        // 导航栏
        this.setNavigationBarStatus(!isDarkMode);
        // 导航栏背景色
        this.setNavigationBarColor();

        mSecureCamera = getIntent().getBooleanExtra("isSecureCamera", false);
        // A secure launch may show over the lock screen, so turning the screen off finishes the
        // page rather than leaving it on top of the keyguard.
        if (mSecureCamera) {
            setShowWhenLocked(true);
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, screenOffFilter);
        } else if (((CameraApp) getApplicationContext()).isNeedDismissKeyguard()) {
            // FLAG_DISMISS_KEYGUARD is added only for creation and is cleared again in onResume.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, screenOffFilter);
        }
        // Must exist before initView, because initListView hands it to the adapter.
        mCameraStorageManager = new CameraStorageManager();
        initData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((CameraApp) getApplicationContext()).isNeedDismissKeyguard()) {
            // Clear FLAG_DISMISS_KEYGUARD once resumed.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Paired with unregister in onPause, so SD card callbacks arrive only while the page is in
        // the foreground.
        mCameraStorageManager.register(this, this);
    }

    // 设置状态栏图标颜色
    private void setStatusbarIconColor(SettingsPreferenceActivity settingsPreferenceActivity,
                                       boolean isRequestDarkMode) {
        View decor_status = getWindow().getDecorView();
        if (decor_status != null) {
            // Only the light-status-bar bit changes; all other visibility flags on the decor view
            // are kept as they were.
            int vis = decor_status.getSystemUiVisibility();
            if (isRequestDarkMode) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor_status.setSystemUiVisibility(vis);
        }
    }

    // 导航栏颜色，开启黑暗模式时需要白色
    public void setNavigationBarStatus(boolean isRequestDarkMode) {
        View decor_navigation = getWindow().getDecorView();
        if (decor_navigation == null) {
            return;
        }
        // Same bit edit as the status bar, applied to the light-navigation-bar flag.
        int vis = decor_navigation.getSystemUiVisibility();
        if (isRequestDarkMode) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor_navigation.setSystemUiVisibility(vis);
    }

    // 导航栏颜色，设置透明后浅、深色模式效果相同
    private void setNavigationBarColor() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // setNavigationBarContrastEnforced exists only from API 29; turning it off stops the
        // system from drawing its own scrim behind the transparent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false);
        }
        // A transparent navigation bar color only takes effect while the window draws its own
        // system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraStorageManager.unregister(this);
    }

    private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Uses the same test as registration in onCreate, but isNeedDismissKeyguard may have
        // changed since then, so a failed unregister is logged instead of crashing.
        if (mSecureCamera || ((CameraApp) getApplicationContext()).isNeedDismissKeyguard()) {
            try {
                unregisterReceiver(mScreenOffReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy : Screen Off Receiver not registered");
            }
        }
        super.onDestroy();
    }

    private void initData() {
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor serves every commit made in onItemClick.
        mEditor = mSharedPreference.edit();

        Intent intent = getIntent();
        // "title" carries a string resource id; without it the page has no title.
        mPreferenceTitle = intent.hasExtra("title") ? getString(intent.getIntExtra("title", 0)) : null;
        mPreferenceKey = getIntent().getStringExtra("key");
        Bundle extras = getIntent().getExtras();
        // Lists are filled only when both the key and an extras bundle are present; otherwise
        // mItemList and mItemValues stay null.
        if (mPreferenceKey != null && extras != null) {
            // Video quality, picture size and ratio keys pass their entries and values as string
            // arrays and go through the 480p filter; every other key passes resource ids in
            // "entryid" and "entryvalueid".
            switch (mPreferenceKey) {
                case "pref_video_quality_back_key":
                case "pref_video_quality_front_key":
                case "pref_camera_picturesize_back_key":
                case "pref_camera_picturesize_front_key":
                case "pref_camera_back_ratio_key":
                case "pref_camera_front_ratio_key": {
                    // filterItems and filterValues drop the same indices, so list positions stay
                    // aligned with values: entries [1080p, 720p, 480p] with values [a, b, c] give
                    // items [1080p, 720p] and values [a, b].
                    mItemList = filterItems(extras.getStringArray("entry"));
                    mItemValues = filterValues(extras.getStringArray("entry"),
                            extras.getStringArray("entryvalue"));
                    break;
                }
                default:
                    mItemList = Arrays.asList(getResources().getStringArray(extras.getInt("entryid")));
                    mItemValues = getResources().getStringArray(extras.getInt("entryvalueid"));
            }

            // Fallback used by refreshListView when the preference has no stored value.
            defaultValue = extras.getString("default");
        }
    }

    private void initView() {
        initListView();
        // The title is null when the intent carried no "title" extra.
        mActionBar.setTitle(mPreferenceTitle);
        refreshListView();
    }

    private void initListView() {
        // Root and list are created only once, but the content view and adapter are set again on
        // every call.
        if (mRootView == null) {
            mRootView = new LinearLayout(this);
        }

        if (mListViewX == null) {
            int mPaddings;
            mListViewX = new ListViewX(this);
            mListViewX.setId(android.R.id.list);
            LinearLayout.LayoutParams backParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            mRootView.addView(mListViewX, backParams);
            mListViewX.setListItemMode(LIST_MODE_NORMAL);
            // The landscape layout uses its own padding dimension, applied equally on both sides
            // of the list.
            if (MultiDisplayManagerKt.isLandscapeView((CameraApp) getApplicationContext())) {
                mPaddings = getResources().getDimensionPixelSize(R.dimen.camera_setting_preference_padding_landscape);
            } else {
                mPaddings = getResources().getDimensionPixelSize(R.dimen.camera_setting_preference_padding);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.settings_preference_divider_drawable);
            mListViewX.setDivider(drawable);
            // adjust dimen to make sure item be same spacing
            mListViewX.setExtraPaddings(mPaddings, mPaddings);
        }
        setContentView(mRootView);

        // Built from mItemList, so initData must run first; adapter positions match mItemValues
        // indices.
        mAdapter = new SettingPreferenceAdapter(this, mItemList, mPreferenceKey,
                mCameraStorageManager);
        mListViewX.setAdapter(mAdapter);
        mListViewX.setOnItemClickListener(this);
    }

    private void initActionBar() {
        AndroidServices.instance().provideWindowManager();
        setTheme(MultiDisplayManagerKt.isLandscapeView((CameraApp) getApplicationContext())
                ? R.style.Theme_CameraSettingsHorizontal : R.style.Theme_CameraSettings);
        // Kept for initView, which sets the page title on it.
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Linear scan that returns the first matching index, or 0 when nothing matches: values ["0",
     * "1"] with "1" give 1, with "2" give 0. An unknown stored value therefore shows the first row
     * as selected.
     */
    private int getSavedSltPos(String SltValue, String[] itemValues) {
        int size = itemValues.length;
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(SltValue, itemValues[i])) return i;
        }
        return 0;
    }

    private List<String> loadVideoQualityFront(String[] itemList, String item480P) {
        // The list is built only while mItemList is still null; later calls return the existing
        // list unchanged and ignore their arguments.
        if (mItemList == null) {
            mItemList = new ArrayList<>();
            for (String str : itemList) {
                if (str.equals(item480P)) {
                    continue;
                }
                mItemList.add(str);
            }
        }
        return mItemList;
    }

    private List<String> filterItems(String[] entries) {
        String item480P = getResources().getString(R.string.pref_video_quality_entry_480p);
        return loadVideoQualityFront(entries, item480P);
    }

    /**
     * values must be at least as long as entries, since both are read at the same index.
     */
    private String[] filterValues(String[] entries, String[] values) {
        String item480P = getResources().getString(R.string.pref_video_quality_entry_480p);
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].equals(item480P)) {
                kept.add(values[i]);
            }
        }
        return kept.toArray(new String[0]);
    }

    /**
     * "1080p" and "30" give "1080p_30", the compound form that is matched against the entry values
     * and later split by stripVariant.
     */
    private static String compoundVideoQualityEntryValue(String quality, String fps) {
        return quality + "_" + fps;
    }

    private void refreshListView() {
        // The video quality keys keep quality and fps apart in the settings manager, so both are
        // read and joined before matching; all other keys read shared preferences, falling back to
        // defaultValue.
        if (mPreferenceKey.equals("pref_video_quality_back_key")) {
            String videoQuality = CameraServicesImpl.instance().getSettingsManager().getString(
                    "default_scope", "pref_video_quality_back_key");
            String videoFPS = CameraServicesImpl.instance().getSettingsManager().getString(
                    "default_scope", "pref_video_back_fps_key");
            mSltValue = compoundVideoQualityEntryValue(videoQuality, videoFPS);
        } else if (mPreferenceKey.equals("pref_video_quality_front_key")) {
            String videoQuality = CameraServicesImpl.instance().getSettingsManager().getString(
                    "default_scope", "pref_video_quality_front_key");
            String videoFPS = CameraServicesImpl.instance().getSettingsManager().getString(
                    "default_scope", "pref_video_front_fps_key");
            mSltValue = compoundVideoQualityEntryValue(videoQuality, videoFPS);
        } else {
            mSltValue = mSharedPreference.getString(mPreferenceKey, defaultValue);
        }
        mClickedPos = getSavedSltPos(mSltValue, mItemValues);
        mAdapter.setSelect(mClickedPos);
        Log.d(TAG, "mClickedPos = " + mClickedPos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mPreferenceKey) {
            case "pref_video_quality_back_key": {
                // Part 0 of the compound value is the quality, which goes to shared preferences;
                // part 1 is the fps, which goes to the settings manager.
                String compoundValue = mItemValues[position];
                String videoQuality = CameraDeviceInfo.stripVariant(compoundValue, 0);
                String videoFPS = CameraDeviceInfo.stripVariant(compoundValue, 1);
                mEditor.putString(mPreferenceKey, videoQuality).commit();
                CameraServicesImpl.instance().getSettingsManager().set(
                        "default_scope",
                        "pref_video_back_fps_key",
                        videoFPS);
            }
            break;
            case "pref_video_quality_front_key": {
                String compoundValue = mItemValues[position];
                String videoQuality = CameraDeviceInfo.stripVariant(compoundValue, 0);
                String videoFPS = CameraDeviceInfo.stripVariant(compoundValue, 1);
                mEditor.putString(mPreferenceKey, videoQuality).commit();
                CameraServicesImpl.instance().getSettingsManager().set(
                        "default_scope",
                        "pref_video_front_fps_key",
                        videoFPS);
            }
            break;
            case "pref_volum_key_function_key":
                // The volume key event records the raw zero-based position.
                DataUtils.getInstance().trackEvent(DataUtils.EventID.SETTINGS_VOLUME_KEY.getName(),
                        DataUtils.EventKey.TYPE.getName(), position);
                mEditor.putString(mPreferenceKey, mItemValues[position]).commit();
                break;
            case "pref_video_voice_source":
                String keyValue = mItemValues[position];
                mEditor.putString(mPreferenceKey, keyValue).commit();
                CameraServicesImpl.instance().getSettingsManager().set(
                        "default_scope",
                        "pref_video_voice_source",
                        keyValue);
                break;
            case "pref_video_save_counts":
                String countStr = mItemValues[position];
                mEditor.putString(mPreferenceKey, countStr).commit();
                CameraServicesImpl.instance().getSettingsManager().set(
                        "default_scope",
                        "pref_video_save_counts",
                        countStr);
                // This event records position + 1, so the first row is reported as 1.
                DataUtils.getInstance().trackEvent(DataUtils.EventID.SETTINGS_VIDEO_SAVE_COUNT.getName(),
                        DataUtils.EventKey.STATUS.getName(), (position + 1));
                break;
            case "pref_storage_select_key":
                String storageValue = mItemValues[position];
                // External storage can't be chosen while it is absent
                if (TextUtils.equals(storageValue, "1")
                        && !mCameraStorageManager.isExternalStorageExists()) {
                    return;
                }
                mEditor.putString(mPreferenceKey, storageValue).commit();
                // The manager is told whether the external path is now chosen before updateStorage
                // applies the change.
                mCameraStorageManager.setMIsExtStoragePath(TextUtils.equals(storageValue, "1"));
                mCameraStorageManager.updateStorage();
                break;
            case "pref_camera_watermark":
                String watermarkSw = mItemValues[position];
                CameraServicesImpl.instance().getSettingsManager().set(
                        "default_scope",
                        "pref_camera_watermark",
                        watermarkSw);
                mEditor.putString(mPreferenceKey, mItemValues[position]).commit();
                break;
            default:
                mEditor.putString(mPreferenceKey, mItemValues[position]).commit();
                break;
        }

        // mSltValue is not updated on click, so this log shows the value read when the list was
        // last refreshed.
        mAdapter.setSelect(position);
        Log.d(TAG, "setSelect = " + position + ", mSltValue = " + mSltValue);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home (up) button finishes the page, but every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Redraws the rows so an adapter built with the storage manager can reflect the current mount
     * state; the context argument is not used.
     */
    private void updateStorage(Context context) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStorageAvailable() {

    }

    @Override
    public void onStorageUnAvailable(long futureSize) {

    }

    @Override
    public void onSDCardMounted() {
        // Mount and unmount both trigger the same list redraw.
        updateStorage(this);
    }

    @Override
    public void onSDCardUnMounted() {
        updateStorage(this);
    }
}
