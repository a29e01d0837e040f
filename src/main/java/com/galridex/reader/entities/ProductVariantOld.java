/*
 * Holds one plan as plain fields with getters and setters; no method checks or derives any value.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One pricing plan of a store item, with its validity options; the first option sets the price shown. */
public class ProductVariantOld implements Serializable {

    private String id = "";
    private String productType = "";
    private String buyButtonLabel = "";
    /**
     * A flag a caller sets to mark this plan as chosen; nothing here unsets the flag on other
     * plans.
     */
    private boolean selected;
    /**
     * Starts as an empty list, so reading the options before setValidityVariants never yields
     * null. The setter stores the given list as is, null included, and the getter returns that
     * same object.
     */
    private List<ValidityVariantOld> validityVariants = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getBuyButtonLabel() {
        return buyButtonLabel;
    }

    public void setBuyButtonLabel(String buyButtonLabel) {
        this.buyButtonLabel = buyButtonLabel;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<ValidityVariantOld> getValidityVariants() {
        return validityVariants;
    }

    public void setValidityVariants(List<ValidityVariantOld> validityVariants) {
        this.validityVariants = validityVariants;
    }
}
