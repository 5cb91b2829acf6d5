package com.zebra.waltermartmobilecollector.activities.purchase_order.pas3;

import com.zebra.waltermartmobilecollector.Helper;

/**
 * One line of a purchase order with its counts, all in pieces: pcs is the expected quantity, pas1
 * and pas2 the two passes, pas3 the recount. Factor is the case pack, at least 1.
 */
public class Pass3Model {
    private int id, factor, pcs, pas1, pas2, pas3;
    private String sku, barcode, desc;

    public Pass3Model(int id, String sku, String barcode, String desc, int factor, int pcs, int pas3) {
        this.id = id;
        this.sku = sku;
        this.barcode = barcode;
        this.desc = desc;
        this.factor = factor;
        this.pcs = pcs;
        this.pas3 = pas3;
    }

    public int getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getDesc() {
        return desc;
    }

    public int getFactor() {
        return factor;
    }

    public int getPcs() {
        return pcs;
    }

    public int getPas1() {
        return pas1;
    }

    public int getPas2() {
        return pas2;
    }

    public int getPas3() {
        return pas3;
    }

    /**
     * Quantity text from a file, e.g. "24" or "24.0".
     */
    public void setPas1(String pas1) {
        this.pas1 = Helper.convertToIntAndRemoveDot(pas1);
    }

    public void setPas2(String pas2) {
        this.pas2 = Helper.convertToIntAndRemoveDot(pas2);
    }

    public void setPas3(int pas3) {
        this.pas3 = pas3;
    }
}
