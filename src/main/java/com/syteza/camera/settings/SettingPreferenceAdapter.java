/*
 * Supplies single-choice list rows from a list of strings. The checked row lives only in
 * mSelected: setSelect stores it and rebinds the list, and getView checks the row whose position
 * matches it. isEnabled decides per row, and getView reuses that answer to grey the row out. Only
 * the storage key's second row can be disabled.
 */
package com.syteza.camera.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.syteza.camera.manager.CameraStorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a single-choice settings page: one checkable row per entry, the selected one
 * checked. On the storage page the SD card row (value "1", the second row) is disabled while no
 * card is mounted.
 */
public class SettingPreferenceAdapter extends BaseAdapter {
    private static final String KEY_STORAGE_SELECT = "pref_storage_select_key";
    private static final int STORAGE_EXTERNAL_POSITION = 1;

    private final LayoutInflater mInflater;
    private final List<String> mItems;
    private final String mKey;
    private final CameraStorageManager mStorageManager;
    /**
     * -1 matches no position, so no row is checked until setSelect is called.
     */
    private int mSelected = -1;

    public SettingPreferenceAdapter(Context context, List<String> items, String key,
            CameraStorageManager storageManager) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mItems = items != null ? items : new ArrayList<>();
        mKey = key;
        mStorageManager = storageManager;
    }

    /**
     * Checks the row at position and unchecks the others.
     */
    public void setSelect(int position) {
        mSelected = position;
        // Rebinds the visible rows, so the row checked before is redrawn unchecked.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // All three conditions must hold. With a null storage manager, or any other key or row,
        // the row stays enabled.
        if (KEY_STORAGE_SELECT.equals(mKey) && position == STORAGE_EXTERNAL_POSITION
                && mStorageManager != null) {
            return mStorageManager.isExternalStorageExists();
        }
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells the list that some rows may be disabled, so it asks isEnabled for
        // each row.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The built-in single-choice layout's root is a CheckedTextView, so views it inflated or
        // recycled can be cast directly.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(mItems.get(position));
        row.setChecked(position == mSelected);
        // The card state is only read again when rows are rebound, for example after setSelect.
        row.setEnabled(isEnabled(position));
        return row;
    }
}
