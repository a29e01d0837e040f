/*
 * Carries one order line as a mutable bean: callers fill it through setters and read it back
 * through getters, and no method computes or checks anything. It implements Serializable, so a
 * filled order can travel as an intent or bundle extra and arrive as a copy. Every amount (mrp,
 * subTotal, discount, finalGstRate, setupFee) and even the trial length is kept as a string, so
 * whoever does arithmetic on them must parse them first.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One order of the cart or of a direct checkout: the item, its prices and how it is sold. */
public class ShoppingCartOrderEntity implements Serializable {
    /**
     * Most string fields start as "", so an unset one reads as empty rather than null;
     * finalGstRate, setupFee and trialDays are the exceptions.
     */
    private String itemId = "";
    private String itemName = "";
    private String title = "";
    private String itemType = "";
    private String courseType = "";
    private String category = "";
    private String publisher = "";
    private String thumbnailUrl = "";
    /**
     * Keeps the item as JSON text; nothing in this class parses it or keeps it in step with the
     * other fields.
     */
    private String itemJsonObject = "";
    private String mrp = "";
    private String subTotal = "";
    private String discount = "";
    /**
     * These three have no initial value and return null until set, so check for null before
     * parsing or comparing them.
     */
    private String finalGstRate;
    private String setupFee;
    private String trialDays;
    private String pricingPlanType = "";
    /**
     * The four flags default to false, so an order built without setting them reads as false for
     * each.
     */
    private boolean freeTrial;
    private boolean signRequired;
    private boolean hasPhysicalGoods;
    private boolean recurringCheckoutV2;

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getItemType() { return itemType; }
    public void setItemType(String itemType) { this.itemType = itemType; }
    public String getCourseType() { return courseType; }
    public void setCourseType(String courseType) { this.courseType = courseType; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getItemJsonObject() { return itemJsonObject; }
    public void setItemJsonObject(String itemJsonObject) { this.itemJsonObject = itemJsonObject; }
    public String getMrp() { return mrp; }
    public void setMrp(String mrp) { this.mrp = mrp; }
    public String getSubTotal() { return subTotal; }
    public void setSubTotal(String subTotal) { this.subTotal = subTotal; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getFinalGstRate() { return finalGstRate; }
    public void setFinalGstRate(String finalGstRate) { this.finalGstRate = finalGstRate; }
    public String getSetupFee() { return setupFee; }
    public void setSetupFee(String setupFee) { this.setupFee = setupFee; }
    public String getTrialDays() { return trialDays; }
    public void setTrialDays(String trialDays) { this.trialDays = trialDays; }
    public String getPricingPlanType() { return pricingPlanType; }
    public void setPricingPlanType(String pricingPlanType) { this.pricingPlanType = pricingPlanType; }
    public boolean isFreeTrial() { return freeTrial; }
    public void setFreeTrial(boolean freeTrial) { this.freeTrial = freeTrial; }
    public boolean isSignRequired() { return signRequired; }
    public void setSignRequired(boolean signRequired) { this.signRequired = signRequired; }
    public boolean isHasPhysicalGoods() { return hasPhysicalGoods; }
    public void setHasPhysicalGoods(boolean hasPhysicalGoods) { this.hasPhysicalGoods = hasPhysicalGoods; }
    public boolean isRecurringCheckoutV2() { return recurringCheckoutV2; }
    public void setRecurringCheckoutV2(boolean recurringCheckoutV2) { this.recurringCheckoutV2 = recurringCheckoutV2; }
}
