/*
 * Callback that receives the POFilename a user picked.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching;

public interface ClickPOListener {
    void run(POFilename po);
}
