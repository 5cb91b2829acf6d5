/*
 * Checks the purchase-order matching screen against three PO1 lines and this device's file
 * PO1_DEV1.csv. Each test writes the other device's file before opening the screen. open() passes
 * the PO number and both file names as extras and waits until the missing count is shown. The
 * tests then check the four counts on screen and the files put under AIOS/RCR Matched or
 * Unmatched/PO1, including the CSV report.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.line;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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

/**
 * This device's scans of a PO against the other device's file.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMatchingActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;

    @Before
    public void setUp() throws Exception {
        support = TestSupport.start(tmp);
        TestSupport.signIn("clerk");
        support.storeFile("AIOS/RCR/Matched").mkdirs();
        support.storeFile("AIOS/RCR/Unmatched").mkdirs();
        // Line A has case pack 12 and 24 pieces, B has 6 and 12, and C has 1 and 5 with nothing
        // scanned; this device's file holds only A and B.
        line("PO1", "A", "12", 24, 24);
        line("PO1", "B", "6", 12, 12);
        line("PO1", "C", "1", 5, 0);
        support.putStoreFile("AIOS/RCR/PO1_DEV1.csv", "PO1,A,24\nPO1,B,12\n");
    }

    @After public void tearDown() { support.stop(); }

    /**
     * Writes the other device's file under AIOS/RCR, then opens the screen and waits until the
     * missing total is filled before any count is read.
     */
    private View open(String other) throws Exception {
        support.putStoreFile("AIOS/RCR/PO1_DEV2.csv", other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoMatchingActivity.class)
                .putExtra("po_number", "PO1").putExtra("user_filename", "PO1_DEV1.csv").putExtra("other_filename", "PO1_DEV2.csv");
        View v = Robolectric.buildActivity(AutoMatchingActivity.class, intent).setup().get().getWindow().getDecorView();
        TestSupport.waitFor(() -> !text(v, R.id.missingTotal).isEmpty());
        return v;
    }

    @Test
    public void equalFilesAreCopiedIntoMatchedWithTheFinalFile() throws Exception {
        // Identical files: both totals are 2, both rows match, and none is missing.
        View v = open("PO1,A,24\nPO1,B,12\n");
        assertEquals("PO1_DEV1.csv", text(v, R.id.firstFilename));
        // The shared layout's Reset has no handler here, so it is not shown.
        assertEquals(View.GONE, v.findViewById(R.id.btnReset).getVisibility());
        assertEquals("2", text(v, R.id.firstFileTotal));
        assertEquals("2", text(v, R.id.secondFileTotal));
        assertEquals("2", text(v, R.id.matchTotal));
        assertEquals("0", text(v, R.id.mismatchTotal));
        assertEquals("0", text(v, R.id.missingTotal));
        // The report is waited for separately from the counts on screen.
        TestSupport.waitFor(() -> support.storeFile("AIOS/RCR/Matched/PO1/PO1_Report_Matched.csv").exists());
        // The other device's file stays in AIOS/RCR and a copy is also found in Matched/PO1.
        assertTrue(support.storeFile("AIOS/RCR/PO1_DEV2.csv").exists());
        assertTrue(support.storeFile("AIOS/RCR/Matched/PO1/PO1_DEV2.csv").exists());
        assertEquals("PO1,A,24\nPO1,B,12\n", TestSupport.read(support.storeFile("AIOS/RCR/Matched/PO1/PO1_Final.txt")));
        String report = TestSupport.read(support.storeFile("AIOS/RCR/Matched/PO1/PO1_Report_Matched.csv"));
        // Header totals are 24 / 12 + 12 / 6 = 4 boxes and 24 + 12 = 36 pieces.
        assertTrue(report, report.startsWith("PURCHASE ORDER NO : PO1\nTOTAL SKU with COUNT : 2\nTOTAL BOX : 4\nTOTAL PCS : 36\n"));
        // Line C, in neither file, still gets a row of zeros with an empty flag.
        assertTrue(report, report.contains("3,C,Item C,0,0,0,,0\n,'48C\n"));
        assertTrue(report, report.endsWith(",,SUB TOTAL : ,36,36,0,,36"));
    }

    @Test
    public void differingAndUnpairedRowsAreCountedAndFiledAsUnmatched() throws Exception {
        // A is 12 against 24, a mismatch. B is only in this file and C only in the other, giving 2
        // missing.
        View v = open("PO1,A,12\nPO1,C,5\n");
        assertEquals("0", text(v, R.id.matchTotal));
        assertEquals("1", text(v, R.id.mismatchTotal));
        // B only here, C only there.
        assertEquals("2", text(v, R.id.missingTotal));
        TestSupport.waitFor(() -> support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Report_UnMatched.csv").exists());
        // This device's file is put under Unmatched/PO1, and no final file is made.
        assertTrue(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_DEV1.csv").exists());
        assertFalse(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Final.txt").exists());
        String report = TestSupport.read(support.storeFile("AIOS/RCR/Unmatched/PO1/PO1_Report_UnMatched.csv"));
        // The other device's file is pass 1, this device's scans pass 2.
        assertTrue(report, report.contains("TOTAL SKU with COUNT : 3\nTOTAL BOX : 0\nTOTAL PCS : 0\n"));
        assertTrue(report, report.contains("1,A,Item A,12,24,0,N,0\n"));
        // Subtotals are 12 + 5 = 17 and 24 + 12 = 36. Nothing agrees, so boxes, pieces and the
        // final column are 0.
        assertTrue(report, report.endsWith(",,SUB TOTAL : ,17,36,0,,0"));
    }
}
