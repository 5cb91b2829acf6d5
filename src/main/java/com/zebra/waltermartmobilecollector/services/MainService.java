/*
 * Empties the item master table main in one delete with no where clause.
 */
package com.zebra.waltermartmobilecollector.services;

import com.zebra.waltermartmobilecollector.Globals;

public final class MainService {
    private MainService() {}

    /**
     * Empties the item master.
     */
    public static void clear() {
        Globals.db.delete("main", null, null);
    }
}
