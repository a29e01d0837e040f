/*
 * Shows a centred dialog that streams one audio attachment with ExoPlayer, with a play/pause
 * button, a seek bar and an elapsed-time label. onViewCreated reads the message and asset from the
 * arguments, then clicks the play button itself, so togglePlayback builds a player from the asset
 * URL and starts playing at once. A player listener starts a main-thread runnable when the player
 * is ready, and that runnable moves the seek bar and time label in whole seconds. When playback
 * ends, the runnable stops and the player is released, so the next click builds a fresh player.
 * The seek bar listener turns seconds back into milliseconds and pauses playback while the thumb
 * is dragged.
 */
package app.community.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import app.R
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import bindings.DialogPlayAudioBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel

class PlayAudioDialogFragment : DialogFragment() {

    companion object Factory {

        /**
         * Both objects go into the arguments under "MESSAGE" and "ASSETS". A null model is still
         * stored, but onViewCreated dismisses the dialog if either value is missing.
         */
        fun newInstance(model: MessageModel?, assets: Assets): PlayAudioDialogFragment {
            val fragment = PlayAudioDialogFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", model)
            args.putParcelable("ASSETS", assets)
            fragment.arguments = args
            return fragment
        }
    }

    private val tag: String = "PlayAudioDialogFragment"

    lateinit var binding: DialogPlayAudioBinding

    /**
     * Null means there is no playback session, and togglePlayback takes null as the signal to
     * build a new player.
     */
    private var player: ExoPlayer? = null

    private var message: MessageModel? = null

    private var assets: Assets? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms only while the player is playing, so it stops by itself after a
     * pause or at the end. For example, a currentPosition of 65400 ms sets the progress to 65 and
     * formats 65 seconds into the label.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            player?.let {
                binding.seekBar.progress = (it.currentPosition / 1000).toInt()
                binding.timeText.text = ChannelUtils.formatDuration((it.currentPosition / 1000).toInt())
                if (it.isPlaying) {
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    /**
     * Called when playback ends and in onDestroy. Setting the field to null makes the next toggle
     * create a new player.
     */
    private fun releasePlayer() {
        player?.release()
        player = null
    }

    private fun onPlayButtonClicked(view: View) {
        togglePlayback()
    }

    private fun togglePlayback() {
        try {
            if (player == null) {
                releasePlayer() // Release any existing player instance

                player = ExoPlayer.Builder(requireContext()).build()
                player?.volume = 1f
                val uri = assets?.url ?: ""
                val mediaItem = MediaItem.fromUri(uri)

                player?.setMediaItem(mediaItem)
                player?.prepare()
                // The icon switches to pause before play() is requested. Progress updates wait for
                // STATE_READY in the listener below.
                binding.playButton.setImageResource(R.drawable.ic_n_pause_big)
                player?.play()

                // Add a listener to handle player state changes
                player?.addListener(object : Player.Listener {
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_IDLE -> {
                                Log.d("ExoPlayer", "Player is idle.")
                            }
                            Player.STATE_BUFFERING -> {
                                Log.d("ExoPlayer", "Player is buffering.")
                            }
                            Player.STATE_READY -> {
                                Log.d("ExoPlayer", "Player is ready to play.")
                                // The seek bar maximum is set here because startProgressUpdates
                                // reads the player's duration.
                                startProgressUpdates()
                            }
                            Player.STATE_ENDED -> {
                                // Updates stop before the release because progressUpdater reads
                                // the player. After the release the player field is null, and the
                                // seek bar is reset to the start.
                                stopProgressUpdates()
                                releasePlayer()
                                binding.seekBar.progress = 0
                                binding.playButton.setImageResource(R.drawable.ic_n_play_big)
                            }
                        }
                    }
                })
            } else {
                // An existing player is paused or resumed here, and the icon and the progress
                // runnable follow its playing state.
                if (player?.isPlaying == true) {
                    binding.playButton.setImageResource(R.drawable.ic_n_play_big)
                    player?.pause()
                    stopProgressUpdates()
                } else {
                    binding.playButton.setImageResource(R.drawable.ic_n_pause_big)
                    player?.play()
                    startProgressUpdates()
                }
            }
        } catch (e: Exception) {
            // Any exception while building or controlling the player is only printed, so the
            // dialog stays open with the button in whatever state it had reached.
            e.printStackTrace()
        }
    }

    private fun startProgressUpdates() {
        // Duration in milliseconds becomes whole seconds, for example 185000 ms gives a maximum of
        // 185. With no player the maximum is 0.
        binding.seekBar.max = player?.duration?.div(1000)?.toInt()
            ?: 0 // Set max as total seconds
        // Posting runs the updater once on the main looper, and the runnable then reposts itself
        // while playing.
        handler.post(progressUpdater)
    }

    private fun stopProgressUpdates() {
        // Removes any pending run, so no further seek bar or label updates happen until
        // startProgressUpdates is called again.
        handler.removeCallbacks(progressUpdater)
    }

    /**
     * The title feature is requested on the new dialog's window before the view is attached. The
     * window is then made full width and content height, transparent and centred, and a touch
     * outside cancels it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window = dialog.window!!
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        window.attributes?.gravity = Gravity.CENTER
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(
            inflater, R.layout.dialog_play_audio, container, false
        )

        return binding.root
    }

    /**
     * Releases the player when the fragment is destroyed and reports the close to Analytics2 under
     * "audio".
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        Analytics2.trackClose("audio")
    }

    /**
     * Applies the full-width layout and transparent background again each time the dialog starts.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        if (null != dialog) {
            val window: Window = dialog.window!!
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both values must be present; otherwise the dialog closes before any listener is
        // attached.
        message = arguments?.getParcelable("MESSAGE") as MessageModel?
        assets = arguments?.getParcelable("ASSETS") as Assets?

        if (null == message || null == assets) {
            dismiss()
            return
        }

        binding.playButton.setOnClickListener { onPlayButtonClicked(it) }
        // The simulated click runs togglePlayback, so audio starts as soon as the dialog opens.
        binding.playButton.performClick()

        // SeekBar listener to control the audio position
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var resumeAfterSeek = false

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek. Progress set by progressUpdater arrives with
                // fromUser false, so it does not seek back into the player. For example, progress
                // 42 seeks to 42000 ms.
                if (fromUser) {
                    player?.seekTo(progress * 1000L)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Playback pauses while the thumb is dragged and resumes on release only if it was playing.
                resumeAfterSeek = player?.isPlaying == true
                player?.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (resumeAfterSeek) {
                    player?.play()
                }
            }
        })
    }

}
