/*
 * Creates the collector.db database at schema version 1. When the file does not exist yet,
 * onCreate runs the SCHEMA statements in array order, so each table exists before the index that
 * refers to it. Other code reaches the database through Globals.db, which BaseActivity opens.
 */
package com.zebra.waltermartmobilecollector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database: masterfiles, scanned rows, users and settings.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Quantities and prices in main are TEXT, so readers convert them, as with case_pack through
     * Helper.convertToIntAndRemoveDot. main is indexed on sku and barcode because item lookups
     * match either column. trf_masters allows one row per item per transfer number, and settings
     * holds one value per name, which Globals.getSetting reads.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE main (id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT, description TEXT, long_desc TEXT, short_desc TEXT, type TEXT, barcode TEXT, upc_type TEXT, vendor TEXT, dept TEXT, subdept TEXT, class TEXT, subclass TEXT, buyer TEXT, selling TEXT, buy TEXT, sell_buy TEXT, inner_pack TEXT, case_pack TEXT, manuf_list TEXT, cube TEXT, ucost TEXT, set_code TEXT, rep_code TEXT, event_no TEXT, event_type TEXT, regular_price TEXT, promo_price TEXT, start_date TEXT, end_date TEXT, deal_price_method TEXT, deal_price_qty TEXT, deal_price_amount TEXT, ols TEXT, cpo TEXT, dti TEXT)",
            "CREATE INDEX main_sku ON main (sku)",
            "CREATE INDEX main_barcode ON main (barcode)",
            "CREATE TABLE stores (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT UNIQUE, name TEXT)",
            "CREATE TABLE trf_masters (id INTEGER PRIMARY KEY AUTOINCREMENT, trf_no TEXT, instruction TEXT, from_loc TEXT, to_loc TEXT, main_id INTEGER, shipped_qty TEXT, received_qty TEXT, UNIQUE (trf_no, main_id))",
            "CREATE TABLE scanned_sts (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, main_id INTEGER, mode TEXT, stage TEXT, control_no TEXT, trf_no TEXT, from_loc TEXT, to_loc TEXT, instruction TEXT, is_per_piece INTEGER, qty INTEGER, scanned_date TEXT)",
            "CREATE TABLE trf_control_sequences (id INTEGER PRIMARY KEY AUTOINCREMENT, store_date TEXT UNIQUE, last_no INTEGER)",
            "CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE, password TEXT, name TEXT, role TEXT)",
            "CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE locations (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT UNIQUE)",
            "CREATE TABLE po_lines (id INTEGER PRIMARY KEY AUTOINCREMENT, po_no TEXT, main_id INTEGER, pcs INTEGER, scanned_qty INTEGER, pas3 INTEGER)",
    };

    public DatabaseHelper(Context context) {
        super(context, "collector.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the statements are not guarded by IF
        // NOT EXISTS.
        for (String sql : SCHEMA) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
