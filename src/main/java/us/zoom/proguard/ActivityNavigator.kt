package us.zoom.proguard

import android.content.Context
import android.content.Intent

object ActivityNavigator {
    fun start(context: Context, intent: Intent) = context.startActivity(intent)
}
