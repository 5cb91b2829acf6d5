/*
 * Matches the rows that Service.getPerPO puts in firstFileRows against a second file downloaded
 * over FTP, shows the totals, and files both inputs and a CSV report on the FTP server under a
 * Matched or Unmatched folder for the PO. onCreate reads the filenames and PO number from the
 * starting intent, loads allData and firstFileRows, and then fetchOtherFile downloads the other
 * file inside runThread. Each downloaded row feeds secondFileRows and also sets pas1 on the
 * allData entry it refers to, so the report writers read values changed by the download.
 * performAutoMatching then takes either the matched path (copies, final file, matched report) or
 * the unmatched path (copies, unmatched report).
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.R;
import com.zebra.waltermartmobilecollector.activities.purchase_order.pas3.Pass3Model;
import com.zebra.waltermartmobilecollector.services.FTP;

import java.util.ArrayList;

public class AutoMatchingActivity extends BaseActivity {
    //region views
    private TextView match;
    private TextView mismatch;
    private TextView missing;
    private TextView fFname;
    private TextView sFname;
    private TextView ftotal;
    private TextView stotal;
    //endregion

    private ArrayList<Model> firstFileRows = new ArrayList<>();
    private ArrayList<Model> secondFileRows = new ArrayList<>();
    /**
     * Per-PO entries loaded from Service. fetchOtherFile sets pas1 on them, and both report
     * writers list every entry in this order.
     */
    private ArrayList<Pass3Model> allData;

    private String poNo;
    private String userFilename;
    private String otherFilename;
    /**
     * Set by performAutoMatching to the Matched or Unmatched folder for poNo before copyFiles,
     * makeFinalFile and the report writers use it.
     */
    private String destinationFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_matching);
        // The shared layout's Reset is the two-file matching's; this screen has none.
        findViewById(R.id.btnReset).setVisibility(View.GONE);
        match = findViewById(R.id.matchTotal);
        mismatch = findViewById(R.id.mismatchTotal);
        missing = findViewById(R.id.missingTotal);
        ftotal = findViewById(R.id.firstFileTotal);
        stotal = findViewById(R.id.secondFileTotal);
        fFname = findViewById(R.id.firstFilename);
        sFname = findViewById(R.id.secondFilename);
        Intent intent;
        // Without an intent nothing is loaded or fetched, and the screen keeps only its bound
        // views.
        if ((intent = getIntent()) == null)
            return;
        // user_filename and other_filename name files under /AIOS/RCR/ on the FTP server;
        // copyFiles and makeFinalFile build their source paths from them.
        userFilename = intent.getStringExtra("user_filename");
        otherFilename = intent.getStringExtra("other_filename");
        poNo = intent.getStringExtra("po_number");
        allData = Service.getPerPOWithDesc(poNo);
        // ftotal is set after this call, so it shows the rows the call left in firstFileRows.
        Service.getPerPO(poNo, firstFileRows, allData);
        fFname.setText(userFilename);
        sFname.setText(otherFilename);
        ftotal.setText(firstFileRows.size() + "");
        // The second file's total and the match results are filled in later, from the
        // fetchOtherFile task.
        fetchOtherFile();
    }

    private void fetchOtherFile() {
        // Download and matching run in one runThread task, and performAutoMatching is called after
        // downloadAsArraylist returns in that task.
        runThread(() -> {
            FTP.downloadAsArraylist("/AIOS/RCR/", otherFilename, (statement, row) -> {
                // Each downloaded row must hold at least three values. The allData entry found for
                // row.get(1) gets row.get(2) as its pas1, and both reports read that value
                // later.
                Pass3Model model = Service.getPas3Model(row.get(1), allData);
                if (model != null)
                    model.setPas1(row.get(2));
                secondFileRows.add(new Model(row.get(0), row.get(1), null, row.get(2)));
                return true;
            });
            performAutoMatching();
        });
    }

    private void performAutoMatching() throws Exception {
        int matchCount = 0;
        int mismatchCount = 0;

        // View changes go through runOnUiThread because this method is called from the runThread
        // task.
        runOnUiThread(() -> stotal.setText(secondFileRows.size() + ""));

        // Each first-file row is judged only against the first second-file row with the same
        // trimmed SKU: equal trimmed quantities count as a match, different ones as a mismatch,
        // and a row with no such SKU adds nothing. No second-file row is marked as used, so two
        // first-file rows with one SKU may both be counted against the same second-file row.
        for (Model fmodel : firstFileRows) {
            for (Model smodel : secondFileRows) {
                if (!fmodel.getSku().trim().equals(smodel.getSku().trim()))
                    continue;
                if (fmodel.getQty().trim().equals(smodel.getQty().trim())) {
                    matchCount++;
                } else {
                    mismatchCount++;
                    break;
                }
                break;
            }
        }
        // Example: 6 first-file rows, 5 second-file rows, 4 matches and 1 mismatch give (6 - 5) +
        // (5 - 5) = 1 missing.
        int missingCount = (firstFileRows.size() - (matchCount + mismatchCount)) + (secondFileRows.size() - (matchCount + mismatchCount));
        // Copies go into effectively final locals so the lambda below can read them.
        int finalMatchCount = matchCount;
        int finalMismatchCount = mismatchCount;

        runOnUiThread(() -> {
            match.setText(finalMatchCount + "");
            mismatch.setText(finalMismatchCount + "");
            missing.setText(missingCount + "");
        });

        // Only a run with no mismatches and nothing missing goes to the Matched folder and gets
        // the final file; any other result goes to Unmatched and gets only the unmatched report.
        if (mismatchCount == 0 && missingCount == 0) {
            destinationFolder = "/AIOS/RCR/Matched/" + poNo + "/";
            // copyFiles creates destinationFolder first, and the final file and the report are
            // written into it.
            copyFiles();
            makeFinalFile();
            saveMatchReport();
        } else {
            destinationFolder = "/AIOS/RCR/Unmatched/" + poNo + "/";
            copyFiles();
            saveUnMatchReport();
        }

    }

    private void makeFinalFile() throws Exception {
        // The final file is a copy of the user's file from /AIOS/RCR/, stored as poNo followed by
        // _Final.txt in the Matched folder.
        FTP.copy("/AIOS/RCR/" + userFilename, destinationFolder + poNo + "_Final.txt");
    }

    private void copyFiles() throws Exception {
        // Both inputs are then copied from /AIOS/RCR/ into the destination folder under their own
        // names.
        FTP.getFtp().makeDirectory(destinationFolder);
        FTP.copy("/AIOS/RCR/" + userFilename, destinationFolder + userFilename);
        FTP.copy("/AIOS/RCR/" + otherFilename, destinationFolder + otherFilename);
    }

    private void saveMatchReport() throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer mainBuffer = new StringBuffer();
        int totalBox = 0, totalPcs = 0;
        int totalSku = 0;
        // Every allData entry becomes one data row and one barcode row, in list order, and only
        // pas1 feeds the totals here. Example: pas1 24 with factor 12 adds 2 to totalBox and 24 to
        // totalPcs.
        for (int i = 0; i < allData.size(); i++) {
            Pass3Model pass3Model = allData.get(i);
            totalBox += pass3Model.getPas1() / pass3Model.getFactor();
            totalPcs += pass3Model.getPas1();

            stringBuffer.append(i + 1);
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getSku());
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getDesc());
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getPas1());
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getPas2());
            stringBuffer.append(",");
            stringBuffer.append("0,"); // pass 3
            // Mat Flg is Y for entries with a nonzero pas1 and blank otherwise; only the Y entries
            // add to totalSku.
            if (pass3Model.getPas1() != 0) {
                stringBuffer.append("Y");
                ++totalSku;
            }
            stringBuffer.append(",");
            // Final Qty is pas1 for every entry.
            stringBuffer.append(pass3Model.getPas1());
            stringBuffer.append("\n");

            // The barcode goes on its own line: a leading comma puts it in the second column, and
            // a single quote comes before it.
            stringBuffer.append(",'");
            stringBuffer.append(pass3Model.getBarcode());
            stringBuffer.append("\n");
        }

        // Header lines with the PO number and the three totals come before the column header and
        // the rows.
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

        mainBuffer.append("Item No,SKU,Description,Pas1,Pas2,Pas3, Mat Flg, Final Qty\n");
        mainBuffer.append(stringBuffer);
        // The subtotal line puts totalPcs under Pas1, Pas2 and Final Qty, 0 under Pas3 and nothing
        // under Mat Flg, and it ends without a newline.
        mainBuffer.append(",,SUB TOTAL : ,");
        mainBuffer.append(totalPcs);
        mainBuffer.append(",");
        mainBuffer.append(totalPcs);
        mainBuffer.append(",");
        mainBuffer.append("0,,");
        mainBuffer.append(totalPcs);
        FTP.upload(destinationFolder + poNo + "_Report_Matched.csv", mainBuffer.toString());
    }

    private void saveUnMatchReport() throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer mainBuffer = new StringBuffer();
        int totalBox = 0, totalPcs = 0, totalPas1 = 0, totalPas2 = 0;
        int totalSku = 0;
        // Only entries whose pas1 equals pas2 add to totalBox and totalPcs, while totalPas1 and
        // totalPas2 sum every entry. Example: pas1 10 and pas2 8 add 10 and 8 to those two sums,
        // get flag N and Final Qty 0, and add nothing to the box and piece totals.
        for (int i = 0; i < allData.size(); i++) {
            Pass3Model pass3Model = allData.get(i);
            if (pass3Model.getPas1() == pass3Model.getPas2()) {
                totalBox += pass3Model.getPas1() / pass3Model.getFactor();
                totalPcs += pass3Model.getPas1();
            }
            totalPas1 += pass3Model.getPas1();
            totalPas2 += pass3Model.getPas2();

            stringBuffer.append(i + 1);
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getSku());
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getDesc());
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getPas1());
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getPas2());
            stringBuffer.append(",");
            stringBuffer.append("0,"); // pass 3
            // Entries with both counts zero get a blank flag and are left out of totalSku.
            if (pass3Model.getPas1() != 0 || pass3Model.getPas2() != 0) {
                stringBuffer.append(pass3Model.getPas1() == pass3Model.getPas2() ? "Y" : "N");
                ++totalSku;
            }
            stringBuffer.append(",");
            stringBuffer.append(pass3Model.getPas1() == pass3Model.getPas2() ? pass3Model.getPas1() : 0);
            stringBuffer.append("\n");

            stringBuffer.append(",'");
            stringBuffer.append(pass3Model.getBarcode());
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

        mainBuffer.append("Item No,SKU,Description,Pas1,Pas2,Pas3, Mat Flg, Final Qty\n");
        mainBuffer.append(stringBuffer);
        // Unlike the matched report, this subtotal line gives the separate pas1 and pas2 sums, and
        // its Final Qty is totalPcs, which sums only the entries whose counts agree.
        mainBuffer.append(",,SUB TOTAL : ,");
        mainBuffer.append(totalPas1);
        mainBuffer.append(",");
        mainBuffer.append(totalPas2);
        mainBuffer.append(",");
        mainBuffer.append("0,,");
        mainBuffer.append(totalPcs);
        FTP.upload(destinationFolder + poNo + "_Report_UnMatched.csv", mainBuffer.toString());
    }
}
