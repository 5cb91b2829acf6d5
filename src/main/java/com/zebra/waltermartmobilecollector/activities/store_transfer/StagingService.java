package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.ContentValues;
import android.database.Cursor;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * File-based FTP staging for transfer data: one file per transfer per stage, named
 * {@code number_stage_device.txt}, in FTP folders {@code /AIOS/TRF/OUT/Staging/}
 * (CREATE/ALLOCATE) and {@code /AIOS/TRF/IN/Staging/} (RECEIVE). Stage numbers are encoded
 * in the filename so the stages of the same transfer can coexist on FTP.
 */
public final class StagingService {
    /**
     * CREATE and RECEIVE share stage 1. They live in different folders, so their filenames never
     * collide.
     */
    public static final int STAGE_NO_CREATE = 1;
    public static final int STAGE_NO_ALLOCATE = 2;
    public static final int STAGE_NO_RECEIVE = 1;

    private static final String TRANSFER_OUT_STAGING_FTP_DIR = "/AIOS/TRF/OUT/Staging/";
    private static final String TRANSFER_IN_STAGING_FTP_DIR = "/AIOS/TRF/IN/Staging/";

    public static String filename(String number, int stage) {
        // Example: number "T001", stage 2, device "D1" gives "T001_2_D1.txt". numberOf needs
        // exactly three "_" parts. A number or device name containing "_" or "." is therefore not
        // found again when listing.
        return number + "_" + stage + "_" + Globals.name + ".txt";
    }

    /** Uploads a transfer OUT staging file (CREATE/ALLOCATE content). */
    public static void upload(String controlNo, int stage, String content) throws Exception {
        uploadTo(TRANSFER_OUT_STAGING_FTP_DIR, controlNo, stage, content);
    }

    /** Lists distinct control numbers that have a staging file at the given stage. */
    public static ArrayList<String> listControlNumbers(int stage) throws Exception {
        return listNumbers(TRANSFER_OUT_STAGING_FTP_DIR, stage);
    }

    /** Downloads a transfer OUT staging file into the matching OUT stage for the given control number. */
    public static boolean importToLocal(String controlNo, int stage, String stageName) throws Exception {
        try {
            FTP.login();
            return downloadOut(controlNo, stage, stageName);
        } finally {
            FTP.disconnect();
        }
    }

    /**
     * Downloads whatever staging files exist for CREATE and ALLOCATE into local storage
     * (1=CREATE, 2=ALLOCATE), under a single FTP login. A missing file is skipped without an error.
     *
     * @return whether the ALLOCATE file was found and downloaded.
     */
    public static boolean importAllStages(String controlNo) throws Exception {
        try {
            FTP.login();
            // The CREATE result is ignored; only whether the ALLOCATE file existed is returned.
            downloadOut(controlNo, STAGE_NO_CREATE, "CREATE");
            return downloadOut(controlNo, STAGE_NO_ALLOCATE, "ALLOCATE");
        } finally {
            FTP.disconnect();
        }
    }

    /** Removes every staging file for a transfer OUT control number (all stages). */
    public static void remove(String controlNo) throws Exception {
        removeFrom(TRANSFER_OUT_STAGING_FTP_DIR, controlNo);
    }

    /** Highest sequence seen in transfer-out staging filenames for the given prefix followed by three digits. */
    public static int maxSequence(String prefix) throws Exception {
        // Returns 0 when no name matches or the folder is missing. Example with prefix "ST":
        // "ST007" counts as 7, while "ST0071" and "STABC" are skipped.
        int max = 0;
        try {
            FTP.login();
            for (FTPFile f : list(TRANSFER_OUT_STAGING_FTP_DIR)) {
                // Stage -1 accepts files of any stage.
                String number = numberOf(f, -1);
                if (number==null || !number.startsWith(prefix) || number.length()!=prefix.length()+3) continue;
                try {
                    int seq = Integer.parseInt(number.substring(prefix.length()));
                    if (seq>max) max = seq;
                } catch (Exception ignored) {}
            }
        } finally {
            FTP.disconnect();
        }
        return max;
    }

    /** Uploads a transfer IN staging file (RECEIVE content). */
    public static void uploadIn(String trfNo, String content) throws Exception {
        uploadTo(TRANSFER_IN_STAGING_FTP_DIR, trfNo, STAGE_NO_RECEIVE, content);
    }

