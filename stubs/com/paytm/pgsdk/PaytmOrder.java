// Stand-in for the Paytm payment SDK's PaytmOrder (billing service; not rebuilt): the order's ids,
// token, amount and callback URL as PaytmActivity hands them to TransactionManager.
package com.paytm.pgsdk;

public class PaytmOrder {

    final String orderId;
    final String amount;

    public PaytmOrder(String orderId, String merchantId, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.amount = amount;
    }
}
