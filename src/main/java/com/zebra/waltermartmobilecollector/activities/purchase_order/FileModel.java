/*
 * Holds a purchase order number, a text content and a single flag. The constructor sets all three,
 * and the only other members are getters.
 */
package com.zebra.waltermartmobilecollector.activities.purchase_order;

public class FileModel {

    private String po, content;
    private boolean single;

    public FileModel(String po, String content, boolean single) {
        this.po = po;
        this.content = content;
        this.single = single;
    }

    public String getPo() {
        return po;
    }

    public String getContent() {
        return content;
    }

    public boolean isSingle() {
        return single;
    }
}