    /** Lists distinct TRF numbers that have a transfer-in RECEIVE staging file. */
    public static ArrayList<String> listInTrfNumbers() throws Exception {
        return listNumbers(TRANSFER_IN_STAGING_FTP_DIR, STAGE_NO_RECEIVE);
    }

    /** Downloads a transfer-in staging file into local RECEIVE storage. */
    public static boolean importInToLocal(String trfNo) throws Exception {
        try {
            FTP.login();
            String filename = findFilename(TRANSFER_IN_STAGING_FTP_DIR, trfNo, STAGE_NO_RECEIVE);
            if (filename==null) return false;
            saveIn(trfNo, read(filename));
            return true;
        } finally {
            FTP.disconnect();
        }
    }

    /** Removes every transfer-in staging file for a given TRF number. */
    public static void removeIn(String trfNo) throws Exception {
        removeFrom(TRANSFER_IN_STAGING_FTP_DIR, trfNo);
    }

    private static void uploadTo(String folder, String number, int stage, String content) throws Exception {
        try {
            FTP.login();
            openDir(folder);
            FTP.upload(filename(number, stage), content);
        } finally {
            FTP.disconnect();
        }
    }

    private static ArrayList<String> listNumbers(String folder, int stage) throws Exception {
        try {
            FTP.login();
            // Files from several devices can carry the same number, so numbers are de-duplicated
            // and then sorted.
            LinkedHashSet<String> numbers = new LinkedHashSet<>();
            for (FTPFile f : list(folder)) {
                String number = numberOf(f, stage);
                if (number!=null) numbers.add(number);
            }
            ArrayList<String> list = new ArrayList<>(numbers);
            Collections.sort(list);
            return list;
        } finally {
            FTP.disconnect();
        }
    }

    private static void removeFrom(String folder, String number) throws Exception {
        try {
            FTP.login();
            for (FTPFile f : list(folder)) {
                // The device part of the name is ignored, so every device's files for this number
                // are deleted. Each delete's result is not checked.
                if (number.equals(numberOf(f, -1))) {
                    FTP.getFtp().deleteFile(f.getName());
                }
            }
        } finally {
            FTP.disconnect();
        }
    }

    private static boolean downloadOut(String controlNo, int stage, String stageName) throws Exception {
        String filename = findFilename(TRANSFER_OUT_STAGING_FTP_DIR, controlNo, stage);
        if (filename==null) return false;
        saveOut(controlNo, stageName, read(filename));
        return true;
    }

