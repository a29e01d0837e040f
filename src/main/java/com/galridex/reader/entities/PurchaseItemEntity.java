/*
 * Holds one purchased item as final fields set by the constructor, with getters only.
 */
package com.galridex.reader.entities;

/** One item the user bought (PurchaseItemAdapter): its ids, title, type and prices. */
public class PurchaseItemEntity {
    private final String id, eid, title, type, mrp, price;
    /**
     * A boxed Double, so it may be null, and unboxing a null into a double throws
     * NullPointerException.
     */
    private final Double discount;

    /**
     * The six Strings are taken in this order, and swapping any two still compiles, so check call
     * sites against it.
     */
    public PurchaseItemEntity(String id, String eid, String title, String type, String mrp, String price, Double discount) {
        this.id = id;
        this.eid = eid;
        this.title = title;
        this.type = type;
        this.mrp = mrp;
        this.price = price;
        this.discount = discount;
    }

    public String getId() { return id; }
    public String getEid() { return eid; }
    public String getTitle() { return title; }
    public String getType() { return type; }
    public String getMrp() { return mrp; }
    public String getPrice() { return price; }
    public Double getDiscount() { return discount; }
}
