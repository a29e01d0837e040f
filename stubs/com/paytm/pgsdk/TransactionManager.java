// Stand-in for the Paytm payment SDK's TransactionManager (billing service; not rebuilt): no payment
// page opens and no money moves. Every transaction is answered as unpaid, with Paytm's failure
// status TXN_FAILURE, so the app's purchase flow never counts it as paid.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

public class TransactionManager {

    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setAppInvokeEnabled(boolean enabled) {
    }

    public void setShowPaymentUrl(String url) {
    }

    public void startTransaction(Activity activity, int requestCode) {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.orderId);
        response.putString("TXNAMOUNT", order.amount);
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "");
        response.putString("RESPMSG", "Paytm is not available in this build");
        callback.onTransactionResponse(response);
    }
}
