/*
 * A mutable bean set through setters: title and both dates are stored as ready-made strings, and
 * amount and closingBalance are whole numbers held in long.
 */
package com.galridex.reader.entities;

/** One wallet credit or debit (WalletTransactionsActivity): its message, amounts and dates as shown. */
public class WalletTransactionEntity {
    private String title = "";
    private String date = "";
    private String expiryDate = "";
    /**
     * Both amounts default to 0, so a transaction whose amounts were never set reads as zero
     * rather than failing.
     */
    private long amount;
    private long closingBalance;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(long closingBalance) {
        this.closingBalance = closingBalance;
    }
}
