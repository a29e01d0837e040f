// Stand-in for the PayuZa payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class PayuZaActivity extends UnavailableGatewayActivity {
}
