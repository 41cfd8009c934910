/*
 * Process-wide singleton registry of buses, keyed first by group name and then by event name.
 * create finds or adds the group's holder under the mGroupBus lock, then the holder finds or adds
 * the event's bus under its own map's lock. removeGroupEvents walks one group's buses to detach a
 * lifecycle owner's observers. A cached thread pool and a lazily built main-thread Handler are
 * kept for use within the package.
 */
package com.syteza.camera.bus;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 负责创建process内的事件总线，事件总线分为两层级：
 *
 * <p>
 * 1，EventGroup  事件分组
 * 2，EventType   事件类型，组内类型，以此为基准进行组内通信
 * <p>
 */
class BusFactory {

    /*锁*/
    private final Object mLock = new Object();
    /*映射表*/
    private final Map<String, EventGroupHolder> mGroupBus = new HashMap<>();
    /*线程池*/
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    /**
     * volatile so that the double-checked build in getMainHandler shows other threads a fully
     * built Handler; after the first build, the outer check skips the lock.
     */
    private volatile Handler mMainHandler;

    private BusFactory() {

    }

    public static BusFactory ready() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Repeated calls with equal group and event strings return the same bus; the wrapper's type
     * takes no part in either lookup key.
     */
    public <T> LiveDataWrapper<T> create(EventWrapper wrapper) {
        EventGroupHolder holder = null;
        synchronized (mGroupBus) {
            if (mGroupBus.containsKey(wrapper.group)) {
                holder = mGroupBus.get(wrapper.group);
            }
        }

        // The second check under the lock covers another thread that inserted this group between
        // the two synchronized blocks.
        if (null == holder) {
            synchronized (mGroupBus) {
                if (mGroupBus.containsKey(wrapper.group)) {
                    holder = mGroupBus.get(wrapper.group);
                } else {
                    // The new holder's constructor already registers this wrapper's event, so
                    // getBus below finds that bus instead of building another.
                    holder = new EventGroupHolder(wrapper);
                    mGroupBus.put(wrapper.group, holder);
                }
            }
        }

        return holder.getBus(wrapper);
    }

    public void removeGroupEvents(LifecycleOwner lifecycleOwner, String group) {
        EventGroupHolder holder = null;
        synchronized (mGroupBus) {
            if (mGroupBus.containsKey(group)) {
                holder = mGroupBus.get(group);
            }
        }

        // A group that was never created leaves nothing to remove.
        if (null != holder && null != holder.eventBus) {
            synchronized (holder.eventBus) {
                holder.eventBus.forEach((s, liveDataWrapper) -> {
                    liveDataWrapper.removeObservers(lifecycleOwner);
                });
            }
        }
    }

    ExecutorService getExecutorService() {
        return mExecutorService;
    }

    Handler getMainHandler() {
        if (mMainHandler == null) {
            synchronized (mLock) {
                if (mMainHandler == null) {
                    mMainHandler = createAsync(Looper.getMainLooper());
                }
            }
        }
        return mMainHandler;
    }

    private static Handler createAsync(Looper looper) {
        // Handler.createAsync exists from API 28; older versions fall back to an ordinary Handler
        // on the same looper.
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        return new Handler(looper);
    }

    /**
     * The class-loader holder idiom creates INSTANCE once, on the first ready call, without
     * explicit locking.
     */
    private static class InstanceHolder {
        private static final BusFactory INSTANCE = new BusFactory();
    }

    static final class EventGroupHolder {

        final Map<String, LiveDataWrapper<?>> eventBus = new HashMap<>();

        EventGroupHolder(EventWrapper wrapper) {
            if (!eventBus.containsKey(wrapper.event)) {
                eventBus.put(wrapper.event, new ActiveLiveDataWrapper<>(wrapper));
            }
        }

        @SuppressWarnings("unchecked")
        <T> LiveDataWrapper<T> getBus(EventWrapper wrapper) {
            // Locks the same map that removeGroupEvents locks while iterating, so a lookup or
            // insert never overlaps a removal walk.
            synchronized (eventBus) {
                @SuppressWarnings("rawtypes")
                LiveDataWrapper bus = null;
                if (eventBus.containsKey(wrapper.event)) {
                    bus = eventBus.get(wrapper.event);
                } else {
                    bus = new ActiveLiveDataWrapper<T>(wrapper);
                    eventBus.put(wrapper.event, bus);
                }

                return bus;
            }
        }
    }
}
