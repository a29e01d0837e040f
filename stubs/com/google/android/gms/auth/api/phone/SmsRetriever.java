// Plain stand-in for Google Play services' SMS Retriever (play-services-auth-api-phone, not served):
// the app can start the user-consent listener, but no SMS is ever read, so the code is typed by hand.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
