/*
 * Shows the Transfer In or Transfer Out report for one transfer number, with the mode taken from
 * the "mode" extra. onCreate sets the mode-specific labels and starts loadReport. loadReport reads
 * the matching CSV over FTP on a worker thread, and parse fills the header fields and builds
 * [barcode, SKU, qty] lines. Back on the UI thread it stores the lines and calls showSummary.
 * onGenerate uses those same fields and lines, so it depends on a load having finished
 * successfully.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zebra.waltermartmobilecollector.BaseActivity;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared Transfer In / Transfer Out report.
 *
 * It does not distinguish TRIxxxxxx from TROxxxxxx by string parsing.
 * Caller must explicitly choose the mode:
 *   - "IN"  -> Transfer In  + /TRF/IN/
 *   - "OUT" -> Transfer Out + /TRF/OUT/
 */
public class ReportActivity extends StoreTransferActivity {

    /**
     * Column indexes in Transfer In rows: 1 date, 2 from, 3 to, then SKU, quantity and an optional
     * user.
     */
    private static final int IN_SKU = 4;
    private static final int IN_QTY = 5;
    private static final int IN_USER = 6;

    /**
     * Transfer Out rows carry the instruction at column 4, which shifts SKU, quantity and user one
     * column right.
     */
    private static final int OUT_SKU = 5;
    private static final int OUT_QTY = 6;
    private static final int OUT_USER = 7;

    private boolean isOut;

    private String number;
    private String fromLoc = "";
    private String toLoc = "";
    private String instruction = "";
    private String date = "";
    private String user = "";
    private ArrayList<String[]> lines = new ArrayList<>();

    private ReportLineAdaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_transfer_report);

        number = getIntent().getStringExtra("number");
        // Any mode other than exactly "OUT", including a missing extra, selects Transfer In.
        isOut = "OUT".equals(getIntent().getStringExtra("mode"));
        BaseActivity.backInto = isOut ? TransferOutActivity.class : TransferInActivity.class;

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows an empty list until showSummary hands it the loaded lines.
        recyclerView.setAdapter(adaptor = new ReportLineAdaptor());

        applyLabels();
        loadReport();
    }

    public void onGenerate(View v) {
        // lines stays empty until a load succeeds with at least one kept row, so this also blocks
        // generating while loading or after a failed load.
        if (lines.isEmpty()) {
            showError("No data to report.");
            return;
        }

        String fileContent = Service.buildReportFile(
                isOut,
                number,
                fromLoc,
                toLoc,
                instruction,
                date,
                user,
                lines);

        generateReport(
                isOut ? "/AIOS/TRF/OUT/Reports/" : "/AIOS/TRF/IN/Reports/",
                isOut ? "/TRF/OUT/" : "/TRF/IN/",
                isOut ? Service.outReportFilename(number) : Service.inReportFilename(number),
                fileContent);
    }

    private void applyLabels() {
        text(R.id.txtTitle, isOut ? "Transfer Out Report" : "Transfer In Report");
        text(R.id.lblNumber, isOut ? "Control Number :" : "TRF Number :");
        text(R.id.lblDate, isOut ? "TRF Date :" : "Receive Date :");
        text(R.id.txtNumber, number);

        // Only Transfer Out files have an instruction column, so its label and value are hidden
        // for Transfer In.
        int vis = isOut ? View.VISIBLE : View.GONE;
        findViewById(R.id.lblInstruction).setVisibility(vis);
        findViewById(R.id.txtInstruction).setVisibility(vis);
    }

    private void loadReport() {
        Helper.showLoading();

        // The FTP read runs off the main thread, and all view updates are posted back through
        // runOnUiThread.
        new Thread(() -> {
            ArrayList<String[]> loaded = new ArrayList<>();
            String error = null;

            try {
                ArrayList<List<String>> rows = ReportFileService.readRows(
                        isOut ? "/AIOS/TRF/OUT/" : "/AIOS/TRF/IN/",
                        number,
                        isOut ? "TRO" : "TRI");
                parse(rows, loaded);
            } catch (Exception e) {
                // An exception without a message is named by its type, so it still shows as an
                // error rather than as "no data".
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }

            // The UI lambda can only capture an effectively final copy of error.
            final String finalError = error;
            runOnUiThread(() -> {
                Helper.closeLoading();
                if (finalError != null) {
                    showError(finalError);
                    return;
                }

                // lines is replaced only on success, so after an error it keeps its previous value
                // and Generate stays blocked.
                lines = loaded;
                showSummary();
            });
        }).start();
    }

    private void parse(ArrayList<List<String>> rows, ArrayList<String[]> into) {
        int sku = isOut ? OUT_SKU : IN_SKU;
        int qty = isOut ? OUT_QTY : IN_QTY;
        int user = isOut ? OUT_USER : IN_USER;

        for (List<String> row : rows) {
            // A row too short to hold the quantity column is skipped; for Transfer In a 5-field
            // row (indexes 0-4) lacks index 5. Any kept row also has every header column, since
            // those indexes all come before the quantity.
            if (row.size() <= qty) continue;

            // Header fields come only from the first kept row, while into is still empty.
            if (into.isEmpty()) {
                date = row.get(1).trim();
                fromLoc = row.get(2).trim();
                toLoc = row.get(3).trim();

                if (isOut) {
                    instruction = row.get(4).trim();
                }

                // The user column is optional; if it is absent, user keeps its earlier value, ""
                // at first.
                if (row.size() > user) {
                    // this.user is needed because the local user index shadows the field.
                    this.user = row.get(user).trim();
                }
            }

            String skuText = row.get(sku).trim();
            // Each array is stored as [barcode, SKU, qty], the index order ReportLineAdaptor
            // reads.
            into.add(new String[]{
                    Service.getBarcodeBySku(skuText),
                    skuText,
                    row.get(qty).trim()
            });
        }
    }

    private void showSummary() {
        text(R.id.txtFromStore, fromLoc);
        text(R.id.txtToStore, toLoc);
        text(R.id.txtInstruction, instruction);
        text(R.id.txtDate, date);
        text(R.id.txtUser, user);

        // Unparseable quantities add 0; "2", "1.5" and "x" give 3.5.
        double totalQty = 0;
        for (String[] line : lines) {
            totalQty += parseQty(line[2]);
        }

        // Total SKU is the line count, so a repeated SKU counts once per row.
        text(R.id.txtTotalSku, String.valueOf(lines.size()));
        text(R.id.txtTotalQty, qty(totalQty));

        adaptor.setList(lines);

        boolean empty = lines.isEmpty();
        findViewById(R.id.txtNoData).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
        findViewById(R.id.btnGenerate).setEnabled(!empty);
    }

    private void text(int id, String value) {
        ((TextView) findViewById(id)).setText(value);
    }

    /**
     * Both null and non-numeric text throw inside Double.parseDouble and come back as 0.
     */
    private double parseQty(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whole totals print without decimals (3.0 gives "3"); others are rounded to at most two
     * places (3.456 gives "3.46", 3.5 gives "3.5").
     */
    private String qty(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return new DecimalFormat("0.##").format(value);
    }
}
