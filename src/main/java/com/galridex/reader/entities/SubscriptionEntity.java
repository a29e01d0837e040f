/*
 * Fields are plain strings, dates included, apart from paidCount and memv1, and all are set
 * through setters. The only logic is setDate(Date), which formats a Date into the same text form
 * as the other dates.
 */
package com.galridex.reader.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One of the user's recurring subscriptions (MySubscriptionsActivity), as the list shows it. */
public class SubscriptionEntity {
    /**
     * Strings start as "" so an unset field reads as empty, not null.
     */
    private String title = "";
    private String date = "";
    private String plan = "";
    private String nextBillingDate = "";
    private String status = "";
    private String thumbnailUrl = "";
    private String id = "";
    private String subscriptionId = "";
    private int paidCount;
    private boolean memv1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    /**
     * Because setDate has two overloads, a literal setDate(null) does not compile without a cast.
     * A null typed as Date stores "", while a null typed as String stores null.
     */
    public void setDate(String date) {
        this.date = date;
    }

    /** A parsed start date, shown as the other start dates are ("" when it didn't parse). */
    public void setDate(Date date) {
        // The pattern uses a 12-hour clock plus a marker: hour 14, minute 7 comes out as 02:07
        // followed by PM in an English locale, and the marker's wording follows the device locale.
        // Creating the formatter per call means no SimpleDateFormat instance is shared between
        // threads.
        this.date = date == null ? "" : new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.getDefault()).format(date);
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getNextBillingDate() {
        return nextBillingDate;
    }

    public void setNextBillingDate(String nextBillingDate) {
        this.nextBillingDate = nextBillingDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setPaidCount(int paidCount) {
        this.paidCount = paidCount;
    }

    public boolean isMemv1() {
        return memv1;
    }

    public void setMemv1(boolean memv1) {
        this.memv1 = memv1;
    }
}
