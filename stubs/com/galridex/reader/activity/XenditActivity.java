// Stand-in for the Xendit payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class XenditActivity extends UnavailableGatewayActivity {
}
