// Stand-in for the ShurjoPay payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class ShurjoPayActivity extends UnavailableGatewayActivity {
}
