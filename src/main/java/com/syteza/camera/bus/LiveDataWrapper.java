/*
 * Common contract for a bus: reading the value, registering observers tied to a LifecycleOwner or
 * forever or as sticky, removing them, and posting or setting values, with ObserverWrapper
 * carrying each callback.
 */
package com.syteza.camera.bus;

import androidx.lifecycle.LifecycleOwner;

public interface LiveDataWrapper<T> {

    T getValue();

    boolean hasActiveObservers();

    boolean hasObservers();

    void observe(LifecycleOwner owner, ObserverWrapper<T> observer);

    void observeForever(ObserverWrapper<T> observer);

    void observeSticky(LifecycleOwner owner, ObserverWrapper<T> observer);

    void post(T value);

    void postValue(T value);

    void removeObserver(final ObserverWrapper<T> observer);

    void removeObservers(final LifecycleOwner owner);

    void setValue(T value);
}
