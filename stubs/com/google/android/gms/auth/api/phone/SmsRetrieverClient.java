// Part of the plain SMS Retriever stand-in (see SmsRetriever): starting the consent listener
// succeeds at once and nothing is ever delivered.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        return Tasks.forResult(null);
    }
}
