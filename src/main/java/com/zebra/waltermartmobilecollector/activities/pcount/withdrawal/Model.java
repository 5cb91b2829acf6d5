/*
 * Holds a location and quantity, both as text, set once by the constructor and read back through
 * getters.
 */
package com.zebra.waltermartmobilecollector.activities.pcount.withdrawal;

public class Model {
    /**
     * Neither value is checked, so null or non-numeric quantities pass through unchanged.
     */
    private String location, qty;

    public Model(String location, String qty) {
        this.location = location;
        this.qty = qty;
    }

    public String getLocation() {
        return location;
    }

    public String getQty(){
        return qty;
    }

}
