/*
 * Exercises the older pass-3 screen on PO1's two lines. It reads the last file and the other
 * device's file from AIOS/RCR. The first test shows both passes in boxes, enters a recount for A
 * and submits, then checks Final.txt and the report under Unmatched/PO1. The second opens with the
 * other file absent and checks that submit is refused.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.latestMessage;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.line;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.row;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.TestSupport;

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
 * The older pass-3 screen, purchase_order.Pass3Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Pass3ActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;

    @Before public void setUp() throws Exception { support = TestSupport.start(tmp); TestSupport.signIn("clerk"); }
    @After public void tearDown() { support.stop(); }

    @Test
    public void showsBothPassesAndSubmitsTheRecountIntoUnmatched() throws Exception {
        // A has case pack 12 and 24 pieces, and B has 6 and 12. DEV1 counted A at 24 and DEV2 at
        // 12, while both agree on B.
        line("PO1", "A", "12", 24, 0);
        line("PO1", "B", "6", 12, 0);
        support.putStoreFile("AIOS/RCR/PO1_DEV1.csv", "PO1,A,24\nPO1,B,12\n");
        support.putStoreFile("AIOS/RCR/PO1_DEV2.csv", "PO1,A,12\nPO1,B,12\n");
        support.storeFile("AIOS/RCR/Unmatched/PO1").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pass3Activity.class)
                .putExtra("po_number", "PO1").putExtra("last_filename", "PO1_DEV1.csv").putExtra("other_filename", "PO1_DEV2.csv");
        Pass3Activity a = Robolectric.buildActivity(Pass3Activity.class, intent).setup().get();
        // The shared layout's Main Menu has no handler here, so it is not shown.
        assertEquals(View.GONE, a.findViewById(R.id.btnHome2).getVisibility());
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        // Row A shows 24 / 12 = 2 boxes for the last file and 12 / 12 = 1 for the other.
        assertEquals("2", text(row(rv, 0), R.id.txtPas1));
        assertEquals("1", text(row(rv, 0), R.id.txtPas2));

        row(rv, 0).findViewById(R.id.btnEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edtTxtPas3Qty)).setText("1");
        edit.findViewById(R.id.btnPas3Save).performClick();
        assertEquals("Successfully saved.", latestMessage());

        a.onSubmit(null);
        TestSupport.waitFor(() -> "Successfully submitted.".equals(latestMessage()));
        // A's final quantity is the 12-piece recount, and B keeps the 12 both passes agree on.
        assertEquals("PO1,A,12\nPO1,B,12\n", TestSupport.read(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Final.txt")));
        String report = TestSupport.read(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Report_Matched.csv"));
        // Totals are 12 / 12 + 12 / 6 = 3 boxes and 12 + 12 = 24 pieces.
        assertTrue(report, report.startsWith("PURCHASE ORDER NO : PO1\nTOTAL SKU with COUNT : 2\nTOTAL BOX : 3\nTOTAL PCS : 24\n"));
        // This report has the barcode 48A as its own column after the SKU, so its subtotal line
        // starts with one more comma.
        assertTrue(report, report.contains("1,A,48A,Item A,24,12,12,Y,12\n"));
        // Subtotals are 24 + 12 = 36, 12 + 12 = 24, recount 12 and final 24.
        assertTrue(report, report.endsWith(",,,SUB TOTAL : ,36,24,12,,24"));
    }

    @Test
    public void submitWaitsUntilBothFilesAreLoaded() throws Exception {
        line("PO1", "A", "12", 24, 0);
        support.putStoreFile("AIOS/RCR/PO1_DEV1.csv", "PO1,A,24\n");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pass3Activity.class)
                .putExtra("po_number", "PO1").putExtra("last_filename", "PO1_DEV1.csv").putExtra("other_filename", "PO1_DEV2.csv");
        Pass3Activity a = Robolectric.buildActivity(Pass3Activity.class, intent).setup().get();
        // Waits for the first dialog, raised while loading with the other file absent, before
        // trying to submit.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        a.onSubmit(null);
        assertEquals("Please wait until both passes are loaded!!!", latestMessage());
    }
}
