/*
 * Runs a third count of a purchase order. It loads the order's lines, fills each line's pass 1 and
 * pass 2 quantities from two files downloaded over FTP, and lets the user enter a pass 3 quantity
 * per line. On submit it uploads a final-quantity file and a CSV report. The loader thread, the
 * adapter and the report all use the same allData objects, so dialog edits change what the report
 * reads. Quantities are kept in pieces, and the list and dialog show them divided by each line's
 * factor.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.purchase_order.pas3.Pass3Model;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.util.ArrayList;

public class Pass3Activity extends BaseActivity {

    /**
     * The file names come from the intent extras, and poNo comes from "po_number". poNo also forms
     * the upload paths in saveReport.
     */
    private String lastFilename, otherFilename, poNo;
    private ArrayList<Model> lastData = new ArrayList<>();
    private ArrayList<Model> otherData = new ArrayList<>();
    /**
     * Stays null if the activity starts without an intent, because onCreate returns before loading
     * it.
     */
    private ArrayList<Pass3Model> allData;
    private Pass3Adaptor adaptor;
    private AlertDialog dialog;
    /**
     * These are views inside the edit dialog. They are null until createDialog first runs, then
     * reused for every edit.
     */
    private TextView txtSKU = null;
    private EditText edtTxtQty = null;
    /**
     * The row being edited. The adapter callback sets it, and both Cancel and a successful Save
     * clear it.
     */
    private Pass3Model selectedModel;
    /** Set once both files are loaded; Submit waits for it. */
    private volatile boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass3);
        // The shared layout's Main Menu is pas3.Pass3Activity's; this screen has none.
        findViewById(R.id.btnHome2).setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each Edit press builds the dialog on first use, then fills it with the row's SKU and its
        // pass 3 quantity in boxes; e.g. pas3 24 with factor 12 shows 2.
        adaptor = new Pass3Adaptor(model -> {
            selectedModel = model;
            createDialog();
            txtSKU.setText(selectedModel.getSku());
            edtTxtQty.setText("" + (selectedModel.getPas3()/ selectedModel.getFactor()));
            dialog.show();
        });
        recyclerView.setAdapter(adaptor);
        Intent intent;
        if((intent = getIntent()) == null)
            return;
        lastFilename = intent.getStringExtra("last_filename");
        otherFilename = intent.getStringExtra("other_filename");
        // The assignment inside the call keeps the PO number for the header, the totals and the
        // upload paths.
        allData = Service.getPerPOWithDescWithPas3(poNo =  intent.getStringExtra("po_number"));

        ((TextView)findViewById(R.id.txtPO)).setText(poNo);
        ((TextView)findViewById(R.id.txtTotalSKU)).setText(""+allData.size());
        // These totals come from the expected pieces, not from any pass, so they can be shown
        // before the downloads finish.
        setTotals();
        // The two downloads run one after the other. If either throws, the lines after it do not
        // run and loaded stays false, so Submit keeps refusing.
        runThread(() -> {
            getFirstFile();
            getSecondFile();
            loaded = true;
            adaptor.setList(allData);
            // The adapter is refreshed through runOnUiThread because RecyclerView changes must
            // happen on the UI thread.
            runOnUiThread(() -> {
                adaptor.notifyDataSetChanged();
            });
        });
    }

    /**
     * Builds the dialog only once. Later calls return at once and reuse the same views and
     * listeners, which read selectedModel at click time.
     */
    private void createDialog(){
        if(dialog != null)
            return;
        View view = getLayoutInflater().inflate(R.layout.dialog_pass3_edit, null);
        txtSKU = view.findViewById(R.id.txtPas3SKU);
        edtTxtQty = view.findViewById(R.id.edtTxtPas3Qty);
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .create();
        view.findViewById(R.id.btnPas3Cancel).setOnClickListener(v -> {
            selectedModel = null;
            dialog.dismiss();
        });
        // Save works in boxes. The entered count is multiplied by the factor and rejected if it
        // exceeds the line's expected pieces; e.g. 3 boxes at factor 12 give 36, which is refused
        // when getPcs is 30.
        view.findViewById(R.id.btnPas3Save).setOnClickListener(v -> {
            int newQ;
            if((newQ = validateQty(edtTxtQty)) == -1)
                return;

            int val = selectedModel.getFactor() * newQ;
            if(val > selectedModel.getPcs()){
                showErrorInThread("Invalid Quantity!!!");
                return;
            }
            // The stored value is the box count newQ, while the in-memory model keeps the piece
            // count val.
            Service.updateScanned(selectedModel.getId(), newQ);
            selectedModel.setPas3(val);
            // The model was changed in place, so notifying the adapter redraws the row with the
            // new pass 3 and its colour.
            adaptor.notifyDataSetChanged();
            selectedModel = null;
            dialog.dismiss();
            showSuccess("Successfully saved.");
        });
    }

    public void onSubmit(View v){
        // Before both files are loaded, the final quantities are not known.
        if(!loaded) {
            showError("Please wait until both passes are loaded!!!");
            return;
        }
        // Report building and both uploads run inside runThread, and success is shown only after
        // saveReport returns.
        runThread(() -> {
            saveReport();
            showSuccessInThread("Successfully submitted.");
        });
    }

    /**
     * Column 1 of each row picks the matching line in allData, and column 2 becomes its pass 1
     * quantity. Rows with no match set nothing but are still appended to lastData.
     */
    private void getFirstFile() throws Exception{
        FTP.downloadAsArraylist("/AIOS/RCR/", lastFilename, (statement, row) -> {
            Pass3Model model = Service.getPas3Model(row.get(1), allData);
            if(model != null)
                model.setPas1(row.get(2));
            lastData.add(new Model(row.get(0), row.get(1), null, row.get(2)));
            return true;
        });
    }

    /**
     * Returns the entered box count, or -1 when the field is empty or the value is below 1. An
     * empty field gets an inline error, and a low value gets an error message.
     */
    private int validateQty(EditText qty) {
        String qtyStr = qty.getText().toString().trim();
        if (qtyStr.isEmpty()) {
            qty.setError("This is required");
            return -1;
        }
        int newQ = Integer.parseInt(qtyStr);
        if (newQ < 1) {
            showError("Entered quantity must be greater than 0!!!");
            return -1;
        }
        return newQ;
    }

    /**
     * Same as getFirstFile, but fills pass 2 from the other file.
     */
    private void getSecondFile() throws Exception{
        FTP.downloadAsArraylist("/AIOS/RCR/", otherFilename, (statement, row) -> {
            Pass3Model model = Service.getPas3Model(row.get(1), allData);
            if(model != null)
                model.setPas2(row.get(2));
            otherData.add(new Model(row.get(0), row.get(1), null, row.get(2)));
            return true;
        });
    }

    /**
     * Builds two texts. finalBuffer holds one "po,sku,qty" line for each line with a non-zero
     * final quantity. mainBuffer holds a header block, a CSV table of every line and a subtotal
     * row. Pass 2 adds to its own subtotal but never to the final quantity; e.g. pas1 10, pas2 12,
     * pas3 0 gives final 10.
     */
    private void saveReport() throws Exception{
        StringBuffer stringBuffer = new StringBuffer(), mainBuffer = new StringBuffer(), finalBuffer = new StringBuffer();
        int totalBox = 0, totalPcs = 0, totalPas1 = 0, totalPas2 = 0, totalPas3 = 0;
        int totalSku = 0;
        for(int i = 0; i < allData.size(); i++){
            Pass3Model model = allData.get(i);
            // Final quantity: pass 3 when set, otherwise pass 1
            int finalQty;
            if(model.getPas3() > 0)
                finalQty = model.getPas3();
            else
                finalQty = model.getPas1();
            if (finalQty != 0) {
                finalBuffer.append(poNo);
                finalBuffer.append(",");
                finalBuffer.append(model.getSku());
                finalBuffer.append(",");
                finalBuffer.append(finalQty);
                finalBuffer.append("\n");
            }
            // Truncates per SKU; e.g. finalQty 25 with factor 12 adds 2 boxes.
            totalBox += finalQty / model.getFactor();
            totalPcs += finalQty;
            totalPas1 += model.getPas1();
            totalPas2 += model.getPas2();
            totalPas3 += model.getPas3();

            stringBuffer.append(i + 1);
            stringBuffer.append(",");
            stringBuffer.append(model.getSku());
            stringBuffer.append(",");
            stringBuffer.append(model.getBarcode());
            stringBuffer.append(",");
            stringBuffer.append(Helper.csvField(model.getDesc()));
            stringBuffer.append(",");
            stringBuffer.append(model.getPas1());
            stringBuffer.append(",");
            stringBuffer.append(model.getPas2());
            stringBuffer.append(",");
            stringBuffer.append(model.getPas3());
            stringBuffer.append(",");
            // A line is flagged Y and counted in "TOTAL SKU with COUNT" when any pass is non-zero;
            // otherwise its Mat Flg column is left empty.
            if (model.getPas1() != 0 || model.getPas2() != 0 || model.getPas3() != 0) {
                stringBuffer.append("Y");
                ++totalSku;
            }
            stringBuffer.append(",");
            stringBuffer.append(finalQty);
            stringBuffer.append("\n");
        }
        mainBuffer.append("PURCHASE ORDER NO : ");
        mainBuffer.append(poNo);
        mainBuffer.append("\n");
        mainBuffer.append("TOTAL SKU with COUNT : ");
        mainBuffer.append(totalSku);
        mainBuffer.append("\n");
        mainBuffer.append("TOTAL BOX : ");
        mainBuffer.append(totalBox);
        mainBuffer.append("\n");
        mainBuffer.append("TOTAL PCS : ");
        mainBuffer.append(totalPcs);
        mainBuffer.append("\n");
        mainBuffer.append("Item No,SKU,Barcode,Description,Pass#1 Qty,Pass#2 Qty,Pass#3 Qty, Mat Flg, Final Qty\n");
        mainBuffer.append(stringBuffer);
        // The three leading empty fields put the label in the Description column, so the pass
        // totals line up under the pass columns and totalPcs under Final Qty. This row has no
        // trailing newline.
        mainBuffer.append(",,,SUB TOTAL : ,");
        mainBuffer.append(totalPas1);
        mainBuffer.append(",");
        mainBuffer.append(totalPas2);
        mainBuffer.append(",");
        mainBuffer.append(totalPas3);
        mainBuffer.append(",,");
        mainBuffer.append(totalPcs);

        // Both files go to a folder named after the PO, and the final file is uploaded first.
        FTP.upload("/AIOS/RCR/Unmatched/" + poNo + "/" + poNo + "_Final.txt", finalBuffer.toString());
        FTP.upload("/AIOS/RCR/Unmatched/" + poNo + "/" + poNo + "_Report_Matched.csv", mainBuffer.toString());
    }

    /**
     * Sums the expected pieces and boxes over all lines, truncating boxes per line before summing.
     */
    private void setTotals(){
        int totalBox = 0, totalPcs = 0;
        for (Pass3Model model : allData){
            totalBox += model.getPcs() / model.getFactor();
            totalPcs += model.getPcs();
        }
        ((TextView)findViewById(R.id.txtTotalBox)).setText("" + totalBox);
        ((TextView)findViewById(R.id.txtTotalPcs)).setText("" + totalPcs);
    }
}
