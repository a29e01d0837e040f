// Stand-in for the InicisPg payment gateway screen (billing SDK not served): closes unpaid, see UnavailableGatewayActivity.
package com.galridex.reader.activity;

public class InicisPgActivity extends UnavailableGatewayActivity {
}
