/*
 * Single-method callback that is handed a POFilename through run.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.pas3;

public interface ClickPOListener {
    void run(POFilename id);
}
