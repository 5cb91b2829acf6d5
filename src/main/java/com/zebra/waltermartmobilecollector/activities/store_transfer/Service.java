/*
 * Stores and reads store-transfer scans in the local SQLite table scanned_sts. Each row ties an
 * item from main to a mode (OUT for sending, IN for receiving), a stage, and a control number or
 * transfer number. OUT transfers move through CREATE, ALLOCATE and SHIP, and each later stage
 * takes its items and header from the earlier stage's rows. IN transfers go from RECEIVE, checked
 * against trf_masters, to MATCH. Scans are written through updateScannedOut and updateScannedIn,
 * which replace any earlier row for the same item, stage and transfer, while the read methods feed
 * screens, totals, CSV upload files with trigger file names, and reports. All methods are static
 * and share the database handle and user fields held in Globals, so that database must be open
 * before any call.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zebra.waltermartmobilecollector.Globals;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state of its own; every value comes from Globals or the database on each call.
 */
public final class Service {

    /**
     * Values written to and filtered on in the mode column; the SQL strings below also spell them
     * out as literals, so a change here must be matched there.
     */
    public static final String MODE_OUT = "OUT";
    public static final String MODE_IN = "IN";

    /**
     * Stage names stored in scanned_sts.stage: OUT rows use CREATE, ALLOCATE and SHIP, IN rows use
     * RECEIVE and MATCH, and several queries repeat these strings as literals.
     */
    public static final String STAGE_CREATE = "CREATE";
    public static final String STAGE_ALLOCATE = "ALLOCATE";
    public static final String STAGE_SHIP = "SHIP";
    public static final String STAGE_RECEIVE = "RECEIVE";
    public static final String STAGE_MATCH = "MATCH";

    /**
     * File name prefixes: outCsvFilename and outTriggerFilename use TRO, csvFilename and
     * triggerFilename use TRI.
     */
    public static final String OUT_FILE_PREFIX = "TRO";
    public static final String IN_FILE_PREFIX = "TRI";

    // List

    public static void get(int start, int limit, ArrayList<Model> list) {
        // Pages the current user's scans of both modes, sorted so the rows of one transfer and
        // stage sit together; start is the zero-based row offset and limit the page size, both
        // joined into the SQL as integers.
        Cursor c = Globals.db.rawQuery(
                "SELECT m.sku,m.description,s.qty,s.is_per_piece,s.from_loc,s.to_loc,s.mode,s.trf_no,s.instruction,s.control_no,s.stage " +
                        "from scanned_sts s inner join main m on m.id=s.main_id " +
                        "where s.user_id=? ORDER BY s.mode,s.control_no,s.trf_no,s.stage LIMIT " + limit + " OFFSET " + start,
                new String[]{Globals.userId}
        );

        while (c.moveToNext()) {
            // The first Model argument is left null, and is_per_piece counts as true only when
            // stored as the text 1.
            list.add(new Model(
                    null,
                    c.getString(0),
                    c.getString(1),
                    c.getString(2),
                    c.getString(3).equals("1"),
                    c.getString(4),
                    c.getString(5),
                    c.getString(6),
                    c.getString(7),
                    c.getString(8),
                    c.getString(9),
                    c.getString(10)
            ));
        }
        c.close();
    }

    // Masterfiles

    public static ArrayList<String> getStores() {
        ArrayList<String> stores = new ArrayList<>();
        // Builds entries as code - name, the form that getStoreCode splits back on the first " -
        // ".
        Cursor c = Globals.db.rawQuery("SELECT code,name FROM stores ORDER BY code", null);
        while (c.moveToNext()) {
            stores.add(c.getString(0) + " - " + c.getString(1));
        }
        c.close();
        return stores;
    }

