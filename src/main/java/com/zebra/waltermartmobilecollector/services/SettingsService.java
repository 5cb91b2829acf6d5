/*
 * Records when the item master was last refreshed, as local-time text in the settings table.
 */
package com.zebra.waltermartmobilecollector.services;

import android.content.ContentValues;

import com.zebra.waltermartmobilecollector.Globals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SettingsService {
    private SettingsService() {}

    public static void updateMasterfileUpdatedAt() {
        ContentValues cv = new ContentValues();
        cv.put("name", "masterfile_updated_at");
        // Locale.US keeps the digits ASCII whatever the device language.
        cv.put("value", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        Globals.db.replace("settings", null, cv);
    }
}
