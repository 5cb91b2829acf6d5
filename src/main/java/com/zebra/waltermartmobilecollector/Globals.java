package com.zebra.waltermartmobilecollector;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide state: the open database, the signed-in user, and the connection settings, which
 * are kept in the settings table of the local database.
 */
public final class Globals {
    public static SQLiteDatabase db;
    public static String userId, username, role;
    /**
     * This device's name, used in staging and PO file names.
     */
    public static String name;
    public static String poMode;
    public static String selectedLocation;
    /**
     * The first line of STORE_CODE.TXT on the FTP, set by FTP.fetchStoreCode().
     */
    public static String ftpStoreCode;

    private Globals() {}

    public static String getSetting(String key) {
        Cursor c = db.rawQuery("SELECT value FROM settings WHERE name=?", new String[]{key});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value == null ? "" : value;
    }

    public static String getIpAddress() { return getSetting("ftp_ip"); }
    public static String getFtpUser() { return getSetting("ftp_user"); }
    public static String getFtpPassword() { return getSetting("ftp_password"); }
    public static String getMmsIpAddress() { return getSetting("mms_ip"); }
    public static String getMmsFtpUser() { return getSetting("mms_user"); }
    public static String getMmsFtpPassword() { return getSetting("mms_password"); }
    public static String getMmsFtpPath() { return getSetting("mms_path"); }

    public static String getStoreCode() { return ftpStoreCode; }

    public static boolean userIsNormalUser() { return "user".equals(role); }

    public static boolean userCanManageSystem() { return "admin".equals(role) || "manager".equals(role); }
}
