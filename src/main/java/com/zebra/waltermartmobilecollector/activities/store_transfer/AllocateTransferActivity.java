/*
 * Lets the user pick a created store transfer and start scanning it for allocation. On start it
 * gathers control numbers in the background from the staging service and from local CREATE
 * records, merges them without duplicates, sorts them and fills a spinner behind a prompt entry.
 * Choosing a control imports it from staging to local when staging answered, then shows its to
 * store, instruction and case or piece mode. Starting a scan passes the chosen control and mode to
 * ScanActivity with stage ALLOCATE and closes this screen.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

public class AllocateTransferActivity extends StoreTransferActivity {

    private Spinner control;
    private TextView toStore;
    private TextView instruction;
    private CheckBox caseMode;
    private CheckBox pieceMode;
    private ArrayList<String> controls = new ArrayList<>();
    private boolean ftpAvailable = false;
    private boolean spinnerInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_transfer_allocate);

        BaseActivity.backInto = TransferOutActivity.class;
        control = findViewById(R.id.spinnerControl);
        toStore = findViewById(R.id.txtToStore);
        instruction = findViewById(R.id.txtInstruction);
        caseMode = findViewById(R.id.chkCase);
        pieceMode = findViewById(R.id.chkPiece);

        // The two check boxes act as a pair: a click always checks the one clicked and clears the
        // other.
        caseMode.setOnClickListener(v -> {
            caseMode.setChecked(true);
            pieceMode.setChecked(false);
        });
        pieceMode.setOnClickListener(v -> {
            pieceMode.setChecked(true);
            caseMode.setChecked(false);
        });
        control.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignore the first selection event fired when the spinner is populated
                if (!spinnerInitialized) {
                    spinnerInitialized = true;
                    return;
                }
                onControlSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadControls();
    }

    private void loadControls() {
        Helper.showLoading();
        new Thread(() -> {
            // staged stays null when the staging call throws, and that null later marks staging as
            // unreachable.
            ArrayList<String> staged = null;
            try {
                staged = StagingService.listControlNumbers(StagingService.STAGE_NO_CREATE);
            } catch (Exception ignored) {
            }

            // LinkedHashSet drops control numbers present in both sources before sorting.
            LinkedHashSet<String> merged = new LinkedHashSet<>();
            if (staged != null)
                merged.addAll(staged);
            merged.addAll(Service.getOutControlNumbersPlain("CREATE"));
            ArrayList<String> loaded = new ArrayList<>(merged);
            Collections.sort(loaded);
            boolean reachable = staged != null;
            runOnUiThread(() -> {
                Helper.closeLoading();
                // An empty result shows an error and leaves the spinner unfilled.
                if (loaded.isEmpty()) {
                    Helper.showError(this, TransferOutActivity.class, "No created transfer available for allocation.");
                    return;
                }
                ftpAvailable = reachable;
                controls = loaded;
                // The prompt entry comes first, so the spinner starts on it; getSelectedControl
                // treats any entry starting with -- as no selection.
                ArrayList<String> withPrompt = new ArrayList<>();
                withPrompt.add("-- Select Control No --");
                withPrompt.addAll(controls);
                control.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, withPrompt));
            });
        }).start();
    }

    private void onControlSelected() {
        // Without staging there is nothing to import, so the header comes straight from local
        // data.
        if (controls.isEmpty() || !ftpAvailable) {
            showSelectedHeader();
            return;
        }
        String controlNo = getSelectedControl();
        if (controlNo.isEmpty()) {
            showSelectedHeader();
            return;
        }
        Helper.showLoading();
        new Thread(() -> {
            try {
                // A failed import is ignored; the header is still read from whatever local data
                // exists.
                StagingService.importToLocal(controlNo, StagingService.STAGE_NO_CREATE, "CREATE");
            } catch (Exception ignored) {
            }
            runOnUiThread(() -> {
                Helper.closeLoading();
                showSelectedHeader();
            });
        }).start();
    }

    public void onStartScanning(View v) {
        if (controls.size() == 0) {
            showError("No created transfer available for allocation.");
            return;
        }
        String controlNo = getSelectedControl();
        if (controlNo.isEmpty()) {
            showError("Please select a control number first.");
            return;
        }
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("mode", "OUT");
        intent.putExtra("stage", "ALLOCATE");
        intent.putExtra("control_no", controlNo);
        // is_per_piece is 1 when piece mode is checked, else 0.
        intent.putExtra("is_per_piece", pieceMode.isChecked() ? 1 : 0);
        startActivity(intent);
        // finish ends this screen, so going back from scanning does not return here.
        finish();
    }

    private void showSelectedHeader() {
        // With no control chosen the fields and both modes are cleared.
        if (controls.size() == 0 || getSelectedControl().isEmpty()) {
            toStore.setText("");
            instruction.setText("");
            caseMode.setChecked(false);
            pieceMode.setChecked(false);
            return;
        }
        // Header fields used: index 1 is the to store, 2 the instruction, 3 the mode flag, where
        // "0" means case and anything else piece. A null header leaves the previous values shown.
        String[] header = Service.getOutHeader(getSelectedControl(), "CREATE");
        if (header == null)
            return;
        toStore.setText(header[1]);
        instruction.setText(header[2]);
        caseMode.setChecked("0".equals(header[3]));
        pieceMode.setChecked(!"0".equals(header[3]));
    }

    private String getSelectedControl() {
        Object selected = control.getSelectedItem();
        if (selected == null)
            return "";
        String value = selected.toString();
        if (value.startsWith("--"))
            return "";
        // Other entries pass through Service.getControlNo to get the control number sent onward.
        return Service.getControlNo(value);
    }
}
