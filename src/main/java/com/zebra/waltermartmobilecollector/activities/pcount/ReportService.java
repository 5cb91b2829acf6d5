/*
 * Builds the reports of one location's auto matching from its item rows. build walks the rows once
 * and sums each pass. It writes a line per item into the full report, the counted items into the
 * SKU report, and location, barcode, SKU and quantity into Final.txt. The header takes its totals
 * from POQuantitySummary over the counted rows, and all results land in an AMModel.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

import android.os.Build;

import com.zebra.waltermartmobilecollector.Globals;
import com.zebra.waltermartmobilecollector.Helper;
import com.zebra.waltermartmobilecollector.activities.purchase_order.POQuantitySummary;
import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Model;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * The reports of a location's auto matching, laid out as the purchase-order reports, and its
 * Final.txt in the pass-file format.
 */
public final class ReportService {
    private ReportService() {}

    /**
     * At load time: no recount yet, and only rows whose two passes agree enter the totals and
     * the final quantities.
     */
    public static AMModel getWithoutPas3(ArrayList<Model> rows) {
        return build(rows, false);
    }

    /**
     * On submit: every row enters with its final quantity, the pass-3 recount when there is one.
     */
    public static AMModel get(ArrayList<Model> rows) {
        return build(rows, true);
    }

    private static AMModel build(ArrayList<Model> rows, boolean withPas3) {
        StringBuilder lines = new StringBuilder();
        StringBuilder skuLines = new StringBuilder();
        StringBuilder finalTxt = new StringBuilder();
        ArrayList<Model> counted = new ArrayList<>();
        // Stays true only when every row's two passes agree, so an empty list counts as matched.
        boolean matched = true;
        int totalPas1 = 0, totalPas2 = 0, totalPas3 = 0;

        for (int i = 0; i < rows.size(); i++) {
            Model m = rows.get(i);
            // Example: item A has passes 3 and 3, item B has 2 and 4. Without pas3, A is counted
            // with quantity 3 and flag Y. B gives quantity 0 and flag N and clears matched. The
            // subtotals are 5, 7 and 0, and only A reaches the SKU report and Final.txt.
            boolean same = m.getPas1() == m.getPas2();
            if (!same)
                matched = false;
            if (withPas3 || same)
                counted.add(m);
            int qty = withPas3 ? m.getFinalQty() : (same ? m.getPas1() : 0);
            int pas3 = withPas3 ? m.getPas3() : 0;

            totalPas1 += m.getPas1();
            totalPas2 += m.getPas2();
            totalPas3 += pas3;

            lines.append(i + 1).append(",").append(m.getSku()).append(",").append(Helper.csvField(m.getDesc())).append(",")
                    .append(m.getPas1()).append(",").append(m.getPas2()).append(",").append(pas3).append(",");
            // The match flag stays blank for an item that no pass counted.
            if (m.getPas1() != 0 || m.getPas2() != 0 || pas3 != 0)
                lines.append(withPas3 || same ? "Y" : "N");
            lines.append(",").append(qty).append("\n");
            // Each item takes a second report line with its barcode, after an apostrophe, in the
            // second column.
            lines.append(",'").append(m.getBarcode()).append("\n");

            // Items with quantity 0 are left out of the SKU report and Final.txt.
            if (qty != 0) {
                skuLines.append(m.getSku()).append(",'").append(m.getBarcode()).append(",").append(Helper.csvField(m.getDesc())).append(",").append(qty).append("\n");
                finalTxt.append(Globals.selectedLocation).append(",").append(m.getBarcode()).append(",").append(m.getSku()).append(",").append(qty).append("\n");
            }
        }

        // The summary covers only counted rows, so at load time the header totals and
        // totalPcsExpected leave out unmatched items.
        POQuantitySummary summary = POQuantitySummary.from(counted);
        String header = header(summary);
        String report = header + "Item No,SKU,Description,Pas1,Pas2,Pas3, Mat Flg, Final Qty\n" + lines
                + ",,SUB TOTAL : ," + totalPas1 + "," + totalPas2 + "," + totalPas3 + ",," + summary.getTotalPieces();
        String skuReport = header + "SKU,Barcode,Description,Final Qty\n" + skuLines;
        return new AMModel(matched, summary.getTotalPieces(), report, skuReport, finalTxt.toString());
    }

    private static String header(POQuantitySummary summary) {
        String currentDate = "";
        // java.time needs API 26, so the run date is blank on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            currentDate = DateTimeFormatter.ofPattern("MM/dd/yyyy").format(LocalDateTime.now());
        }
        // PCOUNT LOCATION is the selected location, while LOCATION is the store code read from the
        // FTP.
        return "Rundate : " + currentDate + "\n"
                + "PCOUNT LOCATION : " + Globals.selectedLocation + "\n"
                + "TOTAL SKU with COUNT : " + summary.getTotalSku() + "\n"
                + "TOTAL BOX : " + summary.getTotalCases() + "\n"
                + "TOTAL PCS : " + summary.getTotalPieces() + "\n"
                + "LOCATION : " + Globals.getStoreCode() + "\n";
    }
}
