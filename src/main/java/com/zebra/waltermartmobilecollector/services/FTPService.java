/*
 * Runs FTP operations against the server address and credentials held in Globals, each one inside
 * its own AsyncTask. Most tasks begin with login, which connects, logs in and sets passive mode
 * and ASCII transfers, and they end with disconnect in a finally block because the static client
 * is shared between tasks. A task's background result is a String where null means success and
 * anything else is an error message, and onPostExecute turns that into ResponseListener calls,
 * closing the loading indicator on errors. Downloads stream a remote file line by line, split each
 * line into fields and pass them to an FTPFileLoopListener, which binds a compiled SQLite
 * statement that is inserted inside one transaction. Uploads store a generated or local file under
 * a remote path.
 */
package com.zebra.waltermartmobilecollector.services;

import android.app.Activity;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.interfaces.FTPFileLoopListener;
import com.zebra.waltermartmobilecollector.interfaces.FTPFileNumberListener;
import com.zebra.waltermartmobilecollector.interfaces.FTPFilenamesListener;
import com.zebra.waltermartmobilecollector.interfaces.FetchInDBListener;
import com.zebra.waltermartmobilecollector.interfaces.ResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public final class FTPService {
    /**
     * One client is shared by every task. Each task logs in again and disconnects at the end of
     * its background work (network I/O is not allowed on the main thread), so the connection
     * state only holds within one task.
     */
    private static final FTPClient ftp = new FTPClient();

    /**
     * Returns null on success and an error message otherwise, and callers test for null before
     * doing any transfer. A rejected login disconnects before returning, while a thrown exception
     * returns the exception's message.
     */
    public static String login() {
        try {
            ftp.connect(Globals.getIpAddress());
            if (!ftp.login(Globals.getFtpUser(), Globals.getFtpPassword())) {
                ftp.disconnect();
                return "Unable to log in to FTP!!!";
            }
            // In passive mode the client opens the data connections to the server, which lets
            // transfers work when the device cannot accept incoming connections.
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.ASCII_FILE_TYPE);
            return null;
        } catch (Exception e) {
            Log.d("TAG", "loginFTP: " + e.getMessage());
            return e.getMessage();
        }
    }

    /**
     * Checks that the server is reachable and the credentials are accepted, without changing the
     * transfer settings that login applies. The outcome is reported through Helper on the UI
     * thread, because this method runs in the background, and every outcome closes the loading
     * indicator.
     */
    public static void checkConnection(Activity activity) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    ftp.connect(Globals.getIpAddress());
                    if (!ftp.login(Globals.getFtpUser(), Globals.getFtpPassword()))
                        throw new Exception("Unable to log in to FTP!!!");
                } catch(Exception e) {
                    // Only takes effect if the socket did connect, for example when the login was
                    // refused, since disconnect returns early otherwise.
                    disconnect();
                    activity.runOnUiThread(() -> {
                        Helper.showError(e.getMessage());
                        Helper.closeLoading();
                    });
                    return null;
                }

                // On this branch login has already succeeded, so the server is normally still
                // connected. The else branch has no open connection and reports failure without
                // disconnecting.
                if (ftp.isConnected()) {
                    activity.runOnUiThread(() -> {
                        Helper.showSuccess("FTP connection is ok.");
                        Helper.closeLoading();
                    });
                    disconnect();
                } else {
                    activity.runOnUiThread(() -> {
                        Helper.showError("Unable to connect to FTP!!!");
                        Helper.closeLoading();
                    });
                }

                return null;
            }
        }.execute();
    }

    /**
     * Logs out and then closes the socket, and does nothing when no connection is open, so every
     * task's finally block can call it even after a failed login. Errors are only logged, so a
     * failing logout does not replace the task's own result.
     */
    public static void disconnect() {
        try {
            if (!ftp.isConnected()) return;
            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            Log.d("TAG", "disconnect: " + e.getMessage());
        }
    }

    /**
     * Lists the plain files in the given directory, or in the directory left by login when
     * directory is null, and skips directories and links. The names go to the listener on the
     * background thread before success is reported. This method does not open the loading
     * indicator itself and closes it only on error.
     */
    public static void getFilenames(final String directory, final FTPFilenamesListener listener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    if (directory!=null) ftp.changeWorkingDirectory(directory);
                    ArrayList<String> filenames = new ArrayList<>();
                    for (FTPFile file : ftp.listFiles()) {
                        if (!file.isFile()) continue;
                        filenames.add(file.getName());
                    }
                    // Runs on the background thread, so the listener must not touch views. An
                    // exception thrown by the listener is returned and reported like an FTP error.
                    listener.onFetchedFilenames(filenames);
                } catch (Exception e) {
                    Log.d("TAG", "saveData from ftp: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("TAG", "onPostExecute: " + s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Keeps only files whose name, up to the first dot, has exactly three underscore-separated
     * fields with the first one equal to po. For example, with po "1234", "1234_2_AB.txt" is kept,
     * while "1234_2.txt", "1234_2_A_B.txt" and "1234_2_AB" are skipped, the last because it has no
     * dot.
     */
    public static void getPOFilenames(final Activity activity, final String po, final String directory, final FTPFilenamesListener listener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading indicator opened here is closed in onPostExecute whichever way the
                // task ends.
                Helper.showLoading();
            }

            @Override
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    if (directory!=null) ftp.changeWorkingDirectory(directory);
                    ArrayList<String> filenames = new ArrayList<>();
                    for (FTPFile file : ftp.listFiles()) {
                        if (!file.isFile()) continue;
                        // Splits on a literal dot, so nameParts[0] is the text before the first
                        // dot. A name with no dot gives one part and is skipped on the next line.
                        String[] nameParts = file.getName().split("\\.");
                        if (nameParts.length<2) continue;
                        String[] fields = nameParts[0].split("_");
                        if (fields.length!=3 || !fields[0].equals(po))continue;
                        filenames.add(file.getName());
                    }
                    listener.onFetchedFilenames(filenames);
                } catch (Exception e) {
                    Log.d("TAG", "saveData from ftp: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("TAG", "onPostExecute: " + s);
                Helper.closeLoading();
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Scans /AIOS/RCR/ for files named po_number_owner.ext. If a file's third field equals
     * Globals.name, that file's number is reported, and the last such file in listing order wins.
     * Otherwise the number reported is one more than the highest number on the other files, or 1
     * when there are none. For example, with P_1_A and P_3_B listed and Globals.name "C", the
     * callback gets 4, "P_1_A.txt" and "P_3_B.txt". With Globals.name "A" it gets 1, "P_3_B.txt"
     * and null.
     */
    public static void getPOFileNumber(final String po, final FTPFileNumberListener listener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    ftp.changeWorkingDirectory("/AIOS/RCR/");
                    int num = 0, last=0;
                    String lastFilename = null, otherFilename = null;
                    for (FTPFile file : ftp.listFiles()) {
                        if (!file.isFile()) continue;
                        String[] nameParts = file.getName().split("\\.");
                        if (nameParts.length<2) continue;
                        String[] fields = nameParts[0].split("_");
                        if (fields.length!=3 || !fields[0].equals(po))continue;
                        // A middle field that is not a number throws NumberFormatException. That
                        // ends the whole scan, and the exception's message comes back as the
                        // error.
                        int fileNumber = Integer.parseInt(fields[1]);
                        if (fields[2].equals(Globals.name)) {
                            num = fileNumber;
                            continue;
                        }
                        // Every file is examined for the highest number. The first two files, in
                        // server order, that raised it are handed on as the two filenames.
                        if (fileNumber>last) {
                            last = fileNumber;
                            if (lastFilename==null) lastFilename = file.getName();
                            else if (otherFilename==null) otherFilename = file.getName();
                        }
                    }
                    // A matching file numbered 0 or below counts as absent, so the next number
                    // after the others' highest is used instead.
                    listener.onNumber((num>0?num:last+1),lastFilename,otherFilename);
                } catch (Exception e) {
                    Log.d("TAG", "saveData from ftp: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Comma-separated variant of download. String.split drops trailing empty fields, so "a,b,,"
     * reaches the listener as ["a","b"]. For each line the listener binds the statement, and then
     * one row is inserted and the bindings are cleared.
     */
    public static void downloadP(final String directory, final String filename, final String sql, final FTPFileLoopListener listener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    if (directory!=null) ftp.changeWorkingDirectory(directory);
                    // Returns null when the server refuses the transfer. Otherwise the stream must
                    // be closed and completePendingCommand called before the client sends another
                    // command.
                    InputStream is = ftp.retrieveFileStream(filename);
                    if (is == null) return "Unable to get or find file from FTP!!!";

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line;
                    // The statement is compiled once and reused for every row. clearBindings after
                    // each insert stops a row from keeping values that the listener did not bind
                    // for it.
                    SQLiteStatement statement = Globals.db.compileStatement(sql);
                    // A single transaction makes the import all-or-nothing and avoids a commit for
                    // each row.
                    Globals.db.beginTransaction();
                    // A failed row or read rolls the rows back, and the transaction, statement and
                    // stream are closed on every path.
                    try {
                        while ((line = reader.readLine()) != null) {
                            listener.onRow(statement, line.split(","));

                            statement.executeInsert();
                            statement.clearBindings();
                        }

                        Globals.db.setTransactionSuccessful();
                    } finally {
                        Globals.db.endTransaction();

                        statement.close();
                        reader.close();
                    }
                    // Reads the server's transfer-complete reply. It has to come after the reader,
                    // and with it the data stream, has been closed.
                    ftp.completePendingCommand();
                } catch (Exception e) {
                    Log.d("TAG", "saveData from ftp: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Pipe-separated variant of downloadP, using the same transaction and per-row insert steps.
     */
    public static void download(final String directory, final String filename, final String sql, final FTPFileLoopListener listener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    if (directory != null) ftp.changeWorkingDirectory(directory);
                    InputStream is = ftp.retrieveFileStream(filename);
                    if (is == null) return "Unable to get or find file from FTP!!!";

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line;
                    SQLiteStatement statement = Globals.db.compileStatement(sql);
                    Globals.db.beginTransaction();
                    try {
                        while ((line = reader.readLine()) != null) {
                            // Quotes next to a pipe are removed first, and the split limit of -1
                            // keeps trailing empty fields. For example, A|"B"|C| becomes A|B|C|
                            // and then the fields [A, B, C, ""].
                            listener.onRow(statement,line.replaceAll("\"\\|","|").replaceAll("\\|\"","|").split("\\|",-1));

                            statement.executeInsert();
                            statement.clearBindings();
                        }

                        Globals.db.setTransactionSuccessful();
                    } finally {
                        Globals.db.endTransaction();

                        statement.close();
                        reader.close();
                    }
                    ftp.completePendingCommand();
                } catch (Exception e) {
                    Log.d("TAG", "saveData from ftp: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Reads the file without touching the database. For each line the listener gets a null
     * statement and the comma-split fields, so the listener collects the rows itself, on the
     * background thread.
     */
    public static void downloadAsArraylist(final String directory, final String filename, final FTPFileLoopListener listener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    if (directory != null) ftp.changeWorkingDirectory(directory);
                    InputStream is = ftp.retrieveFileStream(filename);
                    if (is == null) return "Unable to get or find file from FTP!!!";

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line;

                    while ((line = reader.readLine()) != null) {
                        listener.onRow(null, line.split(","));
                    }

                    reader.close();
                    ftp.completePendingCommand();
                } catch (Exception e) {
                    Log.d("TAG", "saveData from ftp: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Writes the text returned by fetch(), called on the background thread, to temp.txt in the
     * app's external files directory, then stores that file at filepath. A relative filepath is
     * resolved against the directory left by login. The temp file has a fixed name, so each call
     * overwrites the previous one.
     */
    public static void upload(final Activity activity, final String filepath, final FetchInDBListener fetchInDBListener, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    File tempFile = new File(activity.getExternalFilesDir(null), "temp.txt");
                    BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
                    writer.write(fetchInDBListener.fetch());
                    writer.close();

                    FileInputStream is = new FileInputStream(tempFile);
                    boolean stored = ftp.storeFile(filepath, is);
                    is.close();
                    // storeFile reports a refused or failed transfer by returning false, not by
                    // throwing, so that result is turned into an error message here.
                    if (!stored) return "Failed to upload the file!!!";
                } catch (Exception e) {
                    Log.d("TAG", "updloadFileToFTP: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Uploads an existing local file. Its path is FileService.mainFolder and fromFilepath joined
     * by plain concatenation with no separator added, so the separator has to come from one of the
     * two parts.
     */
    public static void upload(final String fromFilepath, final String toFilepath, final ResponseListener responseListener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                final String loginError = login();
                if (loginError!=null) return loginError;

                try {
                    FileInputStream is = new FileInputStream(FileService.mainFolder + fromFilepath);
                    boolean stored = ftp.storeFile(toFilepath, is);
                    is.close();
                    if (!stored) return "Failed to upload the file!!!";
                } catch (Exception e) {
                    Log.d("TAG", "updloadFileToFTP: " + e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    responseListener.onSuccess();
                } else {
                    Helper.closeLoading();
                    responseListener.onError(s);
                }
            }
        }.execute();
    }

    /**
     * Reads the first line of STORE_CODE.TXT into Globals.ftpStoreCode, and callers read the code
     * from Globals afterwards because there is no callback. An error, including an empty file, is
     * only logged. The loading indicator is closed either way.
     */
    public static void fetchStoreCode() {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... voids) {
                final String loginError =login();
                if (loginError!=null) return loginError;

                try {
                    InputStream is = ftp.retrieveFileStream("STORE_CODE.TXT");
                    if (is == null) return "Unable to get or find store code file from FTP!!!";

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // readLine returns null for an empty file, and that null is what the check
                    // below catches.
                    Globals.ftpStoreCode = reader.readLine();

                    reader.close();
                    ftp.completePendingCommand();

                    if (Globals.ftpStoreCode==null) return "Empty store code file";
                } catch (Exception e) {
                    Log.d("TAG", e.getMessage());
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("TAG", "onPostExecute: " + s);
                Helper.closeLoading();
            }
        }.execute();
    }

    /**
     * FTP has no copy command, so the file is downloaded to a local temp file and then stored
     * under the new path. The result string is only logged, and the loading indicator is closed
     * either way.
     */
    public static void copy(final String oldFilePath, final String newFilePath) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                final String loginError =login();
                if (loginError!=null) return loginError;

                try {
                    // Create a temporary file
                    File tempFile = File.createTempFile("ftpTemp", null);
                    boolean success;
                    // The stream is closed before the file is read back or deleted, so the
                    // downloaded bytes are flushed first; a failed download deletes the file too.
                    try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                        // Download the source file to the temporary file
                        success = ftp.retrieveFile(oldFilePath, outputStream);
                    } catch (Exception e) {
                        tempFile.delete();
                        throw e;
                    }
                    if (!success) {
                        tempFile.delete();
                        return "Error creating new file!!!";
                    }

                    // Upload the temporary file to the destination
                    FileInputStream inputStream = new FileInputStream(tempFile);
                    success = ftp.storeFile(newFilePath, inputStream);
                    inputStream.close();

                    // Delete the temporary file
                    tempFile.delete();

                    // The temp file has already been deleted above, so a failed store leaves no
                    // local copy behind.
                    if (!success) return "Failed to upload the file!!!";
                } catch (Exception e) {
                    return e.getMessage();
                } finally {
                    disconnect();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.d("TAG", "onPostExecute: " + s);
                Helper.closeLoading();
            }
        }.execute();
    }
}
