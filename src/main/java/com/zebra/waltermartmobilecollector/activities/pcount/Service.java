package com.zebra.waltermartmobilecollector.activities.pcount;

import android.database.Cursor;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Model;

import org.apache.commons.net.ftp.FTPFile;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Service {
    /**
     * A pass file in /AIOS/PCOUNT/: location, pass number and device name, as ScanActivity names it.
     */
    private static final Pattern PASS_FILE = Pattern.compile("(.+)_(\\d+)_([^_]*)\\.txt");

    private Service() {}

    /**
     * The location (group 1) and pass (group 2) of a pass file, or null for any other entry.
     */
    public static Matcher passFile(FTPFile file) {
        if (!file.isFile())
            return null;
        Matcher m = PASS_FILE.matcher(file.getName());
        return m.matches() ? m : null;
    }

    /**
     * One more than the pass files of the location among files; 1 while files is null.
     */
    public static int getPassNo(FTPFile[] files, String location) {
        int passNo = 1;
        if (files == null)
            return passNo;
        for (FTPFile file : files) {
            Matcher m = passFile(file);
            if (m != null && m.group(1).equals(location))
                passNo++;
        }
        return passNo;
    }

    /**
     * Whether Matched or Unmatched holds a folder of the location; null listings hold none.
     */
    public static boolean locationIsProcessed(String location, FTPFile[] matched, FTPFile[] unmatched) {
        for (FTPFile[] files : new FTPFile[][]{matched, unmatched}) {
            if (files == null)
                continue;
            for (FTPFile file : files)
                if (file.isDirectory() && file.getName().equals(location))
                    return true;
        }
        return false;
    }

    public static ArrayList<String> getLocations() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = Globals.db.rawQuery("SELECT location FROM locations ORDER BY location", null);
        while (c.moveToNext())
            list.add(c.getString(0));
        c.close();
        return list;
    }

    /**
     * A new model for the item whose SKU or barcode is key, or null when main has none.
     */
    public static Model getPas3Model(String key) {
        Cursor c = Globals.db.rawQuery("SELECT barcode,sku,description,case_pack FROM main WHERE sku=? OR barcode=? LIMIT 1", new String[]{key, key});
        Model model = null;
        if (c.moveToFirst())
            model = new Model(c.getString(0), c.getString(1), c.getString(2), Helper.convertToIntAndRemoveDot(c.getString(3)));
        c.close();
        return model;
    }

    /**
     * The model among rows whose SKU or barcode is key, or null.
     */
    public static Model getPas3Model(String key, ArrayList<Model> rows) {
        for (Model model : rows)
            if (key.equals(model.getSku()) || key.equals(model.getBarcode()))
                return model;
        return null;
    }
}
