/*
 * Drives StatusItemDispatcher. Registering an item replays the key's current state to it at once
 * on the caller's thread, a clear when the key has no value. Later updates reach items on the
 * dispatcher's refreshThread, which keeps only each key's latest value and delivers keys in the
 * order of their last update; exit ends that thread. Tests hold the refreshThread monitor to queue
 * several updates before one drain.
 */
package com.lannovan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StatusItemDispatcherTest
{
    /** Records what it is shown, and on which thread. */
    static class Recorder implements StatusItem
    {
        /**
         * What the item was shown, in order, as "key=value" or "key cleared".
         */
        final List shown = new ArrayList();
        /**
         * The thread of the latest delivery, to tell direct replays from background deliveries.
         */
        Thread lastThread;

        /**
         * Synchronized with notifyAll so awaitSize wakes as soon as an entry lands.
         */
        public synchronized void updateStatus(String key, String value)
        {
            shown.add(key + "=" + value);
            lastThread = Thread.currentThread();
            notifyAll();
        }

        public synchronized void clearStatus(String key)
        {
            shown.add(key + " cleared");
            lastThread = Thread.currentThread();
            notifyAll();
        }

        /**
         * Waits at most 5 seconds from the call, recomputing the remaining time after each wake.
         * It then asserts the exact size, so one entry too many fails as well.
         */
        synchronized void awaitSize(int size) throws InterruptedException
        {
            long end = System.currentTimeMillis() + 5000;
            while (shown.size() < size && System.currentTimeMillis() < end)
            {
                wait(end - System.currentTimeMillis());
            }
            assertEquals(size, shown.size());
        }
    }

    @Test
    public void deliversLatestValuesToRegisteredItemsUntilExit() throws Exception
    {
        StatusItemDispatcher dispatcher = new StatusItemDispatcher();
        // The value is set before any item exists; registration must replay it, since the
        // assertions below run without waiting.
        dispatcher.updateStatus("k", "v1");
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        dispatcher.registerStatusItem("k", a);
        dispatcher.registerStatusItem("k", b);
        assertEquals(Arrays.asList("k=v1"), a.shown);
        assertEquals(Arrays.asList("k=v1"), b.shown);

        synchronized (dispatcher.refreshThread) // no drain until both updates are queued
        {
            dispatcher.updateStatus("k", "v2");
            dispatcher.updateStatus("k", "v3");
        }
        // v2 and v3, queued in one go, collapse into v3, so each item holds exactly v1 and v3,
        // delivered off the test thread.
        a.awaitSize(2);
        b.awaitSize(2);
        assertEquals("k=v3", a.shown.get(1));
        assertEquals("k=v3", b.shown.get(1));
        assertNotSame(Thread.currentThread(), a.lastThread);

        // Once b is unregistered, the clear reaches only a, and b stays at two entries.
        dispatcher.unRegisterStatusItem("k", b);
        dispatcher.clearStatus("k");
        a.awaitSize(3);
        assertEquals("k cleared", a.shown.get(2));
        assertEquals(2, b.shown.size());

        // The thread is taken before exit so the test can join it and check it ended.
        Thread refresher = dispatcher.refreshThread;
        dispatcher.exit();
        refresher.join(5000);
        assertFalse(refresher.isAlive());
    }

    @Test
    public void drainsKeysInTheOrderOfTheirLastUpdate() throws Exception
    {
        StatusItemDispatcher dispatcher = new StatusItemDispatcher();
        Recorder item = new Recorder();
        // Registering for keys with no value shows "a cleared" and "b cleared" first. The later
        // a=3 puts a behind b, and a=1 is never shown.
        dispatcher.registerStatusItem("a", item);
        dispatcher.registerStatusItem("b", item);
        synchronized (dispatcher.refreshThread)
        {
            dispatcher.updateStatus("a", "1");
            dispatcher.updateStatus("b", "2");
            dispatcher.updateStatus("a", "3");
        }
        item.awaitSize(4);
        assertEquals(Arrays.asList("a cleared", "b cleared", "b=2", "a=3"), item.shown);
        dispatcher.exit();
    }

    @Test
    public void anItemUnregisteringItselfDuringDeliveryLeavesTheOthers() throws Exception
    {
        final StatusItemDispatcher dispatcher = new StatusItemDispatcher();
        // This item unregisters itself inside its own delivery, and the other item must still
        // receive k=v after its registration clear.
        Recorder once = new Recorder()
        {
            public void updateStatus(String key, String value)
            {
                super.updateStatus(key, value);
                dispatcher.unRegisterStatusItem(key, this);
            }
        };
        Recorder other = new Recorder();
        dispatcher.registerStatusItem("k", once);
        dispatcher.registerStatusItem("k", other);
        dispatcher.updateStatus("k", "v");
        once.awaitSize(2);
        other.awaitSize(2);
        assertEquals("k=v", other.shown.get(1));
        dispatcher.exit();
    }
}
