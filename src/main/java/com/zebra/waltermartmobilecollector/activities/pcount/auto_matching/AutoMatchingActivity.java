/*
 * Loads two count passes for the selected location from the FTP PCOUNT folder and merges them into
 * one list of rows keyed by the code in column 2. It then shows that list under a MATCHED or
 * UNMATCHED title. A background thread loads in a fixed order: it fetches the store code if
 * absent, reads pass 1, reads pass 2, then builds the pass-1/pass-2 report, moves both pass files
 * into a Matched or Unmatched folder and uploads the reports there. Tapping a row opens one reused
 * dialog that edits that row's pas3 quantity in place. Submit is accepted only after loading, and
 * it rebuilds the reports from the edited list into the same folder.
 */
package com.zebra.waltermartmobilecollector.activities.pcount.auto_matching;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.pcount.AMModel;
import com.zebra.waltermartmobilecollector.activities.pcount.ReportService;
import com.zebra.waltermartmobilecollector.activities.pcount.Service;
import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Adaptor;
import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Model;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.util.ArrayList;

public class AutoMatchingActivity extends BaseActivity {
    private Adaptor adaptor;
    /**
     * Holds the rows from both passes in first-seen order, with pass-1 rows first and then codes
     * found only in pass 2. The background load fills it, and the edit dialog changes pas3 on its
     * entries.
     */
    private ArrayList<Model> allData = new ArrayList<>();
    private boolean isMatched = true;
    private String pas1Filename;
    private String pas2Filename;
    /**
     * Stays null until saveAutoMatchingReport picks the Matched or Unmatched folder; moveFiles,
     * the Final.txt copy and saveReport all build their paths from it.
     */
    private String reportFolder;
    private boolean submitted = false;
    /** Set once both passes are loaded and filed; Submit waits for it. */
    private volatile boolean loaded = false;

