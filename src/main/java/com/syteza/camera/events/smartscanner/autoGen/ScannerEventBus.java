/*
 * Each accessor asks LiveDataBus for the bus under the group and an event name, typed by that
 * event's enum class, so posters and observers that use the same pair meet on one bus.
 */
package com.syteza.camera.events.smartscanner.autoGen;

import androidx.lifecycle.LifecycleOwner;

import com.syteza.camera.bus.LiveDataBus;
import com.syteza.camera.bus.LiveDataWrapper;
import com.syteza.camera.events.smartscanner.BaseType;

/**
 * Typed buses of the "Scanner" event group declared in BaseType.
 */
public class ScannerEventBus {

    private static final String GROUP = "Scanner";

    public static LiveDataWrapper<BaseType.Status> status() {
        return LiveDataBus.getDefault(GROUP, "status", BaseType.Status.class);
    }

    public static LiveDataWrapper<BaseType.Page> page() {
        return LiveDataBus.getDefault(GROUP, "page", BaseType.Page.class);
    }

    public static LiveDataWrapper<BaseType.TrackStatus> trackStatus() {
        return LiveDataBus.getDefault(GROUP, "trackStatus", BaseType.TrackStatus.class);
    }

    /**
     * Detaches the owner's observers from all three buses.
     */
    public static void removeGroupEvents(LifecycleOwner owner) {
        LiveDataBus.removeGroupEvents(owner, GROUP);
    }
}
