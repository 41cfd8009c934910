package com.syteza.camera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syteza.camera.R;

/**
 * The app's alert dialogs: the permission failure, the high-definition portrait tip and the
 * two-device recording connection error. At most one dialog of each kind is shown.
 */
public class DialogHelper {
    private Dialog mPermissionsFailureDialog;
    private Dialog mConnectErrorDialog;

    /**
     * Tells the user the camera cannot work without the critical permissions, and finishes the
     * activity when the dialog is closed.
     */
    public void handlePermissionsFailure(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mPermissionsFailureDialog != null && mPermissionsFailureDialog.isShowing()) {
            return;
        }
        mPermissionsFailureDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_permissions_title)
                .setMessage(R.string.dialog_permissions_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_dismiss, (dialog, which) -> activity.finish())
                .create();
        mPermissionsFailureDialog.show();
    }

    /** The one-time tip shown before high-definition portrait is first used. */
    public void showTipDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_high_definition_portrait_title)
                .setMessage(R.string.dialog_high_definition_portrait_message)
                .setPositiveButton(R.string.dialog_ok, null)
                .create()
                .show();
    }

    /**
     * Tells the user the two devices lost their connection. The listener runs when the user
     * leaves the mode from the dialog.
     */
    public void showConnectErrorDialog(Activity activity,
                                       DialogInterface.OnClickListener onExit) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mConnectErrorDialog != null && mConnectErrorDialog.isShowing()) {
            return;
        }
        mConnectErrorDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_connect_error_title)
                .setMessage(R.string.dialog_connect_error_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_exit, onExit)
                .create();
        mConnectErrorDialog.show();
    }

    public void dismissConnectErrorDialog() {
        if (mConnectErrorDialog != null && mConnectErrorDialog.isShowing()) {
            mConnectErrorDialog.dismiss();
        }
        mConnectErrorDialog = null;
    }
}
