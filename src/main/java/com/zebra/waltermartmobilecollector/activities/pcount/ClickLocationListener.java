/*
 * Callback interface whose single method receives a withdrawal WModel.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

import com.zebra.waltermartmobilecollector.activities.pcount.withdrawal.WModel;

public interface ClickLocationListener {
    void run(WModel model);
}
