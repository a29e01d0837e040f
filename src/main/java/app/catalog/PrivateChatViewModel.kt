package app.catalog

import network.RetrofitClient
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.galridex.reader.fragments.compose.ChatMessage
import com.galridex.reader.fragments.compose.PrivateChatMessage
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import app.course.ui.toChatMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

class PrivateChatViewModel(
    private val liveClassId: String,
    private val userId: String,
    private val userName: String,
    private val token: String?,
    private val adminId: String
) : ViewModel() {

    private val firestore = FirebaseFirestore.getInstance()
    private val firebaseAuth = FirebaseAuth.getInstance()

    private val _activeChatId = MutableStateFlow<String?>(null)
    private val activeChatId = _activeChatId.asStateFlow()

    private val _profanityWords = MutableStateFlow<List<String>>(emptyList())
    private val profanityWords = _profanityWords.asStateFlow()

    private val _showProgress = MutableStateFlow(false)
    val showProgress = _showProgress.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending = _isSending.asStateFlow()

    private val _isActive = MutableStateFlow(true)
    val isActive = _isActive.asStateFlow()

    private val _adminId = MutableStateFlow("")
    val adminIdState = _adminId.asStateFlow()

    private val _isMessageClean = MutableStateFlow(true)
    val isMessageClean = _isMessageClean.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _typingUsers = MutableStateFlow<List<String>>(emptyList())
    val typingUsers: StateFlow<List<String>> = _typingUsers.asStateFlow()

    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: LiveData<Int> = _unreadCount.asLiveData()

    val messageInput = mutableStateOf("")

    private val _pageSize = MutableStateFlow(100L)
    val pageSize = _pageSize.asStateFlow()

    private var messageListener: ListenerRegistration? = null
    private var lastReadTimestamp: Long = 0L

    init {
        signInWithToken()
        loadProfanityWords()
        _adminId.value = adminId
    }

    private fun signInWithToken() {
        token
            .takeIf { !it.isNullOrEmpty() }
            ?.let {
                firebaseAuth.signInWithCustomToken(it)
                    .addOnCompleteListener(::onSignInComplete)
            }
    }
    private fun onSignInComplete(task: Task<AuthResult>) {
        if (!task.isSuccessful) return

        startChat()
    }
    private fun startChat() {
        // One chat room per admin/user pair
        val chatId = "$adminId-$userId"
        _activeChatId.value = chatId

        listenForMessages(chatId)
        markUnreadMessagesRead(chatId)
    }

    private fun listenForMessages(chatId: String) {
        messageListener?.remove()

        val messageCollection = firestore.collection("privateChats")
            .document(liveClassId)
            .collection("chats")
            .document(chatId)
            .collection("messages")

        messageListener = messageCollection
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(_pageSize.value)
            .addSnapshotListener {
                    snapshot, e ->
                handleMessagesSnapshot(snapshot, e)
            }
    }

    private fun handleMessagesSnapshot(
        snapshot: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {
        if (e != null) {
            Log.e("ChatViewModel", "Listen failed.", e)
            return
        }

        val newMessages = snapshot
            ?.documents
            ?.mapNotNull { document ->
                try {
                    document
                        .toObject(PrivateChatMessage::class.java)
                        ?.toChatMessage()
                        ?: null.also {
                            Log.e("ChatViewModel", "ChatMessage is null for document ${document.id}")
                        }
                } catch (exception: Exception) {
                    Log.e("ChatViewModel", "Error deserializing document ${document.id}", exception)
                    null
                }
            }
            .orEmpty()
            .map { message ->
                val isFromAdmin = adminId == message.id || adminId == message.uid
                message.copy(isAdmin = isFromAdmin, deleted = message.deleted)
            }

        _messages.value = newMessages
        _messages.value = _messages.value.toList()

        _unreadCount.value = newMessages.count {
            (it.date?.toDate()?.time ?: 0L) > lastReadTimestamp && it.uid != userId
        }
    }


    private fun markUnreadMessagesRead(chatId: String) {
        firestore.collection("privateChats")
            .document(liveClassId)
            .collection("chats")
            .document(chatId)
            .collection("messages")
            .whereEqualTo("isRead", false)
            .whereNotEqualTo("sender", firebaseAuth.currentUser?.uid ?: "")
            .get()
            .addOnSuccessListener(::markReadInBatch)
            .addOnFailureListener(::onMarkReadFailure)
    }

    private fun markReadInBatch(snapshot: QuerySnapshot) {
        snapshot.documents
            .fold(firestore.batch()) { batch, doc ->
                batch.update(doc.reference, "isRead", true)
            }.commit()
    }

    private fun onMarkReadFailure(e: Exception) {
    }

    private fun createMessageMap(
        message: String
    ): Map<String, Any?> = mapOf(
        "sender" to userId,
        "senderName" to userName,
        "message" to message,
        "timestamp" to FieldValue.serverTimestamp(),
        "isRead" to false
    )

    private fun addMessageToRoom(docRef: DocumentReference) {
        val msg = messageInput.value.trim()
        docRef.collection("messages").add(createMessageMap(msg))
            .addOnSuccessListener { clearMessageInput(docRef) }
            .addOnFailureListener(::onSendFailure)
    }

    private fun clearMessageInput(docRef: DocumentReference) {
        messageInput.value = ""
    }

    private fun onSendFailure(e: Exception) {
        Log.e("sendMessageToChat", "Failed to send message: ${e.message}")
    }

    // Room creation metadata
    private fun buildRoomMetadata(): Map<String, Any> {
        return mapOf(
            "participants" to listOf(adminId, userId),
            "createdAt" to FieldValue.serverTimestamp(),
            "receiverName" to userName,
            "receiverEmail" to "userEmail",
            "adminId" to adminId,
            "adminName" to ""
        )
    }
    private fun sendMessageAfterCreate(docRef: DocumentReference) {
        addMessageToRoom(docRef)
    }

    private fun onRoomCreateFailure(e: Exception) {
        Log.e("sendPrivateMessage", "Failed to create room: ${e.message}")
    }
    private fun onRoomCheckFailure(e: Exception) {
        Log.e("sendPrivateMessage", "Failed to check room existence: ${e.message}")
    }
    private fun handleRoomExists(docRef: DocumentReference, doc: DocumentSnapshot) {
        if (!doc.exists()) {
            // Create new room
            docRef.set(buildRoomMetadata())
                .addOnSuccessListener { sendMessageAfterCreate(docRef) }
                .addOnFailureListener(::onRoomCreateFailure)
        } else {
            addMessageToRoom(docRef)
        }
    }

    private fun containsNoProfanity(message: String): Boolean {
        val words = _profanityWords.value
        if (words.isEmpty()) return true
        val regex = Regex(
            "\\b(" + words.joinToString("|") { Regex.escape(it) } + ")\\b",
            RegexOption.IGNORE_CASE
        )
        return !regex.containsMatchIn(message)
    }
    fun setPageSize(size: Long) {
        _pageSize.value = size
    }

    fun setActive(active: Boolean) {
        _isActive.value = active
    }
    fun checkMessage(message: String) {
        viewModelScope.launch {
            _isMessageClean.value = containsNoProfanity(message)
        }
    }

    fun refreshUnread() {
        val chatId = _activeChatId.value
        if (chatId != null) {
            markUnreadMessagesRead(chatId)
            lastReadTimestamp = _messages.value.firstOrNull()?.date?.toDate()?.time ?: System.currentTimeMillis()
            _unreadCount.value = 0
        }
    }
    fun sendMessage() {
        val chatId = _activeChatId.value ?: return
        if (messageInput.value.trim().isEmpty()) return

        val docRef = firestore.collection("privateChats")
            .document(liveClassId)
            .collection("chats")
            .document(chatId)
        docRef.get()
            .addOnSuccessListener { doc ->
                handleRoomExists(docRef, doc)
            }
            .addOnFailureListener(::onRoomCheckFailure)
    }

    fun loadProfanityWords() {
        viewModelScope.launch {
            when (val response = RetrofitClient.retrofit.create(ApiInterface::class.java)
                .fetchProfanityWords()) {
                is NetworkResponse.SuccessResponse -> {
                    val body = response.body!!
                    try {
                        val jsonArray = JSONObject(body).getJSONArray("data")
                        val words = mutableListOf<String>()
                        for (i in 0 until jsonArray.length()) {
                            val word =
                                jsonArray.getString(i).lowercase(Locale.ROOT)
                            words.add(word)
                        }
                        _profanityWords.value = words
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                is NetworkResponse.ApiErrorResponse -> {
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        messageListener?.remove()
    }
}
