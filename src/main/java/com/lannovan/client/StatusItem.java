package com.lannovan.client;

/**
 * A widget that shows the status value of a key. StatusItemDispatcher delivers the values to
 * the items registered with it.
 */
public interface StatusItem
{
    /**
     * Shows the new value of the key.
     */
    void updateStatus(String key, String value);

    /**
     * Shows that the key has no value.
     */
    void clearStatus(String key);
}
