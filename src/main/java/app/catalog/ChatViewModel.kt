package app.catalog

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.chat3.LinkPreviewData
import app.chat3.LinkPreviewRequest
import app.chat3.extractUrls
import network.RetrofitClient
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.fragments.compose.ChatMessage
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import com.galridex.reader.utility.SessionUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Collections

class ChatViewModel(
    private val mItemId: String,         // Chat ID for Firestore chat document
    private val userName: String,        // Display name for the current user
    private val customToken: String?,    // Firebase custom auth token (nullable)
    private val adminId: String,         // ID of the admin user
    private val userId: String,          // User ID (UID) of the current user
    private val isAdmin: Boolean,
    application: Application            // Application instance
) : AndroidViewModel(application) {

    private var messagesListener: ListenerRegistration? = null
    private var messagesJob: Job? = null
    private var pinnedListener: ListenerRegistration? = null
    private var globalListener: ListenerRegistration? = null
    private var chatDocListener: ListenerRegistration? = null
    private var reactionsListener: ListenerRegistration? = null
    private val blockedUserIdsFlow = MutableStateFlow<List<String>>(emptyList())
    private val blockedUserIds = blockedUserIdsFlow.asStateFlow()
    private val firestore = FirebaseFirestore.getInstance()
    private val firebaseAuth = FirebaseAuth.getInstance()
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages = _messages.asStateFlow()

    private val _chatEnabledConfigFlow = MutableStateFlow<Boolean>(isAdmin)
    val chatEnabledConfigFlow = _chatEnabledConfigFlow.asStateFlow()

    // Most recent chatEnabled value from the chat document
    private val _chatEnabledFlow = MutableStateFlow<Boolean>(true)
    private val chatEnabledFlow = _chatEnabledFlow.asStateFlow()

    private val _sendingBlockedFlow = MutableStateFlow<Boolean>(false)
    val sendingBlockedFlow = _sendingBlockedFlow.asStateFlow()

    // ---- Unread Badge ----
    private val _unreadCount = MutableStateFlow(0)
    val unreadCount = _unreadCount.asLiveData()
    private var lastReadTime: Long = 0

    // ---- Input visibility ----
    private val _inputVisibleFlow = MutableStateFlow(true)
    val inputVisibleFlow = _inputVisibleFlow.asStateFlow()
    val messageInputText = mutableStateOf("")

    // ---- Profanity / User session info ----
    private val _sessionId = MutableStateFlow<String>("")
    val sessionId = _sessionId.asStateFlow()
    private var sessionJob: Job? = null

    // ---- Pinned messages ----
    private val _pinnedMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val pinnedMessages = _pinnedMessages.asStateFlow()
    private val _rawPinnedMessages = MutableStateFlow<List<ChatMessage>>(emptyList())

    private val _profanityWords = MutableStateFlow<List<String>>(emptyList())
    private val profanityWords = _profanityWords.asStateFlow()

    // ---- Send/flood protection ----
    private val _sendEnabled = MutableStateFlow(true)
    val sendEnabledFlow = _sendEnabled.asStateFlow()

    private val _messageLimit = MutableStateFlow(500L)
    val messageLimit = _messageLimit.asStateFlow()

    // ---- LINK PREVIEW ----
    private val linkPreviewCache = Collections.synchronizedMap(mutableMapOf<String, LinkPreviewData>())

    // Send times inside the current rate window
    private val recentSendTimes = mutableListOf<Long>()
    private val rateWindowMillis = 60_000L
    private val rateLimitCount = 10

    private var lastSeenTimestamp: Timestamp = Timestamp.now()
    private var lastSeenMessage: String = ""

    init {
        loadBlockedUserIds()
        listenToPinnedMessages()
        loadProfanityWords()
        observeProfanityWordsAndMessages()
        val session = ApplicationLevel.getInstance()
        _sessionId.value = session.sessionId
    }

    fun setMessageLimit(limit: Long) {
        _messageLimit.value = limit
    }

    // ---- Chat Enable/Disable ----
    fun setChatEnabled(enabled: Boolean) {
        _chatEnabledConfigFlow.value = enabled
    }

    fun setInputVisible(visible: Boolean) {
        _inputVisibleFlow.value = visible
    }

    // ---- FIREBASE AUTH ----
    private fun listenToPinnedMessages() {
        customToken?.takeIf { it.isNotEmpty() }?.let {
            firebaseAuth.signInWithCustomToken(it)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        onSignedIn()
                    } else {
                        Log.e("ChatViewModel", "Custom token sign-in failed", task.exception)
                    }
                }
        }
    }

    // ---- LISTEN TO CHAT DOCUMENT (chatEnabled) ----
    private fun listenToChatDocument() {
        chatDocListener = firestore.collection("chats").document(mItemId)
            .addSnapshotListener(MetadataChanges.INCLUDE) { snapshot, e ->
                if (e != null) return@addSnapshotListener
                val source = snapshot?.metadata?.let { if (it.hasPendingWrites()) "Local" else "Server" } ?: return@addSnapshotListener
                if (source == "Server" && snapshot.exists()) {
                    val data = snapshot.data
                    val chatEnabled = if (data?.containsKey("chatEnabled") ?: false) {
                        (data?.get("chatEnabled") as? Boolean) ?: true
                    } else {
                        true
                    }
                    _chatEnabledFlow.value = chatEnabled
                }
            }
    }


    /**
     * Record that a new outgoing message was sent, and update the rate limiter state.
     * If the user has hit the "rate limit" (rateLimitCount messages within the window),
     * disable the send button and start a timer to re-enable it after the window expires.
     */
    private fun recordSendAndCheckRate() {
        val now = System.currentTimeMillis()

        // 1. Remove all timestamps that are older than our rateWindowMillis window.
        //    - After this, recentSendTimes contains only timestamps from the last (rateWindowMillis / 1000) seconds.
        recentSendTimes.removeAll { it < now - rateWindowMillis }

        // 2. Add the current timestamp (now) to the list.
        //    - We maintain every send moment so we can count how many messages were sent recently.
        recentSendTimes.add(now)

        // 3. If the user exceeded the allowed count in this window, and we are not already disabled,
        //    turn off the send button and start our reset timer.
        //    - We check (!_sendingBlockedFlow.value) to avoid re-triggering while blocked.
        //    - We block when recentSendTimes.size is >= rateLimitCount (>= 10 sends in 60 seconds).
        if ((recentSendTimes.size >= rateLimitCount) && !_sendingBlockedFlow.value) {

            // 4. Set send-blocked = true so UI disables the Send button.
            _sendingBlockedFlow.value = true

            // 5. Start (or restart) a coroutine that will wait for rateWindowMillis and then:
            //    - clear old timestamps, and
            //    - re-enable sending (set _sendingBlockedFlow = false).
            //    - It runs in viewModelScope, so it is canceled when the ViewModel is cleared.
            startRateLimitReset()
        }
    }

    fun removeListeners() {
        messagesListener?.remove()
        pinnedListener?.remove()
        globalListener?.remove()

        chatDocListener?.remove()
        reactionsListener?.remove()
    }

    private fun onSignedIn() {
        updateSessionInfo()
        listenToPinned()
        listenToMessages()
        listenToChatDocument()
    }

    private fun updateSessionInfo() {
        val sessionData = mapOf(
            "name" to userName,
            "lastSeenTime" to FieldValue.serverTimestamp()
        )
        firestore.collection("chats").document(mItemId)
            .collection("users").document(firebaseAuth.currentUser?.uid ?: "")
            .set(sessionData, SetOptions.merge())
    }

    // ---- PROFANITY HANDLING ----
    private fun isMessageClean(message: String): Boolean {
        if (_profanityWords.value.isEmpty()) return true
        val words = _profanityWords.value.joinToString("|") { Regex.escape(it) }
        return !Regex("\\b($words)\\b", RegexOption.IGNORE_CASE).containsMatchIn(message)
    }

    // Enables sending only while the given draft contains no profanity.
    fun updateSendEnabled(message: String) {
        viewModelScope.launch {
            _sendEnabled.value = isMessageClean(message)
        }
    }

    // ---- FIRESTORE LISTENERS ----
    private fun listenToMessages() {
        messagesListener = firestore.collection("chats").document(mItemId)
            .collection("messages")
            .orderBy("date", Query.Direction.DESCENDING)
            .limit(_messageLimit.value)
            .addSnapshotListener { snapshot, e ->
                if (e != null) return@addSnapshotListener
                val msgs = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(ChatMessage::class.java)?.apply { id = doc.id }
                } ?: emptyList()
                messagesJob?.cancel()
                messagesJob = viewModelScope.launch {
                    val processed = msgs.map { msg ->
                        msg.copy(
                            isAdmin = adminId == msg.id || adminId == msg.uid,
                            deleted = msg.deleted
                        )
                    }

                    // Update unread count
                    _unreadCount.value = processed.count { msg ->
                        (msg.date?.toDate()?.time ?: 0L) > lastReadTime && msg.uid != userId
                    }

                    // Fetch link previews asynchronously
                    val updatedMessages = processed.map { msg ->
                        val urls = extractUrls(msg.txt)
                        if (urls.isNotEmpty()) {
                            msg.copy(linkPreviews = fetchLinkPreviewsAsync(urls))
                        } else {
                            msg
                        }
                    }

                    // Update StateFlow
                    _messages.value = updatedMessages.toList()
                }
            }
    }

    private fun listenToPinned() {
        pinnedListener = firestore.collection("chats").document(mItemId)
            .collection("messages")
            .whereEqualTo("isPinned", true)
            .addSnapshotListener { snapshot, e ->
                if (e != null) {
                    Log.e("ChatViewModel", "Error fetching pinned messages: ${e.message}")
                    return@addSnapshotListener
                }
                val list = snapshot?.documents?.mapNotNull { doc ->
                    doc.toObject(ChatMessage::class.java)?.apply { id = doc.id }
                }.orEmpty()

                viewModelScope.launch {
                    // Post-process for admin flags and link previews
                    _rawPinnedMessages.value = list.map { msg ->
                        val urls = extractUrls(msg.txt)
                        if (urls.isNotEmpty()) {
                            val previews = fetchLinkPreviews(urls)
                            msg.copy(
                                isAdmin = adminId == msg.id || adminId == msg.uid,
                                deleted = msg.deleted,
                                linkPreviews = previews
                            )
                        } else {
                            msg.copy(
                                isAdmin = adminId == msg.id || adminId == msg.uid,
                                deleted = msg.deleted
                            )
                        }
                    }
                    _rawPinnedMessages.value = _rawPinnedMessages.value.sortedWith(compareByDescending { it.lastModified })
                    _pinnedMessages.value = _rawPinnedMessages.value.filter { it.uid !in blockedUserIdsFlow.value }
                }

                Log.d("ChatViewModel", "Pinned messages: ${list.size}")
            }
    }


    // ---- BLOCKED USERS ----
    private fun loadBlockedUserIds() {
        val list = SessionUtility.getInstance(getApplication<Application>().applicationContext).blockedUserIds
        blockedUserIdsFlow.value = list!!
    }

    private fun observeProfanityWordsAndMessages() {
        viewModelScope.launch {
            combine(
                _rawPinnedMessages,
                blockedUserIdsFlow,
                _chatEnabledConfigFlow
            ) { msgList, blockedIds, chatEnabledConfig ->
                msgList.filter { msg ->
                    msg.isPinned &&
                            !blockedIds.contains(msg.uid) &&
                            !(chatEnabledConfig && msg.uid == userId)
                }
            }.collect { filtered ->
                _pinnedMessages.value = filtered
            }
        }
    }

    fun blockUser(userId: String) {
        val sessionUtility = SessionUtility.getInstance(getApplication<Application>().applicationContext)
        val blockedIds = sessionUtility.blockedUserIds.toMutableList()
        if (userId !in blockedIds) {
            blockedIds += userId
            sessionUtility.setBlockedUserIds(blockedIds)
            blockedUserIdsFlow.value = blockedIds
        }
    }

    fun unblockUser(userId: String) {
        val sessionUtility = SessionUtility.getInstance(getApplication<Application>().applicationContext)
        val blockedIds = sessionUtility.blockedUserIds.toMutableList()
        if (userId in blockedIds) {
            blockedIds -= userId
            sessionUtility.setBlockedUserIds(blockedIds)
            blockedUserIdsFlow.value = blockedIds
        }
    }

    // ---- LINK PREVIEW ----
    suspend fun fetchLinkPreviews(urls: List<String>): List<LinkPreviewData> {
        val uncached = urls.filter { it !in linkPreviewCache }
        if (uncached.isNotEmpty()) {
            val api = RetrofitClient.retrofit.create(ApiInterface::class.java)
            val result = api.getLinkPreviews(LinkPreviewRequest(uncached))
            if (result is NetworkResponse.SuccessResponse) {
                result.body?.forEach { info ->
                    linkPreviewCache[info.url] = info
                }
            } else {
                Log.e("FetchLinkPreviews", "Failed to fetch link previews: $result")
            }
        }
        return urls.mapNotNull { linkPreviewCache[it] }
    }

    private suspend fun fetchLinkPreviewsAsync(urls: List<String>): List<LinkPreviewData> {
        return withContext(Dispatchers.IO) {
            fetchLinkPreviews(urls)
        }
    }

    // ---- PROFANITY WORDS ----
    fun loadProfanityWords() {
        viewModelScope.launch {
            val api = RetrofitClient.retrofit.create(ApiInterface::class.java)
            val response = api.fetchProfanityWords()
            when (response) {
                is NetworkResponse.SuccessResponse -> {
                    val body = response.body!!
                    try {
                        val jsonObject = JSONObject(body)
                        val dataArray = jsonObject.getJSONArray("data")
                        val words = (0 until dataArray.length()).map {
                            dataArray.getString(it).lowercase()
                        }
                        _profanityWords.value = words
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                is NetworkResponse.ApiErrorResponse -> {}
            }
        }
    }

    // ---- SEND MESSAGE ----
    fun sendMessage() {
        // Ignore the send while chatEnabledConfigFlow is set, the chat document disables chat, or the rate limiter blocks sending
        if (!chatEnabledConfigFlow.value && chatEnabledFlow.value && !sendingBlockedFlow.value) {
            val msg = messageInputText.value.trim()
            if (msg.isNotEmpty() && _sendEnabled.value) {
                val newMessage = mapOf(
                    "date" to FieldValue.serverTimestamp(),
                    "txt" to msg,
                    "uname" to userName,
                    "uid" to userId
                )

                firestore.collection("chats").document(mItemId)
                    .collection("messages").add(newMessage)
                    .addOnSuccessListener {
                        recordSendAndCheckRate()
                    }.addOnFailureListener { e ->
                        Log.e("ChatViewModel", "Unable to send message: ${e.message}")
                        if (messageInputText.value.isEmpty()) messageInputText.value = msg
                    }
                messageInputText.value = ""
            }
        }
    }


    // ---- MARK MESSAGES READ ----
    fun markMessagesRead() {
        val lastMessage = _messages.value.firstOrNull()
        val lastMessageTime = lastMessage?.date?.toDate()?.time ?: System.currentTimeMillis()
        lastReadTime = lastMessageTime
        _unreadCount.value = 0 // Reset badge
        Log.d("ChatViewModel", "Unread message count reset.")
    }

    override fun onCleared() {
        super.onCleared()
        removeListeners()
        sessionJob?.cancel()
    }

    private fun startRateLimitReset() {
        // Cancel any existing job (so only one countdown is running at a time)
        sessionJob?.cancel()

        // Launch a new coroutine within viewModelScope.
        sessionJob = viewModelScope.launch {
            // Wait for exactly rateWindowMillis (60 seconds).
            delay(rateWindowMillis)

            // Once that delay elapses, re-enable sending:
            _sendingBlockedFlow.value = false

            // Also clear any old timestamps in recentSendTimes that might be stale.
            val now = System.currentTimeMillis()
            recentSendTimes.removeAll { it < now - rateWindowMillis }
        }
    }

    private fun emojiKeyForLabel(label: String): String {
        return LOCALIZED_LABELS.firstOrNull { it.label == label }?.emoji ?: "unknown"
    }

    fun sendReaction(selectedEmoji: String) {
        // 1. Get document key for this label
        val emojiKey = emojiKeyForLabel(selectedEmoji)
        if (emojiKey == "unknown") return // No mapping found

        // 2. Atomic count update
        firestore.collection("chats")
            .document(mItemId)
            .collection("reaction")
            .document(emojiKey)
            .set(
                mapOf(
                    "emoji" to selectedEmoji,
                    "count" to FieldValue.increment(1L)
                ),
                SetOptions.merge()
            )
            .addOnFailureListener { e ->
                Log.e("ChatViewModel", "Unable to update reaction count: ${e.message}")
            }

        // 3. Stream event
        firestore.collection("chats")
            .document(mItemId)
            .collection("reactionsStream")
            .add(
                mapOf(
                    "emoji" to selectedEmoji,
                    "label" to emojiKey,
                    "timestamp" to FieldValue.serverTimestamp(),
                    "uid" to userId
                )
            )
            .addOnFailureListener { e ->
                Log.e("ChatViewModel", "Unable to send reaction: ${e.message}")
            }
    }

    /**
     * Attaches a Firestore listener to the `reaction` collection for this chat (`mItemId`).
     *
     * The first snapshot only records the current count of every emoji as a baseline, so
     * existing reactions are not replayed. On later snapshots, each increase of a counter
     * invokes [onEmojiReceived] once per added reaction.
     *
     * @param onEmojiReceived Callback invoked for each new reaction with its emoji.
     */
    fun listenToReactions(onEmojiReceived: (String) -> Unit) {
        val collection = firestore
            .collection("chats")
            .document(mItemId)
            .collection("reaction")

        // Baseline: last known count per emoji
        val previousCounts = mutableMapOf<String, Long>()
        var isFirstSnapshot = true

        reactionsListener = collection.addSnapshotListener { snapshots, error ->
            if (error != null) {
                Log.e("ChatViewModel", "Listen for emoji reactions failed.", error)
                return@addSnapshotListener
            }

            if (isFirstSnapshot) {
                // On first snapshot, capture baseline but don't replay increments
                snapshots?.documents?.forEach { doc ->
                    val key = doc.id
                    val currentCount = doc.data?.get("count") as? Long ?: 0L
                    previousCounts[key] = currentCount
                }
                isFirstSnapshot = false
                return@addSnapshotListener
            }
            if (snapshots == null) return@addSnapshotListener

            // Later snapshots: detect increments == new reactions
            for (change in snapshots.documentChanges) {
                val doc = change.document
                val emojiKey = doc.id
                val data = doc.data
                val newCount = (data["count"] as? Long) ?: 0L
                val emojiLabel = data["emoji"] as? String ?: continue

                val oldCount = previousCounts[emojiKey] ?: 0L
                val delta = newCount - oldCount

                if (delta > 0) {
                    repeat(delta.toInt()) {
                        onEmojiReceived(emojiLabel)
                    }
                }
                previousCounts[emojiKey] = newCount
            }
        }
    }
}
