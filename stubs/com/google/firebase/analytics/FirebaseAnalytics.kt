/* Stand-in for Firebase Analytics (Firebase is not served): events are written to the log. */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name ${params?.keySet()?.associateWith { params.get(it) }}")
    }

    object Event {
        const val PURCHASE = "purchase"
        const val VIEW_ITEM = "view_item"
    }

    object Param {
        const val CURRENCY = "currency"
        const val ITEMS = "items"
        const val VALUE = "value"
        const val TRANSACTION_ID = "transaction_id"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
    }

    companion object {
        private val instance = FirebaseAnalytics()
        /**
         * The context is ignored here; Firebase uses it to set up analytics collection.
         */
        @JvmStatic fun getInstance(context: Context) = instance
    }
}
