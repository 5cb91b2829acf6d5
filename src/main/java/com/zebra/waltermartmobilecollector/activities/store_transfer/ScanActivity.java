package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.ScanBaseActivity;

/**
 * Scans items into one stage of a transfer: CREATE, ALLOCATE (or SHIP) of a control number, or
 * RECEIVE of a TRF. Each scanned or typed barcode shows the item and its quantity so far; Save
 * stores the entered quantity, replacing the earlier one.
 */
public class ScanActivity extends ScanBaseActivity {
    private String mode, stage, controlNo, trfNo, from, to, instruction, barcode;
    private int isPerPiece;
    private Model item;
    private EditText edtBarcode, edtQty;
    private TextView sku, desc, qtySoFar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_scan);

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        stage = intent.getStringExtra("stage");
        controlNo = intent.getStringExtra("control_no");
        trfNo = intent.getStringExtra("trf_no");
        isPerPiece = intent.getIntExtra("is_per_piece", 1);
        BaseActivity.backInto = Service.MODE_IN.equals(mode) ? TransferInActivity.class : TransferOutActivity.class;

        edtBarcode = findViewById(R.id.txtBarcode);
        edtQty = findViewById(R.id.edtTxtQty);
        sku = findViewById(R.id.txtSKU);
        desc = findViewById(R.id.txtDesc);
        qtySoFar = findViewById(R.id.txtQty);

        ((TextView) findViewById(R.id.lblNumber)).setText(Service.MODE_IN.equals(mode) ? "TRF No :" : "Control No :");
        ((TextView) findViewById(R.id.txtNumber)).setText(Service.MODE_IN.equals(mode) ? trfNo : controlNo);
        ((TextView) findViewById(R.id.txtType)).setText(mode + " " + stage + " - " + (isPerPiece == 1 ? "Per Piece" : "Per Case"));

        // CREATE has its header from this store and the create form; the other stages take it
        // from the transfer once an item of it is scanned.
        if (Service.STAGE_CREATE.equals(stage))
            showHeader(Globals.getStoreCode(), intent.getStringExtra("to_store"), intent.getStringExtra("instruction"));
    }

    private void showHeader(String from, String to, String instruction) {
        this.from = from;
        this.to = to;
        this.instruction = instruction;
        ((TextView) findViewById(R.id.txtFromStore)).setText(from);
        ((TextView) findViewById(R.id.txtToStore)).setText(to);
        ((TextView) findViewById(R.id.txtInstruction)).setText(instruction);
    }

    @Override
    public boolean scanProcess(String code) {
        String scanned = code == null ? "" : code.trim();
        if (scanned.isEmpty()) return false;

        Model found = Service.MODE_IN.equals(mode)
                ? Service.scannedDetailsIn(scanned, trfNo, stage)
                : Service.scannedDetailsOut(scanned, isPerPiece, controlNo, stage);
        if (found == null) {
            showError("Item " + scanned + " is not in this transfer.");
            return false;
        }

        item = found;
        barcode = scanned;
        if (!Service.STAGE_CREATE.equals(stage)) showHeader(item.getFrom(), item.getTo(), item.getInstruction());
        edtBarcode.setText(scanned);
        sku.setText(item.getSku());
        desc.setText(item.getDescription());
        qtySoFar.setText(item.getQty() == null ? "0" : item.getQty());
        edtQty.setText("");
        edtQty.requestFocus();
        return true;
    }

    public void onCheck(View view) {
        scanProcess(edtBarcode.getText().toString());
    }

    public void onSave(View view) {
        if (item == null) {
            showError("Scan an item first.");
            return;
        }
        int qty = validateQty(edtQty);
        if (qty == -1) return;

        if (Service.MODE_IN.equals(mode))
            Service.updateScannedIn(stage, trfNo, item.getId(), qty, isPerPiece, from, to, instruction);
        else
            Service.updateScannedOut(controlNo, stage, item.getId(), qty, isPerPiece, from, to, instruction);
        // Looked up again to show the saved quantity.
        scanProcess(barcode);
    }

    /**
     * A finished CREATE goes on to its picked list; the other stages return to their menu.
     */
    public void onFinish(View view) {
        if (Service.STAGE_CREATE.equals(stage)) {
            startActivity(new Intent(this, CreateTransferActivity.class).putExtra("control_no", controlNo));
            finish();
            return;
        }
        onBackPressed();
    }
}
