/*
 * Shows the pinned messages of the current channel in a list and returns a tapped message to the
 * caller. onCreate binds the layout, builds the adapter, fills the header, asks the view model for
 * a load, and then starts collecting two view-model flows while the activity is started. Loaded
 * results come back through renderViewState, which hands them to the adapter. Pin events fetch the
 * message detail and insert it at the top of the list. Unpin events remove the matching row
 * locally, with no reload.
 */
package com.community.activities

import app.community.adapters.PinnedMessageAdapter
import app.community.adapters.PinnedMessageListener
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import api2.CommunityManager
import bindings.PinnedMessagesLayoutBinding
import com.community.mvi.BaseMviActivity
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Entity
import com.galridex.reader.community.MessageModel
import community.R
import diagnostics.DebugInfo
import kotlinx.coroutines.launch
import mappers.toPinnedMessageModel
import app.attachment.ChannelUtils
import app.attachment.configureStatusBar
import app.attachment.Progress
import app.attachment.ViewModelStoreHolder
import core.ChannelViewModel
import core.ChannelViewState
import core.PinnedState
import core.ChannelEvent

class PinnedMessagesActivity : BaseMviActivity<
        ChannelViewState,
        ChannelEvent,
        ChannelViewModel
        >(), PinnedMessageListener {


    lateinit var binding: PinnedMessagesLayoutBinding
    private lateinit var adapter: PinnedMessageAdapter

    private var entity: Entity? = null
    private var channel: ChannelModel? = null

    private val tag = "PinnedMessageActivity"

    // Built on first access. It is scoped to the ViewModelStoreHolder store rather than to this
    // activity, so its lifetime follows that store.
    private val pinnedViewModel: ChannelViewModel by lazy {
        createViewModel(this)
    }

    override fun getViewModel(): ChannelViewModel = pinnedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary95)
        // The binding must exist before configureStatusBar, which takes its root view.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pinned_messages)

        configureStatusBar(binding.rlRoot, false)
        ChannelUtils.setup(this)

        channel = intent.getParcelableExtra("CHANNEL")
        entity = intent.getParcelableExtra("ENTITY")

        // The adapter must be assigned before fetchPinnedMessages runs, because that method reads
        // adapter.itemList, and a lateinit field read too early throws.
        adapter = PinnedMessageAdapter(mutableListOf(), this, this)
        binding.rvPinnedMessages.adapter = adapter
        binding.rvPinnedMessages.layoutManager = LinearLayoutManager(this)

        // The header and the load request both read the current entity and channel from
        // ChannelUtils, not the intent extras.
        updateHeader(ChannelUtils.currentEntity(), ChannelUtils.currentChannel())

        binding.btnBack.setOnClickListener {
            onCloseClick()
        }

        fetchPinnedMessages()
        observeLifecycle()
    }

    private fun onCloseClick() {
        finish()
    }

    private fun updateHeader(currentEntity: Entity?, currentChannel: ChannelModel?){
            binding.txtSubtitle.text = "Pinned messages in ${currentEntity?.title}"
            // The channel name is lowercased, so "General" shows as "#general".
            binding.txtTitle.text = "#${currentChannel?.name?.lowercase()}"
    }

    override fun renderViewState(viewState: ChannelViewState) {
        // Loading only logs. Success and Error both hide the progress indicator. Any other state
        // is ignored and leaves the progress indicator as it was.
        when (val result = viewState.result()) {

            PinnedState.Loading -> {
                Log.d("PinnedMessages", "Loading pinned messages...")
            }

            is PinnedState.Success -> {
                // Update RecyclerView
                Progress.hide()
                adapter.updateMessages(result.value.results)
            }

            is PinnedState.Error -> {
                Log.e("PinnedMessages", "Error fetching pinned messages: ${result.value.message}")
                // Show toast or error UI
                Toast.makeText(this, "Failed to load pinned messages", Toast.LENGTH_SHORT).show()
                Progress.hide()
            }

            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()
    }

    // Each collector runs in its own child coroutine so that neither blocks the other. Both are
    // cancelled when the activity drops below STARTED and relaunched when it returns.
    private fun observeLifecycle() {
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {

                // --------------------- PIN MESSAGE FLOW ----------------------
                launch {
                    // A null event or an event with null content is skipped.
                    viewModel.messageIdFlow.collect { event ->
                        val messageId = event?.content ?: return@collect
                        onMessageIdReceived(messageId)
                    }
                }

                // --------------------- UNPIN MESSAGE FLOW --------------------
                launch {
                    viewModel.unpinFlow.collect { event ->
                        val messageId = event?.content ?: return@collect

                        // Empty ids are ignored. indexOfFirst gives -1 when no row has that
                        // message id, so unpinning a message that is not listed changes nothing.
                        if (messageId.isNotEmpty()) {

                            // LOCAL REMOVE
                            val idx = adapter.itemList.indexOfFirst { it.message?.id == messageId }
                            if (idx >= 0) {
                                adapter.itemList.removeAt(idx)
                                // The whole list is redrawn after the removal.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun createViewModel(activity: PinnedMessagesActivity) =
        ViewModelProvider(
            ViewModelStoreHolder.getInstance(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
        )[ChannelViewModel::class.java]

    // Shows the progress indicator until renderViewState hides it. The cursor is the id of the
    // first entry that is neither deleted nor local. For example, with entries [local A, B, C] the
    // cursor is B's id. An empty list gives "", which is the case on the first call from onCreate.
    fun fetchPinnedMessages() {
        Log.d(tag, "fetchPinMessages: ${DebugInfo.describe()}")
        Progress.show(this@PinnedMessagesActivity)
        val lastMessageId = adapter.itemList
            ?.filter { !it.isDeleted && !it.isLocal }
            ?.firstOrNull()
            ?.id ?: ""

        // The load request carries the current entity's uuid and channel id, the cursor above and
        // the direction "previous".
        viewModel.processEvent(
            ChannelEvent.Load(
                ChannelUtils.currentEntity()?.uuid,
                ChannelUtils.currentChannel()?.id,
                lastMessageId,
                "previous"
            )
        )
    }

    // The fetched message is converted to a pinned model and inserted at index 0, so the newest
    // pin appears first.
    private fun onMessageIdReceived(messageId: String) {

        CommunityManager.fetchMessageDetail(messageId, object : CommunityManager.MessageDetailCallback {
            override fun onResult(messageModel: MessageModel) {

                val pinnedModel = messageModel.toPinnedMessageModel()

                adapter.itemList.add(0, pinnedModel)
                adapter.notifyDataSetChanged()
            }
        })
    }

    // Returns the tapped message's id and creation time as result extras, then closes. If the
    // entry has no message, both extras are null.
    override fun onPinnedMessageClick(position: Int) {
        val message = adapter.itemList[position]
        val intent = Intent()
        intent.putExtra("PINNED_MESSAGE_ID", message.message?.id)
        intent.putExtra("CREATED_AT", message.message?.createdAt)

        setResult(RESULT_OK, intent)
        finish()
    }
}
