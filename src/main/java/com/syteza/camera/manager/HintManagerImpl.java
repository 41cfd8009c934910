/*
 * Coordinates the camera screen's hint views: a prioritised top HintView, a bottom text hint, a
 * bottom click hint that can carry an action icon, and the recording timer view. load must run
 * first, since most methods use the views it looks up without null checks, and nearly every show
 * call does nothing in multi-window mode. A timed bottom hint is shown, then a posted
 * mBottomHintRunnable either restores the stored persistent text or hides the view and re-reveals
 * the click hint. Showing the bottom hint hides the click hint and the reverse, so at most one is
 * meant to be visible. Flash and HDR prompts compare the reported state with the stored camera
 * setting before choosing which top hints to swap.
 */
package com.syteza.camera.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syteza.camera.R;
import com.syteza.camera.app.AppFeatures;
import com.syteza.camera.app.IAppController;
import com.syteza.camera.developer.common.ApiHelper;
import com.syteza.camera.developer.debug.Log;
import com.syteza.camera.one.OneCamera;
import com.syteza.camera.ui.HintView;
import com.syteza.camera.ui.RecordTimeView;
import com.syteza.camera.util.AccessibilityHelper;

/**
 * Handles top and bottom hint view logic.
 */
public class HintManagerImpl implements HintManager, HintView.HintListener {

    /**
     * Source of the context, UI handler, settings, button manager and current module index;
     * assigned once in the constructor.
     */
    private IAppController mController;
    private HintView mTopHintView;
    private TextView mBottomHintView;
    private RecordTimeView mRecordTimeView;
    private static final Log.Tag TAG = new Log.Tag("HintManager");
    private static final int TOP_HINT_DELAY_MS = 2000;
    /**
     * Delay after which mBottomHintRunnable ends a timed bottom hint, either restoring the
     * persistent text or hiding the view.
     */
    private static final int BOTTOM_HINT_DELAY_MS = 2000;
    private static final int BOTTOM_CLICK_HINT_DELAY_MS = 5000;
    /**
     * Pixel gap between the click hint text and its trailing action drawable.
     */
    private static final int HINT_VIEW_PADDING = 15;

    /**
     * Text of the persistent bottom hint; while non-null, mBottomHintRunnable puts it back instead
     * of hiding the view, and null means there is none. mAlwaysBottomStyle is the style that goes
     * with it.
     */
    private String mAlwaysBottomText = null;
    private int mAlwaysBottomStyle = 0;
    /**
     * Optional; onDelayHintEnd skips its flash and HDR follow-ups while this is null.
     */
    private StatusListener mStateListener;

    private TextView mBottomClickHintView;
    private OnShowBottomClickHintListener mBottomClickHintListener;

    /**
     * Checked at the start of most show calls, which return without changes while it reports
     * multi-window mode.
     */
    private MultiDisplayManager mDisplayManager;

    /**
     * The style that bottom hint view used; reset to -1 on load so that
     * {@link #updateBottomStyle} always applies the next style.
     */
    private int mBottomStyle = 0;

    /**
     * -1 means no classification was set; the private showBottomClickHint only re-reveals the
     * click hint once this is something else.
     */
    private int mClassify = -1;
    /**
     * Read only by updateTopHintLayout, so a change takes effect at the next layout update.
     */
    private boolean mIsShowScannerModeBar = true;

    /**
     * The display manager is fetched once here, so the controller must already provide it.
     */
    public HintManagerImpl(IAppController controller) {
        mController = controller;
        mDisplayManager = controller.getDisplayManager();
    }

