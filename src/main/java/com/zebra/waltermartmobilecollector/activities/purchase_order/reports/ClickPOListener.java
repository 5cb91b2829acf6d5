/*
 * Callback that receives the PO string a user picked.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.reports;

public interface ClickPOListener {
    void run(String po);
}
