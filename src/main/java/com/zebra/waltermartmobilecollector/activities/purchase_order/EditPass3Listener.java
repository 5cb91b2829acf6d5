package com.zebra.waltermartmobilecollector.activities.purchase_order;

/**
 * Called when a row's edit button is tapped, with that row's model.
 */
public interface EditPass3Listener {
    void onEdit(Pass3Model model);
}
