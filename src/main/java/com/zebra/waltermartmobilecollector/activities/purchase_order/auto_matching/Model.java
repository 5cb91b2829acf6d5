package com.zebra.waltermartmobilecollector.activities.purchase_order.auto_matching;

import com.zebra.waltermartmobilecollector.Helper;

/**
 * One item of an auto matching: its pass quantities in pieces, and the case factor they are shown
 * in.
 */
public class Model {
    private final String barcode, sku, desc;
    private final int factor;
    private int pas1, pas2, pas3;
    private boolean hasPas3 = false;

    /**
     * A factor below 1 counts as 1, so the quantities can always be divided by it.
     */
    public Model(String barcode, String sku, String desc, int factor) {
        this.barcode = barcode;
        this.sku = sku;
        this.desc = desc;
        this.factor = factor < 1 ? 1 : factor;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSku() {
        return sku;
    }

    public String getDesc() {
        return desc;
    }

    public int getFactor() {
        return factor;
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

    public boolean hasPas3() {
        return hasPas3;
    }

    public void setPas1(String pas1) {
        this.pas1 = Helper.convertToIntAndRemoveDot(pas1);
    }

    public void setPas2(String pas2) {
        this.pas2 = Helper.convertToIntAndRemoveDot(pas2);
    }

    public void setPas3(int pas3) {
        this.pas3 = pas3;
        hasPas3 = true;
    }

    /**
     * The pass-3 recount when there is one, else pass 1.
     */
    public int getFinalQty() {
        return hasPas3 ? pas3 : pas1;
    }
}
