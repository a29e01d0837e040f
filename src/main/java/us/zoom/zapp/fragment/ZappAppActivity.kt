/*
 * Activity that hosts a Zapp fragment. A companion helper starts it for a result and puts the
 * fragment class name, the arguments bundle and the animation type into the intent extras. After
 * starting it, the helper applies an enter/exit transition to the calling activity, chosen by
 * animType. When the activity is reused, onNewIntent forwards the new fragment arguments to the
 * main fragment if that fragment is a ZappAppFragment.
 */
package us.zoom.zapp.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.belrozo.videobox.SimpleActivity
import us.zoom.proguard.ActivityNavigator
import us.zoom.proguard.AnimationUtils2
import us.zoom.videomeetings.R

class ZappAppActivity : SimpleActivity() {

    companion object {

        fun launch(
            activity: Activity, fragmentClassName: String?, fragmentArguments: Bundle?,
            requestCode: Int, animType: Int,
        ) {
            val intent = Intent(activity, ZappAppActivity::class.java)
            intent.putExtra("fragmentClass", fragmentClassName)
            intent.putExtra("fragmentArguments", fragmentArguments)
            intent.putExtra("animType", animType)
            ActivityNavigator.startActivityForResult(activity, intent, requestCode)
            // The transition is applied right after the start call. For example, 1 slides in from
            // the bottom while the caller fades out, 2 fades both, and 3 enlarges both. 0, and any
            // value not listed, falls back to sliding in from the right.
            when (animType) {
                0 -> AnimationUtils2.overrideTransition(
                    activity,
                    R.anim.zm_slide_in_right,
                    R.anim.zm_slide_out_left
                )
                1 -> AnimationUtils2.overrideTransition(
                    activity,
                    R.anim.zm_slide_in_bottom,
                    R.anim.zm_fade_out
                )
                3 -> AnimationUtils2.overrideTransition(
                    activity,
                    R.anim.zm_enlarge_in,
                    R.anim.zm_enlarge_out
                )
                2 -> AnimationUtils2.overrideTransition(
                    activity,
                    R.anim.zm_fade_in,
                    R.anim.zm_fade_out
                )
                else -> AnimationUtils2.overrideTransition(
                    activity,
                    R.anim.zm_slide_in_right,
                    R.anim.zm_slide_out_left
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // consume extra from new intent
        val fragment = findMainFragment()
        if (fragment != null && fragment is ZappAppFragment) {
            // Only the arguments bundle is forwarded; it is null if the new intent carries no
            // "fragmentArguments" extra.
            fragment.onNewIntent(intent?.getBundleExtra("fragmentArguments"))
        }
    }
}
