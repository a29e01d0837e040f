package us.zoom.proguard

import android.content.Context
import android.content.Intent

object ActivityNavigator {
    fun start(context: Context, intent: Intent) = context.startActivity(intent)

    /** Starts the activity from another; a positive request code asks for its result. */
    fun startActivityForResult(activity: android.app.Activity, intent: Intent, requestCode: Int) {
        if (requestCode > 0) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
    }
}
