/*
 * Builds its view in code as a centred column with the meeting topic and one button. It then
 * follows the audio mute flow to set the button's label and click, and each new value rebinds the
 * click to switch to the opposite state.
 */
package us.zoom.proguard

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import us.zoom.videomeetings.R

/** Driving mode: the meeting's topic and one large button that mutes or unmutes the user. */
class DriverFragment : Fragment() {
    /**
     * Read from the module again on each access.
     */
    private val sdk get() = ZmMeetingLayoutModule.sdk
    private var button: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { text = sdk.topic() })
            addView(Button(context).also { button = it })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Collection runs in the view lifecycle scope, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            sdk.audioMuted.collect { muted ->
                button?.setText(if (muted) R.string.zm_mic_start_96775 else R.string.zm_mic_stop_96775)
                // The click keeps the value from this emission: when muted is true, a click sets
                // it to false.
                button?.setOnClickListener { sdk.setAudioMuted(!muted) }
            }
        }
    }
}
