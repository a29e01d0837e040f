// Stand-in for the PayStack payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class PayStackActivity extends UnavailableGatewayActivity {
}
