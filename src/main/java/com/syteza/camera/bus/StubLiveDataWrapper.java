/*
 * Unshared LiveDataWrapper that only stores the last value given to post, postValue or setValue;
 * it never registers observers, never notifies any and always reports having none.
 */
package com.syteza.camera.bus;

import androidx.lifecycle.LifecycleOwner;

class StubLiveDataWrapper<T> implements LiveDataWrapper<T> {

    T value;

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void post(T value) {
        // All three setters write the field directly on the calling thread, so getValue returns
        // the new value right afterward.
        this.value = value;
    }

    @Override
    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public void postValue(T value) {
        this.value = value;
    }

    @Override
    public boolean hasActiveObservers() {
        return false;
    }

    @Override
    public boolean hasObservers() {
        return false;
    }

    /**
     * The registration is dropped, so this observer's onChanged is never called.
     */
    @Override
    public void observe(LifecycleOwner owner, ObserverWrapper<T> observer) {

    }

    @Override
    public void observeForever(ObserverWrapper<T> observer) {

    }

    @Override
    @Deprecated
    public void observeSticky(LifecycleOwner owner, ObserverWrapper<T> observer) {

    }

    @Override
    public void removeObserver(ObserverWrapper<T> observer) {

    }

    @Override
    public void removeObservers(LifecycleOwner owner) {

    }
}
