package com.galridex.reader.entities;

import java.io.Serializable;

/** One shipped item of an order and its courier tracking id (TrackItemsDialog). */
public class TrackItem implements Serializable {
    private String itemName = "";
    private String pickrrTrackingId = "";

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPickrrTrackingId() {
        return pickrrTrackingId;
    }

    public void setPickrrTrackingId(String pickrrTrackingId) {
        this.pickrrTrackingId = pickrrTrackingId;
    }
}