    private static ArrayList<List<String>> read(String filename) throws Exception {
        ArrayList<List<String>> rows = new ArrayList<>();
        InputStream input = null;
        BufferedReader reader = null;
        try {
            input = FTP.getFtp().retrieveFileStream(filename);
            // A refused transfer yields no rows rather than an error.
            if (input==null) return rows;
            reader = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line=reader.readLine())!=null) {
                // Blank lines are skipped; every other line is split as CSV.
                if (line.trim().isEmpty()) continue;
                rows.add(Helper.splitCsv(line));
            }
        } finally {
            try { if (input!=null) input.close(); } catch (Exception ignored) {}
            try { if (reader!=null) reader.close(); } catch (Exception ignored) {}
            // Runs after the stream is closed so the transfer is finished before the next FTP
            // command, and only when a transfer started; its failure is ignored.
            try { if (input!=null) FTP.getFtp().completePendingCommand(); } catch (Exception ignored) {}
        }
        return rows;
    }

    private static void saveOut(String controlNo, String stageName, ArrayList<List<String>> rows) {
        Globals.db.beginTransaction();
        try {
            // Delete and inserts share one transaction, so a failure keeps the previous rows. An
            // empty file still clears this stage.
            Globals.db.delete("scanned_sts", "mode='OUT' AND control_no=? AND stage=?", new String[] {controlNo, stageName});
            for (List<String> f : rows) {
                // Columns: [1] from, [2] to, [3] instruction, [4] per-piece flag "1", [5] SKU, [6]
                // qty, optional [7] scanned date; [0] is not read. Rows with fewer than 7 fields
                // are dropped.
                if (f.size()<7) continue;
                String mainId = mainIdBySku(f.get(5).trim());
                if (mainId==null) continue;  // SKU not in main master -> skip
                ContentValues cv = new ContentValues();
                cv.put("user_id", Globals.userId);
                cv.put("main_id", mainId);
                cv.put("mode", "OUT");
                cv.put("stage", stageName);
                cv.put("control_no", controlNo);
                cv.put("from_loc", f.get(1).trim());
                cv.put("to_loc", f.get(2).trim());
                cv.put("instruction", f.get(3).trim());
                cv.put("is_per_piece", "1".equals(f.get(4).trim()) ? 1 : 0);
                cv.put("qty", Helper.convertToIntAndRemoveDot(f.get(6).trim()));
                if (f.size()>7) cv.put("scanned_date", f.get(7).trim());
                Globals.db.insert("scanned_sts", null, cv);
            }
            Globals.db.setTransactionSuccessful();
        } finally {
            Globals.db.endTransaction();
        }
    }

    private static void saveIn(String trfNo, ArrayList<List<String>> rows) {
        Globals.db.beginTransaction();
        try {
            Globals.db.delete("scanned_sts", "mode='IN' AND trf_no=? AND stage=?", new String[] {trfNo, "RECEIVE"});
            for (List<String> f : rows) {
                // Same column layout as saveOut, stored under mode IN and stage RECEIVE.
                if (f.size()<7) continue;
                String mainId = mainIdBySku(f.get(5).trim());
                if (mainId==null) continue;  // SKU not in main master -> skip
                ContentValues cv = new ContentValues();
                cv.put("user_id", Globals.userId);
                cv.put("main_id", mainId);
                cv.put("mode", "IN");
                cv.put("stage", "RECEIVE");
                cv.put("trf_no", trfNo);
                cv.put("from_loc", f.get(1).trim());
                cv.put("to_loc", f.get(2).trim());
                cv.put("instruction", f.get(3).trim());
                cv.put("is_per_piece", "1".equals(f.get(4).trim()) ? 1 : 0);
                cv.put("qty", Helper.convertToIntAndRemoveDot(f.get(6).trim()));
                if (f.size()>7) cv.put("scanned_date", f.get(7).trim());
                Globals.db.insert("scanned_sts", null, cv);
            }
            Globals.db.setTransactionSuccessful();
        } finally {
            Globals.db.endTransaction();
        }
    }

    /**
     * Expects an open FTP login. If several devices uploaded the same number and stage, the first
     * file in the server listing wins.
     */
    private static String findFilename(String folder, String number, int stage) throws Exception {
        for (FTPFile f : list(folder)) {
            if (number.equals(numberOf(f, stage))) return f.getName();
        }
        return null;
    }

    private static FTPFile[] list(String folder) throws Exception {
        // A folder that cannot be entered gives an empty listing. On success the working directory
        // is left inside it, which the relative delete and retrieve calls rely on.
        if (!FTP.getFtp().changeWorkingDirectory(folder)) return new FTPFile[0];
        return FTP.getFtp().listFiles();
    }

    private static String numberOf(FTPFile f, int stage) {
        // Stage below 0 matches any stage. Only the text between the first and second dot is
        // checked against "txt".
        if (!f.isFile()) return null;
        String[] nameParts = f.getName().split("\\.");
        if (nameParts.length<2 || !nameParts[1].equalsIgnoreCase("txt")) return null;
        String[] parts = nameParts[0].split("_");
        if (parts.length!=3) return null;
        if (stage>=0 && !parts[1].equals(String.valueOf(stage))) return null;
        return parts[0];
    }

    private static void openDir(String folder) throws Exception {
        // Walks down from the root one folder at a time. makeDirectory's result is ignored because
        // it also fails when the folder already exists; only a failed change of directory throws.
        FTP.getFtp().changeWorkingDirectory("/");
        for (String tok : folder.split("/")) {
            if (tok.trim().isEmpty()) continue;
            FTP.getFtp().makeDirectory(tok);
            if (!FTP.getFtp().changeWorkingDirectory(tok)) {
                throw new Exception("Unable to open FTP folder " + folder);
            }
        }
    }

    private static String mainIdBySku(String sku) {
        // Returns null when the SKU is not in main.
        Cursor q = Globals.db.rawQuery("SELECT id FROM main WHERE sku=? LIMIT 1", new String[] {sku});
        String id = null;
        while (q.moveToNext()) id = q.getString(0);
        q.close();
        return id;
    }
}
