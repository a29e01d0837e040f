/*
 * Holds one order as final fields set once by the constructor, with getters only.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

/** One paid order of the user (PurchaseHistoryAdapter): what was bought, its ids, amount and date, and its shipment tracking. */
public class PurchaseHistoryEntity {
    private final String items, orderId, transactionId, amount, date, pickrrTrackingId, thumbnailUrl;
    /**
     * The field is final but the list is not copied, so changes made to the list passed in or
     * returned show up here.
     */
    private final ArrayList<TrackItem> trackItemList;

    /**
     * Parameter order differs from field order: trackItemList comes before thumbnailUrl. The seven
     * Strings can be swapped without a compile error, so callers must match this order exactly.
     */
    public PurchaseHistoryEntity(String items, String orderId, String transactionId, String amount, String date,
                                 String pickrrTrackingId, ArrayList<TrackItem> trackItemList, String thumbnailUrl) {
        this.items = items;
        this.orderId = orderId;
        this.transactionId = transactionId;
        this.amount = amount;
        this.date = date;
        this.pickrrTrackingId = pickrrTrackingId;
        this.trackItemList = trackItemList;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getItems() { return items; }
    public String getOrderId() { return orderId; }
    public String getTransactionId() { return transactionId; }
    public String getAmount() { return amount; }
    public String getDate() { return date; }
    public String getPickrrTrackingId() { return pickrrTrackingId; }
    public ArrayList<TrackItem> getTrackItemList() { return trackItemList; }
    public String getThumbnailUrl() { return thumbnailUrl; }
}
