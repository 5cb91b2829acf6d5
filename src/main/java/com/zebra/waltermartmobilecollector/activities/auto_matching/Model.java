package com.zebra.waltermartmobilecollector.activities.auto_matching;

public class Model {
    /**
     * One "po,sku,qty" row, as the purchase-order Final and pass files write them. Values are
     * kept as given text.
     */
    private String po, sku, qty;

    public Model(String po, String sku, String qty) {
        this.po = po;
        this.sku = sku;
        this.qty = qty;
    }

    public String getSku() {
        return sku;
    }

    public String getQty() {
        return qty;
    }
}
