/*
 * Wraps a FixedRulerView inflated from ruler_params_view and relays its scroll values to a
 * SlideParamsChangeListener as ints, with finger_up false. updateRulerView rebuilds the ruler from
 * a RulerBean's range and moves it to the bean's current value. The other methods pass enable
 * state, orientation and style straight to the ruler. Only the AttributeSet constructor inflates
 * the layout, so those methods need a view built that way.
 */
package com.syteza.camera.ui.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syteza.camera.common.R;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.ui.FixedRulerView;

import java.util.ArrayList;
import java.util.List;

public class RulerParamView extends FrameLayout {
    private static final Log.Tag TAG = new Log.Tag("SlideParamView");
    private View mRootView;
    private ParamView.SlideParamsChangeListener mListener;
    private FixedRulerView mRulerView;

    public RulerParamView(Context context) {
        super(context);
    }

    public RulerParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = LayoutInflater.from(context).inflate(R.layout.ruler_params_view, this);
        mRulerView = mRootView.findViewById(R.id.fixedRulerView);
        // Without the ruler the scroll listener is never attached, so no values are reported.
        if(mRulerView == null){
            return;
        }
        mRulerView.setOnScrollListener(new FixedRulerView.OnScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
            }

            @Override
            public void onScaleScroll(float value) {
                if (mListener != null) {
                    // The float is truncated toward zero: 12.8 is reported as 12.
                    mListener.onSlideParamsChange(false, (int) value);
                }
            }
        });
    }

    public void disableRuler(boolean anim) {
        mRulerView.setDisableRuler(true, anim);
    }

    public void enableRuler() {
        mRulerView.setDisableRuler(false, true);
    }

    public void setSlideParamsChangeListener(ParamView.SlideParamsChangeListener listeners) {
        mListener = listeners;
    }

    public void updateRulerView(RulerBean mParamBean) {
        List<FixedRulerView.UnitBuilder> rulerUnits = trans2UnitBuilerList(mParamBean);
        // Units are replaced before the value is set, so the value is placed on the bean's new
        // range.
        mRulerView.updateUnits(rulerUnits, false);
        mRulerView.setCurrentValue(mParamBean.cur * 1.0f, true);
    }

    private List<FixedRulerView.UnitBuilder> trans2UnitBuilerList(RulerBean bean) {
        // Always builds a single unit spanning bean.min..bean.max; the other builder settings are
        // the same for every bean.
        List<FixedRulerView.UnitBuilder> list = new ArrayList<>();
        FixedRulerView.UnitBuilder builder = new FixedRulerView.UnitBuilder();
        builder.minValue(bean.min)
                .maxValue(bean.max)
                .scaleCount(4)
                .count(10)
                .precision(1.0f)
                .scaleMargin(getResources().getDimensionPixelOffset(R.dimen.scale_spacing));
        list.add(builder);
        return list;
    }

    public void setOrientation(int orientation) {
        mRulerView.setOrientation(orientation);
    }

    public void setRulerStyle(boolean isExposureStyle) {
        mRulerView.setStyle(isExposureStyle);
    }

    public void setRulerTopStyle(boolean isExposureStyle) {

    }
}
