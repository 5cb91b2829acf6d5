/*
 * Sends a PO's CSV to the MMS FTP server at most once. It tracks progress with two names in the
 * PO's report folder on the main FTP server: a lock directory while sending, and a marker file
 * once sent. submitToMms checks getStatus and creates the lock, then switches from the main
 * connection to the MMS one to upload the CSV and an empty trigger file. It then switches back,
 * writes the marker and removes the lock. If a step fails before the trigger upload begins, the
 * lock is removed so the PO can be retried; past that point the lock stays, and later calls see
 * SENDING.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public final class POSubmissionService {
    public enum Status {
        PENDING,
        SENDING,
        SENT
    }

    private POSubmissionService() {}

    public static Status getStatus(String reportFolder, String poNo) throws Exception {
        boolean hasLock = false;
        String sentMarker = sentMarkerName(poNo);
        String lockName = sendingLockName(poNo);

        // A sent marker wins as soon as it is listed, even if a lock directory is also present.
        // Both name and type must match, so a directory with the marker's name is not counted.
        for (FTPFile file : FTP.getFiles(reportFolder)) {
            if (file.isFile() && sentMarker.equals(file.getName()))
                return Status.SENT;

            if (file.isDirectory() && lockName.equals(file.getName()))
                hasLock = true;
        }

        return hasLock ? Status.SENDING : Status.PENDING;
    }

    public static void submitToMms(String reportFolder, String poNo, String payload) throws Exception {
        Status status = getStatus(reportFolder, poNo);
        if (status == Status.SENT)
            throw new Exception("This PO has already been submitted to MMS.");

        if (status == Status.SENDING)
            throw new Exception("This PO is already being submitted. Verify MMS before retrying.");

        // The lock directory marks this PO as being sent
        String lockPath = reportFolder + sendingLockName(poNo);
        // makeDirectory returns false when the lock cannot be created, for example when another
        // device created it after the status check. The status is read again so that a send which
        // finished meanwhile gets the clearer message.
        if (!FTP.getFtp().makeDirectory(lockPath)) {
            if (getStatus(reportFolder, poNo) == Status.SENT)
                throw new Exception("This PO has already been submitted to MMS.");

            throw new Exception("Another device is submitting this PO. Please refresh the report.");
        }

        boolean mmsTriggerUploaded = false;

        try {
            // The main connection is closed before the MMS login, so every later call on the
            // report folder must come after FTP.login reopens it.
            FTP.disconnect();
            FTP.loginMMS();

            String mmsRoot = Globals.getMmsFtpPath();
            if (null == mmsRoot)
                mmsRoot = "";

            // Trailing slashes are trimmed but a bare root is kept: /in// becomes /in and / stays
            // /. A null or empty path leaves the MMS login directory unchanged.
            while (mmsRoot.endsWith("/") && mmsRoot.length() > 1)
                mmsRoot = mmsRoot.substring(0, mmsRoot.length() - 1);

            if (!mmsRoot.isEmpty() && !FTP.getMmsFtp().changeWorkingDirectory(mmsRoot))
                throw new Exception("Unable to access MMS FTP directory: " + mmsRoot);

            FTP.uploadToMMS("RCR" + poNo + ".csv", payload);
            // Checks the last reply on the MMS connection; any code outside the 2xx range after
            // the upload counts as a failure.
            ensurePositiveReply(FTP.getMmsFtp().getReplyCode(), "MMS CSV upload failed.");

            // Wait before uploading the trigger file
            Thread.sleep(4500L);

            // Set before the trigger upload starts, so a failure during that upload still counts
            // as possibly sent and keeps the lock.
            mmsTriggerUploaded = true;
            FTP.uploadToMMS("RCR" + poNo + ".trg", "");
            ensurePositiveReply(FTP.getMmsFtp().getReplyCode(), "MMS trigger upload failed.");

            FTP.disconnectMMS();
            FTP.login();

            FTP.upload(reportFolder + sentMarkerName(poNo), buildSentMarker(poNo));
            ensurePositiveReply(FTP.getFtp().getReplyCode(), "Unable to record the MMS sent status.");

            FTP.getFtp().removeDirectory(lockPath);
            return;
        } catch (Exception error) {
            FTP.disconnectMMS();

            // Once the trigger may have been sent, the lock stays to prevent a duplicate
            try {
                // The main login is restored whether or not the lock is removed. Errors during
                // this cleanup are dropped, so the original failure is the one reported.
                FTP.login();
                if (!mmsTriggerUploaded)
                    FTP.getFtp().removeDirectory(lockPath);
            } catch (Exception ignored) {}

            if (mmsTriggerUploaded)
                throw new Exception("MMS submission could not be confirmed. This PO was locked to prevent a duplicate. Verify MMS before retrying. " + safeMessage(error));

            throw error;
        }
    }

    private static String sentMarkerName(String poNo) {
        return "RCR_" + poNo + "_MMS_SENT.ok";
    }

    private static String sendingLockName(String poNo) {
        return "RCR_" + poNo + "_MMS_SENDING.lock";
    }

    private static String buildSentMarker(String poNo) {
        // Z appends a numeric UTC offset such as +0800, so the SENT_AT value is unambiguous across
        // devices.
        String sentAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date());
        return "PO=" + poNo + "\n"
                + "MODE=" + (null == Globals.poMode ? "" : Globals.poMode) + "\n"
                + "USER=" + (null == Globals.name ? "" : Globals.name) + "\n"
                + "SENT_AT=" + sentAt + "\n"
                + "MMS_FILE=RCR" + poNo + ".csv\n";
    }

    private static String safeMessage(Exception error) {
        String message = error.getMessage();
        // A null message becomes empty, so the wrapped error text does not end in the word null.
        return null == message ? "" : message;
    }

    private static void ensurePositiveReply(int replyCode, String failureMessage) throws Exception {
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            throw new Exception(failureMessage + " FTP reply: "
                    + replyCode);
        }
    }
}
