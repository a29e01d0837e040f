// Stand-in for the Payu payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class PayuActivity extends UnavailableGatewayActivity {
}
