/*
 * Plain holder for one mode's title and icon resource ids, optional text or drawable, circle
 * style, and a 0..1 swipe progress that getProgress turns into degrees.
 */
package com.syteza.camera.ui.slide;

public class ModeBean {
	private int icon; //当前Icon
	private String text = null; // 当前模式的文字
	private int drawable = 0; // 用于滑动过程中显示的图标
	public enum CIRCLE_TYPE {
		NO_CIRCLE,
		GREY_CIRCLE,
		YELLOW_CIRCLE,
		PROGRESS_CIRCLE,
	};
	/**
	 * New beans start with a grey circle unless setCircleType changes it.
	 */
	private CIRCLE_TYPE circle_type = CIRCLE_TYPE.GREY_CIRCLE; //圆圈的类型
	private int title; //模式的标题
	private float progress = 0; //当前滑动的进度
	private boolean showicon =true;

	public ModeBean() {

	}

	public ModeBean(int title,int icon) {
		this.title = title;
		this.icon = icon;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public void setCircleType(CIRCLE_TYPE circle_type) {
		this.circle_type = circle_type;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	public void setShowicon(boolean showicon){
	    this.showicon = showicon;
	}

	public String getText() {
		return text;
	}

	public int getDrawable() {
		return drawable;
	}

	public int getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
	
	public boolean getShowIcon(){
		return showicon;
	}
	
	public void setIcon(int icon){
		this.icon = icon;
	}

	public CIRCLE_TYPE getCircleType() {
		return circle_type;
	}

	public int getProgress() {
		// Converts the fraction to degrees and truncates: progress 0.5 gives 180, and 0.333 gives
		// 119.
		return (int)(progress * 360);
	}

}
