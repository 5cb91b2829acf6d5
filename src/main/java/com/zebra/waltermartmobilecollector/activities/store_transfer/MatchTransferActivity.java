/*
 * Screen for the match stage of an incoming transfer: the user picks a TRF number, then reviews
 * its header, totals and lines, and sets final quantities. loadTrfNumbers builds the choice list
 * in the background from the staging service merged with local numbers. It also records whether
 * the staging service could be reached. Choosing a TRF goes through onTrfSelected, which imports
 * that TRF from staging once when reachable and then calls showSelected, which reloads everything
 * from Service. Row taps open the edit dialog and long presses open the delete dialog; each change
 * is written through Service and followed by showSelected. onSendData checks every line and fills
 * in missing final quantities before sending.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.annotation.SuppressLint;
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

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

public class MatchTransferActivity extends StoreTransferActivity {
    private AutoCompleteTextView trf;
    private TextView fromStore, toStore, instruction, totalSku, totalBox, totalPcs;
    private MatchLineAdaptor adaptor;
    private ArrayList<String> trfs = new ArrayList<>();
    /**
     * Set true only when the staging list call returned without throwing; while false, selecting a
     * TRF never imports.
     */
    private boolean ftpAvailable = false;
    /**
     * Remembers the last TRF selected so that repeated focus changes or Enter presses for the same
     * number do not import it again.
     */
    private String importedTrf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_transfer_match);
        BaseActivity.backInto = TransferInActivity.class;

        trf = findViewById(R.id.spinnerTrf);
        fromStore = findViewById(R.id.txtFromStore);
        toStore = findViewById(R.id.txtToStore);
        instruction = findViewById(R.id.txtInstruction);
        totalSku = findViewById(R.id.txtTotalSku);
        totalBox = findViewById(R.id.txtTotalBox);
        totalPcs = findViewById(R.id.txtTotalPcs);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A tap on a row goes to the final-qty editor and a long press goes to the delete prompt.
        recyclerView.setAdapter(adaptor = new MatchLineAdaptor(this::showEditReceivedDialog, this::showDeleteLineDialog));

        trf.setOnClickListener(v -> trf.showDropDown());
        // Losing focus counts as a selection, so a typed number is acted on when the user leaves
        // the field.
        trf.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) trf.showDropDown();
            else onTrfSelected();
        });
        trf.setOnItemClickListener((parent, view, position, id) -> onTrfSelected());
        trf.setOnEditorActionListener((v, actionId, event) -> {
            // Only the key-down half of Enter is accepted, so one hardware press triggers a single
            // selection.
            boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnter) {
                onTrfSelected();
                return true;
            }
            return false;
        });
        trf.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Every edit refreshes the display from local data only; importing happens just in
            // onTrfSelected.
            @Override public void afterTextChanged(Editable s) { showSelected(); }
        });

        loadTrfNumbers();
    }

    public void onSendData(View v) {
        String trfNo = getSelectedTrf();
        if (trfNo.isEmpty()) { showError("Input or select TRF number first."); return; }
        ArrayList<String[]> lines = Service.getInMatchLines(trfNo);
        // Mismatched lines must have a final qty before sending
        for (String[] line : lines) {
            int receivedQty = parseQty(line[4]);
            int trfQty = parseQty(line[5]);
            // Counts as empty when null, blank or exactly "0"; "0.0" is not treated as empty.
            boolean finalQtyEmpty = line[6] == null || line[6].trim().isEmpty() || line[6].equals("0");
            // Lines with nothing received are skipped. For example, received 8 against TRF 10 with
            // a blank final stops the send.
            if (receivedQty > 0 && receivedQty != trfQty && finalQtyEmpty) { showError("SKU " + line[2] + " has a quantity mismatch. Please input the final qty before sending."); return; }
        }
        // Matched lines without a final qty take the received qty
        for (String[] line : lines) {
            int receivedQty = parseQty(line[4]);
            int trfQty = parseQty(line[5]);
            boolean finalQtyEmpty = line[6] == null || line[6].trim().isEmpty() || line[6].equals("0");
            if (receivedQty > 0 && receivedQty == trfQty && finalQtyEmpty) Service.updateInMatch(trfNo, line[0], receivedQty);
        }
        sendIn(trfNo, TransferInActivity.class);
    }

    private void loadTrfNumbers() {
        Helper.showLoading();
        new Thread(() -> {
            ArrayList<String> staged = null;
            // Any failure leaves staged null, which later marks staging as unreachable.
            try { staged = StagingService.listInTrfNumbers(); } catch (Exception ignored) {}
            // The set removes numbers found in both sources while keeping each number once; the
            // result is then sorted.
            LinkedHashSet<String> merged = new LinkedHashSet<>();
            if (staged != null) merged.addAll(staged);
            merged.addAll(Service.getInTrfNumbersPlain("RECEIVE"));
            ArrayList<String> loaded = new ArrayList<>(merged);
            Collections.sort(loaded);
            boolean reachable = staged != null;
            runOnUiThread(() -> {
                Helper.closeLoading();
                // ftpAvailable and the dropdown are left unchanged when no numbers exist.
                if (loaded.isEmpty()) { Helper.showError(this, TransferInActivity.class, "No TRF available for Match Transfer."); return; }
                ftpAvailable = reachable;
                trfs = loaded;
                trf.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, trfs));
            });
        }).start();
    }

    private void onTrfSelected() {
        String trfNo = getSelectedTrf();
        if (trfNo.isEmpty() || trfNo.equals(importedTrf)) { showSelected(); return; }
        // Recorded before the import, even if staging is unreachable or the import fails, so the
        // same number is not retried until a different TRF is chosen.
        importedTrf = trfNo;
        if (!ftpAvailable) { showSelected(); return; }
        Helper.showLoading();
        new Thread(() -> {
            // Import errors are ignored; showSelected then shows whatever local data exists for
            // the TRF.
            try { StagingService.importInToLocal(trfNo); } catch (Exception ignored) {}
            runOnUiThread(() -> { Helper.closeLoading(); showSelected(); });
        }).start();
    }

    private void showSelected() {
        String trfNo = getSelectedTrf();
        String[] header = trfNo.isEmpty() ? null : Service.getInHeader(trfNo);
        // An unknown or empty TRF clears the header, zeroes the totals and empties the list.
        if (header == null) { fromStore.setText(""); toStore.setText(""); instruction.setText(""); totalSku.setText("0"); totalBox.setText("0"); totalPcs.setText("0"); adaptor.setList(new ArrayList<>()); return; }
        fromStore.setText(header[0]); toStore.setText(header[1]); instruction.setText(header[2]);
        // The totals array is read as SKU count at 0, boxes at 1 and pieces at 2.
        int[] totals = Service.getInTotals(trfNo);
        totalSku.setText(String.valueOf(totals[0])); totalBox.setText(String.valueOf(totals[1])); totalPcs.setText(String.valueOf(totals[2]));
        adaptor.setList(Service.getInMatchLines(trfNo));
    }

    /**
     * An empty result from Service.getTrfNo is treated everywhere in this class as "no TRF
     * chosen".
     */
    private String getSelectedTrf() { return Service.getTrfNo(trf.getText().toString().trim()); }

    @SuppressLint("SetTextI18n")
    private void showEditReceivedDialog(String[] line) {
        int receivedQty = parseQty(line[4]);
        int trfQty = parseQty(line[5]);
        // No dialog opens when received equals TRF qty; for example, 5 and 5 saves a final of 5 at
        // once.
        if (receivedQty == trfQty) { Service.updateInMatch(getSelectedTrf(), line[0], receivedQty); showSelected(); showSuccess("Qty matched. Final qty auto-saved as " + receivedQty + "."); return; }
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.dialog_auto_matching_edit, null);
        ((TextView) view.findViewById(R.id.txtMessage2)).setText("Edit Final Qty");
        ((TextView) view.findViewById(R.id.txt4)).setText("Final Qty :");
        ((TextView) view.findViewById(R.id.txtPas3SKU)).setText(line[2]);
        ((TextView) view.findViewById(R.id.txtPas3Barcode)).setText(line[1]);
        ((TextView) view.findViewById(R.id.txtPas3Desc)).setText(line[3]);
        @SuppressLint("CutPasteId")
        EditText qty = view.findViewById(R.id.edtTxtPas3Qty);
        // Prefilled with the current final and fully selected, so the first keystroke replaces it.
        qty.setText(line[6]);
        qty.selectAll();
        // Not cancelable, so only the two buttons close it.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();
        view.findViewById(R.id.btnPas3Cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btnPas3Save).setOnClickListener(v -> {
            // A result of -1 leaves the dialog open without saving.
            int newQty = validateQty(qty); if (newQty == -1) return;
            Service.updateInMatch(getSelectedTrf(), line[0], newQty); showSelected(); dialog.dismiss(); showSuccess("Successfully saved.");
        });
        dialog.show();
    }

    private void showDeleteLineDialog(String[] line) {
        String trfNo = getSelectedTrf();
        // Without a selected TRF, the long press does nothing.
        if (trfNo.isEmpty()) return;
        // The line is deleted by its key at index 0, then the list and totals are reloaded.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Delete Item").setMessage("Remove SKU " + line[2] + " from this transfer?").setNegativeButton("No", null).setPositiveButton("Yes", (d, i) -> { Service.deleteInLine(trfNo, line[0]); showSelected(); showSuccess("Item removed."); }).show();
    }

    /**
     * Same parsing as the adapter: truncates decimals and maps null or bad text to 0.
     */
    private int parseQty(String value) { try { return (int) Double.parseDouble(value); } catch (Exception e) { return 0; } }
}
