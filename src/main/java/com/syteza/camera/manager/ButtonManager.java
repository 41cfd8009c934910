package com.syteza.camera.manager;

/**
 * The app's buttons by id (flash, HDR, camera switch, the quick-setting push buttons, ...) and
 * the slots of the bottom bar that modules fill with their own button layouts.
 */
public interface ButtonManager {

    /** Called with the new state of a button (an index into its states). */
    interface IButtonCallback {
        void onStateChanged(int state);
    }

    /********************** Buttons by id **********************/

    void enableButton(int buttonId);

    void disableButton(int buttonId);

    boolean isEnabled(int buttonId);

    boolean isButtonEnable(int buttonId);

    void showButton(int buttonId);

    void hideButton(int buttonId);

    boolean isButtonShown(int buttonId);

    int getButtonState(int buttonId);

    void setButtonState(int buttonId, int state);

    /** Shows a quick-setting push button as on or off. */
    void updatePushButton(int buttonId, boolean on);

    void updateAiButtonIcon(int resId);

    void updateHdrAutoIcon(boolean hdrOn);

    void updateOrientation(int buttonId, int orientation);

    /********************** Bottom bar slots **********************/

    /** Puts a layout into a bottom bar slot, in place of what was there. */
    void updateBottomButton(int slot, int layoutId);

    /** Puts a layout into a bottom bar slot and makes its root view the button buttonId. */
    void updateBottomButton(int slot, int layoutId, int buttonId);

    void removeBottomButtonById(int slot);

    void removeAllBottomButton();
}
