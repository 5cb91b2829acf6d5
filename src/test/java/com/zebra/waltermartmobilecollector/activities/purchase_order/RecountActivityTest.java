/*
 * Tests the recount screen for PO1, which is fed two pass files named by pas1_filename and
 * pas2_filename. open() writes both files and waits until the title changes from PASS 3 to the
 * match result. The screen then puts the passes under Matched or Unmatched/PO1 with a report whose
 * LOCATION line comes from STORE_CODE.TXT. The tests cover both outcomes, the refusal to submit
 * before both passes load, the limit on a recount, and Main Menu. Main Menu asks for confirmation
 * while an unmatched PO's recount is not yet submitted.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.latestMessage;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.line;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.row;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;
import com.zebra.waltermartmobilecollector.activities.MainActivity;
import com.zebra.waltermartmobilecollector.activities.purchase_order.pas3.Pass3Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recount screen, purchase_order.pas3.Pass3Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class RecountActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;
    /**
     * Row id of line A, compared with the id the service returns for the saved recount.
     */
    private long lineA;

    @Before
    public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        TestSupport.signIn("clerk");
        // S001 appears as the report's LOCATION line.
        support.putStoreFile("STORE_CODE.TXT", "S001\n");
        support.storeFile("AIOS/RCR/Matched").mkdirs();
        support.storeFile("AIOS/RCR/Unmatched").mkdirs();
        // A has case pack 12 and 24 pieces, B has case pack 6 and 12 pieces, and neither is
        // scanned.
        lineA = line("PO1", "A", "12", 24, 0);
        line("PO1", "B", "6", 12, 0);
    }

    @After public void tearDown() { support.stop(); }

    private Pass3Activity open(String pas1, String pas2) throws Exception {
        support.putStoreFile("AIOS/RCR/PO1_P1.csv", pas1);
        support.putStoreFile("AIOS/RCR/PO1_P2.csv", pas2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pass3Activity.class)
                .putExtra("po_number", "PO1").putExtra("pas1_filename", "PO1_P1.csv").putExtra("pas2_filename", "PO1_P2.csv");
        Pass3Activity a = Robolectric.buildActivity(Pass3Activity.class, intent).setup().get();
        TestSupport.waitFor(() -> !text(a.getWindow().getDecorView(), R.id.txtPas3Title).equals("PASS 3"));
        return a;
    }

    @Test
    public void matchingPassesAreFiledAsMatchedWithTheFinalFile() throws Exception {
        Pass3Activity a = open("PO1,A,24\nPO1,B,12\n", "PO1,A,24\nPO1,B,12\n");
        assertEquals("MATCHED", text(a.getWindow().getDecorView(), R.id.txtPas3Title));
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.txtTotalSKU));
        // 24 / 12 + 12 / 6 = 4 boxes, and 24 + 12 = 36 pieces.
        assertEquals("4", text(a.getWindow().getDecorView(), R.id.txtTotalBox));
        assertEquals("36", text(a.getWindow().getDecorView(), R.id.txtTotalPcs));
        assertEquals("2", text(row(a.findViewById(R.id.recyclerView), 0), R.id.txtPas1));

        // Pass 1 is taken out of AIOS/RCR, and pass 2 ends up in Matched/PO1.
        assertFalse(support.storeFile("AIOS/RCR/PO1_P1.csv").exists());
        assertEquals("PO1,A,24\nPO1,B,12\n", TestSupport.read(support.storeFile("AIOS/RCR/Matched/PO1/PO1_P2.csv")));
        assertEquals("PO1,A,24\nPO1,B,12\n", TestSupport.read(support.storeFile("AIOS/RCR/Matched/PO1/PO1_Final.txt")));
        String report = TestSupport.read(support.storeFile("AIOS/RCR/Matched/PO1/PO1_Report_Matched.csv"));
        assertTrue(report, report.contains("TOTAL SKU with COUNT : 2\nTOTAL BOX : 4\nTOTAL PCS : 36\nLOCATION : S001\n"));
        assertTrue(report, report.contains("1,A,Item A,24,24,0,Y,24\n,'48A\n"));
        assertTrue(report, report.endsWith(",,SUB TOTAL : ,36,36,0,,36"));
        // Nothing to recount: Main Menu leaves at once.
        a.onClickMainMenu(null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differingPassesAreFiledAsUnmatchedAndMainMenuAsksFirst() throws Exception {
        Pass3Activity a = open("PO1,A,24\nPO1,B,12\n", "PO1,A,12\nPO1,B,12\n");
        assertEquals("UNMATCHED", text(a.getWindow().getDecorView(), R.id.txtPas3Title));
        // A is 24 against 12, so the PO is unmatched and pass 1 is found under Unmatched/PO1.
        assertTrue(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_P1.csv").exists());
        assertFalse(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Final.txt").exists());
        String report = TestSupport.read(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Report_Unmatched.csv"));
        // Only B agrees, so only B counts toward the boxes and pieces.
        assertTrue(report, report.contains("TOTAL SKU with COUNT : 2\nTOTAL BOX : 2\nTOTAL PCS : 12\n"));
        assertTrue(report, report.contains("1,A,Item A,24,12,0,N,0\n"));
        // Subtotals are 24 + 12 = 36 and 12 + 12 = 24, and only B's 12 reaches the final column.
        assertTrue(report, report.endsWith(",,SUB TOTAL : ,36,24,0,,12"));

        a.onClickMainMenu(null);
        assertEquals("Recount not submitted yet, do you want to continue?", latestMessage());
        // The confirmation dialog is up and no activity has been started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void submitWaitsUntilBothPassesAreLoaded() throws Exception {
        // Only pass 1 is written, so the first dialog names the absent PO1_P2.csv.
        support.putStoreFile("AIOS/RCR/PO1_P1.csv", "PO1,A,24\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pass3Activity.class)
                .putExtra("po_number", "PO1").putExtra("pas1_filename", "PO1_P1.csv").putExtra("pas2_filename", "PO1_P2.csv");
        Pass3Activity a = Robolectric.buildActivity(Pass3Activity.class, intent).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(latestMessage().contains("PO1_P2.csv"));
        a.onSubmit(null);
        assertEquals("Please wait until both passes are loaded!!!", latestMessage());
    }

    @Test
    public void recountIsLimitedToTheExpectedPiecesAndSubmittedAsTheFinalQuantity() throws Exception {
        Pass3Activity a = open("PO1,A,24\nPO1,B,12\n", "PO1,A,12\nPO1,B,12\n");
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        row(rv, 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edtTxtPas3Qty)).setText("3");
        edit.findViewById(R.id.btnPas3Save).performClick();
        // The error dialog replaces the edit dialog as the latest one.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != edit);
        assertEquals("Invalid Quantity!!!", latestMessage());
        assertEquals(0, Service.getPerPOWithDescWithPas3("PO1").get(0).getPas3());

        ((TextView) edit.findViewById(R.id.edtTxtPas3Qty)).setText("1");
        edit.findViewById(R.id.btnPas3Save).performClick();
        assertEquals("Successfully saved.", latestMessage());
        // Stored in boxes, read back in pieces.
        assertEquals(12, Service.getPerPOWithDescWithPas3("PO1").get(0).getPas3());
        // The saved pass-3 row carries line A's id.
        assertEquals(lineA, Service.getPerPOWithDescWithPas3("PO1").get(0).getId());
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null && text(row(rv, 0), R.id.txtPas3).equals("1"));

        a.onSubmit(null);
        // Waits for both the final file and the success message before reading either.
        TestSupport.waitFor(() -> support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Final.txt").exists() && "Successfully submitted.".equals(latestMessage()));
        // A takes the 12-piece recount, and B keeps its agreed 12.
        assertEquals("PO1,A,12\nPO1,B,12\n", TestSupport.read(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Final.txt")));
        String report = TestSupport.read(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Report_Matched.csv"));
        // 12 / 12 + 12 / 6 = 3 boxes, and 12 + 12 = 24 pieces.
        assertTrue(report, report.contains("TOTAL BOX : 3\nTOTAL PCS : 24\n"));
        assertTrue(report, report.contains("1,A,Item A,24,12,12,Y,12\n"));
        // With the recount submitted, Main Menu goes straight to MainActivity without asking.
        a.onClickMainMenu(null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
