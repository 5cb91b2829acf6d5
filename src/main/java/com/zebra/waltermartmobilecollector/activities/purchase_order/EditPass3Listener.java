/*
 * Callback the list adapter calls with the row whose Edit button was pressed.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import com.zebra.waltermartmobilecollector.activities.purchase_order.pas3.Pass3Model;

public interface EditPass3Listener {
    void onEdit(Pass3Model model);
}
