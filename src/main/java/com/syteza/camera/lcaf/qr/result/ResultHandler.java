package com.syteza.camera.lcaf.qr.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * What the QR tool bar does with one decoded code: show it, copy it, open it. The remote-desktop
 * pairing codes (isMotoRdp, startConnectMotoRdp) speak a vendor protocol that nothing here
 * defines: those two members stand in for it and answer that a code is not such a code.
 */
public abstract class ResultHandler {

    private final Activity mActivity;
    private final ParsedResult mResult;

    ResultHandler(Activity activity, ParsedResult result) {
        mActivity = activity;
        mResult = result;
    }

    public ParsedResult getResult() {
        return mResult;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ParsedResultType getType() {
        return mResult.getType();
    }

    /** Hands the content on to the app that handles its type. */
    public abstract void handleProcess() throws ActivityNotFoundException;

    public CharSequence getDisplayContents() {
        return mResult.getDisplayResult();
    }

    public void copyText() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, getDisplayContents()));
    }

    /** Stand-in for the vendor's remote-desktop code check: no code is one. */
    public boolean isMotoRdp(Activity activity, String text) {
        return false;
    }

    /** Stand-in for the vendor's remote-desktop connect: no connection is started. */
    public boolean startConnectMotoRdp(String text) {
        return false;
    }
}
