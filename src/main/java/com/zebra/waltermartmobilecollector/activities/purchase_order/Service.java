package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.content.ContentValues;
import android.database.Cursor;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.activities.purchase_order.pas3.Pass3Model;

import java.util.ArrayList;

/**
 * Static data access for purchase orders, on the po_lines table joined to main. Quantities are
 * pieces, except the stored pass-3 recount, which is kept in boxes.
 */
public final class Service {

    private Service() {}

    public static ArrayList<Pass3Model> getPerPOWithDescWithPas3(String poNo) {
        return getLines(poNo, true);
    }

    public static ArrayList<Pass3Model> getPerPOWithDesc(String poNo) {
        return getLines(poNo, false);
    }

    private static ArrayList<Pass3Model> getLines(String poNo, boolean withPas3) {
        ArrayList<Pass3Model> list = new ArrayList<>();
        Cursor c = Globals.db.rawQuery(
                "SELECT l.id,m.sku,m.barcode,m.description,m.case_pack,l.pcs,l.pas3 " +
                        "FROM po_lines l INNER JOIN main m ON m.id=l.main_id WHERE l.po_no=? ORDER BY l.id",
                new String[]{poNo}
        );
        while (c.moveToNext()) {
            // The screens divide by the factor, so a missing case pack counts as 1.
            int factor = Math.max(1, Helper.convertToIntAndRemoveDot(c.getString(4)));
            list.add(new Pass3Model(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                    factor, c.getInt(5), withPas3 ? c.getInt(6) * factor : 0));
        }
        c.close();
        return list;
    }

    /**
     * Adds this device's scanned rows of the PO to rows, and their pieces to the matching lines
     * as pass 2.
     */
    public static void getPerPO(String poNo, ArrayList<Model> rows, ArrayList<Pass3Model> lines) {
        Cursor c = Globals.db.rawQuery(
                "SELECT m.sku,l.scanned_qty FROM po_lines l INNER JOIN main m ON m.id=l.main_id " +
                        "WHERE l.po_no=? AND l.scanned_qty>0 ORDER BY l.id",
                new String[]{poNo}
        );
        while (c.moveToNext()) {
            rows.add(new Model(poNo, c.getString(0), null, c.getString(1)));
            Pass3Model line = getPas3Model(c.getString(0), lines);
            if (line != null) line.setPas2(c.getString(1));
        }
        c.close();
    }

    /**
     * Returns null when no line has that SKU.
     */
    public static Pass3Model getPas3Model(String sku, ArrayList<Pass3Model> lines) {
        for (Pass3Model line : lines) {
            if (line.getSku().equals(sku)) return line;
        }
        return null;
    }

    public static void updateScanned(int id, int boxes) {
        ContentValues cv = new ContentValues();
        cv.put("pas3", boxes);
        Globals.db.update("po_lines", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Every local PO line as {PO number, SKU, description, expected pieces, scanned pieces}.
     */
    public static ArrayList<String[]> getAll() {
        ArrayList<String[]> list = new ArrayList<>();
        Cursor c = Globals.db.rawQuery(
                "SELECT l.po_no,m.sku,m.description,l.pcs,l.scanned_qty " +
                        "FROM po_lines l INNER JOIN main m ON m.id=l.main_id ORDER BY l.po_no,l.id",
                null
        );
        while (c.moveToNext()) {
            list.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getInt(3) + "", c.getInt(4) + ""});
        }
        c.close();
        return list;
    }
}