    // для модал окна
    private AlertDialog dialog;
    /**
     * Holds the row open in the edit dialog; Cancel and Save both clear it.
     */
    private Model selectedModel;
    private TextView txtSKU, txtBarcode, txtDesc;
    private EditText edtTxtQty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcount_auto_matching);
        backInto = ListActivity.class;
        RecyclerView rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Each click fills the shared dialog from the tapped row. createDialog must run first,
        // because on first use it creates the dialog and binds the four field views set below.
        rv.setAdapter(adaptor = new Adaptor(model -> {
            // OnItemClickListener
            selectedModel = model;
            createDialog();
            txtSKU.setText(selectedModel.getSku());
            txtBarcode.setText(selectedModel.getBarcode());
            txtDesc.setText(selectedModel.getDesc());
            edtTxtQty.setText("" + selectedModel.getPas3());
            dialog.show();
        }));

        Intent intent = getIntent();
        // Without an intent there are no filenames, so loading never starts and loaded stays
        // false, which keeps Submit refusing.
        if (null == intent)
            return;

        pas1Filename = intent.getStringExtra("pas1_filename");
        pas2Filename = intent.getStringExtra("pas2_filename");
        ((TextView) findViewById(R.id.txtPO)).setText(Globals.selectedLocation);

        runThread(() -> {
            // Коли людина зайшла одразу на цей activity, до цього не зайшовши у список.
            if (Globals.ftpStoreCode == null) {
                try {
                    // A failure here is swallowed, and loading goes on with whatever store code is
                    // already set.
                    FTP.fetchStoreCode();
                } catch (Exception ignored) {}
            }

            // Pass 1 must be read before pass 2 so pass-2 rows can find the pass-1 model with the
            // same code. The report step comes last because it moves both files out of
            // /AIOS/PCOUNT/, where the two reads look for them.
            getPas1();
            getPas2();
            saveAutoMatchingReport();
            // This is set only after reportFolder is assigned and the files are moved, so onSubmit
            // never runs saveReport with a null folder.
            loaded = true;

            adaptor.setList(allData);
            runOnUiThread(() -> {
                ((TextView) findViewById(R.id.txtTotalSKU)).setText("" +allData.size());

                TextView txtTitle = findViewById(R.id.txtAMTitle);
                if (isMatched) {
                    txtTitle.setText("MATCHED");
                    txtTitle.setTextColor(Color.GREEN);
                } else {
                    txtTitle.setText("UNMATCHED");
                    txtTitle.setTextColor(Color.RED);
                }

                adaptor.notifyDataSetChanged();
            });
        });
    }

    private void saveAutoMatchingReport() throws Exception {
        // Compares pass 1 with pass 2 only, without pas3, so the folder choice reflects the two
        // scanned passes alone.
        AMModel model = ReportService.getWithoutPas3(allData);
        isMatched = model.isMatched();
        // For location S01, a match gives /AIOS/PCOUNT/Matched/S01/ and a mismatch gives
        // /AIOS/PCOUNT/Unmatched/S01/.
        reportFolder = (isMatched ? "/AIOS/PCOUNT/Matched/" : "/AIOS/PCOUNT/Unmatched/") + Globals.selectedLocation + "/";
        FTP.getFtp().makeDirectory(reportFolder);
        // moveFiles builds its targets from reportFolder, so it must follow the assignment and the
        // directory creation above.
        moveFiles();

        if (isMatched) {
            // JUST FOR MATCHED CASE
            runOnUiThread(() -> ((TextView) findViewById(R.id.txtTotalPcs)).setText("" + model.getTotalPcsExpected()));
            // Copies the moved pass-1 file, which exists in reportFolder only after moveFiles, so
            // in the matched case pass 1 becomes Final.txt.
            FTP.copy(reportFolder + pas1Filename, reportFolder + "Final.txt");
            FTP.upload(reportFolder + Globals.selectedLocation + "_Report_Matched.csv", model.getReport());
        } else {
            // JUST FOR UNMATCHED CASE
            FTP.upload(reportFolder + Globals.selectedLocation + "_Report_Unmatched.csv", model.getReport());
        }

        // The SKU report is uploaded in both the matched and the unmatched case.
        FTP.upload(reportFolder + Globals.selectedLocation + "_Report_SKU.csv", model.getSkuReport());
    }

    private void moveFiles() throws Exception {
        FTP.move("/AIOS/PCOUNT/" + pas1Filename, reportFolder + pas1Filename);
        FTP.move("/AIOS/PCOUNT/" + pas2Filename, reportFolder + pas2Filename);
    }

    private void createDialog() {
        // The dialog is built once; later clicks reuse the same dialog and field views, which the
        // click listener refills.
        if (null != dialog)
            return;

        View view = getLayoutInflater().inflate(R.layout.dialog_auto_matching_edit, null);
        txtSKU = view.findViewById(R.id.txtPas3SKU);
        txtBarcode = view.findViewById(R.id.txtPas3Barcode);
        txtDesc = view.findViewById(R.id.txtPas3Desc);
        edtTxtQty = view.findViewById(R.id.edtTxtPas3Qty);
        // The dialog is not cancelable, so only Cancel or Save closes it and clears selectedModel.
        dialog =  new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .create();

        view.findViewById(R.id.btnPas3Cancel).setOnClickListener(v -> {
            selectedModel = null;
            dialog.dismiss();
        });

        view.findViewById(R.id.btnPas3Save).setOnClickListener(v -> {
            // A result of -1 rejects the input and leaves the dialog open with the row unchanged.
            int newQ = validateQty(edtTxtQty);
            if (newQ == -1)
                return;

            // Changes the row object inside allData directly, so the next Submit includes the new
            // quantity. Nothing is written to FTP until Submit.
            selectedModel.setPas3(newQ);
            adaptor.notifyDataSetChanged();
            selectedModel = null;
            dialog.dismiss();
            showSuccess("Successfully saved.");
        });
    }

    /**
     * submitted is set only after the upload and the success message, so a failed saveReport
     * leaves it false. Until both passes are loaded and filed there is no report folder, so
     * nothing is submitted.
     */
    public void onSubmit(View view) {
        if (!loaded) {
            showError("Please wait until both passes are loaded!!!");
            return;
        }
        runThread(() -> {
            saveReport();
            showSuccessInThread("Successfully submitted.");
            submitted = true;
        });
    }

    private void getPas1() throws Exception {
        FTP.downloadAsArraylist("/AIOS/PCOUNT/", pas1Filename, (statement, row) -> {
            // Column 2 holds the code used for the lookup and column 3 the pass quantity; rows
            // whose code yields no model are dropped.
            Model model = Service.getPas3Model(row.get(2));
            if (null == model)
                return true;

            allData.add(model);
            model.setPas1(row.get(3));
            return true;
        });
    }

    private void getPas2() throws Exception {
        FTP.downloadAsArraylist("/AIOS/PCOUNT/", pas2Filename, (statement, row) -> {
            // If the lookup against allData returns a model, that existing entry receives the
            // pass-2 quantity. Otherwise a new model is created and appended, so a code seen only
            // in pass 2 still gets a row.
            Model model = Service.getPas3Model(row.get(2), allData); // pass allData, чтоб проверить нет ли такого
            if (null == model) {
                model = Service.getPas3Model(row.get(2));
                if (null == model)
                    return true;
                else
                    allData.add(model);
            }

            if (null == model)
                return true;

            model.setPas2(row.get(3));
            return true;
        });
    }

    /**
     * Uses the full report, including pas3 edits, in which every counted row is matched. It
     * replaces Final.txt and the reports written at load time in the same folder; in an Unmatched
     * folder, the load-time unmatched report stays beside it as the record of the two passes.
     */
    private void saveReport() throws Exception {
        AMModel model = ReportService.get(allData);
        FTP.upload(reportFolder + "Final.txt", model.getFinalTxt());
        FTP.upload(reportFolder + Globals.selectedLocation + "_Report_Matched.csv", model.getReport());
        FTP.upload(reportFolder + Globals.selectedLocation + "_Report_SKU.csv", model.getSkuReport());
    }
}
