// Stand-in for the Cashfree payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class CashfreeActivity extends UnavailableGatewayActivity {
}
