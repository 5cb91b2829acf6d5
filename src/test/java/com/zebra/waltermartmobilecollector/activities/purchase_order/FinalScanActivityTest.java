/*
 * Checks that the final-scan list shows each stored PO line as a row with PO, SKU, description,
 * expected pieces and scanned pieces, and that PO1 comes first although PO2's line is inserted
 * first.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.line;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.row;
import static com.zebra.waltermartmobilecollector.activities.purchase_order.PoData.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class FinalScanActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TestSupport support;

    @Before public void setUp() throws Exception { support = TestSupport.start(tmp); TestSupport.signIn("clerk"); }
    @After public void tearDown() { support.stop(); }

    @Test
    public void listsEveryLocalPOLineWithExpectedAndScannedPieces() {
        // Inserted out of order: PO2's line goes into the table before PO1's.
        line("PO2", "B", "6", 12, 0);
        line("PO1", "A", "12", 24, 20);
        RecyclerView rv = Robolectric.buildActivity(FinalScanActivity.class).setup().get().findViewById(R.id.recyclerView);
        // Waiting for the second row's view holder means both rows are bound before they are read.
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("PO1", text(first, R.id.txtPONo));
        assertEquals("A", text(first, R.id.txtSKU));
        assertEquals("Item A", text(first, R.id.txtDesc));
        // txtQty carries the line's expected 24 pieces, and txtPas2 its 20 scanned ones.
        assertEquals("24", text(first, R.id.txtQty));
        assertEquals("20", text(first, R.id.txtPas2));
        assertEquals("PO2", text(row(rv, 1), R.id.txtPONo));
    }
}
