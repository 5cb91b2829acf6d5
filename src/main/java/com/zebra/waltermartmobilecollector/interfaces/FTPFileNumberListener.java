/*
 * Callback receiving a computed file number and up to two filenames.
 */
package com.zebra.waltermartmobilecollector.interfaces;

public interface FTPFileNumberListener {
    void onNumber(int num, String filename, String filename2);
}
