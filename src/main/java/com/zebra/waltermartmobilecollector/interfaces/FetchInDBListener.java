/*
 * Supplies the text that upload writes to a file and sends.
 */
package com.zebra.waltermartmobilecollector.interfaces;

public interface FetchInDBListener {
    String fetch();
}
