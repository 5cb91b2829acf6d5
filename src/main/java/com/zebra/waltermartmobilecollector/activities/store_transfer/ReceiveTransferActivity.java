/*
 * Screen for choosing a TRF from the local masterfile before receiving, with an option to scan by
 * case or by piece. The dropdown is filled synchronously from Service. Any change to the typed or
 * picked number refreshes the from-store, to-store and instruction fields through showSelected.
 * onStartScanning checks that the number has a header, then opens ScanActivity for the IN receive
 * stage with the counting mode, and closes this screen.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;

public class ReceiveTransferActivity extends StoreTransferActivity {
    private AutoCompleteTextView trf;
    private TextView fromStore, toStore, instruction;
    private CheckBox caseMode, pieceMode;
    private ArrayList<String> trfs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_transfer_receive);
        BaseActivity.backInto = TransferInActivity.class;

        trf = findViewById(R.id.spinnerTrf);
        fromStore = findViewById(R.id.txtFromStore);
        toStore = findViewById(R.id.txtToStore);
        instruction = findViewById(R.id.txtInstruction);

        caseMode = findViewById(R.id.chkCase);
        pieceMode = findViewById(R.id.chkPiece);
        // Per-piece counting is the default.
        pieceMode.setChecked(true);

        // The two checkboxes act as a radio pair
        caseMode.setOnClickListener(v -> { caseMode.setChecked(true); pieceMode.setChecked(false); });
        // Clicking an already-checked box would normally uncheck it, so each click forces its own
        // box on and the other off; one box always stays checked.
        pieceMode.setOnClickListener(v -> { pieceMode.setChecked(true); caseMode.setChecked(false); });

        trf.setOnClickListener(v -> trf.showDropDown());
        // Unlike the match screen, losing focus here triggers nothing.
        trf.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) trf.showDropDown();
        });
        // Picking from the list refreshes the header and closes the keyboard.
        trf.setOnItemClickListener((parent, view, position, id) -> {
            showSelected();
            hideKeyboard(trf);
        });
        trf.setOnEditorActionListener((v, actionId, event) -> {
            // Only the key-down half of Enter is accepted, so one press acts once.
            boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnter) {
                showSelected();
                hideKeyboard(trf);
                return true;
            }
            return false;
        });
        trf.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Each edit reloads the header, so a partly typed number clears the fields until it
            // matches.
            @Override public void afterTextChanged(Editable s) { showSelected(); }
        });

        loadTrfNumbers();
    }

    public void onStartScanning(View v) {
        String trfNo = getSelectedTrf();
        // The TRF must have a header in the masterfile; otherwise scanning does not start.
        if (trfNo.isEmpty() || Service.getInHeader(trfNo) == null) { showError("TRF number not found in the transfer masterfile."); return; }
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("mode", "IN");
        intent.putExtra("stage", "RECEIVE");
        intent.putExtra("trf_no", trfNo);
        // Passed as 1 for per-piece and 0 for per-case.
        intent.putExtra("is_per_piece", pieceMode.isChecked() ? 1 : 0);
        startActivity(intent);
        // Closing this screen means going back from scanning does not return here.
        finish();
    }

    private void loadTrfNumbers() {
        // Runs on the main thread; an empty list shows an error with TransferInActivity as the
        // target and skips setting the dropdown.
        trfs = Service.getTrfNumbersPlain();
        if (trfs.isEmpty()) { Helper.showError(this, TransferInActivity.class, "No imported TRF masterfile yet. Update Transfer MF first."); return; }
        trf.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, trfs));
    }

    private void showSelected() {
        String trfNo = getSelectedTrf();
        String[] header = trfNo.isEmpty() ? null : Service.getInHeader(trfNo);
        // An unknown or empty number clears all three header fields.
        if (header == null) { fromStore.setText(""); toStore.setText(""); instruction.setText(""); return; }
        fromStore.setText(header[0]); toStore.setText(header[1]); instruction.setText(header[2]);
    }

    /**
     * Trims the typed text and resolves it through Service.getTrfNo; an empty result means no TRF
     * is chosen.
     */
    private String getSelectedTrf() { return Service.getTrfNo(trf.getText().toString().trim()); }
}
