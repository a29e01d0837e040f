// Stand-in for the InstamojoPay payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class InstamojoPayActivity extends UnavailableGatewayActivity {
}
