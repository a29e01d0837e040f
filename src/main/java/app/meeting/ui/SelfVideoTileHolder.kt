/*
 * Fills a self video tile for one participant. The constructor finds the child views and styles
 * them with theme tokens. bind sets the name tag and avatar, puts a video view into the container
 * or shows the avatar instead, and for tiles that are not screen shares registers a listener that
 * re-attaches the video on mute changes and refreshes the pin icon. unbind detaches the video and
 * removes the listener. bind does not remove an earlier listener, so unbind must run before the
 * holder is rebound.
 */
package app.meeting.ui

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import tokens.CornerRadius
import app.host.ParticipantListener
import app.participant.Participant
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.AttributeReader
import utils.DimensionUtils
import com.mireto.realtimekit.platform.VideoView
import com.mireto.realtimekit.ui.view.avatarview.RtkAvatarView
import com.mireto.realtimekit.ui.view.nametagview.RtkNameTagView

/**
 * Binds a participant's video, avatar, name tag and pinned state to a self video tile view.
 */
internal class SelfVideoTileHolder(
  private val rootView: View,
) {
  private val avatarView: RtkAvatarView = rootView.findViewById(ViewIds.tvSelfInitials)
  private val nameTagView: RtkNameTagView = rootView.findViewById(ViewIds.tvName)
  private val videoCard: CardView = rootView.findViewById(ViewIds.cvVideoContainer)
  private val videoContainer = rootView.findViewById<RelativeLayout>(ViewIds.selfVideoRenderer)
  private val pinnedIcon = rootView.findViewById<View>(ViewIds.ivPinned)

  private var participant: Participant? = null
  private var participantListener: ParticipantListener? = null
  private var isScreenShare: Boolean = false

  init {
    applyStyling()
  }

  /**
   * The flag is stored before attachVideo, because attachVideo reads the field and not the
   * parameter.
   */
  fun bind(
    participantResource: Participant,
    isScreenShare: Boolean = false
  ) {
    participant = participantResource
    nameTagView.activate(participantResource, isScreenShare)
    this.isScreenShare = isScreenShare

    avatarView.setParticipant(participantResource)
    attachVideo(participantResource)

    // Screen-share tiles get no listener, so their pin icon is set only once at bind time.
    if (!isScreenShare) {
      val listener = object : ParticipantListener {

        override fun onParticipantMuteChanged(participant: Participant, isMuted: Boolean) {
          super.onParticipantMuteChanged(participant, isMuted)
          // The holder's current participant is re-attached, not the one passed to the callback.
          this@SelfVideoTileHolder.participant?.let { attachVideo(it) }
        }

        override fun onParticipantRemoved(participant: Participant) {
          super.onParticipantRemoved(participant)
          refreshPinnedIcon()
        }

        override fun onParticipantPinned(participant: Participant) {
          super.onParticipantPinned(participant)
          refreshPinnedIcon()
        }

        override fun onParticipantUnpinned(participant: Participant) {
          super.onParticipantUnpinned(participant)
          refreshPinnedIcon()
        }
      }
      participantResource.addUpdateListener(listener)
      participantListener = listener
    }
    refreshPinnedIcon()
  }

  fun unbind() {
    // A view is detached only when its direct parent is videoContainer.
    participant?.let { p ->
      val existingView = if (isScreenShare) p.videoView else p.screenShareView
      existingView?.let { view ->
        val parent = videoContainer as? ViewGroup
        parent?.let {
          detachVideo(view, it)
        }
      }
    }
    participantListener?.let {
      participant?.removeUpdateListener(it)
    }
    participant = null
    participantListener = null
  }

  private fun applyStyling() {
    // The token radius is converted to pixels with the root view's density.
    videoCard.radius = ThemeProvider.designTokens.cornerRadius.toPx(
      CornerRadius.DimensionUnit.TWO,
      DimensionUtils.getDensity(rootView)
    )
    videoCard.setCardBackgroundColor(ThemeProvider.designTokens.colors.videoBackground)
    nameTagView.applyDesignTokens(ThemeProvider.designTokens)

    avatarView.applyDesignTokens(ThemeProvider.designTokens)
  }

  /**
   * With no participant bound, the icon keeps its current visibility.
   */
  private fun refreshPinnedIcon() {
    participant?.let {
      val isVisible = it.isPinned()
      if (isVisible) {
        AttributeReader.show(pinnedIcon)
      } else {
        AttributeReader.hide(pinnedIcon)
      }
    }
  }

  private fun attachVideo(participantResource: Participant) {
    val targetVideoView = if (isScreenShare) {
      participantResource.videoView
    } else {
      participantResource.screenShareView
    }

    // For example, with isScreenShare false and screen share disabled, the container is hidden and
    // the avatar is shown; in every other case the view picked by the flag is attached.
    if (!participantResource.isScreenShareEnabled() && !isScreenShare) {
      AttributeReader.hide(videoContainer)
      AttributeReader.show(avatarView)
    } else {
      // Clearing first leaves at most one renderer view in the container.
      videoContainer.removeAllViews()
      // Detach the video view from any previous parent before adding it here.
      (targetVideoView?.parent as? ViewGroup)?.removeView(targetVideoView)
      videoContainer.addView(targetVideoView)
      targetVideoView?.renderVideo()
      AttributeReader.show(videoContainer)
      AttributeReader.hide(avatarView)
    }
  }

  private fun detachVideo(existingView: VideoView, parent: ViewGroup) {
    // A view whose parent is now some other container is left untouched.
    if (existingView.parent == parent) {
      existingView.detachVideo()
      parent.removeView(existingView)
    }
  }
}
