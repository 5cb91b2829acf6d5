/*
 * Shows one purchase order's items for a third count. It compares the first two passes read over
 * FTP, files them into a matched or unmatched report folder, and lets the user enter and submit
 * recount quantities. onCreate loads the items from Service. A background thread then fills pas1
 * and pas2 from the two pass files, writes the auto-matching report, sets loaded and hands the
 * list to the adapter. Tapping a row opens a shared edit dialog whose Save stores the new quantity
 * in Service and, in pieces, in the row's pas3. onSubmit works only after loaded is set, and
 * writes the final quantity file and full report into the folder chosen during loading.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order.pas3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.purchase_order.Service;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

public class Pass3Activity extends BaseActivity {
    /**
     * Items of this PO from Service; pas1, pas2 and pas3 are set on these objects in place, and
     * the same list is given to the adapter.
     */
    private ArrayList<Pass3Model> allData;
    private String poNo;
    private TextView txtBarcode, txtSKU, txtDesc;
    private EditText edtTxtQty;
    /**
     * Built on the first row tap and reused; txtBarcode, txtSKU, txtDesc and edtTxtQty are views
     * inside it.
     */
    private AlertDialog dialog;
    /**
     * Row open in the edit dialog; cleared on Cancel and after a successful Save.
     */
    private Pass3Model selectedModel;
    private Pass3Adaptor adaptor;
    private String pas1Filename;
    private String pas2Filename;
    /**
     * Set by saveAutoMatchingReport to the Matched or Unmatched folder for this PO; moveFiles and
     * saveReport write there.
     */
    private String reportFolder;
    /**
     * Starts true and is only cleared, in saveAutoMatchingReport, when a row's pas1 differs from
     * its pas2.
     */
    private boolean isMatched = true;
    private boolean submitted = false;
    /** Set once both passes are loaded and filed; Submit waits for it. */
    private volatile boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass3);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row tap: remember the model, build the dialog on first use, fill it, and prefill pas3 in
        // boxes by integer division, e.g. pas3 25 with factor 12 shows 2.
        recyclerView.setAdapter(adaptor = new Pass3Adaptor(m -> {
            selectedModel = m;

            createDialog();

            txtSKU.setText(selectedModel.getSku());
            txtBarcode.setText(selectedModel.getBarcode());
            txtDesc.setText(selectedModel.getDesc());
            edtTxtQty.setText(""+ (selectedModel.getPas3() / selectedModel.getFactor()));

            dialog.show();
        }));

        Intent intent = getIntent();
        // Without an intent nothing is read, allData stays null and the background load never
        // starts.
        if(intent == null) return;

        pas1Filename = intent.getStringExtra("pas1_filename");
        pas2Filename = intent.getStringExtra("pas2_filename");

        poNo = intent.getStringExtra("po_number");
        // Items come from Service before the pass files are read, so pass rows that
        // Service.getPas3Model cannot find in this list are dropped later.
        allData = Service.getPerPOWithDescWithPas3(poNo);

        ((TextView)findViewById(R.id.txtPO)).setText(poNo);
        ((TextView)findViewById(R.id.txtTotalSKU)).setText(allData.size()+"");

        // Header totals are shown at once from Service data, before any pass is loaded.
        setTotals();

        // The FTP work runs off the UI thread; getPas1 and getPas2 must finish before the report,
        // which compares their values.
        runThread(()->{
            if(Globals.ftpStoreCode == null) {
                // A failed store-code fetch is ignored, so the report's LOCATION uses whatever
                // Globals.getStoreCode then returns.
                try{FTP.fetchStoreCode();}catch (Exception e){}
            }
            getPas1(pas1Filename);
            getPas2(pas2Filename);

            saveAutoMatchingReport();
            // Reached only if loading, the folder creation, the file moves and the uploads all
            // returned without throwing; otherwise Submit keeps refusing.
            loaded = true;

            adaptor.setList(allData);

            // isMatched is settled by now, so the title shows the auto-matching result; the
            // adapter is notified here on the UI thread because setList does not notify.
            runOnUiThread(()->{
                TextView tv = findViewById(R.id.txtPas3Title);
                if(isMatched) {
                    tv.setText("MATCHED");
                    tv.setTextColor(Color.GREEN);
                } else {
                    tv.setText("UNMATCHED");
                    tv.setTextColor(Color.RED);
                }

                adaptor.notifyDataSetChanged();
            });
        });
    }

    /**
     * Builds the auto-matching CSV from pas1 and pas2, decides isMatched, creates the PO folder,
     * moves both pass files into it and uploads the report. For a match it also copies the pas1
     * file as the PO's _Final.txt.
     */
    private void saveAutoMatchingReport() throws Exception {
        StringBuffer textBuffer = new StringBuffer();
        StringBuffer content = new StringBuffer();
        int totalBox = 0;
        int totalPcs = 0;
        int totalPas1 = 0;
        int totalPas2 = 0;
        int totalSku = 0;

        for (int i = 0; i < allData.size(); i++) {
            Pass3Model m = allData.get(i);

            // Only rows whose two passes agree add to box and piece totals: pas1 24, pas2 24,
            // factor 12 adds 2 boxes and 24 pcs; pas1 24, pas2 12 adds nothing and clears
            // isMatched.
            if(m.getPas1() == m.getPas2()) {
                totalBox += m.getPas1() / m.getFactor();
                totalPcs += m.getPas1();
            } else {
                isMatched = false;
            }

            totalPas1 += m.getPas1();
            totalPas2 += m.getPas2();

            textBuffer.append(i + 1);
            textBuffer.append(",");
            textBuffer.append(m.getSku());
            textBuffer.append(",");
            textBuffer.append(Helper.csvField(m.getDesc()));
            textBuffer.append(",");
            textBuffer.append(m.getPas1());
            textBuffer.append(",");
            textBuffer.append(m.getPas2());
            textBuffer.append(",");
            textBuffer.append("0,");
            // Rows counted in neither pass get an empty match flag and are left out of totalSku.
            if(m.getPas1() != 0 || m.getPas2() != 0) {
                textBuffer.append((m.getPas1() == m.getPas2()) ? "Y" : "N");
                totalSku++;
            }
            textBuffer.append(",");
            // Final Qty is pas1 when both passes agree, else 0.
            textBuffer.append((m.getPas1() == m.getPas2()) ? m.getPas1() : 0);
            textBuffer.append("\n");
            // Each item takes two lines; the second holds only the barcode, after a comma and an
            // apostrophe.
            textBuffer.append(",'");
            textBuffer.append(m.getBarcode());
            textBuffer.append("\n");
        }

        String currentDate = "";
        // java.time needs API level 26, so on older devices Rundate stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            currentDate = DateTimeFormatter.ofPattern("MM/dd/yyyy").format(LocalDateTime.now());
        }

        content.append("Rundate : "); content.append(currentDate);
        content.append("\n");
        content.append("PURCHASE ORDER NO : "); content.append(poNo);
        content.append("\n");
        content.append("TOTAL SKU with COUNT : "); content.append(totalSku);
        content.append("\n");
        content.append("TOTAL BOX : "); content.append(totalBox);
        content.append("\n");
        content.append("TOTAL PCS : "); content.append(totalPcs);
        content.append("\n");
        content.append("LOCATION : "); content.append(Globals.getStoreCode());
        content.append("\n");
        content.append("Item No,SKU,Description,Pas1,Pas2,Pas3, Mat Flg, Final Qty");
        content.append("\n");
        content.append(textBuffer);
        content.append(",,SUB TOTAL : ,");
        content.append(totalPas1);
        content.append(",");
        content.append(totalPas2);
        content.append(",");
        // Pas3 subtotal is written as 0 here because no recount has been made yet.
        content.append("0,,");
        content.append(totalPcs);

        // isMatched is final only after the loop, so the folder can be chosen only now.
        reportFolder = (isMatched) ? "/AIOS/RCR/Matched/"+poNo+"/" : "/AIOS/RCR/Unmatched/"+poNo+"/";
        // Make dir
        FTP.getFtp().makeDirectory(reportFolder);

        // The move must precede the copy below, which reads the pas1 file from its new place in
        // reportFolder.
        moveFiles();

        if(isMatched) {
            // Upload Report
            FTP.copy(reportFolder+pas1Filename, reportFolder+poNo+"_Final.txt");
            FTP.upload(reportFolder+poNo+"_Report_Matched.csv", content.toString());
        } else {
            // Upload Report
            FTP.upload(reportFolder+poNo+"_Report_Unmatched.csv", content.toString());
        }
    }

    /**
     * Both pass files leave /AIOS/RCR/ for reportFolder, so reportFolder must be set before this
     * runs.
     */
    private void moveFiles() throws Exception {
        FTP.move("/AIOS/RCR/"+pas1Filename, reportFolder+pas1Filename);
        FTP.move("/AIOS/RCR/"+pas2Filename, reportFolder+pas2Filename);
    }

    /**
     * Builds the edit dialog once; later taps reuse it and only refill its fields.
     */
    private void createDialog() {
        if(dialog != null) return;

        View v = getLayoutInflater().inflate(R.layout.dialog_pass3_edit, null);

        txtSKU = v.findViewById(R.id.txtPas3SKU);
        txtBarcode = v.findViewById(R.id.txtPas3Barcode);
        txtDesc = v.findViewById(R.id.txtPas3Desc);
        edtTxtQty = v.findViewById(R.id.edtTxtPas3Qty);

        // Not cancelable, so only Cancel or a successful Save closes it.
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(v)
                .create();

        v.findViewById(R.id.btnPas3Cancel).setOnClickListener((view) -> {
            selectedModel = null;
            dialog.dismiss();
        });

        // Quantity is entered in boxes and stored as pieces: 3 boxes at factor 12 gives 36,
        // rejected if above the item's pcs.
        v.findViewById(R.id.btnPas3Save).setOnClickListener((view) -> {
            int newQ = validateQty(edtTxtQty);
            if(newQ == -1) return;

            int val = selectedModel.getFactor() * newQ;
            if(val > selectedModel.getPcs()) {
                showErrorInThread("Invalid Quantity!!!");
                return;
            }

            // Service receives the box count newQ, while the row keeps the piece count val.
            Service.updateScanned(selectedModel.getId(), newQ);

            selectedModel.setPas3(val);
            adaptor.notifyDataSetChanged();

            selectedModel = null;
            dialog.dismiss();

            showSuccess("Successfully saved.");
        });
    }

    /**
     * submitted becomes true only if saveReport returns without throwing. Until both passes are
     * loaded and filed there is no report folder, so nothing is submitted.
     */
    public void onSubmit(View v) {
        if(!loaded) {
            showError("Please wait until both passes are loaded!!!");
            return;
        }
        // Nothing blocks a second submit; each run uploads both files again.
        runThread(()->{
            saveReport();

            showSuccessInThread("Successfully submitted.");
            submitted = true;
        });
    }

    /**
     * Reads the pas1 file from /AIOS/RCR/ row by row: column 1 is looked up in allData through
     * Service.getPas3Model and column 2 is passed to setPas1; rows with no match are skipped.
     */
    private void getPas1(String filename) throws Exception {
        FTP.downloadAsArraylist("/AIOS/RCR/", filename, (statement, row)->{
            Pass3Model model = Service.getPas3Model(row.get(1), allData);
            if(model != null) model.setPas1(row.get(2));
            return true;
        });
    }

    /**
     * Returns the entered quantity when it is 1 or more; an empty field gets a field error and a
     * lower value shows a message, both returning -1.
     */
    private int validateQty(EditText qty) {
        String qtyStr = qty.getText().toString().trim();
        if(qtyStr.isEmpty()) {
            qty.setError("This is required");
            return -1;
        }
        int newQ = Integer.parseInt(qtyStr);

        if(newQ < 1) {
            showError("Entered quantity must be greater than 0!!!");
            return -1;
        }

        return newQ;
    }

    /**
     * Same as getPas1, but fills pas2 from the second pass file.
     */
    private void getPas2(String filename) throws Exception {
        FTP.downloadAsArraylist("/AIOS/RCR/", filename, (statement, row)->{
            Pass3Model model = Service.getPas3Model(row.get(1), allData);
            if(model != null) model.setPas2(row.get(2));
            return true;
        });
    }

    /**
     * Asks for confirmation only when the passes disagreed and no recount was submitted; otherwise
     * goes home straight away.
     */
    public void onClickMainMenu(View view) {
        if(!isMatched && !submitted) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("Confirmation")
                    .setMessage("Recount not submitted yet, do you want to continue?")
                    .setNegativeButton("No", null)
                    .setPositiveButton("Yes", (dialog, which)-> onClickHome(null))
                    .show();
            return;
        }
        onClickHome(null);
    }

    /**
     * Builds the final quantity file and the full report from all three passes and uploads both
     * into reportFolder, so it needs loading to have finished.
     */
    private void saveReport() throws Exception {
        StringBuffer textBuffer = new StringBuffer();
        StringBuffer content = new StringBuffer();
        StringBuffer finalContent = new StringBuffer();
        int totalBox = 0;
        int totalPcs = 0;
        int totalPas1 = 0;
        int totalPas2 = 0;
        int totalPas3 = 0;
        int totalSku = 0;

        for (int i = 0; i < allData.size(); i++) {
            Pass3Model m = allData.get(i);

            // A recount overrides pass 1: pas1 24 and pas3 36 gives 36; with pas3 0 the final is
            // 24. Pass 2 never feeds the final quantity.
            int finalQty = (m.getPas3() > 0) ? m.getPas3() : m.getPas1();
            // Only items with a nonzero final quantity go into _Final.txt, one "PO,SKU,qty" line
            // each.
            if(finalQty != 0) {
                finalContent.append(poNo);
                finalContent.append(",");
                finalContent.append(m.getSku());
                finalContent.append(",");
                finalContent.append(finalQty);
                finalContent.append("\n");
            }

            totalBox += finalQty / m.getFactor();
            totalPcs += finalQty;
            totalPas1 += m.getPas1();
            totalPas2 += m.getPas2();
            totalPas3 += m.getPas3();

            textBuffer.append(i + 1);
            textBuffer.append(",");
            textBuffer.append(m.getSku());
            textBuffer.append(",");
            textBuffer.append(Helper.csvField(m.getDesc()));
            textBuffer.append(",");
            textBuffer.append(m.getPas1());
            textBuffer.append(",");
            textBuffer.append(m.getPas2());
            textBuffer.append(",");
            textBuffer.append(m.getPas3());
            textBuffer.append(",");
            // Here the flag is Y for any counted row, unlike the Y/N of the auto-matching report.
            if(m.getPas1() != 0 || m.getPas2() != 0 || m.getPas3() != 0) {
                textBuffer.append("Y");
                totalSku++;
            }
            textBuffer.append(",");
            textBuffer.append(finalQty);
            textBuffer.append("\n");
            textBuffer.append(",'");
            textBuffer.append(m.getBarcode());
            textBuffer.append("\n");
        }

        String currentDate = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            currentDate = DateTimeFormatter.ofPattern("MM/dd/yyyy").format(LocalDateTime.now());
        }

        content.append("Rundate : "); content.append(currentDate);
        content.append("\n");
        content.append("PURCHASE ORDER NO : "); content.append(poNo);
        content.append("\n");
        content.append("TOTAL SKU with COUNT : "); content.append(totalSku);
        content.append("\n");
        content.append("TOTAL BOX : "); content.append(totalBox);
        content.append("\n");
        content.append("TOTAL PCS : "); content.append(totalPcs);
        content.append("\n");
        content.append("LOCATION : "); content.append(Globals.getStoreCode());
        content.append("\n");
        content.append("Item No,SKU,Description,Pas1,Pas2,Pas3, Mat Flg, Final Qty");
        content.append("\n");
        content.append(textBuffer);
        content.append(",,SUB TOTAL : ,");
        content.append(totalPas1);
        content.append(",");
        content.append(totalPas2);
        content.append(",");
        content.append(totalPas3);
        content.append(",,");
        content.append(totalPcs);

        // Upload Report
        FTP.upload(reportFolder+poNo+"_Final.txt", finalContent.toString());
        FTP.upload(reportFolder+poNo+"_Report_Matched.csv", content.toString());


    }

    /**
     * Header totals come from each item's expected pcs, not from any pass: pcs 30 at factor 12
     * adds 2 boxes and 30 pcs.
     */
    private void setTotals() {
        int totalBox = 0;
        int totalPcs = 0;

        for (Pass3Model model : allData) {
            totalBox += (model.getPcs() / model.getFactor());
            totalPcs += model.getPcs();
        }

        ((TextView)findViewById(R.id.txtTotalBox)).setText(totalBox+"");
        ((TextView)findViewById(R.id.txtTotalPcs)).setText(totalPcs+"");
    }
}
