/*
 * Holds one store-transfer row as text fields, built through four constructors that each delegate
 * to a shorter one and then add their own fields. A field a constructor does not receive stays
 * null, or false for isPerPiece. Only getters follow, so nothing changes after construction.
 */
package com.zebra.waltermartmobilecollector.activities.store_transfer;

/**
 * One scanned_sts row or item lookup of a store transfer. Values are kept as the given text; the
 * barcode and shipped qty that Service passes are not kept, as no screen shows them.
 */
public class Model {
    /**
     * Mode and stage are set only by the twelve-argument constructor, so rows built any other way
     * return null for both.
     */
    private String id, sku, description, qty, from, to, mode, trfNo, instruction, controlNo, stage;
    private boolean isPerPiece;

    public Model(String id, String barcode, String sku, String description, String qty) {
        this.id = id;
        this.sku = sku;
        this.description = description;
        this.qty = qty;
    }

    /**
     * Lookups that carry the transfer header but no control number use this form; controlNo stays
     * null and isPerPiece false.
     */
    public Model(String id, String barcode, String sku, String description, String qty,
                 String from, String to, String trfNo, String instruction, String shippedQty) {
        this(id, barcode, sku, description, qty);
        this.from = from;
        this.to = to;
        this.trfNo = trfNo;
        this.instruction = instruction;
    }

    public Model(String id, String barcode, String sku, String description, String qty,
                 String from, String to, String trfNo, String instruction, String controlNo, boolean isPerPiece) {
        // Null goes in as the shipped quantity, which the ten-argument constructor does not keep
        // anyway.
        this(id, barcode, sku, description, qty, from, to, trfNo, instruction, null);
        this.controlNo = controlNo;
        this.isPerPiece = isPerPiece;
    }

    /**
     * The argument order differs from the others: isPerPiece comes fifth, before from and to, and
     * there is no barcode.
     */
    public Model(String id, String sku, String description, String qty, boolean isPerPiece, String from, String to,
                 String mode, String trfNo, String instruction, String controlNo, String stage) {
        // Null is passed as the barcode, which is dropped in any case.
        this(id, null, sku, description, qty, from, to, trfNo, instruction, controlNo, isPerPiece);
        this.mode = mode;
        this.stage = stage;
    }

    public String getId() { return id; }

    public String getSku() { return sku; }

    public String getDescription() { return description; }

    public String getQty() { return qty; }

    public String getFrom() { return from; }

    public String getTo() { return to; }

    public String getMode() { return mode; }

    public String getTrfNo() { return trfNo; }

    public String getInstruction() { return instruction; }

    public String getControlNo() { return controlNo; }

    public String getStage() { return stage; }

    public boolean isPerPiece() { return isPerPiece; }
}
