/*
 * Totals rows by their final quantity. Rows with a quantity of zero or less are ignored, and each
 * remaining row counts as one SKU. Each such row adds its quantity to the pieces total and its
 * whole cases to the cases total.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

import com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching.Model;

public final class POQuantitySummary {
    private final int totalSku;
    private final int totalCases;
    private final int totalPieces;

    private POQuantitySummary(int totalSku, int totalCases, int totalPieces) {
        this.totalSku = totalSku;
        this.totalCases = totalCases;
        this.totalPieces = totalPieces;
    }

    public static POQuantitySummary from(Iterable<Model> models) {
        int totalSku = 0;
        int totalCases = 0;
        int totalPieces = 0;

        for (Model model : models) {
            int quantity = model.getFinalQty();
            if (quantity <= 0)
                continue;

            totalSku++;
            totalPieces += quantity;

            int factor = model.getFactor();
            // Cases use integer division: a quantity of 25 with factor 12 adds 2 cases, and the
            // leftover piece counts only in totalPieces. A factor of zero or less adds pieces but
            // no cases.
            if (factor > 0)
                totalCases += quantity / factor;
        }

        return new POQuantitySummary(totalSku, totalCases, totalPieces);
    }

    public int getTotalSku() {
        return totalSku;
    }

    public int getTotalCases() {
        return totalCases;
    }

    public int getTotalPieces() {
        return totalPieces;
    }
}
