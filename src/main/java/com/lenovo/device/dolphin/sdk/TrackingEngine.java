package com.lenovo.device.dolphin.sdk;

import android.graphics.Bitmap;

import com.lenovo.device.dolphin.sdk.callback.TrackingListener;
import com.lenovo.device.dolphin.sdk.model.DocType;

/**
 * Live border tracking on preview frames. Results arrive through the listener.
 */
public interface TrackingEngine {

    void detectBorder(Bitmap originalImage, DocType docTye) throws DolphinException;

    boolean isBusy();

    void setListener(TrackingListener listener);
}
