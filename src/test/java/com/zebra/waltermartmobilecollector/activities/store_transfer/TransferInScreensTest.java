/*
 * Exercises the transfer in screens under Robolectric: choosing a TRF to receive, scanning against
 * it, matching received against shipped quantities and sending the result. It also covers the
 * report of a sent file. Each test seeds trf_masters and scanned_sts through StBase, drives the
 * views, and checks the started intent, the dialog message, the stored rows or the files written.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;

import org.junit.Test;

import java.io.File;

/** Receive, scan and match a transfer in; the report of a sent file. */
public class TransferInScreensTest extends StBase {
    private static final String TODAY = TransferOutScreensTest.TODAY;

    @Test
    public void receivePicksATrfAndStartsScanning() {
        trf("T1", "1001", "10");
        ReceiveTransferActivity a = open(ReceiveTransferActivity.class);
        // An unknown TRF blocks scanning with a message.
        text(a, R.id.spinnerTrf, "T9");
        click(a, R.id.btnStartScanning);
        assertEquals("TRF number not found in the transfer masterfile.", message());
        // Entering a known TRF fills the from store and instruction from its master line.
        text(a, R.id.spinnerTrf, "T1");
        assertEquals("S1", text(a, R.id.txtFromStore));
        assertEquals("Rush", text(a, R.id.txtInstruction));
        // Ticking the case box sends is_per_piece 0 to the scan screen.
        click(a, R.id.chkCase);
        click(a, R.id.btnStartScanning);
        Intent scan = next(a);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("IN", scan.getStringExtra("mode"));
        assertEquals("RECEIVE", scan.getStringExtra("stage"));
        assertEquals("T1", scan.getStringExtra("trf_no"));
        assertEquals(0, scan.getIntExtra("is_per_piece", -1));
    }

