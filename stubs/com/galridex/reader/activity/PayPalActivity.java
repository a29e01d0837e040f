// Stand-in for the PayPal payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class PayPalActivity extends UnavailableGatewayActivity {
}
