package com.zebra.waltermartmobilecollector.services;

import android.database.Cursor;

import com.zebra.waltermartmobilecollector.Globals;

public final class UserService {
    private UserService() {}

    /**
     * Signs the user in: sets Globals.userId, username and role. False for unknown credentials.
     */
    public static boolean login(String username, String encryptedPassword) {
        Cursor c = Globals.db.rawQuery("SELECT id, username, role FROM users WHERE username=? AND password=?",
                new String[]{username, encryptedPassword});
        boolean found = c.moveToFirst();
        if (found) {
            Globals.userId = c.getString(0);
            Globals.username = c.getString(1);
            Globals.role = c.getString(2);
        }
        c.close();
        return found;
    }

    /**
     * True when a user with these credentials exists and can manage the system.
     */
    public static boolean confirm(String username, String encryptedPassword) {
        Cursor c = Globals.db.rawQuery("SELECT 1 FROM users WHERE username=? AND password=? AND role IN ('admin','manager')",
                new String[]{username, encryptedPassword});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }
}
