/*
 * Counts one location's items. Each scan or typed entry is looked up in the local masterfile and
 * adds one piece to that SKU's entry, and the screen shows the current item and running totals.
 * Submit turns the entries into pass-file rows. Then, on a worker thread, it numbers the pass from
 * the files already on the FTP, uploads the file and returns to location selection.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.ScanBaseActivity;
import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Model;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.util.LinkedHashMap;

/**
 * Counts the items scanned or typed at Globals.selectedLocation, one piece each, and uploads them
 * as the location's next pass file.
 */
public class ScanActivity extends ScanBaseActivity {
    /**
     * The counted items by SKU; pas1 holds the pieces of this pass.
     */
    private final LinkedHashMap<String, Model> items = new LinkedHashMap<>();
    /**
     * All pieces of this pass, over every SKU.
     */
    private int totalQty = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcount_scan);
        backInto = null;
        ((TextView) findViewById(R.id.txtLocation)).setText(Globals.selectedLocation);
    }

    @Override
    public boolean scanProcess(String barcode) {
        // The key matches either the SKU or the barcode of a masterfile row.
        Model model = Service.getPas3Model(barcode.trim());
        if (null == model) {
            showError("Item not found!!!");
            return false;
        }
        // A repeated SKU reuses the stored entry, so scanning A twice and B once shows 2 SKUs and
        // 3 pieces.
        if (items.containsKey(model.getSku()))
            model = items.get(model.getSku());
        else
            items.put(model.getSku(), model);
        model.setPas1("" + (model.getPas1() + 1));
        totalQty++;

        ((TextView) findViewById(R.id.txtSKU)).setText(model.getSku());
        ((TextView) findViewById(R.id.txtDesc)).setText(model.getDesc());
        ((TextView) findViewById(R.id.txtQty)).setText("" + model.getPas1());
        ((TextView) findViewById(R.id.txtTotalSKU)).setText("" + items.size());
        ((TextView) findViewById(R.id.txtTotalQty)).setText("" + totalQty);
        return true;
    }

    /**
     * Counts the typed barcode or SKU as a scan.
     */
    public void onAdd(View view) {
        EditText edtTxt = findViewById(R.id.edtTxtSearch);
        // The field is cleared only when the entry was found, so a mistyped value stays for
        // correction.
        if (scanProcess(edtTxt.getText().toString()))
            edtTxt.setText("");
    }

    /**
     * Uploads /AIOS/PCOUNT/<location>_<pass>_<device>.txt, one "location,barcode,sku,pieces" row
     * per item.
     */
    public void onSubmit(View view) {
        if (items.isEmpty()) {
            showError("Nothing scanned!!!");
            return;
        }
        String location = Globals.selectedLocation;
        StringBuilder content = new StringBuilder();
        for (Model model : items.values())
            content.append(location).append(",").append(model.getBarcode()).append(",").append(model.getSku()).append(",").append(model.getPas1()).append("\n");

        // The rows are built on the UI thread before the task starts; the task only lists, uploads
        // and reports.
        Helper.showLoading();
        runThread(() -> {
            // The pass number is taken at submit time: with MAIN_1_dev.txt and MAIN_2_dev.txt in
            // the folder, this upload becomes pass 3 of MAIN.
            int passNo = Service.getPassNo(FTP.getFiles("/AIOS/PCOUNT/"), location);
            FTP.upload("/AIOS/PCOUNT/" + location + "_" + passNo + "_" + Globals.name + ".txt", content.toString());
            Helper.closeLoading();
            // The success dialog cannot be cancelled; OK opens location selection and finishes
            // this screen.
            runOnUiThread(() -> Helper.showSuccess(this, LocationSelectionActivity.class, "Pass " + passNo + " submitted."));
        });
    }
}
