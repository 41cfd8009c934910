/*
 * Tags every value with a rising sequence number so an observer can tell values set before it
 * subscribed from new ones. wrap stamps the observer with the current sequence and stores the
 * LiveData Observer on it, which removeObserver later needs. setValue bumps the sequence.
 * LiveData's observe, observeForever and setValue run on the main thread, so the counter is only
 * touched there.
 */
package com.syteza.camera.bus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * The bus of one event: a MutableLiveData of sequenced values. An observer that is not sticky only
 * hears values posted after it subscribed; one that is not on the UI thread hears them on the bus's
 * executor.
 */
class ActiveLiveDataWrapper<T> implements LiveDataWrapper<T> {

    private final MutableLiveData<ValueWrapper<T>> mLiveData = new MutableLiveData<>();
    private final EventWrapper mEvent;
    private int mSequence;

    ActiveLiveDataWrapper(EventWrapper event) {
        mEvent = event;
    }

    @Override
    public T getValue() {
        ValueWrapper<T> value = mLiveData.getValue();
        return value == null ? null : value.value;
    }

    @Override
    public boolean hasActiveObservers() {
        return mLiveData.hasActiveObservers();
    }

    @Override
    public boolean hasObservers() {
        return mLiveData.hasObservers();
    }

    @Override
    public void observe(LifecycleOwner owner, ObserverWrapper<T> observer) {
        mLiveData.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(ObserverWrapper<T> observer) {
        mLiveData.observeForever(wrap(observer));
    }

    @Override
    public void observeSticky(LifecycleOwner owner, ObserverWrapper<T> observer) {
        observer.sticky = true;
        mLiveData.observe(owner, wrap(observer));
    }

    @Override
    public void post(T value) {
        // Both post and postValue hop to the main handler and call setValue there, so each value
        // gets its own sequence number and is delivered in order, rather than being merged away as
        // MutableLiveData.postValue can do.
        BusFactory.ready().getMainHandler().post(() -> setValue(value));
    }

    @Override
    public void postValue(T value) {
        post(value);
    }

    @Override
    public void removeObserver(ObserverWrapper<T> observer) {
        if (observer.observer != null) {
            mLiveData.removeObserver(observer.observer);
        }
    }

    @Override
    public void removeObservers(LifecycleOwner owner) {
        mLiveData.removeObservers(owner);
    }

    /** Must be called on the main thread, as MutableLiveData.setValue. */
    @Override
    public void setValue(T value) {
        mLiveData.setValue(new ValueWrapper<>(value, ++mSequence));
    }

    private Observer<ValueWrapper<T>> wrap(ObserverWrapper<T> observer) {
        observer.sequence = mSequence;
        observer.observer = wrapper -> {
            // A newly active observer is handed the current value at once; for a non-sticky
            // observer that value's sequence is not above the recorded one, so it is dropped.
            // Example: after three values mSequence is 3 and the observer records 3, so the replay
            // of value 3 is skipped and the next value, sequence 4, is delivered.
            if (wrapper == null || (!observer.sticky && wrapper.sequence <= observer.sequence)) {
                return;
            }
            if (observer.uiThread) {
                observer.onChanged(wrapper.value);
            } else {
                BusFactory.ready().getExecutorService().execute(() -> observer.onChanged(wrapper.value));
            }
        };
        return observer.observer;
    }

    @Override
    public String toString() {
        return "ActiveLiveDataWrapper" + mEvent;
    }
}
