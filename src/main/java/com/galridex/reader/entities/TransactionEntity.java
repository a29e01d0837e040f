/*
 * A read-only value: the constructor stores all nine strings and the getters only return them, so
 * a transaction never changes after creation.
 */
package com.galridex.reader.entities;

/** One payment attempt (TransactionAdapter): who paid, for what, through which channel, and its status (TXN_SUCCESS, TXN_FAILURE or another, still initiated). */
public class TransactionEntity {
    private final String profilePicUrl, userName, userPhone, items, orderId, channel, date, amount, status;

    /**
     * Every parameter is a String, so the compiler cannot catch a swapped pair; pass them in the
     * declared order, ending with amount and status. The amount arrives as text and is returned
     * unchanged.
     */
    public TransactionEntity(String profilePicUrl, String userName, String userPhone, String items, String orderId,
                             String channel, String date, String amount, String status) {
        this.profilePicUrl = profilePicUrl;
        this.userName = userName;
        this.userPhone = userPhone;
        this.items = items;
        this.orderId = orderId;
        this.channel = channel;
        this.date = date;
        this.amount = amount;
        this.status = status;
    }

    public String getProfilePicUrl() { return profilePicUrl; }
    public String getUserName() { return userName; }
    public String getUserPhone() { return userPhone; }
    public String getItems() { return items; }
    public String getOrderId() { return orderId; }
    public String getChannel() { return channel; }
    public String getDate() { return date; }
    public String getAmount() { return amount; }
    public String getStatus() { return status; }
}