    @Override
    public void onDelayHintEnd(int prior, int hintId) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        if (hintId == R.string.flash_auto_desc) {
            if (mStateListener != null) {
                if (mStateListener.isFlashOn()) {
                    showTopHint(false, HintView.PRIOR.MIDDLE, R.string.flash_on_desc);
                } else {
                    // Passing true also removes the auto hint, so no flash prompt is left on
                    // screen.
                    hideFlashTopPrompt(true);
                }
            }
        } else if (hintId == R.string.hdr_auto_desc) {
            if (mStateListener != null) {
                if (mStateListener.isHdrOn()) {
                    showTopHint(false, HintView.PRIOR.HIGH, R.string.hdr_on_desc);
                } else {
                    hideHdrTopPrompt(true);
                }
            }
        } else if (hintId == R.string.expandedsettings_ai_enhance) {
            if (mStateListener != null && mStateListener.getAISceneId() > 0) {
                // The scene id goes through the single-argument overload, so it shows at LOW
                // priority and is not persistent.
                showTopHint(mStateListener.getAISceneId());
            }
        }
    }

    @Override
    public void load(View parentView) {
        mTopHintView = (HintView) parentView.findViewById(R.id.top_hint_view);
        if (mTopHintView != null) {
            mTopHintView.setHintListener(this);
            // On the first load mRecordTimeView is still null here, so the top hint takes the
            // plain margin unless the scanner-bar case applies.
            updateTopHintLayout(parentView.getContext());
        }
        mBottomHintView = (TextView) parentView.findViewById(R.id.bottom_hint_view);

        //Set default value, make updateBottomStyle can be update style when need.
        mBottomStyle = -1;

        updateBottomHintLayout(parentView.getContext());
        mBottomClickHintView = (TextView) parentView.findViewById(R.id.bottom_click_hint_view);
        // Needs mBottomHintView found first, because the click hint copies its bottom margin and
        // the method does nothing if either view is missing.
        updateBottomClickHintLayout(parentView.getContext());

        // Text size and padding of the bottom click hint
        updateBottomClickHintStyle(parentView.getContext());
        mRecordTimeView = (RecordTimeView) parentView.findViewById(R.id.record_time_view);
        // updateRecordTimeViewLayout dereferences the view without a null check, so the layout
        // must contain record_time_view.
        updateRecordTimeViewLayout(parentView.getContext());
    }

    // Text size and padding of the bottom click hint
    private void updateBottomClickHintStyle(Context context) {
        if (mBottomClickHintView == null) {
            return;
        }
        mBottomClickHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.hint_text_size));
        mBottomClickHintView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.hint_padding_lr), 0,
                context.getResources().getDimensionPixelSize(R.dimen.hint_padding_lr), 0);
    }

    /**
     * Changes the margin in place on the existing layout params; multi-window mode uses its own
     * top margin dimension.
     */
    private void updateRecordTimeViewLayout(Context context) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRecordTimeView.getLayoutParams();
        if (mDisplayManager.getMIsMultiWindow()) {
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.record_time_margin_top_multi);
        } else {
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.record_time_margin_top);
        }
    }

    private void updateTopHintLayout(Context context) {
        // Picks one of three margins from a base dimension chosen by orientation: 1.8 times for
        // the scanner-bar case, 1.5 times while the record timer is shown, otherwise the base
        // itself. With a 101 px base these give 181, 151 and 101, since the int cast drops the
        // fraction.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTopHintView.getLayoutParams();
        // Module 24 with its mode bar shown pushes the hint further down
        if (mController.getCurrentModuleIndex() == 24 && !ApiHelper.isRow() && mIsShowScannerModeBar) {
            if (MultiDisplayManagerKt.isLandscapeView(context)) {
                layoutParams.topMargin = (int) (mTopHintView.getResources().getDimensionPixelSize(R.dimen.top_hint_margin_top_land) * 1.8);
            } else {
                layoutParams.topMargin = (int) (mTopHintView.getResources().getDimensionPixelSize(R.dimen.top_hint_margin_top) * 1.8);
            }
        } else {
            if (mRecordTimeView != null && mRecordTimeView.mShown) {
                if (MultiDisplayManagerKt.isLandscapeView(context)) {
                    layoutParams.topMargin = (int) (mTopHintView.getResources().getDimensionPixelSize(R.dimen.top_hint_margin_top_land) * 1.5);
                } else {
                    layoutParams.topMargin = (int) (mTopHintView.getResources().getDimensionPixelSize(R.dimen.top_hint_margin_top) * 1.5);
                }
            } else {
                if (MultiDisplayManagerKt.isLandscapeView(context)) {
                    layoutParams.topMargin = mTopHintView.getResources().getDimensionPixelSize(
                            R.dimen.top_hint_margin_top_land);
                } else {
                    layoutParams.topMargin = mTopHintView.getResources().getDimensionPixelSize(
                            R.dimen.top_hint_margin_top);
                }
            }
        }
        // Without this the changed margin is not applied until something else triggers a layout.
        mTopHintView.requestLayout();
    }

    private void updateBottomHintLayout(Context context) {
        // Margin depends on whether the pad compatibility feature is supported.
        if (mBottomHintView == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBottomHintView.getLayoutParams();
        if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
            layoutParams.bottomMargin = mBottomHintView.getResources().getDimensionPixelSize(
                    R.dimen.bottom_hint_margin_bottom);
        } else {
            layoutParams.bottomMargin = mBottomHintView.getResources().getDimensionPixelSize(
                    R.dimen.bottom_hint_margin_bottom_phone);
        }
    }

    private void updateBottomClickHintLayout(Context context) {
        // Both views must exist; the click hint gets a fixed height and the same bottom margin as
        // the bottom hint so both sit in the same place.
        if (mBottomClickHintView != null && mBottomHintView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBottomClickHintView.getLayoutParams();
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.height = context.getResources().getDimensionPixelOffset(R.dimen.hint_height);
            if (AppFeatures.supported(AppFeatures.Feature.ZUI_PAD_COMPATIBLE)) {
                params.bottomMargin = mBottomHintView.getResources().getDimensionPixelSize(
                        R.dimen.bottom_hint_margin_bottom);
            } else {
                params.bottomMargin = mBottomHintView.getResources().getDimensionPixelSize(
                        R.dimen.bottom_hint_margin_bottom_phone);
            }
        }
    }

    @Override
    public void showTopHint(int id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showTopHint(false, HintView.PRIOR.LOW, id);
    }

    @Override
    public void showTopHint(boolean always, int id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        // Recomputes the margin first because recording or the scanner bar state may have changed
        // since the last layout.
        updateTopHintLayout(mController.getAndroidContext());
        showTopHint(always, HintView.PRIOR.LOW, id);
    }

    @Override
    public void showTopHint(boolean always, HintView.PRIOR priorType, int id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        // The always flag maps to HintView mode 1 and false to mode 2; the flash and HDR prompts
        // below use the same codes.
        mTopHintView.showHint(always ? 1 : 2, priorType, id);
    }

    @Override
    public void hideTopHint(int id) {
        // Defaults to mode 2, the non-persistent hint.
        hideTopHint(false, id);
    }

    @Override
    public void hideTopHint(boolean always, int id) {
        mTopHintView.hideHint(always ? 1 : 2, id);
    }

    @Override
    public int getTempTopHint() {
        // Asks HintView for the current LOW priority temporary hint id.
        return mTopHintView.getTempHint(HintView.PRIOR.LOW);
    }

    @Override
    public void showBottomHint(int id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        // Style 0 gives the default rounded hint, since every style except 1 takes that branch in
        // updateBottomStyle.
        showBottomHint(false, id, 0);
    }

    @Override
    public void showBottomClickHint(int id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomClickHint(id, false);
    }

    @Override
    public void showBottomClickHint(String id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomClickHint(id, false);
    }

    @Override
    public void showBottomHint(boolean always, int id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomHint(always, id, 0);
    }

    @Override
    public void showBottomHint(int id, int style) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomHint(false, id, style);
    }

    @Override
    public void showBottomHint(boolean always, int id, int style) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        hideBottomClickHint();
        if (always) {
            mAlwaysBottomText = mController.getAndroidContext().getResources().getString(id);
            mAlwaysBottomStyle = style;
            // Handler.hasCallbacks exists only from API 29 (Q), so older versions test whether the
            // view is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mController.getUiHandler().hasCallbacks(mBottomHintRunnable)) {
                    //mBottomHintView will be show when mBottomHintRunnable running.
                } else {
                    mBottomHintView.setText(mAlwaysBottomText);
                    mBottomHintView.setVisibility(View.VISIBLE);
                    updateBottomStyle(mAlwaysBottomStyle);
                }
            } else {
                // Below Q the text only replaces what a visible view shows; otherwise it is just
                // stored, and the runnable applies it if it runs later.
                if (mAlwaysBottomText != null
                        && mBottomHintView != null && mBottomHintView.isShown()) {
                    mBottomHintView.setText(mAlwaysBottomText);
                    mBottomHintView.setVisibility(View.VISIBLE);
                    updateBottomStyle(mAlwaysBottomStyle);
                }
            }
        } else {
            // Cancelling first gives each timed hint the full delay from its own show; otherwise
            // an earlier callback could end the new text early.
            mController.getUiHandler().removeCallbacks(mBottomHintRunnable);
            mBottomHintView.setText(id);
            mBottomHintView.setVisibility(View.VISIBLE);
            updateBottomStyle(style);
            mController.getUiHandler().postDelayed(mBottomHintRunnable,
                    BOTTOM_HINT_DELAY_MS);
        }
    }

    @Override
    public void showBottomClickHint(int textId, boolean hasBgId) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        // hideBottomHint only posts the runnable, so the bottom hint goes on the next handler
        // turn, or keeps showing stored persistent text.
        hideBottomHint();
        updateTextHint(mController.getActivity().getResources().getText(textId).toString(), hasBgId);
        mBottomClickHintView.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter named textId holds the text itself. The no-action branch clears the drawable
     * and click listener so an action from an earlier call does not linger.
     */
    private void updateTextHint(String textId, boolean hasAction ) {
        if (hasAction) {
            mBottomClickHintView.setText(textId);
            Drawable drawable = mController.getActivity().getResources().getDrawable(R.drawable.clicl_hint_view);
            mBottomClickHintView.setCompoundDrawablePadding(HINT_VIEW_PADDING);
            mBottomClickHintView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, drawable, null);
            mBottomClickHintView.setOnClickListener(mBottomClickHintClick);
        } else {
            mBottomClickHintView.setText(textId);
            mBottomClickHintView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, null, null);
            mBottomClickHintView.setOnClickListener(null);
        }
    }

    @Override
    public void showBottomClickHint(String textId, boolean hasAction) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        hideBottomHint();
        updateTextHint(textId, hasAction);
        mBottomClickHintView.setVisibility(View.VISIBLE);
    }

    private void showBottomClickHint() {
        // Re-reveals the click hint with whatever text it last had, once the bottom hint has gone;
        // needs a classification set by setAiScenceClassify.
        if (mBottomClickHintView != null && mClassify != -1) {
            mBottomClickHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAiScenceClassify(int classify) {
        // Its only effect here is gating that re-reveal.
        mClassify = classify;
    }

    @Override
    public void hideBottomClickHint() {
        if (mBottomClickHintView != null
                && mBottomClickHintView.getVisibility() == View.VISIBLE) {
            mController.getUiHandler().removeCallbacks(mBottomClickHintRunnable);
            mBottomClickHintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBottomHint(String id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomHint(false, id, 0);
    }

    @Override
    public void showBottomHint(boolean always, String id) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomHint(always, id, 0);
    }

    @Override
    public void showBottomHint(String id, int style) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        showBottomHint(false, id, style);
    }

    @Override
    public void showBottomHint(boolean always, String id, int style) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        hideBottomClickHint();
        if (always) {
            mAlwaysBottomText = id;
            mAlwaysBottomStyle = style;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mController.getUiHandler().hasCallbacks(mBottomHintRunnable)) {
                    //mBottomHintView will be show when mBottomHintRunnable running.
                } else {
                    mBottomHintView.setText(mAlwaysBottomText);
                    mBottomHintView.setVisibility(View.VISIBLE);
                    updateBottomStyle(mAlwaysBottomStyle);
                }
            } else {
                if (mAlwaysBottomText != null
                        && mBottomHintView != null && mBottomHintView.isShown()) {
                    mBottomHintView.setText(mAlwaysBottomText);
                    mBottomHintView.setVisibility(View.VISIBLE);
                    updateBottomStyle(mAlwaysBottomStyle);
                }
            }
        } else {
            mController.getUiHandler().removeCallbacks(mBottomHintRunnable);
            mBottomHintView.setText(id);
            mBottomHintView.setVisibility(View.VISIBLE);
            updateBottomStyle(style);
            mController.getUiHandler().postDelayed(mBottomHintRunnable,
                    BOTTOM_HINT_DELAY_MS);
        }
    }

    @Override
    public void hideBottomHint() {
        // Takes the non-persistent path, so a stored persistent text survives and is shown again
        // by the runnable.
        hideBottomHint(false, (String) null);
    }

    @Override
    public void hideBottomHint(boolean always, int id) {
        // An id of 0 or less becomes null, which the persistent branch never matches, so nothing
        // is cleared.
        hideBottomHint(always, id > 0 ? mBottomHintView.getResources().getString(id) : null);
    }

    @Override
    public void hideBottomHint(boolean always, String id) {
        if (always) {
            if (id != null && mAlwaysBottomText != null && mAlwaysBottomText.equals(id)) {
                mAlwaysBottomText = null;
                mAlwaysBottomStyle = 0;
                mBottomHintView.setVisibility(View.GONE);
            }
        } else {
            mController.getUiHandler().removeCallbacks(mBottomHintRunnable);
            mController.getUiHandler().post(mBottomHintRunnable);
        }
    }

    /**
     * Ends a timed bottom hint; it sets text and style but not visibility, so the stored text is
     * shown only if the view is already visible.
     */
    private final Runnable mBottomHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAlwaysBottomText != null) {
                mBottomHintView.setText(mAlwaysBottomText);
                updateBottomStyle(mAlwaysBottomStyle);
            } else {
                mBottomHintView.setVisibility(View.GONE);
                // Lets a click hint that the bottom hint displaced come back.
                showBottomClickHint();
            }
        }
    };

    private void updateBottomStyle(int style) {
        // Skips work when the style is unchanged, which is why load resets mBottomStyle to -1.
        // Style 1 makes a square of circle_hint_size with no padding; any other value gives a
        // wrap-content rounded hint with side padding and hint_height.
        if (mBottomHintView != null && mBottomStyle != style) {
            mBottomStyle = style;
            Drawable background;
            int padding;
            int textSize;
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mBottomHintView.getLayoutParams();
            if (mBottomStyle == 1) {
                background = mBottomHintView.getResources()
                        .getDrawable(R.drawable.bg_continuous_text, null);
                padding = 0;
                textSize = mBottomHintView.getResources().getDimensionPixelOffset(R.dimen.circle_hint_text_size);
                layoutParams.width = layoutParams.height = mBottomHintView.getResources()
                        .getDimensionPixelSize(R.dimen.circle_hint_size);
            } else {
                background = mBottomHintView.getResources()
                        .getDrawable(R.drawable.corner_background, null);
                padding = mBottomHintView.getResources().getDimensionPixelOffset(R.dimen.hint_padding_lr);
                textSize = mBottomHintView.getResources().getDimensionPixelOffset(R.dimen.hint_text_size);
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = mBottomHintView.getResources()
                        .getDimensionPixelSize(R.dimen.hint_height);
            }
            mBottomHintView.setBackground(background);
            mBottomHintView.setPadding(padding, 0, padding, 0);
            mBottomHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void hideHint() {
        mTopHintView.hideHint();
        mBottomHintView.setVisibility(View.GONE);
        mAlwaysBottomText = null;
    }

    @Override
    public void setStateListener(StatusListener l) {
        mStateListener = l;
    }

    @Override
    public void showHdrTopPrompt(OneCamera.HDR hdr) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        // Proceeds when button 5 is both shown and enabled, or when button 44 is shown; otherwise
        // returns.
        if ((!mController.getButtonManager().isButtonShown(5) ||
                !mController.getButtonManager().isButtonEnable(5)) &&
                        !mController.getButtonManager().isButtonShown(44)) {
            //HDR buttons unavailable, no hint is shown.
            return;
        }
        // While the stored setting is AUTO and the auto hint still holds the HIGH slot, it is left
        // in place; onDelayHintEnd decides what replaces it once it ends.
        if (OneCamera.HDR.decodeSettingsString(mController.getSettingsManager().getString(
                mController.getCameraScope(), "pref_camera_hdr_key")
        ) == OneCamera.HDR.AUTO && mTopHintView.getTempHint(HintView.PRIOR.HIGH)
                == R.string.hdr_auto_desc) {
            return;
        }
        // ON hides the off and auto hints; AUTO and OFF hide only the mode 2 on hint before
        // showing their own.
        if (hdr == OneCamera.HDR.ON) {
            mTopHintView.hideHint(R.string.hdr_off_desc);
            mTopHintView.hideHint(R.string.hdr_auto_desc);
            mTopHintView.showHint(2,
                    HintView.PRIOR.HIGH, R.string.hdr_on_desc);
            AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                    mController.getAndroidContext().getString(R.string.hdr_on_desc));
        } else if (hdr == OneCamera.HDR.AUTO) {
            mTopHintView.hideHint(2, R.string.hdr_on_desc);
            mTopHintView.showHint(2,
                    HintView.PRIOR.HIGH, R.string.hdr_auto_desc);
            AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                    mController.getAndroidContext().getString(R.string.hdr_auto_desc));
        } else if (hdr == OneCamera.HDR.OFF) {
            mTopHintView.hideHint(2, R.string.hdr_on_desc);
            mTopHintView.showHint(2,
                    HintView.PRIOR.HIGH, R.string.hdr_off_desc);
            AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                    mController.getAndroidContext().getString(R.string.hdr_off_desc));
        }
    }

    @Override
    public void hideHdrTopPrompt(boolean clear) {
        if (!clear && OneCamera.HDR.decodeSettingsString(mController.getSettingsManager()
                .getString(mController.getCameraScope(), "pref_camera_hdr_key"))
                == OneCamera.HDR.AUTO && mTopHintView.getTempHint(HintView.PRIOR.HIGH)
                == R.string.hdr_auto_desc) {
            return;
        }
        mTopHintView.hideHint(2, R.string.hdr_on_desc);
        mTopHintView.hideHint(R.string.hdr_off_desc);
        mTopHintView.hideHint(R.string.hdr_auto_desc);
    }

    @Override
    public void showFlashTopPrompt(OneCamera.Flash flash) {
        if (mDisplayManager.getMIsMultiWindow()) {
            return;
        }
        OneCamera.Flash flashModeType = OneCamera.Flash.decodeSettingsString(mController.getSettingsManager()
                .getString(mController.getCameraScope(), "pref_camera_flashmode_key"));
        // Returns before the margin update at the end of the method, so that update is skipped in
        // this case.
        if (flashModeType == OneCamera.Flash.AUTO && flash == OneCamera.Flash.ON) {
            // Flash setting is auto and the flash fires: keep the on hint shown
            mTopHintView.hideHint(2, R.string.flash_on_desc);
            mTopHintView.showHint(1, R.string.flash_on_desc);
            return;
        } else {
            if (flash == OneCamera.Flash.ON) {
                mTopHintView.hideHint(R.string.flash_off_desc);
                mTopHintView.hideHint(R.string.flash_torch_desc);
                mTopHintView.hideHint(R.string.flash_auto_desc);

                // Removes the persistent on hint left behind when the flash fired under an AUTO
                // setting.
                mTopHintView.hideHint(1, R.string.flash_on_desc);

                mTopHintView.showHint(2,
                        HintView.PRIOR.MIDDLE, R.string.flash_on_desc);
                AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                        mController.getAndroidContext().getString(R.string.flash_on_desc));
            } else if (flash == OneCamera.Flash.AUTO) {
                mTopHintView.hideHint(2, R.string.flash_on_desc);
                mTopHintView.showHint(2,
                        HintView.PRIOR.MIDDLE, R.string.flash_auto_desc);
                AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                        mController.getAndroidContext().getString(R.string.flash_auto_desc));
            } else if (flash == OneCamera.Flash.OFF) {
                mTopHintView.hideHint(2, R.string.flash_on_desc);
                // OFF removes the on hint in both modes.
                mTopHintView.hideHint(1, R.string.flash_on_desc);
                mTopHintView.showHint(2,
                        HintView.PRIOR.MIDDLE, R.string.flash_off_desc);
                AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                        mController.getAndroidContext().getString(R.string.flash_off_desc));
            } else if (flash == OneCamera.Flash.TORCH) {
                mTopHintView.hideHint(2, R.string.flash_on_desc);
                mTopHintView.showHint(2,
                        HintView.PRIOR.MIDDLE, R.string.flash_torch_desc);
                AccessibilityHelper.cvaaVoice(mController.getAndroidContext(),
                        mController.getAndroidContext().getString(R.string.flash_torch_desc));
            }
        }
        updateTopHintLayout(mController.getAndroidContext());
    }

    @Override
    public void hideFlashTopPrompt(boolean clear) {
        if (!clear) {
            OneCamera.Flash flashModeType = OneCamera.Flash.decodeSettingsString(mController.getSettingsManager()
                    .getString(mController.getCameraScope(), "pref_camera_flashmode_key"));
            if (flashModeType == OneCamera.Flash.AUTO) {
                mTopHintView.hideHint(1, R.string.flash_on_desc);
            }
        } else {
            mTopHintView.hideHint(R.string.flash_auto_desc);
        }
        mTopHintView.hideHint(2, R.string.flash_on_desc);
        mTopHintView.hideHint(R.string.flash_off_desc);
        mTopHintView.hideHint(R.string.flash_torch_desc);
        updateTopHintLayout(mController.getAndroidContext());
    }

    @Override
    public void startRecord(long maxDuration, RecordCountDownListener l) {
        if (mRecordTimeView == null) {
            return;
        }
        mRecordTimeView.startRecord(maxDuration);
        if (mTopHintView.getTotalNum() > 0) {
            updateTopHintLayout(mController.getAndroidContext());
        }
        if (maxDuration > 0) {
            mRecordTimeView.setRecordCountDownListener(l);
        }
    }

    @Override
    public void stopRecord() {
        if (mRecordTimeView == null) {
            return;
        }
        mRecordTimeView.stopRecord();
        if (mTopHintView.getTotalNum() > 0) {
            updateTopHintLayout(mController.getAndroidContext());
        }
        mRecordTimeView.setRecordCountDownListener(null);
    }

    @Override
    public void pauseRecord() {
        if (mRecordTimeView != null) {
            mRecordTimeView.pauseRecord();
        }
    }

    @Override
    public void setRecordTimeViewShown(boolean show) {
        if (mRecordTimeView != null) {
            mRecordTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    // Toggles whether the bottom click hint takes clicks
    @Override
    public void enableBottomClickHint(boolean enable) {
        if (mBottomClickHintView != null) {
            mBottomClickHintView.setClickable(enable);
        }
    }

    @Override
    public void setFrontLight(boolean isFrontLight) {
        mRecordTimeView.setFrontLightMode(isFrontLight);
    }

    @Override
    public void setOnShowBottomClickHintClickListener(OnShowBottomClickHintListener listener) {
        mBottomClickHintListener = listener;
    }

    /**
     * Hides the click hint; hideBottomClickHint cancels it before hiding the view itself.
     */
    private final Runnable mBottomClickHintRunnable = new Runnable() {
        @Override
        public void run() {
            mBottomClickHintView.setVisibility(View.GONE);
        }
    };

    /**
     * Attached only when updateTextHint is given an action; forwards the click if a listener is
     * set.
     */
    private final View.OnClickListener mBottomClickHintClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mBottomClickHintListener != null) {
                mBottomClickHintListener.onClickHintListener(view);
            }
        }
    };

    @Override
    public void updateScannerModeBar(boolean isShowScannerModeBar) {
        mIsShowScannerModeBar = isShowScannerModeBar;
    }

}
