package com.lannovan.client;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class StatusItemDispatcher
{
    /**
     * Each value is either a single StatusItem or a Vector of them. A key holds a Vector once a
     * second item is registered, and keeps it while it still has items. Both maps are
     * synchronized, since the refresher reads them without the dispatcher's lock.
     */
    private Map statusItems = Collections.synchronizedMap(new HashMap());
    private Map statusValues = Collections.synchronizedMap(new HashMap());
    StatusItemRefresher refreshThread = new StatusItemRefresher();

    public StatusItemDispatcher()
    {
        refreshThread.start();
    }

    public void exit()
    {
        refreshThread.exit();
    }

    /**
     * Register a StatusItem widget for some key.
     */
    public synchronized void registerStatusItem(String key, StatusItem item)
    {
        Object si = statusItems.get(key);
        if(si == null)
        {
            statusItems.put(key, item);
        }
        else if(si instanceof Vector)
        {
            Vector v = (Vector)si;
            // Registering the same item twice adds it twice, so it is updated twice.
            v.add(item);
        }
        else
        {
            Vector v = new Vector();
            v.add(si);
            v.add(item);
            statusItems.put(key, v);
        }
        String value = (String)statusValues.get(key);
        // Runs on the caller's thread, so a new item shows the latest cached value right away. A
        // null value clears it.
        updateStatusItem(item,key,value); // set value of item from the cached value
    }

    public synchronized void unRegisterStatusItem(String key, StatusItem item)
    {
        Object si = statusItems.get(key);
        if(si!=null)
        {
            if(si instanceof Vector)
            {
                ((Vector)si).remove(item);
                if(((Vector)si).isEmpty())
                {
                    statusItems.remove(key); // remove empty reference
                }
            }
            else if(si.equals(item))
            {
                statusItems.remove(key); // remove single reference
            }
        }
    }

    private void updateStatusItem(StatusItem item, String key, String value)
    {
        if(item!=null)
        {
            if(value!=null)
            {
                item.updateStatus(key,value);
            }
            else
            {
                item.clearStatus(key);
            }
        }
    }

    public synchronized void updateStatus(String key, String value)
    {
        // A null value records a cleared status. The value is kept even with no registered item,
        // so items registered later still receive it.
        statusValues.put(key, value); // allow registration with no active status item
        // Delivery is deferred to the refresher thread. The refresher's lock is taken while this
        // one is held.
        refreshThread.addUpdate(key);
    }

    public void clearStatus(String key)
    {
        updateStatus(key,null);
    }

    // If true the refresher waits until it is notified of an update;
    // if false it polls for pending updates periodically.
    private static boolean refresher_use_notify = false;

    private class StatusItemRefresher extends Thread
    {
        boolean run=true;
        /**
         * Keys are ordered by the ordinal of their latest update. updateOrdinals maps each key
         * back to its entry, so a key is queued once. For example, updates a, b, a give b=1, a=2,
         * and the drain runs b then a.
         */
        Map updateKeys = new TreeMap();
        Map updateOrdinals = new HashMap();
        int nextOrdinal=0;

        /**
         * The lock is held except while waiting, so addUpdate blocks during a drain.
         */
        public synchronized void run()
        {
            setPriority(Thread.MIN_PRIORITY);

            while(run)
            {
                try
                {
                    if(refresher_use_notify)
                    {
                          wait(); // wait for an update to be queued
                    }
                    else
                    {
                        // In polling mode an update may wait up to 200 ms before it is shown.
                        wait(200); // poll periodically for queued updates
                    }
                }
                catch (InterruptedException e)
                {
                }

                // drain list and update all status items
                Iterator it = updateKeys.values().iterator();
                while (it.hasNext())
                {
                    String key = (String)it.next();
                    // The value is read at drain time, so only the latest value of a key is
                    // delivered.
                    String value = (String)statusValues.get(key);
                    Object items = statusItems.get(key);
                    if(items instanceof Vector)
                    {
                        // A copy, so items may be registered or unregistered during delivery.
                        Enumeration elements = ((Vector)((Vector)items).clone()).elements();
                        while(elements.hasMoreElements())
                        {
                            StatusItem item = (StatusItem)elements.nextElement();
                            updateStatusItem(item,key,value);
                        }
                    }
                    else if(items instanceof StatusItem)
                    {
                        updateStatusItem((StatusItem)items,key,value);
                    }
                }

                updateKeys.clear();
                updateOrdinals.clear();
                // Restarting the ordinals is safe because the queue is empty and the lock is held.
                nextOrdinal=0;
            }
        }

        synchronized void addUpdate(String key)
        {
            Integer ordinal = (Integer)updateOrdinals.get(key);
            if(ordinal!=null)
            {
                updateKeys.remove(ordinal); // remove existing entry
            }

            ordinal = new Integer(nextOrdinal++);
            updateKeys.put(ordinal, key);
            updateOrdinals.put(key, ordinal);

            if(refresher_use_notify) notifyAll(); // wake refresher
        }

        synchronized void exit()
        {
            run=false;
            // The woken loop drains any pending updates once more before it stops.
            notifyAll();
        }
    }
}
