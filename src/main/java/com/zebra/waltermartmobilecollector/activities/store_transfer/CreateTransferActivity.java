/*
 * Either starts a new outbound store transfer or, when opened with a control_no extra, shows that
 * transfer's picked list for printing. In create mode a new control number is generated in the
 * background from the highest staged sequence while the user fills in store, instruction and case
 * or piece mode. Each of those inputs calls startScanning, which launches ScanActivity with stage
 * CREATE once every check passes. Interrupted CREATE transfers can be resumed from a dialog, and
 * isStartingScan keeps several triggers from launching scanning twice.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.util.ArrayList;

public class CreateTransferActivity extends StoreTransferActivity {

    private TextView txtControlNo;
    private AutoCompleteTextView store;
    private EditText instruction;
    private CheckBox caseMode;
    private CheckBox pieceMode;
    private RecyclerView rvItems;
    private TextView txtTotals;
    private ReportLineAdaptor adaptor;

    /**
     * Null until resolveControlNo finishes, and startScanning refuses to proceed while it is null.
     */
    private String controlNo;
    private boolean isStartingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_transfer_create);

        BaseActivity.backInto = TransferOutActivity.class;
        txtControlNo = findViewById(R.id.txtControlNo);
        store = findViewById(R.id.spinnerStore);
        instruction = findViewById(R.id.edtInstruction);
        caseMode = findViewById(R.id.chkCase);
        pieceMode = findViewById(R.id.chkPiece);
        rvItems = findViewById(R.id.rvItems);
        txtTotals = findViewById(R.id.txtTotals);

        adaptor = new ReportLineAdaptor();
        rvItems.setLayoutManager(new LinearLayoutManager(this));
        rvItems.setAdapter(adaptor);

        // A control_no extra switches the screen to review mode and skips the create form
        // entirely.
        String reviewControlNo = getIntent().getStringExtra("control_no");
        if (reviewControlNo != null && !reviewControlNo.isEmpty()) {
            enterReviewMode(reviewControlNo);
            return;
        }
        setupCreateForm();
    }

    private void setupCreateForm() {
        findViewById(R.id.btnPrintPickedList).setVisibility(View.GONE);

        resolveControlNo();

        // Resume is offered only when local CREATE transfers exist.
        if (!Service.getOutControlNumbers("CREATE").isEmpty())
            findViewById(R.id.btnResume).setVisibility(View.VISIBLE);

        // Piece mode is the default for a new transfer.
        pieceMode.setChecked(true);
        // Case and piece act as a pair, and each click also tries to start scanning quietly.
        caseMode.setOnClickListener(v -> {
            caseMode.setChecked(true);
            pieceMode.setChecked(false);
            startScanning(false);
        });
        pieceMode.setOnClickListener(v -> {
            pieceMode.setChecked(true);
            caseMode.setChecked(false);
            startScanning(false);
        });

        if (Service.hasStores()) {
            store.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, Service.getStores()));
        }

        store.setOnClickListener(v -> store.showDropDown());
        store.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                store.showDropDown();
        });
        // Picking a store, leaving the instruction field or pressing Done/Enter all try to start
        // scanning; only Done/Enter shows validation errors, so the other triggers launch scanning
        // only when the form is already complete.
        store.setOnItemClickListener((parent, view, position, id) -> startScanning(false));
        instruction.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                startScanning(false);
        });
        instruction.setOnEditorActionListener((v, actionId, event) -> {
            // A key event counts only on ACTION_DOWN, so the matching key-up does not trigger a
            // second start.
            boolean isEnter = event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_DONE
                || isEnter) {
                startScanning(true);
                return true;
            }
            return false;
        });
    }

    private void enterReviewMode(String controlNo) {
        this.controlNo = controlNo;
        txtControlNo.setText(controlNo);
        ((TextView) findViewById(R.id.txtTitle)).setText("Picked List");
        // Every create-form input and the start button are hidden, so only the list, totals and
        // print button remain.
        int[] formViews = {
            R.id.lblStore, R.id.spinnerStore,
            R.id.lblInstruction, R.id.edtInstruction,
            R.id.lblMode, R.id.chkCase, R.id.chkPiece,
            R.id.btnStartScanning
        };
        for (int id : formViews)
            findViewById(id).setVisibility(View.GONE);
        txtTotals.setVisibility(View.VISIBLE);
        findViewById(R.id.rvHeader).setVisibility(View.VISIBLE);
        rvItems.setVisibility(View.VISIBLE);
        findViewById(R.id.btnPrintPickedList).setVisibility(View.VISIBLE);
        loadPickedList();
    }

    private void loadPickedList() {
        ArrayList<String[]> lines = Service.getCreatePickedLines(controlNo);
        // totals[0] is shown as the SKU count and totals[2] as the quantity; print is enabled only
        // when at least one picked line exists.
        int[] totals = Service.getOutTotals(controlNo, "CREATE");

        adaptor.setList(lines);
        txtTotals.setText("Total SKU: " + totals[0] + "     Total Qty: " + totals[2]);
        findViewById(R.id.btnPrintPickedList).setEnabled(!lines.isEmpty());
    }

    public void onStartScanning(View v) {
        startScanning(true);
    }

    public void onContinueTransfer(View v) {
        ArrayList<String> controls = Service.getOutControlNumbers("CREATE");
        if (controls.isEmpty()) {
            showError("No interrupted transfer to continue.");
            return;
        }
        // The tapped entry is turned into a control number with Service.getControlNo before
        // resuming.
        buildListDialog("Continue Transfer", controls, (d, which) -> {
            String resumeControlNo = Service.getControlNo(controls.get(which));
            d.dismiss();
            resumeScanning(resumeControlNo);
        }).show();
    }

    private void resumeScanning(String resumeControlNo) {
        if (isStartingScan)
            return;
        // The stored header supplies the to store, instruction and mode, so resuming needs no form
        // input; header[3] equal to "1" means per piece.
        String[] header = Service.getOutHeader(resumeControlNo, "CREATE");
        if (header == null) {
            showError("Unable to load transfer details.");
            return;
        }
        // Set only after the header loads, so a failed lookup still allows another try.
        isStartingScan = true;
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("mode", "OUT");
        intent.putExtra("stage", "CREATE");
        intent.putExtra("control_no", resumeControlNo);
        intent.putExtra("to_store", header[1]);
        intent.putExtra("instruction", header[2]);
        intent.putExtra("is_per_piece", "1".equals(header[3]) ? 1 : 0);
        startActivity(intent);
        finish();
    }

    private void resolveControlNo() {
        Helper.showLoading();
        new Thread(() -> {
            // Stays 0 when the staging lookup fails, and generateControlNo then works from that 0.
            int ftpMaxSequence = 0;
            // The control prefix and the CREATE scans' from store need this store's code.
            if (Globals.getStoreCode() == null) try { FTP.fetchStoreCode(); } catch (Exception ignored) {}
            try {
                ftpMaxSequence = StagingService.maxSequence(Service.controlPrefix());
            } catch (Exception ignored) {
            }
            int maxSequence = ftpMaxSequence;
            runOnUiThread(() -> {
                // controlNo is assigned on the UI thread, the same thread the listeners read it
                // on.
                controlNo = Service.generateControlNo(maxSequence);
                txtControlNo.setText(controlNo);
                Helper.closeLoading();
            });
        }).start();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: control number ready, store
     * masterfile imported, item masterfile imported, instruction not blank, store text resolving
     * to a code, and that code existing. When showErrors is false every failure returns silently,
     * e.g. picking a store on a half-filled form does nothing.
     */
    private void startScanning(boolean showErrors) {
        if (isStartingScan)
            return;
        if (controlNo == null) {
            if (showErrors)
                showError("Control number is not ready yet.");
            return;
        }
        if (!Service.hasStores()) {
            if (showErrors)
                showError("No imported store masterfile yet. Update Store MF first.");
            return;
        }
        if (!Service.hasItemMaster()) {
            if (showErrors)
                showError("No imported item masterfile yet. Update Item MF first.");
            return;
        }
        String specialInstruction = instruction.getText().toString().trim();
        if (specialInstruction.isEmpty()) {
            if (showErrors)
                instruction.setError("This is required");
            return;
        }
        // Service.getStoreCode maps the typed or picked store text to a code; an empty result
        // counts as no store entered.
        String toStore = Service.getStoreCode(store.getText().toString());
        if (toStore.isEmpty()) {
            if (showErrors)
                store.setError("This is required");
            return;
        }
        if (!Service.hasStoreCode(toStore)) {
            if (showErrors) {
                store.setError("Store code not found");
                showError("Store code not found.");
            }
            return;
        }
        // Set before launching, so any trigger firing before finish is ignored.
        isStartingScan = true;
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("mode", "OUT");
        intent.putExtra("stage", "CREATE");
        intent.putExtra("control_no", controlNo);
        intent.putExtra("to_store", toStore);
        intent.putExtra("instruction", specialInstruction);
        intent.putExtra("is_per_piece", pieceMode.isChecked() ? 1 : 0);
        startActivity(intent);
        finish();
    }

    public void onPrintPickedList(View v) {
        // Nothing prints while the control number is unset.
        if (controlNo == null)
            return;
        printPickedListAndStage(controlNo, TransferOutActivity.class);
    }
}
