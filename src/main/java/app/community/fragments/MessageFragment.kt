/*
 * Runs one chat screen. newInstance supplies the entity, the channel and an optional thread
 * parent. onViewCreated then sets up the reversed message list, the pending-attachment list, the
 * mentions child, the click listeners and the EventBus registration, and loads the newest page and
 * the suggestions. EventBus posts arrive on the main thread and change the adapter's messageList
 * in place before notifying it. Picked files are uploaded at once and collected in uploadedAssets,
 * which sendMessage passes to SocketManager with the text and then clears along with the composer.
 * Only one MediaPlayer plays at a time, a timer bounds voice recording, and onDestroyView releases
 * the player, timer, keyboard listener and EventBus registration.
 */
package app.community.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import api2.ApiClient
import api2.CommunityManager
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.attachment.RecordUtils
import app.attachment.SessionManager
import app.community.adapters.AttachmentAdapter
import app.messages.MessageAdapter
import app.permission.askPermissions
import app.upload.Attachment
import app.upload.UploadStatus
import bindings.FragmentMessageBinding
import blocked.BlockedUserList
import com.community.activities.PinnedMessagesActivity
import com.community.fragments.BlockUserBottomSheet
import com.community.fragments.MessageDeleteBottomSheet
import com.community.fragments.ReportBlockBottomSheetFragment
import com.community.retrofit.ApiError
import com.community.retrofit.ApiInterface
import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.BlockUnBlockUser
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Entity
import com.galridex.reader.community.FileUploadResponse
import com.galridex.reader.community.MessageDeleted
import com.galridex.reader.community.MessageMainResponse
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.MessageSuggestions
import com.galridex.reader.community.Reaction
import java.io.File
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.SocketManager

/**
 * The chat of one channel (or, with a parent message, of one thread): the messages, newest at the
 * bottom, and the composer with mentions, attachments and voice notes. Messages are read from the
 * community API and sent and received on the community socket.
 */
class MessageFragment : Fragment(), RecordUtils.AudioPermissionCallback {

    companion object {
        /**
         * Every argument may be null. A null parentMessage gives the channel view, and a missing
         * entity or channel makes loadMessages and loadSuggestions return without a request.
         */
        fun newInstance(entity: Entity?, channel: ChannelModel?, parentMessage: MessageModel? = null): MessageFragment {
            val args = Bundle()
            args.putParcelable("ENTITY", entity)
            args.putParcelable("CHANNEL", channel)
            args.putParcelable("PARENT_MESSAGE", parentMessage)
            return MessageFragment().apply { arguments = args }
        }

        /**
         * This code must not equal MediaPicker's camera or storage request codes, because
         * onActivityResult's when takes the first branch that matches.
         */
        private const val REQUEST_PINNED = 301
    }

    /**
     * This is assigned in onCreateView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentMessageBinding
    var channel: ChannelModel? = null
    var entity: Entity? = null

    /** The message whose thread is shown; null in the channel itself. */
    var replyParentMessage: MessageModel? = null
    /**
     * This exists only when a channel was given. sendMessage then takes its text and selected
     * members in place of the raw input.
     */
    internal var mentionsFragment: MentionsFragment? = null
    var messageAdapter: MessageAdapter? = null

    /** Upload-progress callbacks of the pending attachments, by row. */
    val reactionsByMessage: MutableMap<Int, (Int) -> Unit> = HashMap()
    /**
     * Holds the attachments whose upload returned an asset while they were still listed in the
     * composer. sendMessage sends their assets and empties the list.
     */
    val uploadedAssets = ArrayList<Attachment>()

