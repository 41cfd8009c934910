/*
 * Base class for preference dialogs built on MessageDialog instead of the platform AlertDialog. On
 * a fresh start, onCreate copies the title, button texts, message, layout and icon from the
 * DialogPreference found through the target fragment and the "key" argument. After recreation it
 * restores the same values from the saved state. onCreateDialog builds the dialog either from a
 * custom view or from the message. Clicks record the pressed button, and onDismiss reports it to
 * subclasses through onDialogClosed.
 */
package zui.appcompat.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;

import zui.app.MessageDialog;

public abstract class PreferenceDialogFragmentCompat extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Argument key that holds the preference key; getPreference and onCreate read it from
     * getArguments, so the fragment must be created with arguments containing it.
     */
    protected static final String ARG_KEY = "key";

    private static final String PREFIX = "PreferenceDialogFragment.";

    private static final String TITLE = PREFIX + "title";
    private static final String POSITIVE_TEXT = PREFIX + "positiveText";
    private static final String NEGATIVE_TEXT = PREFIX + "negativeText";
    private static final String LAYOUT_RES_ID = PREFIX + "layout";
    private static final String MESSAGE = PREFIX + "message";
    private static final String ICON = PREFIX + "icon";

    private DialogPreference preference;

    private CharSequence dialogTitle;
    private CharSequence negativeText;
    private CharSequence positiveText;
    protected CharSequence mDialogMessage;
    private int dialogLayout;
    /**
     * Kept as a BitmapDrawable so the bitmap can be written into and read from the saved-state
     * bundle.
     */
    private BitmapDrawable dialogIcon;

    /**
     * Records the last pressed button; onCreateDialog resets it to BUTTON_NEGATIVE, so dismissing
     * without a positive click reports false.
     */
    private int whichButton;
    private MessageDialog dialog;

    /************************************************** private **************************************************/

    private void adjustSoftInput(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public DialogPreference getPreference() {
        // After recreation onCreate does not look the preference up, so it is found here lazily
        // the first time it is asked for.
        if (preference == null) {
            final String key = getArguments().getString(ARG_KEY);
            final DialogPreference.TargetFragment fragment = (DialogPreference.TargetFragment) getTargetFragment();
            if (fragment != null) {
                preference = (DialogPreference) fragment.findPreference(key);
            }
        }
        return preference;
    }

    /** returns whether the dialog needs an input method */
    protected boolean needInputMethod() {
        return false;
    }

    /** Called when the dialog is bound */
    protected void onBindDialogView(View view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        whichButton = which;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null savedInstanceState means a fresh start. In that case the target fragment must
        // implement TargetFragment, and all dialog values come from the preference.
        if (savedInstanceState == null) {
            Fragment rawFragment = getTargetFragment();
            if (!(rawFragment instanceof DialogPreference.TargetFragment)) {
                throw new IllegalStateException("Target fragment must implement TargetFragment"
                        + " interface");
            }

            DialogPreference.TargetFragment fragment = (DialogPreference.TargetFragment) rawFragment;

            String key = getArguments().getString(ARG_KEY);
            preference = (DialogPreference)fragment.findPreference(key);

            dialogTitle = preference.getDialogTitle();
            positiveText = preference.getPositiveButtonText();
            negativeText = preference.getNegativeButtonText();
            mDialogMessage = preference.getDialogMessage();
            dialogLayout = preference.getDialogLayoutResource();

            Drawable icon = preference.getDialogIcon();
            // Icons that are not bitmaps are drawn into a new ARGB bitmap at their intrinsic size.
            // This needs a positive intrinsic width and height, because createBitmap rejects sizes
            // of zero or less.
            if (icon == null || icon instanceof BitmapDrawable) {
                dialogIcon = (BitmapDrawable) icon;
            } else {
                Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
                dialogIcon = new BitmapDrawable(getResources(), bitmap);
            }
        } else {
            dialogTitle = savedInstanceState.getCharSequence(TITLE);
            positiveText = savedInstanceState.getCharSequence(POSITIVE_TEXT);
            negativeText = savedInstanceState.getCharSequence(NEGATIVE_TEXT);
            mDialogMessage = savedInstanceState.getCharSequence(MESSAGE);
            // A missing layout restores as 0, which makes onCreateDialogView return null so the
            // message is shown instead.
            dialogLayout = savedInstanceState.getInt(LAYOUT_RES_ID, 0);

            Bitmap bitmap = (Bitmap)savedInstanceState.getParcelable(ICON);
            if (bitmap != null) {
                dialogIcon = new BitmapDrawable(getResources(), bitmap);
            }
        }

        // Button texts fall back to the platform OK and Cancel strings when neither the preference
        // nor the saved state supplied them.
        if (positiveText == null) {
            positiveText = getActivity().getText(android.R.string.ok);
        }
        if (negativeText == null) {
            negativeText = getActivity().getText(android.R.string.cancel);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        // Reset on every dialog creation so a dismissal by back press or touching outside counts
        // as negative.
        whichButton = DialogInterface.BUTTON_NEGATIVE;

        MessageDialog.Builder builder = new MessageDialog.Builder(context)
                .setTitle(dialogTitle)
                .setIcon(dialogIcon)
                .setPositiveButton(positiveText, this)
                .setNegativeButton(negativeText, this);

        // A custom view takes the place of the message; the two are never both set on the builder.
        View contentView = onCreateDialogView(context);
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(mDialogMessage);
        }

        // Hook that lets subclasses change the builder after the defaults are applied and before
        // the dialog is created.
        onPrepareDialogBuilder(builder);

        dialog = builder.create();
        dialog.setShowEmptySpace(false);

        MessageDialog dialog = this.dialog;
        // Subclasses that return true from needInputMethod get the soft keyboard forced visible
        // when the dialog window gains focus.
        if (needInputMethod()) {
            adjustSoftInput(dialog);
        }

        return dialog;
    }

    protected View onCreateDialogView(Context context) {
        final int resId = dialogLayout;
        if (resId == 0) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the dialog decides the layout params when the view is
        // added.
        return inflater.inflate(resId, null);
    }

    public abstract void onDialogClosed(boolean positiveResult);

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only BUTTON_POSITIVE counts as a positive result; every other way of closing reports
        // false.
        onDialogClosed(whichButton == DialogInterface.BUTTON_POSITIVE);
    }

    protected void onPrepareDialogBuilder(MessageDialog.Builder builder) {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putCharSequence(TITLE, dialogTitle);
        outState.putCharSequence(POSITIVE_TEXT, positiveText);
        outState.putCharSequence(NEGATIVE_TEXT, negativeText);
        outState.putCharSequence(MESSAGE, mDialogMessage);
        outState.putInt(LAYOUT_RES_ID, dialogLayout);
        // Only the bitmap is saved, and onCreate wraps it back into a BitmapDrawable on restore;
        // without an icon, nothing is stored under ICON.
        if (dialogIcon != null) {
            outState.putParcelable(ICON, dialogIcon.getBitmap());
        }
    }
}
