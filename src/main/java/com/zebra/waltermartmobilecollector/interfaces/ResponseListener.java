/*
 * Completion callback: success, or failure carrying an error message.
 */
package com.zebra.waltermartmobilecollector.interfaces;

public interface ResponseListener {
    void onSuccess();
    void onError(String error);
}
