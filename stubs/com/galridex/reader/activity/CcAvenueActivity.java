// Stand-in for the CcAvenue payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class CcAvenueActivity extends UnavailableGatewayActivity {
}
