// Stand-in for the RazorPay payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class RazorPayActivity extends UnavailableGatewayActivity {
}
