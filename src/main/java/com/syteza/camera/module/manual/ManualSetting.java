package com.syteza.camera.module.manual;

import android.util.Range;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The setting for the Manual Setting. It contains setting key, setting value
 * allowed setting values, setting range and icon, name resources ids.
 *
 * @param <T> The type of the value for the setting.
 */
public class ManualSetting<T> {
    private final Map<T, SettingMedia> mValueToSetMediaMap = new HashMap<T, SettingMedia>();
    private final String mKey;
    private T mValue;
    /**
     * Never null, because it starts empty and setAllowedValues swaps null for an empty list.
     */
    private List<T> mAllowedValues = Collections.<T>emptyList();
    /**
     * Null until setSupportRange is called.
     */
    private Range mSupportRange;

    ManualSetting(String key, T value) {
        mKey = key;
        mValue = value;
    }

    /**
     * Sets the allowed values of this setting
     * @param values The allowed values.
     */
    void setAllowedValues(List<T> values) {
        if (values != null) {
            // Keeps the caller's list itself, so later changes to it show through
            // getAllowedValues.
            mAllowedValues = values;
        } else {
            mAllowedValues = Collections.<T>emptyList();
        }
    }

    void addValueToSetMediaEntry(T value, SettingMedia setMedia) {
        mValueToSetMediaMap.put(value, setMedia);
    }

    void setValue(T value) {
        // Not checked against the allowed values.
        mValue = value;
    }

    void setSupportRange(float lower,float higher){
        // Range rejects a lower bound greater than the upper with IllegalArgumentException.
        mSupportRange = new Range<>(lower,higher);
    }

    T getValue() {
        return mValue;
    }

    SettingMedia getSettingMedia(T value) { 
        // Null for a value with no media entry. The lookup uses the value's equals and hashCode.
        return mValueToSetMediaMap.get(value);
    }

    List<T> getAllowedValues(){
        return mAllowedValues;
    }

    Range getRange(){
        return mSupportRange;
    }
}
