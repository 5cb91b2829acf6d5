package com.zebra.waltermartmobilecollector.activities.store_transfer;

import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Shared FTP helper for Transfer In / Transfer Out files.
 * Caller must pass the exact folder and prefix; this class does not infer IN vs OUT from file name.
 */
public final class ReportFileService {

    private static final String SUFFIX = ".csv";

    /**
     * Lists the numbers of files named prefix + number + .csv in the folder, sorted.
     */
    public static ArrayList<String> listNumbers(String folder, String prefix) throws Exception {
        // The FTP session is disconnected on every path, including exceptions.
        try {
            FTP.login();
            ArrayList<String> numbers = new ArrayList<>();

            // A folder that cannot be entered yields an empty list rather than an error.
            if (!FTP.getFtp().changeWorkingDirectory(folder)) {
                return numbers;
            }

            for (FTPFile file : FTP.getFtp().listFiles()) {
                String number = numberOf(file, prefix);
                if (number != null) numbers.add(number);
            }

            // The sort is lexical on strings, so "10" comes before "9" unless numbers share a
            // fixed width.
            Collections.sort(numbers);
            return numbers;

        } finally {
            FTP.disconnect();
        }
    }

    /**
     * Reads exactly folder + prefix + number + .csv.
     */
    public static ArrayList<List<String>> readRows(String folder, String number, String prefix) throws Exception {
        try {
            FTP.login();

            // Unlike listNumbers, a folder that cannot be entered is an error here.
            if (!FTP.getFtp().changeWorkingDirectory(folder)) {
                throw new Exception("Unable to open FTP folder " + folder);
            }

            String filename = prefix + number + SUFFIX;
            ArrayList<List<String>> rows = new ArrayList<>();

            InputStream is = null;
            BufferedReader reader = null;
            try {
                is = FTP.getFtp().retrieveFileStream(filename);
                // A null stream means the server did not start the transfer, and this is reported
                // as file not found.
                if (is == null) {
                    throw new Exception(filename + " not found on FTP.");
                }

                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are dropped, so every row comes from a non-empty line.
                    if (line.trim().isEmpty()) continue;
                    rows.add(Helper.splitCsv(line));
                }

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                // completePendingCommand finishes the transfer reply after the stream is closed;
                // with no stream no reply is pending, and waiting for one would hang. Its failures
                // are ignored so the disconnect below still runs.
                if (is != null) try {
                    FTP.getFtp().completePendingCommand();
                } catch (Exception ignored) {
                }
            }

            return rows;

        } finally {
            FTP.disconnect();
        }
    }

    private static String numberOf(FTPFile file, String prefix) {
        if (!file.isFile()) return null;
        String name = file.getName();
        // The prefix match is case-sensitive, but the suffix is not. With prefix "TRI",
        // "TRI000123.CSV" yields "000123".
        if (!name.startsWith(prefix) || !name.toLowerCase().endsWith(SUFFIX)) return null;
        String number = name.substring(prefix.length(), name.length() - SUFFIX.length());
        // A file named exactly prefix + ".csv" has no number and is skipped.
        return number.isEmpty() ? null : number;
    }
}
