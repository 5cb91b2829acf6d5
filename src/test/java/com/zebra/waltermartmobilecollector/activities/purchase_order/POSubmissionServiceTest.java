/*
 * Tests the one-time submission of a matched PO to the MMS FTP account, whose files land in
 * support.mmsHome. Status is read from entries in the PO's Matched folder. With none present it is
 * PENDING, a SENDING.lock entry makes it SENDING, and the SENT.ok marker written after a
 * successful send makes it SENT.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.purchase_order.POSubmissionService.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * RCR<po>.csv and its trigger go to the MMS FTP (user "mms") once across devices.
 */
@RunWith(RobolectricTestRunner.class)
public class POSubmissionServiceTest {
    private static final String FOLDER = "/AIOS/RCR/Matched/PO1/";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        support.storeFile("AIOS/RCR/Matched/PO1").mkdirs();
    }

    @After public void tearDown() { support.stop(); }

    /**
     * Expects submitToMms to throw with exactly this message. fail() raises an AssertionError,
     * which the catch of Exception does not take, so a call that succeeds still fails the test.
     */
    private void refused(String message) {
        try {
            POSubmissionService.submitToMms(FOLDER, "PO1", "again");
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void sendsTheFileAndTriggerOnceAndRecordsItAsSent() throws Exception {
        assertEquals(Status.PENDING, POSubmissionService.getStatus(FOLDER, "PO1"));
        POSubmissionService.submitToMms(FOLDER, "PO1", "PO1,A,24\n");

        // The payload goes out as RCR plus the PO number with a .csv suffix, and an empty .trg of
        // the same name sits beside it.
        assertEquals("PO1,A,24\n", TestSupport.read(new File(support.mmsHome, "RCRPO1.csv")));
        assertEquals("", TestSupport.read(new File(support.mmsHome, "RCRPO1.trg")));
        String marker = TestSupport.read(support.storeFile("AIOS/RCR/Matched/PO1/RCR_PO1_MMS_SENT.ok"));
        // The marker records the PO, an empty MODE, the device name DEV1 and the send time.
        assertTrue(marker, marker.startsWith("PO=PO1\nMODE=\nUSER=DEV1\nSENT_AT="));
        assertFalse(support.storeFile("AIOS/RCR/Matched/PO1/RCR_PO1_MMS_SENDING.lock").exists());
        assertEquals(Status.SENT, POSubmissionService.getStatus(FOLDER, "PO1"));

        // A second submission is refused and leaves the sent file as it was, not "again".
        refused("This PO has already been submitted to MMS.");
        assertEquals("PO1,A,24\n", TestSupport.read(new File(support.mmsHome, "RCRPO1.csv")));
    }

    @Test
    public void aLockOfAnotherDeviceRefusesTheSubmission() throws Exception {
        // A lock created as a directory is enough to put the PO in SENDING.
        support.storeFile("AIOS/RCR/Matched/PO1/RCR_PO1_MMS_SENDING.lock").mkdirs();
        assertEquals(Status.SENDING, POSubmissionService.getStatus(FOLDER, "PO1"));
        refused("This PO is already being submitted. Verify MMS before retrying.");
        assertFalse(new File(support.mmsHome, "RCRPO1.csv").exists());
    }

    @Test
    public void aFailedMmsLoginReleasesTheLock() throws Exception {
        // A wrong MMS password makes the login fail, and the message names the FTP host,
        // test.ftp.host or 127.0.0.1.
        TestSupport.setting("mms_password", "wrong");
        refused("Unable to log in to FTP " + System.getProperty("test.ftp.host", "127.0.0.1") + ".");
        // The lock is removed after the failure, so the PO is back to PENDING.
        assertFalse(support.storeFile("AIOS/RCR/Matched/PO1/RCR_PO1_MMS_SENDING.lock").exists());
        assertEquals(Status.PENDING, POSubmissionService.getStatus(FOLDER, "PO1"));
    }
}
