/*
 * Mutable holder for a ruler's title id, type, value range, current value and icons. The range and
 * value fields are public, and RulerParamView reads them directly.
 */
package com.syteza.camera.ui.slide;

import android.graphics.drawable.Drawable;

public class RulerBean {
	public enum TYPE {NORMAL_RULER, AREA_RULER, MIX_RULER}; //有三种ruler模式，标准模式，区域模式，混合模式
	TYPE ruler_type; //ruler的模式
	int title; //ruler的标题
	public int cur; //当前的ruler大小
	public int min; //ruler的最小值
	public int max; //ruler的最大值
	/**
	 * Bounds for the mix area, set only by the seven-argument constructor; the other constructors
	 * leave them 0.
	 */
	int mix_area_min; //混合模式的上端最小值
	int mix_area_max; //混合模式的上端最大值
	/**
	 * Stays false until setMixAreaCur is called.
	 */
	public boolean is_mix_area_cur;
	Drawable[] icons;

	public RulerBean() {

	}

	/**
	 * Leaves cur at 0, and 0 may fall outside min..max.
	 */
	public RulerBean(int title, TYPE r, int min, int max, Drawable[] icons) {
		this.title = title;
		this.ruler_type = r;
		this.min = min;
		this.max = max;
		this.icons = icons;
	}

	public RulerBean(int title, TYPE r, int min, int max, int mix_area_min, int mix_area_max, Drawable[] icons) {
		this.title = title;
		this.ruler_type = r;
		this.min = min;
		this.max = max;
		this.mix_area_min = mix_area_min;
		this.mix_area_max = mix_area_max;
		this.icons = icons;
	}

    public RulerBean(int title, TYPE r, int min, int max, Drawable[] icons, int offset) {
        this.title = title;
        this.ruler_type = r;
        this.min = min;
        this.max = max;
        this.icons = icons;
    }

	/**
	 * Stores the value as given, with no clamping to min..max.
	 */
	public void setCurValue(int cur) {
		this.cur = cur;
	}
	public void setMixAreaCur(boolean ismixareacur) {
		this.is_mix_area_cur = ismixareacur;
	}

	public int getCurValue() {
		return cur;
	}

	public boolean getMixAreaCur() {
		return is_mix_area_cur;
	}


	public int getTitle() {
		return title;
	}

	public Drawable[] getIcons() {
		return icons;
	}

}
