/*
 * Feeds a RecyclerView with participant-related rows built from Deferred items, using each item's
 * viewType to pick one of ten holder types. getItemViewType passes viewType to onCreateViewHolder,
 * which inflates a layout and wraps it in the matching inner holder. onBindViewHolder then hands
 * the item to that holder's bind, which casts it to the one item class it expects. Row actions
 * either go back to the caller through the six constructor lambdas or go straight to the session
 * taken from UiKitRegistry. Styling reads ThemeProvider.designTokens on every bind, and the
 * companion DiffUtil callback decides which rows ListAdapter moves or rebinds when a new list is
 * submitted.
 */
package app.bralebex

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import tokens.CornerRadius
import app.participant.Participant
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.UiKitRegistry
import app.uikit.ViewIds
import com.mireto.realtimekit.ui.view.RtkParticipantAudioIndicator
import com.mireto.realtimekit.ui.view.RtkParticipantVideoIndicator
import com.mireto.realtimekit.ui.view.avatarview.RtkAvatarView

/**
 * ListAdapter over Deferred items whose holders are all inner classes, so they can call the
 * constructor lambdas directly. The three participant row holders call onBraleBexClicked, and the
 * search box calls onSearchTextChanged. The livestream and stage-access request holders each use
 * their own accept and reject pair. The caller decides what these actions do, because the adapter
 * only forwards the row's Participant or the search text.
 */
