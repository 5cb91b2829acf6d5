/*
 * Holds the outcome of one location's auto matching: the match flag, the expected pieces, both
 * report texts and the Final.txt content. Only code in this package, namely ReportService, builds
 * it.
 */
package com.zebra.waltermartmobilecollector.activities.pcount;

/**
 * The reports of one auto matching, made by ReportService.
 */
public class AMModel {
    private final boolean matched;
    /**
     * The total pieces of the rows that entered the count.
     */
    private final int totalPcsExpected;
    private final String report, skuReport, finalTxt;

    AMModel(boolean matched, int totalPcsExpected, String report, String skuReport, String finalTxt) {
        this.matched = matched;
        this.totalPcsExpected = totalPcsExpected;
        this.report = report;
        this.skuReport = skuReport;
        this.finalTxt = finalTxt;
    }

    public boolean isMatched() {
        return matched;
    }

    public int getTotalPcsExpected() {
        return totalPcsExpected;
    }

    public String getReport() {
        return report;
    }

    public String getSkuReport() {
        return skuReport;
    }

    public String getFinalTxt() {
        return finalTxt;
    }
}
