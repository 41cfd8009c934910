/*
 * Declares the callback that reports a slider value and whether the finger lifted.
 */
package com.syteza.camera.ui.slide;

public interface ParamView {
	public interface SlideParamsChangeListener {
		void onSlideParamsChange(boolean finger_up,int value);
	}
}
