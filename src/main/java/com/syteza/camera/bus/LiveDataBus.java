/*
 * Static entry points: getDefault gets or creates the shared bus for a group and event through the
 * BusFactory singleton, getStub returns a fresh unshared StubLiveDataWrapper, and
 * removeGroupEvents detaches an owner's observers from one group.
 */
package com.syteza.camera.bus;

import androidx.lifecycle.LifecycleOwner;

import com.syteza.camera.developer.debug.Log;

@SuppressWarnings("unchecked")
public class LiveDataBus {

    private static final Log.Tag TAG = new Log.Tag("LiveDataBus");

    public static <T> LiveDataWrapper<T> getDefault(String group, String event, Class<T> clazz) {
        return BusFactory.ready()
                .create(new EventWrapper(group, event, clazz.getName()));
    }

    public static <T> LiveDataWrapper<T> getStub() {
        return new StubLiveDataWrapper<>();
    }

    public static void removeGroupEvents(LifecycleOwner lifecycleOwner, String group) {
        BusFactory.ready().removeGroupEvents(lifecycleOwner, group);
    }
}
