/*
 * Lets the user pick an allocated transfer-out control number, review its lines and totals, set
 * final quantities or delete lines, and then send it. Control numbers come from two sources,
 * merged on a background thread: FTP staging files at the ALLOCATE stage and local ALLOCATE
 * records. Choosing a number can happen by a list tap, by Done/Enter, or by leaving the field.
 * When the FTP listing worked, choosing first downloads that transfer's CREATE and ALLOCATE
 * staging files into local storage, then refreshes the header, totals and lines from Service.
 * Edits and deletes write through Service and then redraw the same view.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

public class ShipTransferActivity extends StoreTransferActivity {
    private AutoCompleteTextView control;
    private TextView toStore, instruction, totalSku, totalBox, totalPcs;
    private ShipLineAdaptor adaptor;
    private ArrayList<String> controls = new ArrayList<>();
    /**
     * Set only when the FTP listing of staged control numbers succeeded; while false, choosing a
     * number never starts an FTP import.
     */
    private boolean ftpAvailable = false;
    /**
     * Last control number an import was started for. Repeated selection events for the same
     * number, such as a list tap followed by focus loss, therefore import only once. It is reset
     * to null after a failed import.
     */
    private String importedControl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_transfer_ship);
        backInto = TransferOutActivity.class;

        control = findViewById(R.id.spinnerControl);
        toStore = findViewById(R.id.txtToStore);
        instruction = findViewById(R.id.txtInstruction);
        totalSku = findViewById(R.id.txtTotalSku);
        totalBox = findViewById(R.id.txtTotalBox);
        totalPcs = findViewById(R.id.txtTotalPcs);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adaptor's two callbacks open the final-qty editor and the delete confirmation, each
        // given the row's String array.
        adaptor = new ShipLineAdaptor(this::showEditFinalDialog, this::showDeleteLineDialog);
        recyclerView.setAdapter(adaptor);

        control.setOnClickListener(v -> control.showDropDown());

        // Show the list on focus; leaving the field counts as a selection.
        control.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) control.showDropDown();
            else onControlSelected();
        });

        control.setOnItemClickListener((parent, view, position, id) -> onControlSelected());
        control.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter arrives with a KeyEvent, and only its ACTION_DOWN counts, so one
            // press does not select twice; an IME Done can come with a null event, hence the null
            // check.
            boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnter) {
                onControlSelected();
                return true;
            }
            return false;
        });

        control.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Redraws on every text change, so a typed number with an allocated header shows at
            // once and clearing the field empties the view.
            @Override public void afterTextChanged(Editable s) { showSelectedHeader(); }
        });

        loadControls();
    }

    private void loadControls() {
        Helper.showLoading();
        new Thread(() -> {
            ArrayList<String> staged = null;
            // A failure here leaves staged null instead of aborting, so local numbers still load
            // and FTP imports stay off.
            try { staged = StagingService.listControlNumbers(StagingService.STAGE_NO_ALLOCATE); }
            catch (Exception ignored) {}

            // Numbers found in both sources appear once, and the sort orders them; e.g. staged [B,
            // A] and local [A, C] give [A, B, C].
            LinkedHashSet<String> merged = new LinkedHashSet<>();
            if (staged != null) merged.addAll(staged);
            merged.addAll(Service.getOutControlNumbersPlain("ALLOCATE"));
            ArrayList<String> loaded = new ArrayList<>(merged);
            Collections.sort(loaded);
            boolean available = staged != null;
            runOnUiThread(() -> {
                Helper.closeLoading();
                // The screen is abandoned with an error only when neither source has any number.
                if (loaded.isEmpty()) {
                    Helper.showError(this, TransferOutActivity.class, "No allocated transfer available for shipping.");
                    return;
                }
                // State is assigned on the UI thread, where the listeners that read ftpAvailable
                // and controls run.
                ftpAvailable = available;
                this.controls = loaded;
                control.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, controls));
            });
        }).start();
    }

    private void onControlSelected() {
        hideKeyboard(control);
        String controlNo = getSelectedControl();
        // Import only when FTP listing worked, a number is entered, and it differs from the last
        // one imported.
        if (ftpAvailable && !controlNo.isEmpty() && !controlNo.equals(importedControl)) {
            importedControl = controlNo;
            Helper.showLoading();
            new Thread(() -> {
                // On an import error the locally stored lines are shown, the error is told, and
                // picking the number again tries the import again.
                try { StagingService.importAllStages(controlNo); }
                catch (Exception e) {
                    runOnUiThread(() -> importedControl = null);
                    showErrorInThread(e.getMessage());
                }
                // Runs after success or a caught failure, so loading closes and the view shows
                // whatever local rows exist.
                runOnUiThread(() -> {
                    Helper.closeLoading();
                    showSelectedHeader();
                });
            }).start();
        } else {
            showSelectedHeader();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSelectedHeader();
    }

    public void onSendData(View v) {
        // Stops with an error when no number is entered or it has no ALLOCATE header.
        if (!hasSelectedAllocatedControl("sending")) return;

        // Auto-copy the saved allocate qty into final rows where there is no difference and no final qty.
        String controlNo = getSelectedControl();
        // Index 4 is create qty, 5 allocate qty and 6 saved final qty. E.g. create 10, allocate 10
        // and final blank or "0" sets final to 10; create 10, allocate 8 leaves the row for the
        // user.
        for (String[] line : Service.getOutShipLines(controlNo)) {
            int createQty = parseQty(line[4]);
            int allocateQty = parseQty(line[5]);
            boolean finalQtyEmpty = line[6]==null || line[6].trim().isEmpty() || line[6].equals("0");
            if (createQty==allocateQty && finalQtyEmpty) Service.updateFinalOut(controlNo, line[0], allocateQty);
        }
        sendOut(controlNo, TransferOutActivity.class);
    }

    private void showSelectedHeader() {
        String controlNo = getSelectedControl();
        // An empty number and a number with no ALLOCATE header both reset to blank labels, zero
        // totals and an empty list.
        if (controlNo.isEmpty()) {
            toStore.setText("");
            instruction.setText("");
            totalSku.setText("0");
            totalBox.setText("0");
            totalPcs.setText("0");
            adaptor.setList(new ArrayList<>());
            return;
        }

        String[] header = Service.getOutHeader(controlNo, "ALLOCATE");
        if (header != null) {
            toStore.setText(header[1]);
            instruction.setText(header[2]);
            // The totals hold the SKU count, box count and piece count, in that order.
            int[] totals = Service.getOutTotals(controlNo, "ALLOCATE");
            totalSku.setText(String.valueOf(totals[0]));
            totalBox.setText(String.valueOf(totals[1]));
            totalPcs.setText(String.valueOf(totals[2]));
            adaptor.setList(Service.getOutShipLines(controlNo));
        } else {
            toStore.setText("");
            instruction.setText("");
            totalSku.setText("0");
            totalBox.setText("0");
            totalPcs.setText("0");
            adaptor.setList(new ArrayList<>());
        }
    }

    /**
     * Callers treat an empty result as nothing selected.
     */
    private String getSelectedControl() { return Service.getControlNo(control.getText().toString().trim()); }

    private boolean hasSelectedAllocatedControl(String action) {
        String controlNo = getSelectedControl();
        if (controlNo.isEmpty()) {
            showError("Input or select control number first.");
            return false;
        }
        // A number can be typed freely, so it is checked against the local ALLOCATE header before
        // any action.
        if (Service.getOutHeader(controlNo, "ALLOCATE")==null) {
            showError("No allocated transfer available for " + action + ".");
            return false;
        }
        return true;
    }

    private void showEditFinalDialog(String[] line) {
        int createQty = parseQty(line[4]);
        int allocateQty = parseQty(line[5]);
        // Matching create and allocate quantities need no final qty, because sending copies the
        // allocate qty into such rows.
        if (createQty==allocateQty) {
            showSuccess("Qty matched. No final qty input needed.");
            return;
        }

        View v = getLayoutInflater().inflate(R.layout.dialog_auto_matching_edit, null);
        ((TextView) v.findViewById(R.id.txtMessage2)).setText("Edit Final Qty");
        ((TextView) v.findViewById(R.id.txt4)).setText("Final Qty :");
        ((TextView) v.findViewById(R.id.txtPas3SKU)).setText(line[2]);
        ((TextView) v.findViewById(R.id.txtPas3Barcode)).setText(line[1]);
        ((TextView) v.findViewById(R.id.txtPas3Desc)).setText(line[3]);
        EditText qty = v.findViewById(R.id.edtTxtPas3Qty);
        // The text is pre-selected so typing replaces it.
        qty.setText(displayQty(line[6]));
        qty.selectAll();

        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(v).create();
        v.findViewById(R.id.btnPas3Cancel).setOnClickListener(x -> dialog.dismiss());
        v.findViewById(R.id.btnPas3Save).setOnClickListener(x -> {
            // A result of -1 means rejected input; the dialog then stays open for another try.
            int newQty = validateQty(qty);
            if (newQty==-1) return;
            // The control number is read again at save time from the field's current text.
            Service.updateFinalOut(getSelectedControl(), line[0], newQty);
            showSelectedHeader();
            dialog.dismiss();
            showSuccess("Successfully saved.");
        });
        dialog.show();
    }

    private void showDeleteLineDialog(String[] line) {
        String controlNo = getSelectedControl();
        // Nothing happens when no number is selected.
        if (controlNo.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Delete Item")
                .setMessage("Remove SKU " + line[2] + " from this transfer?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (d,i)-> {
                    Service.deleteOutLine(controlNo, line[0]);
                    showSelectedHeader();
                    showSuccess("Item removed.");
                }).show();
    }

    private String displayQty(String finalQty) {
        // Null or blank gives an empty field; any other value, "0" included, is shown as is.
        return finalQty==null || finalQty.trim().isEmpty() ? "" : finalQty;
    }

    private int parseQty(String value) {
        // Truncates toward zero, e.g. "12.9" gives 12; null, blank or non-numeric text gives 0.
        try { return (int) Double.parseDouble(value); } catch (Exception ignored) {}
        return 0;
    }
}
