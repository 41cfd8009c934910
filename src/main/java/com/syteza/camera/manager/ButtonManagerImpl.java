/*
 * Keeps per-id button state in sparse arrays and mirrors it onto whatever View is registered for
 * that id. Enabled, hidden and state changes are recorded first, then pushed to the view only if
 * one is registered. registerButton replays all three values onto a newly attached view. Bottom
 * bar slots are filled by inflating a layout into the slot's child ViewGroup and, optionally,
 * registering its root as a button. mSlotButtons records which id each slot holds, so clearing the
 * slot can drop that registration while the recorded state survives.
 */
package com.syteza.camera.manager;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syteza.camera.developer.debug.Log;

/**
 * ButtonManager over the views the app UI registers. The bottom bar's slots are its child view
 * groups, by child index. A button's enabled state and state index are kept even while it has
 * no view, and applied when one is registered.
 */
public class ButtonManagerImpl implements ButtonManager {
    private static final Log.Tag TAG = new Log.Tag("ButtonManagerImpl");

    /** The button that shows the AI scene icon. */
    public static final int BUTTON_AI = 22;
    /** The HDR button. */
    public static final int BUTTON_HDR = 5;

    private final LayoutInflater mInflater;
    private final ViewGroup mBottomBar;
    /**
     * Registered views, keyed by button id. An id with no entry here still keeps its values in the
     * arrays below.
     */
    private final SparseArray<View> mButtons = new SparseArray<>();
    /**
     * Maps a slot index to the button id whose view fills that slot. A slot holding no registered
     * button has no entry.
     */
    private final SparseIntArray mSlotButtons = new SparseIntArray();
    private final SparseIntArray mStates = new SparseIntArray();
    /**
     * Missing entries in these arrays read as 0 or false, so an unknown id counts as enabled,
     * shown and in state 0.
     */
    private final SparseBooleanArray mDisabled = new SparseBooleanArray();
    private final SparseBooleanArray mHidden = new SparseBooleanArray();

    /**
     * @param bottomBar the view group whose children are the module slots of the bottom bar
     *                  (the shutter and thumbnail are not among them).
     */
    public ButtonManagerImpl(ViewGroup bottomBar) {
        mBottomBar = bottomBar;
        // The inflater comes from the bottom bar's context, so slot layouts are inflated in that
        // context.
        mInflater = LayoutInflater.from(bottomBar.getContext());
    }

    /** Makes a view the button buttonId (null removes it). */
    public void registerButton(int buttonId, View view) {
        if (view == null) {
            mButtons.remove(buttonId);
            return;
        }
        mButtons.put(buttonId, view);
        // Replays the recorded values onto the view. With nothing recorded, the view ends up
        // enabled, visible and not selected.
        view.setEnabled(!mDisabled.get(buttonId));
        view.setVisibility(mHidden.get(buttonId) ? View.GONE : View.VISIBLE);
        view.setSelected(mStates.get(buttonId) != 0);
    }

    @Override
    public void enableButton(int buttonId) {
        mDisabled.put(buttonId, false);
        View view = mButtons.get(buttonId);
        if (view != null) {
            view.setEnabled(true);
        }
    }

    @Override
    public void disableButton(int buttonId) {
        mDisabled.put(buttonId, true);
        View view = mButtons.get(buttonId);
        if (view != null) {
            view.setEnabled(false);
        }
    }

    @Override
    public boolean isEnabled(int buttonId) {
        // Reads the recorded flag, so an id with no view counts as enabled. isButtonEnable instead
        // asks the view and returns false when there is none.
        return !mDisabled.get(buttonId);
    }

    @Override
    public boolean isButtonEnable(int buttonId) {
        View view = mButtons.get(buttonId);
        return view != null && view.isEnabled();
    }

    @Override
    public void showButton(int buttonId) {
        mHidden.put(buttonId, false);
        View view = mButtons.get(buttonId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideButton(int buttonId) {
        mHidden.put(buttonId, true);
        View view = mButtons.get(buttonId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isButtonShown(int buttonId) {
        View view = mButtons.get(buttonId);
        // Only VISIBLE counts as shown, so an INVISIBLE view returns false here just like a GONE
        // one.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getButtonState(int buttonId) {
        return mStates.get(buttonId);
    }

    @Override
    public void setButtonState(int buttonId, int state) {
        mStates.put(buttonId, state);
        View view = mButtons.get(buttonId);
        if (view != null) {
            // The view only learns zero versus non-zero, through its selected state. The full
            // index stays in mStates for getButtonState.
            view.setSelected(state != 0);
        }
    }

    @Override
    public void updatePushButton(int buttonId, boolean on) {
        setButtonState(buttonId, on ? 1 : 0);
    }

    @Override
    public void updateAiButtonIcon(int resId) {
        View view = mButtons.get(BUTTON_AI);
        // A resId of 0 is ignored, as is any BUTTON_AI view that is not an ImageView.
        if (view instanceof ImageView && resId != 0) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    @Override
    public void updateHdrAutoIcon(boolean hdrOn) {
        View view = mButtons.get(BUTTON_HDR);
        if (view != null) {
            // Auto HDR is shown through the activated state, which is separate from the selected
            // state that setButtonState drives.
            view.setActivated(hdrOn);
        }
    }

    @Override
    public void updateOrientation(int buttonId, int orientation) {
        View view = mButtons.get(buttonId);
        if (view != null) {
            // The rotation is negated: an orientation of 90 sets a rotation of -90.
            view.setRotation(-orientation);
        }
    }

    private ViewGroup getSlot(int slot) {
        // Out-of-range indexes and children that are not ViewGroups both return null, which
        // callers treat as no slot.
        if (slot < 0 || slot >= mBottomBar.getChildCount()) {
            return null;
        }
        View child = mBottomBar.getChildAt(slot);
        return child instanceof ViewGroup ? (ViewGroup) child : null;
    }

    @Override
    public void updateBottomButton(int slot, int layoutId) {
        // Passing -1 as the id means the inflated view is not registered as a button.
        updateBottomButton(slot, layoutId, -1);
    }

    @Override
    public void updateBottomButton(int slot, int layoutId, int buttonId) {
        ViewGroup container = getSlot(slot);
        if (container == null) {
            Log.w(TAG, "no bottom bar slot " + slot);
            return;
        }
        // The slot is cleared first, so any earlier layout and its button registration are removed
        // before the new one is added.
        removeBottomButtonById(slot);
        // With attachToRoot false, the root gets layout params from the container without being
        // attached. addView then attaches it exactly once.
        View view = mInflater.inflate(layoutId, container, false);
        container.addView(view);
        // Any negative id is treated as no button.
        if (buttonId >= 0) {
            mSlotButtons.put(slot, buttonId);
            registerButton(buttonId, view);
        }
    }

    @Override
    public void removeBottomButtonById(int slot) {
        ViewGroup container = getSlot(slot);
        if (container != null) {
            container.removeAllViews();
        }
        // -1 is the default for a slot with no button. Only the view link is dropped, so the id's
        // enabled, hidden and state values carry over to its next registration.
        int buttonId = mSlotButtons.get(slot, -1);
        if (buttonId >= 0) {
            mButtons.remove(buttonId);
            mSlotButtons.delete(slot);
        }
    }

    @Override
    public void removeAllBottomButton() {
        // Walks every child index of the bottom bar. getSlot makes the call skip children that are
        // not ViewGroups.
        for (int slot = 0; slot < mBottomBar.getChildCount(); slot++) {
            removeBottomButtonById(slot);
        }
    }
}