    public static ArrayList<String> getTrfNumbersPlain() {
        ArrayList<String> list = new ArrayList<>();
        // Lists each transfer number in the master once, even when it has many item rows.
        Cursor c = Globals.db.rawQuery("SELECT DISTINCT trf_no FROM trf_masters ORDER BY trf_no", null);
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public static ArrayList<String> getOutControlNumbers(String stage) {
        ArrayList<String> list = new ArrayList<>();
        // Groups by control number with its destination and instruction, so a control number whose
        // rows disagree on these appears once per combination; entries read control (to -
        // instruction) and getControlNo takes the number back out.
        Cursor c = Globals.db.rawQuery(
                "SELECT control_no,to_loc,instruction FROM scanned_sts " +
                        "WHERE mode='OUT' AND stage=? " +
                        "GROUP BY control_no,to_loc,instruction ORDER BY control_no",
                new String[]{stage}
        );
        while (c.moveToNext()) {
            list.add(c.getString(0) + " (" + c.getString(1) + " - " + c.getString(2) + ")");
        }
        c.close();
        return list;
    }

    public static ArrayList<String> getOutControlNumbersPlain(String stage) {
        ArrayList<String> list = new ArrayList<>();
        // Plain control numbers for a stage, with no header text, each listed once.
        Cursor c = Globals.db.rawQuery(
                "SELECT DISTINCT control_no FROM scanned_sts WHERE mode='OUT' AND stage=? ORDER BY control_no",
                new String[]{stage}
        );
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public static String[] getOutHeader(String controlNo, String stage) {
        // Reads header fields from any one row of the transfer at that stage: from, to,
        // instruction and is_per_piece, or null when the transfer has no rows there.
        Cursor c = Globals.db.rawQuery(
                "SELECT from_loc,to_loc,instruction,is_per_piece FROM scanned_sts WHERE mode='OUT' AND stage=? AND control_no=? LIMIT 1",
                new String[]{stage, controlNo}
        );
        String[] out = null;
        while (c.moveToNext()) out = new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        c.close();
        return out;
    }

    public static int[] getOutTotals(String controlNo, String stage) {
        // Sums each item's quantity for the transfer and stage, giving one result row per item.
        Cursor c = Globals.db.rawQuery(
                "SELECT SUM(CAST(s.qty AS REAL)),m.case_pack FROM scanned_sts s " +
                        "INNER JOIN main m ON m.id=s.main_id WHERE s.mode='OUT' AND s.stage=? AND s.control_no=? " +
                        "GROUP BY m.id,m.case_pack",
                new String[]{stage, controlNo}
        );
        // sku counts items, box counts whole cases and qty counts pieces.
        int sku = 0, box = 0, qty = 0;
        while (c.moveToNext()) {
            // Both values are truncated to int, so 7.9 pieces counts as 7, and a blank or
            // non-numeric case pack becomes 0.
            int q = (int) c.getDouble(0);
            int cp = (int) parseDouble(c.getString(1));
            sku++;
            // Partial cases are dropped and items with no case pack add no boxes: 25 pieces with a
            // case pack of 12 adds 2 boxes and 25 pieces.
            if (cp > 0) box += q / cp;
            qty += q;
        }
        c.close();
        return new int[]{sku, box, qty};
    }

    public static ArrayList<String[]> getOutShipLines(String controlNo) {
        // Columns: [0] main_id, 1 barcode, 2 sku, 3 description,
        //          4 create qty, 5 allocate qty, 6 ship final qty
        ArrayList<String[]> out = new ArrayList<>();
        // Pivots one OUT transfer's CREATE, ALLOCATE and SHIP rows into one row per item, listing
        // only items with an allocated quantity above zero. The SHIP column is an empty string
        // when the item has no SHIP row, and formatLineQty turns that empty string into 0 in the
        // returned array.
        Cursor c = Globals.db.rawQuery(
                "SELECT m.id,m.barcode,m.sku,m.description," +
                        "SUM(CASE WHEN s.stage='CREATE' THEN CAST(s.qty AS REAL) ELSE 0 END)," +
                        "SUM(CASE WHEN s.stage='ALLOCATE' THEN CAST(s.qty AS REAL) ELSE 0 END)," +
                        "CASE WHEN SUM(CASE WHEN s.stage='SHIP' THEN 1 ELSE 0 END) > 0 " +
                        "THEN SUM(CASE WHEN s.stage='SHIP' THEN CAST(s.qty AS REAL) ELSE 0 END) ELSE '' END " +
                        "FROM scanned_sts s INNER JOIN main m ON m.id=s.main_id " +
                        "WHERE s.mode='OUT' AND s.control_no=? AND s.stage IN ('CREATE','ALLOCATE','SHIP') " +
                        "GROUP BY m.id,m.barcode,m.sku " +
                        "HAVING SUM(CASE WHEN s.stage='ALLOCATE' THEN CAST(s.qty AS REAL) ELSE 0 END) > 0 " +
                        "ORDER BY m.sku",
                new String[]{controlNo}
        );
        while (c.moveToNext()) {
            out.add(new String[]{
                    clean(c.getString(0)), clean(c.getString(1)), clean(c.getString(2)), clean(c.getString(3)),
                    formatLineQty(c.getString(4)), formatLineQty(c.getString(5)), formatLineQty(c.getString(6))
            });
        }
        c.close();
        return out;
    }

    public static ArrayList<String> getInTrfNumbers(String stage) {
        ArrayList<String> list = new ArrayList<>();
        // Entries read trf (from to to), and getTrfNo takes back the text before the first space.
        Cursor c = Globals.db.rawQuery(
                "SELECT trf_no,from_loc,to_loc FROM scanned_sts WHERE mode='IN' AND stage=? GROUP BY trf_no,from_loc,to_loc ORDER BY trf_no",
                new String[]{stage}
        );
        while (c.moveToNext()) list.add(c.getString(0) + " (" + c.getString(1) + " to " + c.getString(2) + ")");
        c.close();
        return list;
    }

    public static boolean hasStores() {
        // Only checks that at least one row exists; the item master and transfer master checks
        // below follow the same pattern.
        Cursor c = Globals.db.rawQuery("SELECT 1 FROM stores LIMIT 1", null);
        boolean b = c.moveToNext();
        c.close();
        return b;
    }

    public static boolean hasItemMaster() {
        Cursor c = Globals.db.rawQuery("SELECT 1 FROM main LIMIT 1", null);
        boolean b = c.moveToNext();
        c.close();
        return b;
    }

    public static boolean hasTrfMaster() {
        Cursor c = Globals.db.rawQuery("SELECT 1 FROM trf_masters LIMIT 1", null);
        boolean b = c.moveToNext();
        c.close();
        return b;
    }

    public static String getStoreCode(String spinner) {
        // Splits on the first " - ", so "0012 - Main" gives 0012, and input without that separator
        // is returned whole after trimming.
        int i = spinner.indexOf(" - ");
        return i < 0 ? spinner.trim() : spinner.substring(0, i).trim();
    }

    public static boolean hasStoreCode(String code) {
        // Matches the exact code, so any " - name" suffix must be stripped first, for example with
        // getStoreCode.
        Cursor c = Globals.db.rawQuery("SELECT 1 FROM stores WHERE code=? LIMIT 1", new String[]{code});
        boolean b = c.moveToNext();
        c.close();
        return b;
    }

    public static String getTrfNo(String spinner) {
        // Returns the text before the first space, so "T100 (A to B)" gives T100; a number that
        // itself contains a space is cut at that space.
        int i = spinner.indexOf(" ");
        return i < 0 ? spinner.trim() : spinner.substring(0, i).trim();
    }

    public static String getControlNo(String spinner) {
        // Same split as getTrfNo, undoing the control (to - instruction) form built by
        // getOutControlNumbers.
        int i = spinner.indexOf(" ");
        return i < 0 ? spinner.trim() : spinner.substring(0, i).trim();
    }

    // Control sequence

    public static String controlPrefix() {
        // Five-character store code followed by today's yyMMdd, e.g. store 123 gives 00123 and
        // then the six date digits; this string is also the key of the sequence row.
        return padStore(Globals.getStoreCode()) + dateYYMMDD();
    }

    public static String generateControlNo() {
        // Passes no FTP floor, so only the locally stored sequence decides the next number.
        return generateControlNo(0);
    }

    // The next number is never lower than the given FTP sequence plus one.
    public static String generateControlNo(int ftpMaxSequence) {
        String prefix = controlPrefix();

        // Reads the last number issued for this store and day; with no row yet the sequence starts
        // at 1.
        Cursor c = Globals.db.rawQuery("SELECT last_no FROM trf_control_sequences WHERE store_date=?", new String[]{prefix});
        int n = 1;
        while (c.moveToNext()) n = c.getInt(0) + 1;
        c.close();

        // Raises the number past a higher sequence seen on the FTP side: a stored last_no of 4
        // gives 5, but an FTP maximum of 7 lifts it to 8.
        if (ftpMaxSequence + 1 > n) n = ftpMaxSequence + 1;

        // Saves the issued number before returning it, with CONFLICT_REPLACE so a conflicting row
        // is replaced instead of the insert failing; each call therefore uses up a number even if
        // the caller never uses it.
        ContentValues cv = new ContentValues();
        cv.put("store_date", prefix);
        cv.put("last_no", n);
        Globals.db.insertWithOnConflict("trf_control_sequences", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        // Pads to at least three digits, so 8 gives 008 while 1000 keeps all four digits.
        return prefix + String.format(Locale.US, "%03d", n);
    }

    public static int getLocalStageNo(String controlNo) {
        // ALLOCATE is checked before CREATE so a transfer that has both reports the later stage; 0
        // means no local OUT rows at either stage.
        if (hasOutStage(controlNo, STAGE_ALLOCATE)) return StagingService.STAGE_NO_ALLOCATE;
        if (hasOutStage(controlNo, STAGE_CREATE)) return StagingService.STAGE_NO_CREATE;
        return 0;
    }

    public static boolean hasOutStage(String controlNo, String stage) {
        Cursor c = Globals.db.rawQuery(
                "SELECT 1 FROM scanned_sts WHERE mode='OUT' AND control_no=? AND stage=? LIMIT 1",
                new String[]{controlNo, stage}
        );
        boolean b = c.moveToNext();
        c.close();
        return b;
    }

    public static ArrayList<String> getInTrfNumbersPlain(String stage) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = Globals.db.rawQuery("SELECT DISTINCT trf_no FROM scanned_sts WHERE mode='IN' AND stage=? ORDER BY trf_no", new String[]{stage});
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public static String buildInStageFile(String trf) {
        StringBuffer data = new StringBuffer();
        // Writes one CSV line per RECEIVE scan of the transfer in the order trf_no, from, to,
        // instruction, is_per_piece, sku, qty, scan date; only the instruction goes through csv
        // quoting, the rest are only trimmed.
        Cursor c = Globals.db.rawQuery(
                "SELECT s.trf_no,s.from_loc,s.to_loc,s.instruction,s.is_per_piece,m.sku,s.qty,s.scanned_date " +
                        "FROM scanned_sts s INNER JOIN main m ON m.id=s.main_id " +
                        "WHERE s.mode='IN' AND s.stage='RECEIVE' AND s.trf_no=? ORDER BY m.sku",
                new String[]{trf}
        );
        while (c.moveToNext()) {
            data.append(clean(c.getString(0))).append(",");
            data.append(clean(c.getString(1))).append(",");
            data.append(clean(c.getString(2))).append(",");
            data.append(csv(clean(c.getString(3)))).append(",");
            data.append(clean(c.getString(4))).append(",");
            data.append(clean(c.getString(5))).append(",");
            data.append(clean(c.getString(6))).append(",");
            // Rows without a stored scan date get today's date.
            data.append(scanDate(c.getString(7))).append("\n");
        }
        c.close();
        return data.toString();
    }

    public static String buildStageFile(String control, String stage) {
        StringBuffer data = new StringBuffer();
        // Same eight-column layout as buildInStageFile, but keyed by OUT control number and the
        // given stage.
        Cursor c = Globals.db.rawQuery(
                "SELECT s.control_no,s.from_loc,s.to_loc,s.instruction,s.is_per_piece,m.sku,s.qty,s.scanned_date " +
                        "FROM scanned_sts s INNER JOIN main m ON m.id=s.main_id " +
                        "WHERE s.mode='OUT' AND s.stage=? AND s.control_no=? ORDER BY m.sku",
                new String[]{stage, control}
        );
        while (c.moveToNext()) {
            data.append(clean(c.getString(0))).append(",");
            data.append(clean(c.getString(1))).append(",");
            data.append(clean(c.getString(2))).append(",");
            data.append(csv(clean(c.getString(3)))).append(",");
            data.append(clean(c.getString(4))).append(",");
            data.append(clean(c.getString(5))).append(",");
            data.append(clean(c.getString(6))).append(",");
            data.append(scanDate(c.getString(7))).append("\n");
        }
        c.close();
        return data.toString();
    }

    // Item lookups

    public static Model scannedDetailsOut(String barcode, int isPerPiece, String control, String stage) {
        Cursor c;
        // CREATE starts from the item master with a left join, so any known barcode is found, and
        // qty stays null until the item has been scanned at this stage with the same per-piece
        // flag.
        if (STAGE_CREATE.equals(stage)) {
            c = Globals.db.rawQuery(
                    "select m.id,m.barcode,m.sku,m.description,s.qty as uqty from main m " +
                            "left join scanned_sts s on s.main_id=m.id and s.mode='OUT' and s.stage=? and s.control_no=? and s.is_per_piece=? " +
                            "where m.barcode=? limit 1",
                    new String[]{stage, control, String.valueOf(isPerPiece), barcode}
            );
        } else {
            // Later stages only accept items already in the previous stage of the same transfer:
            // SHIP reads from ALLOCATE, and any other stage, such as ALLOCATE, reads from CREATE;
            // the header and per-piece flag are copied from that source row.
            String src = STAGE_SHIP.equals(stage) ? STAGE_ALLOCATE : STAGE_CREATE;
            c = Globals.db.rawQuery(
                    "select m.id,m.barcode,m.sku,m.description,s.qty,src.from_loc,src.to_loc,src.instruction,src.is_per_piece " +
                            "from scanned_sts src " +
                            "inner join main m on m.id=src.main_id " +
                            "left join scanned_sts s on s.main_id=m.id and s.mode='OUT' and s.stage=? and s.control_no=src.control_no " +
                            "where src.mode='OUT' and src.stage=? and src.control_no=? and m.barcode=? limit 1",
                    new String[]{stage, src, control, barcode}
            );
        }

        // Stays null when the barcode is unknown or, past CREATE, absent from the source stage;
        // with limit 1 the loop runs at most once.
        Model p = null;
        while (c.moveToNext()) {
            p = new Model(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
            // Past CREATE the short Model is replaced with one carrying the source row's from, to,
            // instruction and per-piece flag, where 1 means per piece.
            if (!STAGE_CREATE.equals(stage)) {
                p = new Model(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), null, c.getString(7), null, c.getString(8).equals("1"));
            }
        }
        c.close();
        return p;
    }

    public static Model scannedDetailsIn(String barcode, String trf, String stage) {
        Cursor c;
        // RECEIVE accepts only items listed in trf_masters for the transfer and takes the header
        // and shipped quantity from the master; s.qty is the RECEIVE quantity already stored, or
        // null.
        if (STAGE_RECEIVE.equals(stage)) {
            c = Globals.db.rawQuery(
                    "select m.id,m.barcode,m.sku,m.description,s.qty,t.from_loc,t.to_loc,t.trf_no,t.instruction,t.shipped_qty " +
                            "from trf_masters t inner join main m on m.id=t.main_id " +
                            "left join scanned_sts s on s.main_id=m.id and s.mode='IN' and s.stage=? and s.trf_no=t.trf_no " +
                            "where m.barcode=? and t.trf_no=? limit 1",
                    new String[]{stage, barcode, trf}
            );
        } else {
            // MATCH accepts only items already received on the transfer that are also in its
            // master; s.qty is any MATCH quantity already stored.
            c = Globals.db.rawQuery(
                    "select m.id,m.barcode,m.sku,m.description,s.qty,src.from_loc,src.to_loc,src.trf_no,src.instruction,t.shipped_qty " +
                            "from scanned_sts src inner join main m on m.id=src.main_id " +
                            "inner join trf_masters t on t.trf_no=src.trf_no and t.main_id=src.main_id " +
                            "left join scanned_sts s on s.main_id=m.id and s.mode='IN' and s.stage=? and s.trf_no=src.trf_no " +
                            "where src.mode='IN' and src.stage='RECEIVE' and src.trf_no=? and m.barcode=? limit 1",
                    new String[]{stage, trf, barcode}
            );
        }

        Model p = null;
        while (c.moveToNext()) {
            p = new Model(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
        }
        c.close();
        return p;
    }

    // FTP data

    public static String getOutDataToSendToFTP(String control) {
        StringBuffer data = new StringBuffer();
        // Starts from ALLOCATE rows and inner joins SHIP, so only items both allocated and shipped
        // are sent; the CREATE row is optional and only supplies the date.
        Cursor c = Globals.db.rawQuery(
                "SELECT a.control_no,a.from_loc,a.to_loc,a.instruction,m.sku,s.qty,cr.scanned_date " +
                        "from scanned_sts a inner join main m on m.id=a.main_id " +
                        "inner join scanned_sts s on s.mode='OUT' and s.stage='SHIP' and s.control_no=a.control_no and s.main_id=a.main_id " +
                        "left join scanned_sts cr on cr.mode='OUT' and cr.stage='CREATE' and cr.control_no=a.control_no and cr.main_id=a.main_id " +
                        "where a.mode='OUT' and a.stage='ALLOCATE' and a.control_no=? ORDER BY m.sku",
                new String[]{control}
        );
        while (c.moveToNext()) {
            data.append(clean(c.getString(0))).append(",");   // control no
            // Output order differs from the SELECT: control, create date, from, to, instruction,
            // sku, shipped qty, user name.
            data.append(scanDate(c.getString(6))).append(","); // create date
            data.append(clean(c.getString(1))).append(",");   // from loc
            data.append(clean(c.getString(2))).append(",");   // to loc
            data.append(csv(clean(c.getString(3)))).append(","); // instruction
            data.append(clean(c.getString(4))).append(",");   // sku
            // Shipped quantity is written with two decimals, e.g. 5 becomes 5.00.
            data.append(clean(formatQty(c.getString(5)))).append(","); // final stage qty
            data.append(clean(Globals.username)).append("\n");
        }
        c.close();
        return data.toString();
    }

    // Falls back to today's date when no scan date is stored.
    private static String scanDate(String date) {
        // Trims first, so a blank or whitespace-only date also counts as missing.
        String d = clean(date);
        return d.isEmpty() ? dateYYMMDD() : d;
    }

    public static void updateFinalOut(String control, String id, int qty) {
        String from;
        String to;
        String instruction;

        {
            // Copies the header from the item's ALLOCATE row; for an item never allocated on this
            // transfer the method returns without writing.
            Cursor c = Globals.db.rawQuery(
                    "SELECT from_loc,to_loc,instruction FROM scanned_sts " +
                            "WHERE mode='OUT' AND stage='ALLOCATE' AND control_no=? AND main_id=? LIMIT 1",
                    new String[]{control, id}
            );
            if (!c.moveToNext()) {
                c.close();
                return;
            }
            from = c.getString(0);
            to = c.getString(1);
            instruction = c.getString(2);
            c.close();
        }

        // Drops any SHIP row for the item before writing the new one, so the quantity replaces
        // rather than adds.
        Globals.db.delete("scanned_sts",
                "mode='OUT' AND stage='SHIP' AND control_no=? AND main_id=?",
                new String[]{control, id});
        // The per-piece flag 1 stores qty as pieces, without case-pack conversion.
        updateScannedOut(control, STAGE_SHIP, id, qty, 1, from, to, instruction);
    }

    public static Cursor getInDataToSendToFTP(String trf) {
        // Returns an open cursor, leaving closing to the caller; buildInFileData reads these
        // columns in this order and closes it. Only MATCH rows above zero are included, each dated
        // from its RECEIVE row.
        return Globals.db.rawQuery(
                "SELECT s.trf_no,s.from_loc,s.to_loc,m.sku,s.qty,r.scanned_date " +
                        "from scanned_sts s inner join main m on m.id=s.main_id " +
                        "left join scanned_sts r on r.mode='IN' and r.stage='RECEIVE' and r.trf_no=s.trf_no and r.main_id=s.main_id " +
                        "where s.mode='IN' and s.stage='MATCH' and s.trf_no=? and CAST(s.qty AS REAL) > 0 ORDER BY m.sku",
                new String[]{trf}
        );
    }

    // IN match stage

    public static String[] getInHeader(String trf) {
        // The header comes from the transfer master rather than from scans: from, to, instruction,
        // or null for an unknown transfer.
        Cursor c = Globals.db.rawQuery(
                "SELECT from_loc,to_loc,instruction FROM trf_masters WHERE trf_no=? LIMIT 1",
                new String[]{trf}
        );
        String[] out = null;
        while (c.moveToNext()) out = new String[]{c.getString(0), c.getString(1), c.getString(2)};
        c.close();
        return out;
    }

    public static ArrayList<String[]> getInMatchLines(String trf) {
        // Columns: [0] main_id, 1 barcode, 2 sku, 3 description, 4 receive qty,
        //          5 shipped qty, 6 final qty, 7 case pack
        ArrayList<String[]> out = new ArrayList<>();
        // Starts from trf_masters with a left join to scans, so every master item is listed even
        // before it is scanned; receive and match quantities are summed per item, and the count of
        // MATCH rows tells an unmatched item from one matched at zero.
        Cursor c = Globals.db.rawQuery(
                "SELECT m.id,m.barcode,m.sku,m.description,SUM(CASE WHEN s.stage='RECEIVE' THEN CAST(s.qty AS REAL) ELSE 0 END),t.shipped_qty,SUM(CASE WHEN s.stage='MATCH' THEN 1 ELSE 0 END),SUM(CASE WHEN s.stage='MATCH' THEN CAST(s.qty AS REAL) ELSE 0 END),m.case_pack " +
                        "FROM trf_masters t INNER JOIN main m ON m.id=t.main_id LEFT JOIN scanned_sts s ON s.main_id=t.main_id AND s.mode='IN' AND s.trf_no=t.trf_no " +
                        "WHERE t.trf_no=? GROUP BY m.id,m.barcode,m.sku,m.description,t.shipped_qty,m.case_pack ORDER BY m.sku",
                new String[]{trf}
        );
        while (c.moveToNext()) {
            // A line counts as matched only when a MATCH row exists; otherwise its final column is
            // an empty string, not 0.
            boolean matched = c.getInt(6) > 0;
            out.add(new String[]{
                    clean(c.getString(0)), clean(c.getString(1)), clean(c.getString(2)), clean(c.getString(3)),
                    formatLineQty(c.getString(4)), formatLineQty(c.getString(5)),
                    matched ? formatLineQty(c.getString(7)) : "", clean(c.getString(8))
            });
        }
        c.close();
        return out;
    }

    public static void updateInMatch(String trf, String id, int qty) {
        // Returns without writing when the transfer is not in the master, since the new row needs
        // its header.
        String[] h = getInHeader(trf);
        if (h == null) return;
        // Clears the old MATCH row first so the new quantity replaces it.
        Globals.db.delete("scanned_sts",
                "mode='IN' AND stage='MATCH' AND trf_no=? AND main_id=?", new String[]{trf, id});
        updateScannedIn(STAGE_MATCH, trf, id, qty, 1, h[0], h[1], h[2]);
    }

    public static void deleteInLine(String trf, String id) {
        // Removes only the MATCH row; the item's RECEIVE scan stays.
        Globals.db.delete("scanned_sts",
                "mode='IN' AND stage='MATCH' AND trf_no=? AND main_id=?", new String[]{trf, id});
    }

    public static int[] getInTotals(String trf) {
        int sku = 0, box = 0, qty = 0;
        // Totals come from the final MATCH column: unmatched lines hold an empty string, which
        // parseDouble turns into 0, yet they still add to the SKU count.
        for (String[] r : getInMatchLines(trf)) {
            int q = (int) parseDouble(r[6]);
            int cp = (int) parseDouble(r[7]);
            sku++;
            // Whole boxes only, as in getOutTotals: 30 pieces with a case pack of 12 adds 2.
            if (cp > 0) box += q / cp;
            qty += q;
        }
        return new int[]{sku, box, qty};
    }

    // Validation and file building

    public static String buildInFileData(Cursor c) {
        // Columns: 0 trf_no, 1 from_loc, 2 to_loc, 3 sku, 4 final qty,
        //          5 receive scanned date
        StringBuffer data = new StringBuffer();
        // Consumes and closes the given cursor, so it cannot be read again afterwards.
        while (c.moveToNext()) {
            data.append(clean(c.getString(0))).append(",");
            // Written order is trf_no, receive date, from, to, sku, qty with two decimals, user
            // name.
            data.append(scanDate(c.getString(5))).append(",");
            data.append(clean(c.getString(1))).append(",");
            data.append(clean(c.getString(2))).append(",");
            data.append(clean(c.getString(3))).append(",");
            data.append(clean(formatQty(c.getString(4)))).append(",");
            data.append(clean(Globals.username)).append("\n");
        }
        c.close();
        return data.toString();
    }

    public static boolean hasSendableOut(String control) {
        // Counts the transfer's ALLOCATE rows and how many of them lack a SHIP row; it is sendable
        // only with at least one allocated item and none unshipped. For 3 allocated items with 2
        // shipped the counts are 3 and 1, so the result is false.
        Cursor c = Globals.db.rawQuery(
                "SELECT COUNT(*),SUM(CASE WHEN s.main_id IS NULL THEN 1 ELSE 0 END) FROM scanned_sts a " +
                        "LEFT JOIN scanned_sts s ON s.mode='OUT' AND s.stage='SHIP' AND s.control_no=a.control_no AND s.main_id=a.main_id " +
                        "WHERE a.mode='OUT' AND a.stage='ALLOCATE' AND a.control_no=?",
                new String[]{control}
        );
        boolean ok = false;
        while (c.moveToNext()) ok = c.getInt(0) > 0 && c.getInt(1) == 0;
        c.close();
        return ok;
    }

    public static boolean hasSendableIn(String trf) {
        // Sendable once any MATCH row has a quantity above zero; zero-quantity matches alone do
        // not count.
        Cursor c = Globals.db.rawQuery(
                "SELECT 1 FROM scanned_sts WHERE mode='IN' AND stage='MATCH' AND trf_no=? AND CAST(qty AS REAL) > 0 LIMIT 1",
                new String[]{trf}
        );
        boolean ok = c.moveToNext();
        c.close();
        return ok;
    }

    /**
     * Adds a control or transfer filter only when that argument is non-null, so passing both as
     * null checks the mode and stage across all transfers.
     */
    private static boolean hasScans(String mode, String stage, String controlNo, String trf) {
        ArrayList<String> p = new ArrayList<>();
        String sql = "mode=? AND stage=?";
        p.add(mode);
        p.add(stage);
        if (controlNo != null) {
            sql += " AND control_no=?";
            p.add(controlNo);
        }
        if (trf != null) {
            sql += " AND trf_no=?";
            p.add(trf);
        }

        // Values are bound in the same order the conditions were added.
        Cursor c = Globals.db.rawQuery("SELECT 1 FROM scanned_sts WHERE " + sql + " LIMIT 1", p.toArray(new String[0]));
        boolean ok = c.moveToNext();
        c.close();
        return ok;
    }

    public static void updateScannedOut(String control, String stage, String id, int qty, int isPerPiece,
                                        String from, String to, String instruction) {
        ContentValues cv = new ContentValues();
        // Stores pieces: when isPerPiece is not 1 the count is taken as cases and multiplied by
        // the item's case pack, so 3 cases of 12 are stored as 36.
        cv.put("qty", isPerPiece == 1 ? qty : casePack(id) * qty);
        cv.put("from_loc", from);
        cv.put("to_loc", to);
        cv.put("instruction", instruction);
        cv.put("is_per_piece", isPerPiece);
        // scanned_date uses yyMMdd, the same format scanDate falls back to.
        cv.put("scanned_date", dateYYMMDD());
        cv.put("user_id", Globals.userId);
        cv.put("main_id", id);
        cv.put("mode", MODE_OUT);
        cv.put("control_no", control);
        cv.put("stage", stage);
        // Deleting the matching row before the insert means a rescan of the same item, control
        // number and stage overwrites the quantity instead of adding a second row.
        Globals.db.delete("scanned_sts",
                "main_id=? and control_no=? and stage=? and mode='OUT'", new String[]{id, control, stage});
        Globals.db.insert("scanned_sts", null, cv);
    }

    public static void updateScannedIn(String stage, String trf, String id, int qty, int isPerPiece,
                                       String from, String to, String instruction) {
        ContentValues cv = new ContentValues();
        // Same piece conversion and replace-on-rescan rule as updateScannedOut, keyed by transfer
        // number instead of control number.
        cv.put("qty", isPerPiece == 1 ? qty : casePack(id) * qty);
        cv.put("from_loc", from);
        cv.put("to_loc", to);
        cv.put("instruction", instruction);
        cv.put("is_per_piece", isPerPiece);
        cv.put("scanned_date", dateYYMMDD());
        cv.put("user_id", Globals.userId);
        cv.put("main_id", id);
        cv.put("trf_no", trf);
        cv.put("mode", MODE_IN);
        cv.put("stage", stage);
        Globals.db.delete("scanned_sts",
                "main_id=? and trf_no=? and stage=? and mode='IN'", new String[]{id, trf, stage});
        Globals.db.insert("scanned_sts", null, cv);
    }

    public static void clearScans() {
        // Removes the current user's rows in both modes.
        Globals.db.delete("scanned_sts", "user_id=?", new String[]{Globals.userId});
    }

    public static void clearOutScans() {
        Globals.db.delete("scanned_sts", "user_id=? AND mode='OUT'", new String[]{Globals.userId});
    }

    public static void clearInScans() {
        Globals.db.delete("scanned_sts", "user_id=? AND mode='IN'", new String[]{Globals.userId});
    }

    public static void clearOutTransfer(String control) {
        // Removes every stage of the OUT transfer regardless of which user scanned it.
        Globals.db.delete("scanned_sts", "mode='OUT' AND control_no=?", new String[]{control});
    }

    public static void deleteOutLine(String control, String id) {
        // Removes the item from every stage of the transfer at once, whereas deleteInLine touches
        // only MATCH.
        Globals.db.delete("scanned_sts",
                "mode='OUT' AND control_no=? AND main_id=?", new String[]{control, id});
    }

    public static void clearInTransfer(String trf) {
        // Removes the transfer's RECEIVE and MATCH rows for all users.
        Globals.db.delete("scanned_sts", "mode='IN' AND trf_no=?", new String[]{trf});
    }

    // Masterfiles

    public static void clearStoreMasterfile() {
        Globals.db.execSQL("DELETE FROM stores");
    }

    public static void clearTrfMasterfile() {
        Globals.db.execSQL("DELETE FROM trf_masters");
    }

    public static void clearMasterfiles() {
        // Clears stores and transfer masters; the item master in main is kept.
        clearStoreMasterfile();
        clearTrfMasterfile();
    }

    public static String getBarcodeBySku(String sku) {
        Cursor c = Globals.db.rawQuery("SELECT barcode FROM main WHERE sku=? LIMIT 1", new String[]{sku});
        // Returns an empty string when no item has that SKU.
        String b = "";
        while (c.moveToNext()) b = clean(c.getString(0));
        c.close();
        return b;
    }

    public static ArrayList<String[]> getCreatePickedLines(String control) {
        ArrayList<String[]> out = new ArrayList<>();
        // Each entry is barcode, sku and summed CREATE quantity, the layout buildReportFile reads
        // from its lines.
        Cursor c = Globals.db.rawQuery(
                "SELECT m.barcode,m.sku,SUM(CAST(s.qty AS REAL)) FROM scanned_sts s INNER JOIN main m ON m.id=s.main_id " +
                        "WHERE s.mode='OUT' AND s.stage='CREATE' AND s.control_no=? GROUP BY m.id,m.barcode,m.sku ORDER BY m.sku",
                new String[]{control}
        );
        while (c.moveToNext()) out.add(new String[]{clean(c.getString(0)), clean(c.getString(1)), formatLineQty(c.getString(2))});
        c.close();
        return out;
    }

    public static String buildPickedListFile(String control) {
        // Header and totals come from the CREATE stage; a transfer with no CREATE rows gets blank
        // header fields and zero totals.
        String[] h = getOutHeader(control, STAGE_CREATE);
        String from = h == null ? "" : clean(h[0]);
        String to = h == null ? "" : clean(h[1]);
        String instruction = h == null ? "" : clean(h[2]);
        int[] t = getOutTotals(control, STAGE_CREATE);

        StringBuffer body = new StringBuffer();
        int no = 0;
        Cursor c = Globals.db.rawQuery(
                "SELECT m.sku,m.barcode,m.description,m.case_pack,SUM(CAST(s.qty AS REAL)) " +
                        "FROM scanned_sts s INNER JOIN main m ON m.id=s.main_id WHERE s.mode='OUT' AND s.stage='CREATE' AND s.control_no=? " +
                        "GROUP BY m.id,m.sku,m.barcode,m.description,m.case_pack ORDER BY m.sku",
                new String[]{control}
        );
        while (c.moveToNext()) {
            // Quantities are truncated to whole pieces and boxes count only full cases, matching
            // getOutTotals.
            int q = (int) c.getDouble(4);
            int cp = (int) parseDouble(c.getString(3));
            int box = cp > 0 ? q / cp : 0;
            no++;
            // Row layout is item number, sku, barcode prefixed with an apostrophe, quoted
            // description, boxes, pieces.
            body.append(no).append(",")
                    .append(clean(c.getString(0))).append(",'")
                    .append(clean(c.getString(1))).append(",")
                    .append(csv(clean(c.getString(2)))).append(",")
                    .append(box).append(",")
                    .append(q).append("\n");
        }
        c.close();

        // Each header line puts its value in the second CSV column by following the label with a
        // comma.
        return "PICKED LIST\n"
                + "Rundate : ," + reportDate() + "\n"
                + "TRF Control No : ," + clean(control) + "\n"
                + "From Store : ," + from + "\n"
                + "To Store : ," + to + "\n"
                + "Instruction : ," + csv(instruction) + "\n"
                + "User : ," + clean(Globals.username) + "\n"
                + "Total SKU : ," + t[0] + "\n"
                + "Total Box : ," + t[1] + "\n"
                + "Total Qty : ," + t[2] + "\n\n"
                + "Item No,SKU,Barcode,Description,Box,Qty\n"
                + body;
    }

    /**
     * Each line is read as [0] barcode, [1] sku, [2] quantity and written as item number, sku,
     * apostrophe-prefixed barcode, quantity.
     */
    public static String buildReportFile(boolean out, String no, String from, String to, String instruction,
                                         String date, String fromUser, ArrayList<String[]> lines) {
        StringBuffer body = new StringBuffer();
        int itemNo = 0;
        double total = 0;
        for (String[] l : lines) {
            itemNo++;
            // A quantity that does not parse adds 0 to the total instead of stopping the report.
            total += parseDouble(l[2]);
            body.append(itemNo).append(",")
                    .append(l[1]).append(",'")
                    .append(l[0]).append(",")
                    .append(l[2]).append("\n");
        }
        StringBuffer s = new StringBuffer();
        s.append(out ? "TRANSFER OUT REPORT\n" : "TRANSFER IN REPORT\n")
                .append("Rundate : ,").append(reportDate()).append("\n")
                .append(out ? "TRF Control No : ," : "TRF No : ,").append(clean(no)).append("\n")
                .append("From Store : ,").append(clean(from)).append("\n")
                .append("To Store : ,").append(clean(to)).append("\n");
        // Only OUT reports carry an instruction line, and the date label switches between TRF Date
        // and Receive Date.
        if (out) s.append("Instruction : ,").append(csv(clean(instruction))).append("\n");
        s.append(out ? "TRF Date : ," : "Receive Date : ,").append(clean(date)).append("\n")
                .append("User : ,").append(clean(fromUser)).append("\n")
                .append("Total SKU : ,").append(itemNo).append("\n")
                .append("Total Qty : ,").append(formatLineQty(String.valueOf(total))).append("\n\n")
                .append("Item No,SKU,Barcode,Qty\n")
                .append(body);
        return s.toString();
    }

    public static String outReportFilename(String c) {
        // Report and picked-list names embed the control or transfer number as given, e.g.
        // TRF_OUT_REPORT_ then the number then .csv.
        return "TRF_OUT_REPORT_" + c + ".csv";
    }

    public static String pickedListFilename(String c) {
        return "TRF_PICKED_LIST_" + c + ".csv";
    }

    public static String inReportFilename(String t) {
        return "TRF_IN_REPORT_" + t + ".csv";
    }

    public static String csvFilename(String n) {
        // IN upload data and its trigger share the TRI prefix and number, differing only by .csv
        // and .trg.
        return IN_FILE_PREFIX + n + ".csv";
    }

    public static String triggerFilename(String n) {
        return IN_FILE_PREFIX + n + ".trg";
    }

    public static String outCsvFilename(String c) {
        // OUT counterparts use TRO with the same .csv and .trg pairing.
        return OUT_FILE_PREFIX + c + ".csv";
    }

    public static String outTriggerFilename(String c) {
        return OUT_FILE_PREFIX + c + ".trg";
    }

    private static String dateYYMMDD() {
        // Uses the device clock; Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
    }

    private static String reportDate() {
        // Month first with a four-digit year, used for the report Rundate lines.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
    }

    private static double parseDouble(String s) {
        // Any failure, including null or blank input, yields 0.
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String padStore(String s) {
        // Keeps the last five characters of a longer code and left-pads a shorter one with zeros:
        // 1234567 gives 34567, 12 gives 00012, null gives 00000.
        String v = s == null ? "" : s.trim();
        if (v.length() > 5) return v.substring(v.length() - 5);
        while (v.length() < 5) v = "0" + v;
        return v;
    }

    private static String formatQty(String s) {
        // Blank input gives 0.00, numbers get exactly two decimals (5 gives 5.00), and unparseable
        // text is returned unchanged.
        if (s == null || s.trim().isEmpty()) return "0.00";
        try {
            return new DecimalFormat("0.00").format(Double.parseDouble(s));
        } catch (Exception e) {
            return s;
        }
    }

    // Display whole quantities without a decimal, keep true decimals as-is.
    private static String formatLineQty(String s) {
        // Blank input gives 0; 12.0 gives 12, 2.5 stays 2.5 and 2.457 rounds to 2.46, while
        // unparseable text is returned unchanged.
        if (s == null || s.trim().isEmpty()) return "0";
        try {
            double v = Double.parseDouble(s);
            // The int cast applies only to whole values, dropping the .0 that String.valueOf of a
            // double would add.
            if (v == Math.rint(v)) return String.valueOf((int) v);
            return new DecimalFormat("0.##").format(v);
        } catch (Exception e) {
            return s;
        }
    }

    private static int casePack(String id) {
        // Falls back to 1 when the item is missing or its case pack is blank, non-numeric, zero or
        // negative, so a case scan never stores 0 pieces.
        Cursor c = Globals.db.rawQuery("SELECT case_pack FROM main WHERE id=? LIMIT 1", new String[]{id});
        int n = 0;
        while (c.moveToNext()) n = (int) parseDouble(c.getString(0));
        c.close();
        return n > 0 ? n : 1;
    }

    private static String clean(String s) {
        // Trims and maps null to an empty string so CSV fields never print null.
        return s == null ? "" : s.trim();
    }

    private static String csv(String s) {
        // Quotes a field that holds a comma, double quote or newline and doubles inner quotes, so
        // a,b becomes "a,b" and say "hi" becomes "say ""hi""".
        if (s == null) return "";
        String v = s.trim();
        if (v.contains(",") || v.contains("\"") || v.contains("\n"))
            return "\"" + v.replace("\"", "\"\"") + "\"";
        return v;
    }
}