class ParticipantAdapter(
  private val onBraleBexClicked: (Participant) -> Unit,
  private val onSearchTextChanged: (String) -> Unit,
  private val onLivestreamRequestAcceptClicked: (Participant) -> Unit,
  private val onLivestreamRequestRejectClicked: (Participant) -> Unit,
  private val onStageAccessRequestAcceptClicked: (Participant) -> Unit,
  private val onStageAccessRequestRejectClicked: (Participant) -> Unit,
) : ListAdapter<Deferred, ParticipantAdapter.ParticipantViewHolder>(DIFF_CALLBACK) {
  /**
   * Returns the item's own viewType unchanged, so every item must report a value from 0 to 9, or
   * onCreateViewHolder throws IllegalArgumentException.
   */
  override fun getItemViewType(position: Int) = getItem(position).viewType

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
    // Maps each view type to a layout and holder class, and some layouts are shared: types 1, 5
    // and 6 all use participant_waitlisted_item, types 3, 7 and 8 use participant_item, and types
    // 2 and 9 use plank_participant_accept_all. On a shared layout, only the holder class decides
    // which item cast, click actions and indicators apply. For example, viewType 5 inflates the
    // waitlisted layout but binds it as a LivestreamRequestItem.
    return when (viewType) {
      0 -> LabelViewHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.participant_lable_item, parent, false),
      )
      2 -> AcceptAllHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.plank_participant_accept_all, parent, false),
      )
      // Type 1 is the meeting waitlist row, whose accept and reject taps go straight to the
      // session rather than through the constructor lambdas.
      1 -> WaitlistedParticipantViewHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.participant_waitlisted_item, parent, false),
      )
      3 -> ParticipantRowHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.participant_item, parent, false),
      )
      4 -> SearchBoxViewHolder(
        LayoutInflater.from(parent.context).inflate(
          LayoutIds.participant_search_box,
          parent,
          false,
        ),
      )
      5 -> WaitlistedLivestreamViewHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.participant_waitlisted_item, parent, false),
      )
      // Type 6 binds StageAccessRequestItem, so it uses the stage-access callbacks even though it
      // looks like a waitlist row.
      6 -> WaitlistedRequestViewHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.participant_waitlisted_item, parent, false),
      )
      7 -> ParticipantDetailRowHolder(
        LayoutInflater.from(parent.context).inflate(LayoutIds.participant_item, parent, false),
      )
      8 -> CompactParticipantRowHolder(
        LayoutInflater.from(parent.context).inflate(LayoutIds.participant_item, parent, false),
      )
      9 -> AcceptAllWaitlistedHolder(
        LayoutInflater.from(parent.context)
          .inflate(LayoutIds.plank_participant_accept_all, parent, false),
      )
      else -> throw IllegalArgumentException("PlankType $viewType not supported")
    }
  }

  /**
   * The holder and the item both come from the same viewType, so the cast at the top of each bind
   * succeeds only as long as each viewType is produced by exactly one item class.
   */
  override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
    val item: Deferred = getItem(position)
    holder.bind(item)
  }

  /**
   * Button row that grants stage access to every pending stage request in a single call.
   */
  inner class AcceptAllWaitlistedHolder(view: View) : ParticipantViewHolder(view) {
    private val acceptAllButton: Button = view.findViewById(ViewIds.btnAcceptAll)
    /**
     * The session is resolved on first use and then kept for this holder's lifetime, so a holder
     * keeps the session that was current when it first needed one.
     */
    private val session by lazy { UiKitRegistry.current().session }

    override fun bind(plank: Deferred) {
      plank as AcceptAllWaitlistedItem
      /**
       * This code block is responsible for setting the background and colors of a button in the
       * view holder.
       */
      val backgroundDrawable = GradientDrawable()
      backgroundDrawable.setColor(ThemeProvider.designTokens.colors.background.primary)
      backgroundDrawable.cornerRadius =
        ThemeProvider.designTokens.cornerRadius.toPx(
          CornerRadius.DimensionUnit.ONE,
          itemView.context.resources.displayMetrics.density,
        )
      acceptAllButton.background = backgroundDrawable
      acceptAllButton.setTextColor(ThemeProvider.designTokens.colors.text.primary)
      // The request list is read when the button is tapped, not when the row is bound, so it
      // covers whatever requests are pending at tap time.
      acceptAllButton.setOnClickListener {
        // mapNotNull drops both null requests and requests with a null userId. For example, three
        // entries with one null and one lacking a userId produce a list of a single id, and with
        // no requests at all grantAccess receives an empty list.
        session.stageService.grantAccess(
          session.stageService.accessRequests.mapNotNull { it?.userId },
        )
      }
    }
  }

  /**
   * Button row for the meeting waitlist, and its tap calls startWaitlistCollection on the meeting
   * room service without passing any participant ids.
   */
  inner class AcceptAllHolder(view: View) : ParticipantViewHolder(view) {
    private val acceptAllButton: Button = view.findViewById(ViewIds.btnAcceptAll)
    private val session by lazy { UiKitRegistry.current().session }

    override fun bind(plank: Deferred) {
      plank as AcceptAllItem
      /**
       * This code block is responsible for setting the background and colors of a button in the
       * view holder.
       */
      val backgroundDrawable = GradientDrawable()
      backgroundDrawable.setColor(ThemeProvider.designTokens.colors.background.primary)
      backgroundDrawable.cornerRadius =
        ThemeProvider.designTokens.cornerRadius.toPx(
          CornerRadius.DimensionUnit.ONE,
          itemView.context.resources.displayMetrics.density,
        )
      acceptAllButton.background = backgroundDrawable
      acceptAllButton.setTextColor(ThemeProvider.designTokens.colors.text.primary)
      acceptAllButton.setOnClickListener {
        session.meetingRoomService.startWaitlistCollection()
      }
    }
  }

  /**
   * Common base that lets onBindViewHolder call bind without knowing the concrete holder. Each
   * subclass casts the Deferred to its own item type.
   */
  abstract inner class ParticipantViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(plank: Deferred)
  }

  /**
   * Full participant row for type 3, with audio and video indicators, avatar, pinned marker and an
   * action icon shown only to the host.
   */
  inner class ParticipantRowHolder(view: View) : ParticipantViewHolder(view) {
    private val nameView: TextView = view.findViewById(ViewIds.tvParticipantName)
    private val avatarView: RtkAvatarView = view.findViewById(ViewIds.davAvatar)
    private val audioIndicator: RtkParticipantAudioIndicator = view.findViewById(ViewIds.ivMic)
    private val videoIndicator: RtkParticipantVideoIndicator = view.findViewById(ViewIds.ivCameraIndicator)
    private val divider: View = view.findViewById(ViewIds.divider)
    private val pinnedIcon: View = view.findViewById(ViewIds.ivPinned)
    private val braleBexIcon: ImageView = view.findViewById(ViewIds.ivParticipantBraleBex)
    private val session by lazy { UiKitRegistry.current().session }

    /**
     * Design tokens are applied to the avatar once, when the holder is created, and not again on
     * each rebind.
     */
    init {
      avatarView.applyDesignTokens(ThemeProvider.designTokens)
    }

    override fun bind(plank: Deferred) {
      plank as ParticipantItem
      // Only the host gets the action icon and the whole-row click, and both report the bound
      // participant through onBraleBexClicked. The detail and compact rows also accept any
      // permission, but this row does not.
      if (session.selfService.isHost) {
        braleBexIcon.show()
        braleBexIcon.setOnClickListener { onBraleBexClicked(plank.metadata.participant) }
        itemView.setOnClickListener { onBraleBexClicked(plank.metadata.participant) }
      } else {
        braleBexIcon.hide()
      }

      // Both indicators are shown and re-bound on every bind, so a recycled holder switches to the
      // new participant's mic and camera state.
      audioIndicator.show()
      videoIndicator.show()
      audioIndicator.bindParticipant(plank.metadata.participant)
      videoIndicator.setParticipant(plank.metadata.participant)
      nameView.text = plank.metadata.displayName
      avatarView.setParticipant(plank.metadata.participant)
      // Tints are set on every bind from the current tokens, so theme changes take effect when
      // rows are rebound.
      videoIndicator.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
      braleBexIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
      nameView.setTextColor(ThemeProvider.designTokens.colors.brand)
      when (plank.metadata.showDivider) {
        true -> divider.hide()
        false -> divider.show()
      }
      // The pinned marker is set on both branches, so a recycled row never keeps the previous
      // participant's pin state.
      when (plank.metadata.isPinned) {
        true -> pinnedIcon.show()
        false -> pinnedIcon.hide()
      }
    }
  }

  /**
   * Section heading row, which only copies the LabelItem's text.
   */
  inner class LabelViewHolder(view: View) : ParticipantViewHolder(view) {
    private val labelView: TextView = view.findViewById(ViewIds.tvLable)
    override fun bind(plank: Deferred) {
      plank as LabelItem
      labelView.text = plank.label
    }
  }

  /**
   * Type 7 row with the same layout and indicators as ParticipantRowHolder. It also shows the
   * action icon when the local user has any permission, not only when they are host.
   */
  inner class ParticipantDetailRowHolder(view: View) : ParticipantViewHolder(view) {
    private val nameView: TextView = view.findViewById(ViewIds.tvParticipantName)
    private val avatarView: RtkAvatarView = view.findViewById(ViewIds.davAvatar)
    private val audioIndicator: RtkParticipantAudioIndicator = view.findViewById(ViewIds.ivMic)
    private val videoIndicator: RtkParticipantVideoIndicator = view.findViewById(ViewIds.ivCameraIndicator)
    private val divider: View = view.findViewById(ViewIds.divider)
    private val pinnedIcon: View = view.findViewById(ViewIds.ivPinned)
    private val braleBexIcon: ImageView = view.findViewById(ViewIds.ivParticipantBraleBex)
    private val session by lazy { UiKitRegistry.current().session }

    init {
      avatarView.applyDesignTokens(ThemeProvider.designTokens)
    }

    override fun bind(plank: Deferred) {
      plank as ParticipantDetailItem
      // The icon and row click are offered when the local user is host or when
      // permissions.hasAnyPermission() returns true.
      if (session.selfService.isHost ||
        session.selfService.permissions.hasAnyPermission()
      ) {
        braleBexIcon.show()
        braleBexIcon.setOnClickListener {
          onBraleBexClicked(plank.metadata.participant)
        }
        itemView.setOnClickListener { onBraleBexClicked(plank.metadata.participant) }
      } else {
        braleBexIcon.hide()
      }

      audioIndicator.show()
      videoIndicator.show()
      audioIndicator.bindParticipant(plank.metadata.participant)
      videoIndicator.setParticipant(plank.metadata.participant)
      nameView.text = plank.metadata.displayName
      avatarView.setParticipant(plank.metadata.participant)
      videoIndicator.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
      braleBexIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
      nameView.setTextColor(ThemeProvider.designTokens.colors.brand)
      when (plank.metadata.showDivider) {
        true -> divider.hide()
        false -> divider.show()
      }
      when (plank.metadata.isPinned) {
        true -> pinnedIcon.show()
        false -> pinnedIcon.hide()
      }
    }
  }

  /**
   * Search field row, which styles the EditText on each bind and reports every text change through
   * onSearchTextChanged.
   */
  inner class SearchBoxViewHolder(view: View) : ParticipantViewHolder(view) {
    private val searchField: EditText = view.findViewById(ViewIds.etSearchBox)
    /**
     * Holds the watcher added by the last bind so the next bind can detach it.
     */
    private var searchWatcher: TextWatcher? = null
    override fun bind(plank: Deferred) {
      plank as SearchItem
      val backgroundDrawable = GradientDrawable()
      backgroundDrawable.setColor(ThemeProvider.designTokens.colors.background.secondary)
      backgroundDrawable.cornerRadius =
        ThemeProvider.designTokens.cornerRadius.toPx(
          CornerRadius.DimensionUnit.ONE,
          itemView.context.resources.displayMetrics.density,
        )
      searchField.background = backgroundDrawable
      searchField.setTextColor(ThemeProvider.designTokens.colors.brand)
      searchField.setHintTextColor(ThemeProvider.designTokens.colors.text.secondary)
      // Removing the previous watcher before adding a new one keeps exactly one watcher on the
      // field. Without this, each rebind would add another watcher, and every keystroke would call
      // onSearchTextChanged once per past bind.
      searchWatcher?.let { searchField.removeTextChangedListener(it) }
      val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Sends the whole current text on each change, not only the edited range, so the caller
        // can filter from this one value.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          onSearchTextChanged(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {}
      }
      searchWatcher = watcher
      searchField.addTextChangedListener(watcher)
    }
  }

  /**
   * Stage-access request row, whose accept and reject icons pass the participant to the
   * stage-access callbacks.
   */
  inner class WaitlistedRequestViewHolder(view: View) : ParticipantViewHolder(view) {
    private val nameView: TextView = view.findViewById(ViewIds.tvParticipantName)
    /**
     * The avatar is looked up by the tvInitials id in this layout, not by davAvatar as in the
     * participant rows.
     */
    private val avatarView: RtkAvatarView = view.findViewById(ViewIds.tvInitials)
    private val acceptIcon: ImageView = view.findViewById(ViewIds.ivAccept)
    private val rejectIcon: ImageView = view.findViewById(ViewIds.ivReject)
    private val divider: View = view.findViewById(ViewIds.view1)

    init {
      avatarView.applyDesignTokens(ThemeProvider.designTokens)
    }

    override fun bind(plank: Deferred) {
      plank as StageAccessRequestItem
      // The listeners capture the item from this bind, and setting them again on each bind
      // replaces the ones left by a previous item.
      acceptIcon.setOnClickListener {
        onStageAccessRequestAcceptClicked(plank.metadata.participant)
      }
      rejectIcon.setOnClickListener {
        onStageAccessRequestRejectClicked(plank.metadata.participant)
      }

      /**
       * This code block is responsible for styling the waitlisted participant item. It sets the
       * background drawable color, corner radius, and tint list for the accept and reject icons.
       */
      val backgroundDrawable = GradientDrawable()
      backgroundDrawable.setColor(ThemeProvider.designTokens.colors.background.primary)
      backgroundDrawable.cornerRadius =
        ThemeProvider.designTokens.cornerRadius.toPx(
          CornerRadius.DimensionUnit.ONE,
          itemView.context.resources.displayMetrics.density,
        )
      acceptIcon.background = backgroundDrawable
      rejectIcon.background = backgroundDrawable
      acceptIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.primary)
      rejectIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.secondary)

      nameView.text = plank.metadata.displayName
      avatarView.setParticipant(plank.metadata.participant)

      when (plank.metadata.showDivider) {
        true -> divider.hide()
        false -> divider.show()
      }
    }
  }

  /**
   * Type 8 row that shows name, avatar, pin and the permission-gated action icon, but no live
   * media state.
   */
  inner class CompactParticipantRowHolder(view: View) : ParticipantViewHolder(view) {
    private val nameView: TextView = view.findViewById(ViewIds.tvParticipantName)
    private val avatarView: RtkAvatarView = view.findViewById(ViewIds.davAvatar)
    private val audioIndicator: RtkParticipantAudioIndicator = view.findViewById(ViewIds.ivMic)
    private val videoIndicator: RtkParticipantVideoIndicator = view.findViewById(ViewIds.ivCameraIndicator)
    private val divider: View = view.findViewById(ViewIds.divider)
    private val pinnedIcon: View = view.findViewById(ViewIds.ivPinned)
    private val braleBexIcon: ImageView = view.findViewById(ViewIds.ivParticipantBraleBex)
    private val session by lazy { UiKitRegistry.current().session }

    init {
      avatarView.applyDesignTokens(ThemeProvider.designTokens)
    }

    override fun bind(plank: Deferred) {
      plank as CompactParticipantItem
      if (session.selfService.isHost ||
        session.selfService.permissions.hasAnyPermission()
      ) {
        braleBexIcon.show()
        braleBexIcon.setOnClickListener {
          onBraleBexClicked(plank.metadata.participant)
        }
        itemView.setOnClickListener { onBraleBexClicked(plank.metadata.participant) }
      } else {
        braleBexIcon.hide()
      }

      // Both indicators are hidden and never given a participant, so the video tint set below has
      // no visible effect while they stay hidden.
      audioIndicator.hide()
      videoIndicator.hide()
      nameView.text = plank.metadata.displayName
      avatarView.setParticipant(plank.metadata.participant)
      videoIndicator.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
      braleBexIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
      nameView.setTextColor(ThemeProvider.designTokens.colors.brand)
      when (plank.metadata.showDivider) {
        true -> divider.hide()
        false -> divider.show()
      }
      when (plank.metadata.isPinned) {
        true -> pinnedIcon.show()
        false -> pinnedIcon.hide()
      }
    }
  }

  /**
   * Livestream request row, whose accept and reject taps log the participant's name and then call
   * the livestream callbacks.
   */
  inner class WaitlistedLivestreamViewHolder(view: View) : ParticipantViewHolder(view) {
    private val nameView: TextView = view.findViewById(ViewIds.tvParticipantName)
    private val avatarView: RtkAvatarView = view.findViewById(ViewIds.tvInitials)
    private val acceptIcon: ImageView = view.findViewById(ViewIds.ivAccept)
    private val rejectIcon: ImageView = view.findViewById(ViewIds.ivReject)
    private val divider: View = view.findViewById(ViewIds.view1)

    init {
      avatarView.applyDesignTokens(ThemeProvider.designTokens)
    }

    override fun bind(plank: Deferred) {
      plank as LivestreamRequestItem
      acceptIcon.setOnClickListener {
        println("RealtimeKitClient | WaitListedLivestreamParticipantViewHolder bind accept ${plank.metadata.participant.name}")
        onLivestreamRequestAcceptClicked(plank.metadata.participant)
      }
      rejectIcon.setOnClickListener {
        println("RealtimeKitClient | WaitListedLivestreamParticipantViewHolder bind reject ${plank.metadata.participant.name}")
        onLivestreamRequestRejectClicked(plank.metadata.participant)
      }

      /**
       * This code block is responsible for styling the waitlisted participant item. It sets the
       * background drawable color, corner radius, and tint list for the accept and reject icons.
       */
      val backgroundDrawable = GradientDrawable()
      backgroundDrawable.setColor(ThemeProvider.designTokens.colors.background.primary)
      backgroundDrawable.cornerRadius =
        ThemeProvider.designTokens.cornerRadius.toPx(
          CornerRadius.DimensionUnit.ONE,
          itemView.context.resources.displayMetrics.density,
        )
      acceptIcon.background = backgroundDrawable
      rejectIcon.background = backgroundDrawable
      acceptIcon.imageTintList = ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.primary)
      rejectIcon.imageTintList = ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.secondary)
      nameView.text = plank.metadata.displayName
      avatarView.setParticipant(plank.metadata.participant)

      when (plank.metadata.showDivider) {
        true -> divider.hide()
        false -> divider.show()
      }
    }
  }

  /**
   * Meeting waitlist row that admits or removes the participant directly through the session's
   * meeting room service.
   */
  inner class WaitlistedParticipantViewHolder(view: View) : ParticipantViewHolder(view) {
    private val nameView: TextView = view.findViewById(ViewIds.tvParticipantName)
    private val avatarView: RtkAvatarView = view.findViewById(ViewIds.tvInitials)
    private val acceptIcon: ImageView = view.findViewById(ViewIds.ivAccept)
    private val rejectIcon: ImageView = view.findViewById(ViewIds.ivReject)
    private val divider: View = view.findViewById(ViewIds.view1)
    /**
     * The session is only used inside the click listeners, so it is first resolved on the first
     * accept or reject tap.
     */
    private val session by lazy { UiKitRegistry.current().session }

    init {
      avatarView.applyDesignTokens(ThemeProvider.designTokens)
    }

    override fun bind(plank: Deferred) {
      plank as WaitlistedRequestItem
      // Admit and remove act on metadata.id rather than on the Participant object, so the id must
      // be the one the meeting room service knows the waitlisted participant by.
      acceptIcon.setOnClickListener {
        session.meetingRoomService.admitWaitlistParticipant(plank.metadata.id)
      }
      rejectIcon.setOnClickListener {
        session.meetingRoomService.removeWaitlistParticipant(plank.metadata.id)
      }
      val backgroundDrawable = GradientDrawable()
      backgroundDrawable.setColor(ThemeProvider.designTokens.colors.background.primary)
      backgroundDrawable.cornerRadius =
        ThemeProvider.designTokens.cornerRadius.toPx(
          CornerRadius.DimensionUnit.ONE,
          itemView.context.resources.displayMetrics.density,
        )
      acceptIcon.background = backgroundDrawable
      rejectIcon.background = backgroundDrawable
      acceptIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.primary)
      rejectIcon.imageTintList =
        ColorStateList.valueOf(ThemeProvider.designTokens.colors.text.secondary)
      nameView.text = plank.metadata.displayName
      avatarView.setParticipant(plank.metadata.participant)

      when (plank.metadata.showDivider) {
        true -> divider.hide()
        false -> divider.show()
      }
    }
  }

  companion object {
    /**
     * Lets ListAdapter compute list changes. areItemsTheSame decides whether two entries are the
     * same row, which keeps it in place or animates a move. areContentsTheSame then decides
     * whether that row needs a rebind.
     */
    private val DIFF_CALLBACK: DiffUtil.ItemCallback<Deferred> =
      object : DiffUtil.ItemCallback<Deferred>() {

        // Different view types are never the same row. Single-instance rows such as the
        // accept-all, accept-all-waitlisted and search rows always match their own type.
        // Participant and request rows match by metadata.id, and labels match by their text.
        override fun areItemsTheSame(oldItem: Deferred, newItem: Deferred): Boolean {
          return when {
            (oldItem.viewType != newItem.viewType) -> false
            (oldItem == AcceptAllItem) -> true
            // Casting newItem to the old item's class relies on the viewType check above, because
            // equal view types must mean the same item class.
            oldItem is ParticipantItem ->
              (newItem as ParticipantItem).metadata.id == oldItem.metadata.id
            oldItem is LabelItem ->
              (newItem as LabelItem).label == oldItem.label
            oldItem is WaitlistedRequestItem ->
              (newItem as WaitlistedRequestItem).metadata.id == oldItem.metadata.id
            oldItem is LivestreamRequestItem ->
              (newItem as LivestreamRequestItem).metadata.id == oldItem.metadata.id
            (oldItem == SearchItem) -> true
            oldItem is ParticipantDetailItem ->
              (newItem as ParticipantDetailItem).metadata.id == oldItem.metadata.id
            oldItem is CompactParticipantItem ->
              (newItem as CompactParticipantItem).metadata.id == oldItem.metadata.id
            oldItem is StageAccessRequestItem ->
              (newItem as StageAccessRequestItem).metadata.id == oldItem.metadata.id
            oldItem is AcceptAllWaitlistedItem -> true
            else -> throw NoWhenBranchMatchedException()
          }
        }

        // Each branch compares only the fields listed, so a change in any other field leaves the
        // old binding on screen. The shared viewType check at the top again makes the casts below
        // match the old item's class.
        override fun areContentsTheSame(oldItem: Deferred, newItem: Deferred): Boolean {
          return when {
            (oldItem.viewType != newItem.viewType) -> false
            (oldItem == AcceptAllItem) -> true
            // For ParticipantItem, only pin, highlight and host flags count. For example, an item
            // that keeps the same id and flags but gets a new displayName is reported unchanged,
            // so the row is not rebound.
            oldItem is ParticipantItem ->
              (newItem as ParticipantItem).metadata.isPinned == oldItem.metadata.isPinned &&
                newItem.metadata.isHighlighted ==
                oldItem.metadata.isHighlighted &&
                newItem.metadata.isHost ==
                oldItem.metadata.isHost
            oldItem is LabelItem ->
              (newItem as LabelItem).label == oldItem.label
            oldItem is WaitlistedRequestItem ->
              (newItem as WaitlistedRequestItem).metadata.displayName ==
                oldItem.metadata.displayName &&
                newItem.metadata.id == oldItem.metadata.id
            oldItem is LivestreamRequestItem ->
              (newItem as LivestreamRequestItem).metadata.displayName ==
                oldItem.metadata.displayName &&
                newItem.metadata.id == oldItem.metadata.id
            (oldItem == SearchItem) -> true
            // Detail rows compare id, displayName, pin, highlight and host flags, so a change to
            // any of these five triggers a rebind.
            oldItem is ParticipantDetailItem ->
              (newItem as ParticipantDetailItem).metadata.id == oldItem.metadata.id &&
                newItem.metadata.displayName ==
                oldItem.metadata.displayName &&
                newItem.metadata.isPinned ==
                oldItem.metadata.isPinned &&
                newItem.metadata.isHighlighted ==
                oldItem.metadata.isHighlighted &&
                newItem.metadata.isHost ==
                oldItem.metadata.isHost
            // Compact rows compare only displayName and id, so pin or host changes alone do not
            // rebind them.
            oldItem is CompactParticipantItem ->
              (newItem as CompactParticipantItem).metadata.displayName ==
                oldItem.metadata.displayName &&
                newItem.metadata.id == oldItem.metadata.id
            oldItem is StageAccessRequestItem ->
              (newItem as StageAccessRequestItem).metadata.displayName ==
                oldItem.metadata.displayName &&
                newItem.metadata.id == oldItem.metadata.id
            // The accept-all-waitlisted row has no data of its own, so once matched it never needs
            // a rebind.
            oldItem is AcceptAllWaitlistedItem -> true
            else -> throw NoWhenBranchMatchedException()
          }
        }
      }
  }
}
