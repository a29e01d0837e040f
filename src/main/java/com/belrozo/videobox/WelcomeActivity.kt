/*
 * A start screen that shows only the app's name in Compose. show() launches it with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the given Context is not an Activity, so any
 * Context can start it.
 */
package com.belrozo.videobox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import com.galridex.reader.R
import us.zoom.uicommon.activity.ZMActivity

/** The signed-out start screen. */
class WelcomeActivity : ZMActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Text(stringResource(R.string.app_name)) }
    }

    companion object {
        fun show(context: Context, fromMeeting: Boolean, switchAccount: Boolean) {
            context.startActivity(Intent(context, WelcomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
