// Stand-in for the Stripe payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class StripeActivity extends UnavailableGatewayActivity {
}
