/*
 * Callback invoked with one Model item when it is edited.
 */
package com.zebra.waltermartmobilecollector.interfaces;

import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Model;

public interface EditPass3Listener
{
    void onEdit(Model item);
}
