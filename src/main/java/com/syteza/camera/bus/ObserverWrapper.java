/*
 * Base for bus callbacks: subclasses implement onChanged, and the package-private fields hold the
 * sticky flag (default false), the uiThread flag (default true), an inner Observer of ValueWrapper
 * and a sequence number.
 */
package com.syteza.camera.bus;

import androidx.lifecycle.Observer;

public abstract class ObserverWrapper<T> {

    boolean sticky = false;
    boolean uiThread = true;

    Observer<ValueWrapper<T>> observer;
    int sequence;

    public ObserverWrapper() {

    }

    public ObserverWrapper(boolean sticky) {
        this.sticky = sticky;
    }

    public ObserverWrapper(boolean sticky, boolean uiThread) {
        this.sticky = sticky;
        this.uiThread = uiThread;
    }

    public abstract void onChanged(T t);
}
