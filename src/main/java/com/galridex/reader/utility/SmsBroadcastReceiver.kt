package com.galridex.reader.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever

/**
 * Receives the SMS Retriever broadcast: hands the listener the consent screen's intent when an SMS
 * came, or tells it that the wait timed out.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    interface Listener {
        fun onSmsReceived(intent: Intent)
        fun onTimeout()
    }

    var listener: Listener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        @Suppress("DEPRECATION")
        val consent = intent.extras?.get(SmsRetriever.EXTRA_CONSENT_INTENT) as? Intent
        if (consent != null) listener?.onSmsReceived(consent) else listener?.onTimeout()
    }
}
