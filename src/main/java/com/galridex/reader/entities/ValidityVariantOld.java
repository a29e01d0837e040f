/*
 * A mutable, Serializable bean: setters store values and getters return them unchanged, with no
 * checks or conversions, so a variant can be sent as an extra and read back field by field.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One validity option of a pricing plan: one-time or recurring price, trial and fees. */
public class ValidityVariantOld implements Serializable {

    /**
     * Text fields start as "" except priceWithoutTax and setupFee, which stay null until set, so
     * check those two for null before use.
     */
    private String label = "";
    /**
     * price and oneTimePrice are separate strings, and nothing here keeps them consistent with
     * pricingPlanType or recurPeriod.
     */
    private String price = "";
    private String oneTimePrice = "";
    private String priceWithoutTax;
    private String pricingPlanType = "";
    private String recurPeriod = "";
    private String setupFee;
    /**
     * The counts default to 0 and freeTrial to false. trialDays is an int here, while
     * ShoppingCartOrderEntity keeps trial days as a string, so moving a value between the two
     * needs a conversion.
     */
    private int totalPayments;
    private int trialDays;
    private boolean freeTrial;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOneTimePrice() {
        return oneTimePrice;
    }

    public void setOneTimePrice(String oneTimePrice) {
        this.oneTimePrice = oneTimePrice;
    }

    public String getPriceWithoutTax() {
        return priceWithoutTax;
    }

    public void setPriceWithoutTax(String priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }

    public String getPricingPlanType() {
        return pricingPlanType;
    }

    public void setPricingPlanType(String pricingPlanType) {
        this.pricingPlanType = pricingPlanType;
    }

    public String getRecurPeriod() {
        return recurPeriod;
    }

    public void setRecurPeriod(String recurPeriod) {
        this.recurPeriod = recurPeriod;
    }

    public String getSetupFee() {
        return setupFee;
    }

    public void setSetupFee(String setupFee) {
        this.setupFee = setupFee;
    }

    public int getTotalPayments() {
        return totalPayments;
    }

    public void setTotalPayments(int totalPayments) {
        this.totalPayments = totalPayments;
    }

    public int getTrialDays() {
        return trialDays;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        this.freeTrial = freeTrial;
    }
}