    private var attachmentAdapter: AttachmentAdapter? = null
    private var emojiPickerPending = false
    private var pinnedAbove = 0
    private var player: MediaPlayer? = null
    /**
     * When a tap names the same path as the current player, playback toggles pause instead of
     * restarting.
     */
    private var playingPath: String? = null
    /**
     * A non-null value means a voice note is being recorded, and btnRecord uses it to choose
     * between starting and stopping.
     */
    private var recordedAudioPath: String? = null
    private var elapsedTimer: ElapsedTimer? = null
    private var keyboardListener: KeyboardVisibilityListener? = null
    /**
     * These are handed to MentionTextWatcher as mutable boxes, so the watcher and this fragment
     * share the same two counters across text callbacks.
     */
    private val previousLength = kotlin.jvm.internal.Ref.IntRef()
    private val currentLength = kotlin.jvm.internal.Ref.IntRef()

    /**
     * The client is built on the first request and then reused for every call this fragment makes
     * through api.
     */
    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are read here, so every new view of this fragment reads them again.
        entity = arguments?.getParcelable("ENTITY")
        channel = arguments?.getParcelable("CHANNEL")
        replyParentMessage = arguments?.getParcelable("PARENT_MESSAGE")
        val activity = requireActivity() as AppCompatActivity

        messageAdapter = MessageAdapter(activity, this, ArrayList())
        // With reverseLayout, position 0 is drawn at the bottom, so index 0 is the newest message.
        binding.rvMessages.layoutManager = LinearLayoutManager(activity).apply { reverseLayout = true }
        binding.rvMessages.adapter = messageAdapter

        attachmentAdapter = AttachmentAdapter(activity, ArrayList(), this)
        binding.rvPendingAttachments.adapter = attachmentAdapter

        channel?.let { channel ->
            mentionsFragment = MentionsFragment.newInstance(entity, channel).also {
                // commitNow attaches the child right away rather than on a later frame.
                childFragmentManager.beginTransaction().replace(binding.suggestionsContainer.id, it).commitNow()
            }
        }
        binding.messageInput.addTextChangedListener(MentionTextWatcher(previousLength, currentLength, this))
        // The listener is kept so onDestroyView can remove it again.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(binding.root, this).also { keyboardListener = it })
        binding.btnSend.setOnClickListener { sendMessage() }
        binding.btnAttach.setOnClickListener { showAttachmentSheet() }
        binding.btnPinned.setOnClickListener {
            startActivityForResult(
                Intent(requireContext(), PinnedMessagesActivity::class.java)
                    .putExtra("CHANNEL", channel).putExtra("ENTITY", entity),
                REQUEST_PINNED
            )
        }
        binding.btnRecord.setOnClickListener {
            // One button both starts and stops; a null path means nothing is being recorded.
            if (recordedAudioPath == null) recordVoiceNote() else stopRecording()
        }
        // This sets the initial state: with empty input and no attachments, send is disabled and
        // the pending list is hidden.
        updateSendButtonState()
        // Registering here pairs with the unregister in onDestroyView; EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this)
        loadMessages(null)
        loadSuggestions()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        keyboardListener?.let {
            binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
            activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        keyboardListener = null
        stopAudio()
        cancelRecordingTimer()
        super.onDestroyView()
    }

