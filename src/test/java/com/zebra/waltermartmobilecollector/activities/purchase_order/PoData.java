package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/**
 * PO lines as the import and scan screens would store them, and small screen readers.
 */
final class PoData {
    private PoData() {}

    /** Adds the item to main and a line of the PO; returns the line id. */
    static long line(String po, String sku, String casePack, int pcs, int scanned) {
        ContentValues line = new ContentValues();
        line.put("po_no", po);
        line.put("main_id", TestSupport.addItem(sku, "48" + sku, "Item " + sku, casePack));
        line.put("pcs", pcs);
        line.put("scanned_qty", scanned);
        return Globals.db.insert("po_lines", null, line);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
