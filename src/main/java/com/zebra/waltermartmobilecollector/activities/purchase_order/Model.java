package com.zebra.waltermartmobilecollector.activities.purchase_order;

/**
 * One row of a PO file: PO number, SKU and pieces, kept as the file's text.
 */
public class Model {
    private String po, sku, barcode, qty;

    public Model(String po, String sku, String barcode, String qty) {
        this.po = po;
        this.sku = sku;
        this.barcode = barcode;
        this.qty = qty;
    }

    public String getSku() {
        return sku;
    }

    public String getQty() {
        return qty;
    }
}
