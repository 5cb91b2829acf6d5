/*
 * Callback through which Pass3Adaptor hands over the row model a user tapped.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.pas3;

public interface EditPass3Listener {
    void onEdit(Pass3Model model);
}
