// Stand-in for the payment gateways whose SDKs the registry doesn't serve (billing services; not
// rebuilt). PostPaymentActivity opens one screen per gateway; each of those is a subclass of this
// one: it takes no payment, says so, and closes unpaid (RESULT_CANCELED), so no purchase is ever
// counted as paid through it.
package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.Toast;

public class UnavailableGatewayActivity extends BasePaymentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, getIntent().getStringExtra("paymentGateway") + " is not available in this build", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
