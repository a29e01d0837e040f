package us.zoom.proguard

import android.content.Intent

/** An Intent handed from one session screen to another through SessionCommunicationLCenter. */
data class IntentEvent(val intent: Intent)
