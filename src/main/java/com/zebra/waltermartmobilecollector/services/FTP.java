/*
 * Wraps two static Apache Commons Net clients, one for the store server and one for MMS, each
 * shared by every caller, so two threads using one client would interleave commands. Store
 * operations go through getFtp, which logs in on demand from the Globals settings and records the
 * landing folder. The MMS client is never connected automatically, so loginMMS must come before
 * uploadToMMS. A streamed read must be followed by completePendingCommand before the client takes
 * another command, which the finally blocks do.
 */
package com.zebra.waltermartmobilecollector.services;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.interfaces.FTPFileLoopListener;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Synchronous FTP client for the store FTP and the MMS FTP; call it from a worker thread.
 * Failures throw.
 */
public final class FTP {
    private static final FTPClient ftp = new FTPClient();
    private static final FTPClient mmsFtp = new FTPClient();
    /**
     * The folder the store FTP login lands in.
     */
    private static String home = "/";

    private FTP() {}

    public static void login() throws Exception {
        connect(ftp, Globals.getIpAddress(), Globals.getFtpUser(), Globals.getFtpPassword());
        // Read straight after login, so home is the login folder; fetchStoreCode builds its path
        // from it.
        home = ftp.printWorkingDirectory();
    }

    public static void loginMMS() throws Exception {
        connect(mmsFtp, Globals.getMmsIpAddress(), Globals.getMmsFtpUser(), Globals.getMmsFtpPassword());
    }

    private static void connect(FTPClient client, String host, String user, String password) throws Exception {
        // Dropping any live connection first lets login be called again on the same client.
        if (client.isConnected()) client.disconnect();
        client.connect(host);
        // A rejected login disconnects before throwing, so isConnected is false and the next
        // getFtp tries again.
        if (!client.login(user, password)) {
            client.disconnect();
            throw new Exception("Unable to log in to FTP " + host + ".");
        }
        // Set after every connect because connecting resets the client to active mode and ASCII
        // type; binary keeps the stored bytes unchanged, with no line-ending conversion.
        client.enterLocalPassiveMode();
        client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
    }

    public static void disconnect() {
        close(ftp);
    }

    public static void disconnectMMS() {
        close(mmsFtp);
    }

    private static void close(FTPClient client) {
        try {
            // An unconnected client is left alone, so disconnect can be called repeatedly, as
            // TestSupport.stop does.
            if (!client.isConnected()) return;
            client.logout();
            client.disconnect();
        } catch (Exception ignored) {}
    }

    /**
     * The store FTP client, logged in first when it is not connected.
     */
    public static FTPClient getFtp() throws Exception {
        // The first store call after a disconnect pays for the login here.
        if (!ftp.isConnected()) login();
        return ftp;
    }

    /**
     * Unlike getFtp, this returns the client as it is, connected or not.
     */
    public static FTPClient getMmsFtp() {
        return mmsFtp;
    }

    public static FTPFile[] getFiles(String folder) throws Exception {
        return getFtp().listFiles(folder);
    }

    /**
     * Stores the text under path. The client's reply code is that of the store command.
     */
    public static void upload(String path, String content) throws Exception {
        store(getFtp(), path, content.getBytes(StandardCharsets.UTF_8));
    }

    public static void uploadToMMS(String path, String content) throws Exception {
        store(mmsFtp, path, content.getBytes(StandardCharsets.UTF_8));
    }

    private static void store(FTPClient client, String path, byte[] content) throws Exception {
        // storeFile returns false on a negative reply, such as a 426 abort, and the server's text
        // goes into the message.
        if (!client.storeFile(path, new ByteArrayInputStream(content)))
            throw new Exception("Unable to upload " + path + ": " + client.getReplyString());
    }

    /**
     * FTP has no copy command: the file is read and stored again.
     */
    public static void copy(String from, String to) throws Exception {
        // The whole file is held in memory between the read and the store.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!getFtp().retrieveFile(from, out))
            throw new Exception("Unable to get or find " + from + " on FTP!!!");
        // The ftp field is used directly because getFtp above has already connected it.
        store(ftp, to, out.toByteArray());
    }

    public static void move(String from, String to) throws Exception {
        if (!getFtp().rename(from, to))
            throw new Exception("Unable to move " + from + " to " + to + ": " + ftp.getReplyString());
    }

    /**
     * Hands each line, split on commas, to the listener, with no statement.
     */
    public static void downloadAsArraylist(String folder, String filename, FTPFileLoopListener listener) throws Exception {
        // Folder and filename are joined as given, so folder must end with a separator, e.g.
        // "AIOS/" + "x.csv".
        InputStream is = getFtp().retrieveFileStream(folder + filename);
        if (is == null) throw new Exception("Unable to get or find " + filename + " from FTP!!!");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            // split drops trailing empty fields, so "A,B,," gives [A, B], and a blank line gives
            // [""].
            while ((line = reader.readLine()) != null)
                listener.onRow(null, Arrays.asList(line.split(",")));
        } finally {
            // This reads the server's transfer-complete reply; without it the next command on ftp
            // would read that reply instead. It also runs when the listener throws.
            ftp.completePendingCommand();
        }
    }

    /**
     * The first line of STORE_CODE.TXT in the login folder becomes Globals.ftpStoreCode.
     */
    public static void fetchStoreCode() throws Exception {
        // Called only to log in and set home; the returned client is the ftp field.
        getFtp();
        // With home at /store the path is /store/STORE_CODE.TXT.
        InputStream is = ftp.retrieveFileStream(home + "/STORE_CODE.TXT");
        if (is == null) throw new Exception("Unable to get or find store code file from FTP!!!");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String code = reader.readLine();
            // An empty file throws before the assignment, leaving Globals.ftpStoreCode unchanged.
            if (code == null) throw new Exception("Empty store code file");
            // Trimming drops surrounding whitespace, so " S001 " is stored as "S001".
            Globals.ftpStoreCode = code.trim();
        } finally {
            ftp.completePendingCommand();
        }
    }
}