    @Test
    public void receiveScanTakesTheHeaderOfTheTrf() {
        trf("T1", "1001", "24");
        // Opened directly with the extras the receive screen would pass.
        ScanActivity a = open(ScanActivity.class, new Intent().putExtra("mode", "IN").putExtra("stage", "RECEIVE").putExtra("trf_no", "T1").putExtra("is_per_piece", 0));
        assertEquals("TRF No :", text(a, R.id.lblNumber));
        // 1003 has no master line in T1, so it is refused.
        TransferOutScreensTest.scan("4800003");
        assertEquals("Item 4800003 is not in this transfer.", message());
        TransferOutScreensTest.scan("4800001");
        assertEquals("S1", text(a, R.id.txtFromStore));
        // 2 cases of 1001 at case pack 12 are saved as 24 pieces, with the header S1 to 00012
        // taken from the TRF.
        text(a, R.id.edtTxtQty, "2");
        click(a, R.id.btnSave);
        assertEquals("24", text(a, R.id.txtQty));
        assertEquals(1, count("mode='IN' AND stage='RECEIVE' AND trf_no='T1' AND from_loc='S1' AND to_loc='00012' AND qty=24"));
        // Close returns to the transfer in menu.
        click(a, R.id.btnClose);
        assertEquals(TransferInActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void matchEditsDeletesAndSendsTheTrf() throws Exception {
        // Shipped 10, 5 and 6 against received 10, 4 and 6, so only 1002 mismatches.
        trf("T1", "1001", "10");
        trf("T1", "1002", "5");
        trf("T1", "1003", "6");
        Service.updateScannedIn("RECEIVE", "T1", id("1001"), 10, 1, "S1", "00012", "Rush");
        Service.updateScannedIn("RECEIVE", "T1", id("1002"), 4, 1, "S1", "00012", "Rush");
        Service.updateScannedIn("RECEIVE", "T1", id("1003"), 6, 1, "S1", "00012", "Rush");
        MatchTransferActivity a = open(MatchTransferActivity.class);
        AutoCompleteTextView trf = a.findViewById(R.id.spinnerTrf);
        // The TRF list adapter is waited for before the entry is typed, and the three lines appear
        // only after the done action.
        TestSupport.waitFor(() -> trf.getAdapter() != null);
        trf.setText("T1");
        trf.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(() -> lines(a) == 3);

        // Sending is refused while 1002 has no final qty.
        click(a, R.id.btnSendData);
        assertEquals("SKU 1002 has a quantity mismatch. Please input the final qty before sending.", message());
        // Clicking the mismatched line opens a qty dialog, and saving 5 makes the piece total 5.
        line(a, 1).performClick();
        idle();
        ((TextView) dialog().findViewById(R.id.edtTxtPas3Qty)).setText("5");
        dialog().findViewById(R.id.btnPas3Save).performClick();
        idle();
        assertEquals("5", text(a, R.id.txtTotalPcs));
        // Clicking the matched 1003 line saves its final qty of 6 without a dialog, and 6 at case
        // pack 6 is one box.
        line(a, 2).performClick();
        idle();
        assertEquals("Qty matched. Final qty auto-saved as 6.", message());
        assertEquals("1", text(a, R.id.txtTotalBox));
        // A long click deletes the line after yes, and the piece total falls back to 5.
        line(a, 2).performLongClick();
        idle();
        yes();
        assertEquals("5", text(a, R.id.txtTotalPcs));

        // Send writes one CSV holding every line's final qty to the FTP IN folder and to the local
        // mms folder with a .trg file, then clears T1's rows.
        click(a, R.id.btnSendData);
        waitMessage("Successfully uploaded.");
        // Send fills the final qty of matched lines again, the deleted one too.
        String csv = "T1," + TODAY + ",S1,00012,1001,10.00,clerk\nT1," + TODAY + ",S1,00012,1002,5.00,clerk\nT1," + TODAY + ",S1,00012,1003,6.00,clerk\n";
        assertEquals(csv, TestSupport.read(support.storeFile("AIOS/TRF/IN/TRIT1.csv")));
        assertEquals(csv, TestSupport.read(new File(support.mmsHome, "TRIT1.csv")));
        assertTrue(new File(support.mmsHome, "TRIT1.trg").isFile());
        assertEquals(0, count("trf_no='T1'"));
    }

    @Test
    public void reportShowsTheSentFileAndGeneratesItsReport() throws Exception {
        // Quantities with decimals sum to 13.5 over two SKUs.
        support.putStoreFile("AIOS/TRF/OUT/TROC1.csv", "C1,251201,00012,S2,\"Fragile, keep dry\",1001,10.00,clerk\nC1,251201,00012,S2,\"Fragile, keep dry\",1003,3.50,clerk\n");
        ReportActivity a = open(ReportActivity.class, new Intent().putExtra("mode", "OUT").putExtra("number", "C1"));
        // The fields fill asynchronously, so the test waits for the SKU total first.
        TestSupport.waitFor(() -> "2".equals(text(a, R.id.txtTotalSku)));
        assertEquals("13.5", text(a, R.id.txtTotalQty));
        assertEquals("Fragile, keep dry", text(a, R.id.txtInstruction));
        assertEquals("clerk", text(a, R.id.txtUser));
        click(a, R.id.btnGenerate);
        waitMessage("Successfully generated report.");
        // The report goes to the Reports folder, and its barcodes come from the item master, since
        // the sent file has none.
        String report = TestSupport.read(support.storeFile("AIOS/TRF/OUT/Reports/TRF_OUT_REPORT_C1.csv"));
        assertTrue(report.contains("Instruction : ,\"Fragile, keep dry\"\nTRF Date : ,251201\nUser : ,clerk\nTotal SKU : ,2\nTotal Qty : ,13.5\n"));
        assertTrue(report.endsWith("Item No,SKU,Barcode,Qty\n1,1001,'4800001,10.00\n2,1003,'4800003,3.50\n"));
    }

    @Test
    public void inReportOfAMissingFileSaysSo() throws Exception {
        // Only T1 exists, so asking for T9 reports the file missing.
        support.putStoreFile("AIOS/TRF/IN/TRIT1.csv", "x");
        ReportActivity a = open(ReportActivity.class, new Intent().putExtra("mode", "IN").putExtra("number", "T9"));
        waitMessage("TRIT9.csv not found on FTP.");
        assertEquals("TRF Number :", text(a, R.id.lblNumber));
        // IN mode relabels the number and hides the instruction.
        assertEquals(View.GONE, a.findViewById(R.id.txtInstruction).getVisibility());
        click(a, R.id.btnGenerate);
        // With nothing loaded, generating reports no data.
        assertEquals("No data to report.", message());
    }
}
