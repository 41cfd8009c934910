/*
 * Checks LiveDataBus channels, each keyed by two names and a type. A sticky observer gets the
 * value set before it subscribed plus later ones, while a plain observer gets only later values.
 * getDefault with the same keys returns the channel that holds the last value. An observer built
 * with (false, false) is called off the main thread.
 */
package com.syteza.camera.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveDataBusTest {

    @Test
    public void postedEventReachesObserversSubscribedBeforeIt() {
        // The second test uses the key "second", so the two tests never share a value.
        LiveDataWrapper<String> bus = LiveDataBus.getDefault("test", "first", String.class);
        bus.setValue("before");
        List<String> plain = new ArrayList<>();
        List<String> stickyValues = new ArrayList<>();
        bus.observeForever(new ObserverWrapper<String>() {
            @Override
            public void onChanged(String s) {
                plain.add(s);
            }
        });
        bus.observeForever(new ObserverWrapper<String>(true) {
            @Override
            public void onChanged(String s) {
                stickyValues.add(s);
            }
        });
        bus.post("after");
        // post delivers through the main looper, and idle runs that delivery before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("after"), plain);
        assertEquals(List.of("before", "after"), stickyValues);
        // The same keys give back a channel that holds the latest value, "after".
        assertEquals("after", LiveDataBus.getDefault("test", "first", String.class).getValue());
    }

    @Test
    public void backgroundObserverRunsOffTheMainThread() throws Exception {
        LiveDataWrapper<Integer> bus = LiveDataBus.getDefault("test", "second", Integer.class);
        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array, so the anonymous observer can store the thread it ran on.
        Thread[] thread = new Thread[1];
        bus.observeForever(new ObserverWrapper<Integer>(false, false) {
            @Override
            public void onChanged(Integer value) {
                thread[0] = Thread.currentThread();
                latch.countDown();
            }
        });
        bus.setValue(7);
        // Delivery happens on another thread, so the test waits on the latch; await returns false
        // after 5 seconds if the observer was never called.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Compares the delivering thread with the main looper's thread.
        assertTrue(thread[0] != Looper.getMainLooper().getThread());
    }
}
