/*
 * Callback that receives one line of text per call.
 */
package com.zebra.waltermartmobilecollector.interfaces;

public interface FTPFileRowListener
{
    void onRow(String line);
}