    /** Loads the page of messages before [offsetDate], or the newest page when it is null. */
    fun loadMessages(offsetDate: String?) {
        // Without both ids nothing is requested, and the loader is left as it is.
        val entityUuid = entity?.uuid ?: return
        val channelUuid = channel?.id ?: return
        val parent = replyParentMessage
        // The coroutine runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Thread replies are asked for by the parent's uuid, falling back to its id when the
            // uuid is null.
            val response = if (parent == null) api.getChannelMessages(entityUuid, channelUuid, offsetDate, "previous", true)
                else api.getMessageReplies(entityUuid, channelUuid, parent.uuid ?: parent.id, offsetDate, true, true, 40L)
            // The loader is hidden before the result is checked, so a failed request clears it
            // too.
            messageAdapter?.hideLoader()
            // A non-success response or a null body ends the coroutine with the list unchanged.
            val messages = ((response as? NetworkResponse.Success)?.body as MessageMainResponse?)?.messages ?: return@launch
            // The adapter is told whether this is an older page, which is the case when offsetDate
            // is set.
            messageAdapter?.addMessages(messages, offsetDate != null, false)
            // A channel with nothing said yet shows its welcome.
            if (offsetDate == null && parent == null && messages.isEmpty()) channel?.let { showList(ChannelOnboardingFragment.newInstance(it)) }
            // Blocked flags are reapplied after each page, so newly loaded rows get them as well.
            hideBlockedMembers()
        }
    }

    /** Marks the messages of the members this user blocked (kept by the server), whose rows then show a notice instead. */
    private fun hideBlockedMembers() {
        // Without a session client, no message is marked.
        val session = ApiClient.factory.createWithSession()?.create(ApiInterface::class.java) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val blocked = ((session.getBlockedUserList() as? NetworkResponse.Success)?.body as BlockedUserList?)?.users.orEmpty()
            // Every loaded message is reset from the server's list, so members no longer blocked
            // lose the flag.
            messageAdapter?.messageList?.forEach { it.isFromBlockedUser = it.sender?.id in blocked }
            messageAdapter?.notifyDataSetChanged()
        }
    }

    /** A member blocked or unblocked from a message's sheet: that member's messages are hidden or shown again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockChanged(event: BlockUnBlockUser) {
        val memberId = event.messageModel?.member?.id ?: return
        // Only messages already loaded are changed; event.block sets the flag or clears it.
        messageAdapter?.messageList?.filter { it.sender?.id == memberId }?.forEach { it.isFromBlockedUser = event.block }
        messageAdapter?.notifyDataSetChanged()
    }

    /** A message deleted on the socket leaves the chat. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageDeleted(event: MessageDeleted) {
        // Events for other channels are ignored.
        if (event.channelUuid != channel?.id) return
        // The value is -1 when there is no adapter or no message has that id.
        val index = messageAdapter?.messageList?.indexOfFirst { it.id == event.messageUuid } ?: -1
        if (index < 0) return
        messageAdapter?.messageList?.removeAt(index)
        // notifyItemRemoved at the same index removes just that row with its animation.
        messageAdapter?.notifyItemRemoved(index)
    }

    /**
     * What a long press on a message offers: deleting one's own message; reporting another's
     * message or its sender, or blocking the sender.
     */
    fun showMessageActions(message: MessageModel) {
        val channel = channel ?: return
        // Whether the message is this user's own is decided by comparing the sender's userId with
        // the session's userId.
        val actions = if (message.sender?.userId == SessionManager.userId()) arrayOf("Delete message")
            else arrayOf("Report message", "Report member", "Block member")
        // The tapped label is matched by its text, so each entry in actions needs a matching
        // branch; any unmatched label opens the block sheet.
        AlertDialog.Builder(requireContext()).setItems(actions) { _, which ->
            val sheet = when (actions[which]) {
                "Delete message" -> MessageDeleteBottomSheet.newInstance(message, channel)
                "Report message" -> ReportBlockBottomSheetFragment.newInstance(entity, channel, message, true, false)
                "Report member" -> ReportBlockBottomSheetFragment.newInstance(entity, channel, message, false, true)
                else -> BlockUserBottomSheet.newInstance(message, block = true, fromComments = false)
            }
            sheet.show(childFragmentManager, "message_action")
        }.show()
    }

    /** Offers the channel's suggested messages behind the suggestions button, when it has any. */
    private fun loadSuggestions() {
        // The current workspace, the entity and the channel are all required; if any is missing,
        // suggestions are never fetched.
        val workspace = ChannelUtils.currentEntity()?.uuid ?: return
        val entityUuid = entity?.uuid ?: return
        val channelUuid = channel?.id ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val response = api.getMessageSuggestions(workspace, entityUuid, channelUuid)
            val suggestions = ((response as? NetworkResponse.Success)?.body as MessageSuggestions?)?.suggestions
            binding.suggestionsView.visibility = if (suggestions.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The listener is set even when the view is hidden. The dialog receives a copy of the
            // list, or null.
            binding.suggestionsView.setOnClickListener {
                MessageSuggestionsDialog.newInstance(suggestions?.let { ArrayList(it) }).show(childFragmentManager, "suggestions")
            }
        }
    }

    /** A message sent on the socket by anyone, this user included. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceived(message: MessageModel) {
        // A message without a channel id is shown in any open chat; a message for another channel
        // is skipped.
        if (message.channel?.id != null && message.channel.id != channel?.id) return
        (childFragmentManager.findFragmentById(binding.searchContainer.id) as? ChannelOnboardingFragment)?.let { closeList() }
        messageAdapter?.addMessages(listOf(message), false, true)
        messageAdapter?.notifyDataSetChanged()
        // Position 0 is the newest row because the layout is reversed.
        binding.rvMessages.scrollToPosition(0)
    }

    private fun sendMessage() {
        // The mentions child's text is preferred; if it is absent or returns null, the raw input
        // is used.
        val text = mentionsFragment?.getSendMessage() ?: binding.messageInput.text.toString()
        // Attachments still uploading are not in uploadedAssets, so they neither allow a send nor
        // go with it.
        if (text.isBlank() && uploadedAssets.isEmpty()) return
        // Thread replies carry the parent's uuid, or its id, and attachments without an asset are
        // dropped.
        SocketManager.sendMessage(
            text, channel?.id, replyParentMessage?.uuid ?: replyParentMessage?.id,
            ArrayList(uploadedAssets.mapNotNull { it.asset }),
            mentionsFragment?.selectedMembers?.let { ArrayList(it) }, null
        )
        // The composer is cleared as soon as the message is handed to SocketManager.
        binding.messageInput.setText("")
        mentionsFragment?.clear()
        uploadedAssets.clear()
        // Clearing items also makes later upload callbacks find their attachment gone, so they do
        // not add it back to uploadedAssets.
        attachmentAdapter?.items?.clear()
        attachmentAdapter?.notifyDataSetChanged()
        updateSendButtonState()
    }

    fun updateSendButtonState() {
        val hasText = binding.messageInput.text?.isNotBlank() == true
        // Any pending attachment enables send, whether or not its upload has finished.
        binding.btnSend.isEnabled = hasText || (attachmentAdapter?.items?.isNotEmpty() == true)
        binding.rvPendingAttachments.visibility =
            if (attachmentAdapter?.items.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Shows a search, mentions or bookmarks list over the chat. */
    fun showList(fragment: Fragment) {
        binding.searchContainer.visibility = View.VISIBLE
        // Whatever list was already in the container is replaced.
        childFragmentManager.beginTransaction().replace(binding.searchContainer.id, fragment).commit()
    }

    fun closeList() {
        // closeList removes whichever fragment is in the container, then hides it.
        childFragmentManager.findFragmentById(binding.searchContainer.id)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        binding.searchContainer.visibility = View.GONE
    }

    fun isReplyMode(): Boolean = replyParentMessage != null

    fun isEmojiPickerPending(): Boolean = emojiPickerPending

    fun setEmojiPickerPending(pending: Boolean) {
        emojiPickerPending = pending
    }

    /** Counts the pinned messages from the newest down to the row at [index]. */
    fun updatePinnedCount(index: Int) {
        val list = messageAdapter?.messageList ?: return
        // The count covers rows 0 through index inclusive. For example, index 2 with pinned rows
        // at 0 and 2 gives 2, and index -1 gives 0.
        pinnedAbove = list.take(index + 1).count { it.pinned == true }
    }

    /** Opens the thread of [message] in a new chat on top of this one. */
    fun openReplies(message: MessageModel, source: String) {
        // This replaces this fragment's own container and pushes a back-stack entry named by
        // source, so Back returns to this chat.
        parentFragmentManager.beginTransaction()
            .replace(id, newInstance(entity, channel, message))
            .addToBackStack(source)
            .commit()
    }

    /** Draws the reactions of [message] as "emoji count" chips in [container]. */
    fun renderReactions(message: MessageModel, container: ViewGroup) {
        container.removeAllViews()
        // Reactions are grouped by reactionValue, else emojiCode, else emojiName; for example,
        // three reactions sharing a value become one chip ending in 3.
        message.reactions.orEmpty()
            .groupBy { it.reactionValue ?: it.emojiCode ?: it.emojiName }
            .forEach { (value, reactions) ->
                val chip = TextView(container.context)
                // A group whose key is null shows only its count.
                chip.text = "${value?.let { ChannelUtils.toEmoji(it) } ?: ""} ${reactions.size}"
                // These padding values are raw pixels, not dp.
                chip.setPadding(12, 4, 12, 4)
                chip.setOnLongClickListener(MessageLongClickListener(message, this))
                container.addView(chip)
            }
    }

    fun showReactionSheet(message: MessageModel) {
        ReactionsDialogFragment.newInstance(message).show(childFragmentManager, "reactions")
    }

    /** A reaction added or removed on the socket: the message's row is redrawn with it. */
    fun updateReaction(reaction: Reaction, adapter: MessageAdapter?) {
        val list = adapter?.messageList ?: return
        // Messages are matched by uuid against the reaction's groupKey, so a message without a
        // uuid never matches.
        val index = list.indexOfFirst { it.uuid != null && it.uuid == reaction.groupKey }
        if (index < 0) return
        val reactions = list[index].reactions.orEmpty().toMutableList()
        // SocketManager marks an added reaction as mine and a removed one as not.
        if (reaction.isMine) reactions.add(reaction) else reactions.removeAll { it.uuid == reaction.uuid }
        // A new list is assigned rather than editing the message's original one.
        list[index].reactions = reactions
        adapter.notifyItemChanged(index)
    }

    /** Link previews are made by the server for sent messages; the composer preview is hidden. */
    fun processLinkPreviews() {
        binding.previewLayout.visibility = View.GONE
    }

    fun showAttachmentSheet() {
        ChooseAttachmentDialogFragment.newInstance().show(childFragmentManager, "attachments")
    }

    fun requestStoragePermission(camera: Boolean) {
        // The request code decides which branch of onActivityResult handles the result.
        MediaPicker.requestMediaPermission(
            this, if (camera) MediaPicker.getCameraRequestCode() else MediaPicker.getStorageRequestCode()
        )
    }

    fun getAttachmentAdapter(): AttachmentAdapter? = attachmentAdapter

    /** Adds a file to the composer and uploads it; it is sent with the message once uploaded. */
    fun addAttachment(path: String) {
        // The attachment appears in the composer before its upload finishes.
        val attachment = Attachment(path)
        attachmentAdapter?.addAttachment(attachment)
        updateSendButtonState()
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody())
        // With enqueue, Retrofit on Android runs these callbacks on the main thread by default.
        api.updateMessageMedia(listOf(part)).enqueue(object : Callback<FileUploadResponse> {
            override fun onResponse(call: Call<FileUploadResponse>, response: Response<FileUploadResponse>) {
                val asset = response.body()?.files?.firstOrNull()
                val status = if (asset != null) UploadStatus.FINISHED else UploadStatus.FAILED
                attachment.asset = asset
                // An attachment removed or sent during the upload is not re-added.
                if (asset != null && attachmentAdapter?.items?.contains(attachment) == true) uploadedAssets.add(attachment)
                // Progress is set to 100 on success and 0 when the response carries no file.
                attachmentAdapter?.updateProgressOf(path, if (asset != null) 100 else 0)
                attachmentAdapter?.updateStatusOf(path, status)
            }

            override fun onFailure(call: Call<FileUploadResponse>, t: Throwable) {
                // On a network failure the attachment's asset stays null.
                attachmentAdapter?.updateStatusOf(path, UploadStatus.FAILED)
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            MediaPicker.getCameraRequestCode() ->
                MediaPicker.getPendingPhotoUri()?.let { uri -> MediaPicker.resolveFilePath(requireContext(), uri)?.let { addAttachment(it) } }
            MediaPicker.getStorageRequestCode() ->
                data?.data?.let { uri -> MediaPicker.resolveFilePath(requireContext(), uri)?.let { addAttachment(it) } }
            REQUEST_PINNED -> data?.getStringExtra("PINNED_MESSAGE_ID")?.let { id ->
                val index = messageAdapter?.messageList?.indexOfFirst { it.id == id } ?: -1
                // Because the layout is reversed, index 0 is the newest row.
                if (index >= 0) binding.rvMessages.scrollToPosition(index)
            }
        }
    }

    /** Joins the channel's live audio room once the microphone is granted. */
    fun requestRecordPermission() {
        // Recording starts only when the permission is accepted.
        askPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO)) { if (it.isAccepted) startRecording() }
    }

    /** Opens the channel's audio room for this user, whose member the community server names. */
    fun startRecording() {
        CommunityManager.fetchUserInfo(MemberClickListener(this))
    }

    /** Records a voice note into the cache; the timer shows the elapsed time, up to 5 minutes. */
    fun recordVoiceNote() {
        // Without a path nothing is recorded, and recordedAudioPath stays null.
        val path = MediaPicker.createAudioFilePath(requireContext()) ?: return
        // This is set before recording starts, so the record button's next tap goes to
        // stopRecording.
        recordedAudioPath = path
        RecordUtils.startRecording(requireActivity() as AppCompatActivity, path, this)
    }

    override fun onGranted() {
        binding.tvTimer.visibility = View.VISIBLE
        // The limit is 5 × 60 × 1000 = 300000 ms, and the timer starts only once the permission is
        // granted.
        elapsedTimer = ElapsedTimer(5 * 60 * 1000L, this).also { it.start() }
    }

    private fun stopRecording() {
        RecordUtils.stopRecording()
        // The path is read before resetRecordingUi clears it.
        val path = recordedAudioPath
        resetRecordingUi()
        path?.let { addAttachment(it) }
    }

    /** Stops the recording timer; a recording that reaches the limit is kept as an attachment. */
    fun cancelRecordingTimer() {
        elapsedTimer?.cancel()
        elapsedTimer = null
        // The file is kept only while the fragment is still attached.
        if (recordedAudioPath != null && isAdded) stopRecording()
    }

    fun resetRecordingUi() {
        elapsedTimer?.cancel()
        elapsedTimer = null
        recordedAudioPath = null
        binding.tvTimer.visibility = View.GONE
        binding.tvTimer.text = ""
    }

    /** Plays or pauses the audio at [path], showing its position on [seekBar] and [duration]. */
    fun handleAudioPlayPause(position: Int, button: ImageButton, duration: TextView, seekBar: SeekBar, path: String) {
        val current = player
        // When the same path is tapped again, the player toggles, and the button's selected state
        // follows the new playing state.
        if (current != null && playingPath == path) {
            if (current.isPlaying) current.pause() else current.start()
            button.isSelected = current.isPlaying
            return
        }
        // A different path releases the current player first, so only one plays.
        stopAudio()
        playingPath = path
        player = MediaPlayer().apply {
            setDataSource(path)
            setOnPreparedListener {
                // The duration is in milliseconds and the bar in whole seconds; for example, 65400
                // ms gives a max of 65.
                seekBar.max = it.duration / 1000
                it.start()
                button.isSelected = true
            }
            setOnCompletionListener {
                button.isSelected = false
                seekBar.progress = 0
                duration.text = ChannelUtils.formatDuration(it.duration / 1000)
            }
            // prepareAsync does not block, and playback starts in the prepared listener.
            prepareAsync()
        }
    }

    fun stopAudio() {
        // After release the player is nulled, so the next tap builds a new one.
        player?.release()
        player = null
        playingPath = null
    }
}
