/*
 * Runnable-like task whose run method may throw any checked exception.
 */
package com.zebra.waltermartmobilecollector.interfaces;

public interface ThreadRunnable
{
    public void run ()
    throws Exception;
}
