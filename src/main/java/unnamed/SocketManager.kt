/*
 * Keeps one socket.io connection for the community chat, turns its incoming events into typed
 * objects posted on the default EventBus, and emits chat actions back over the same socket.
 * connect() must run before anything else: it builds or rebuilds the socket when the session token
 * changes, removes old handlers, connects and registers one listener per incoming event. Each
 * incoming listener reads a JSON payload from the third argument, parses it with Gson, sometimes
 * sets a field, and posts the result; parse failures are printed and the event is dropped. The
 * emit methods build org.json bodies and send them only when a socket exists.
 */
package unnamed

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galridex.reader.community.Assets
import com.galridex.reader.community.Entity
import com.galridex.reader.community.EntityChannelUpdateEvent
import com.galridex.reader.community.Link
import com.galridex.reader.community.LinkPreview
import com.galridex.reader.community.Member
import com.galridex.reader.community.MessageDeleted
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.PinMessageModel
import com.galridex.reader.community.Reaction
import com.galridex.reader.community.ReplyToggled
import com.galridex.reader.community.UnPinMessageModel
import app.attachment.ChannelUtils
import app.attachment.SessionManager
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.greenrobot.eventbus.EventBus
import app.socket2.SocketEvent
import java.net.URI
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

/**
 * A single shared instance, so the socket and its token are shared by every caller in the process.
 */
object SocketManager {

    private const val TAG = "SocketManager"

    /**
     * Made by the first connect() and again by one whose token has changed; reused otherwise.
     */
    var socket: Socket? = null

    /** The token that the socket's handshake sends. */
    private var socketToken: String? = null


    /*_____________________________________________________________________________________________________Init Socket Connection____________________________________________________________________________________ __________________*/
    fun connect() {
        // Only the websocket transport is allowed, so there is no HTTP long-polling fallback.
        // The setting "reader.community.socket" (the socket stand-in in stubs/backend) takes the
        // place of the server's address.
        val uri = URI.create(System.getProperty("reader.community.socket") ?: "wss://community-backend.example")
        // The token is read on every call; a socket made with another token (a later sign-in) is
        // closed and a new one made, so the handshake sends the session's token.
        val token = SessionManager.token
        val options = IO.Options.builder()
                .setAuth(Collections.singletonMap("token", "Bearer $token"))
                .setTransports(arrayOf("websocket"))
                .build()


        // Options built above are ignored when the socket is reused.
        if (socket == null || token != socketToken) {
            // The old socket is closed before it is replaced, so a token change never leaves two
            // live connections.
            socket?.close()
            socket = IO.socket(uri, options)
            // Storing the token here is what lets the next connect() call tell whether the socket
            // must be rebuilt.
            socketToken = token
        }

        // off(event) removes every listener for that name, so repeated connect() calls do not
        // stack duplicate handlers. It also drops listeners that any other code registered on
        // these names.
        socket?.off(Socket.EVENT_CONNECT)
        socket?.off(Socket.EVENT_DISCONNECT)
        socket?.off(Socket.EVENT_CONNECT_ERROR)
        socket?.off(SocketEvent.MESSAGE_SENT.value)
        socket?.off(SocketEvent.CHANNEL_JOINED.value)
        socket?.off(SocketEvent.REACTION_SENT.value)
        socket?.off(SocketEvent.REACTION_DELETED.value)
        socket?.off(SocketEvent.EVENT_STATUS.value)
        socket?.off(SocketEvent.LINKS_PREVIEW_UPDATED.value)
        socket?.off(SocketEvent.AUDIO_ROOM_ENDED.value)
        socket?.off(SocketEvent.ENTITY_ACTIVITIES_STATUS.value)
        socket?.off(SocketEvent.CHANNEL_CREATED.value)
        socket?.off(SocketEvent.CHANNEL_DELETED.value)
        socket?.off(SocketEvent.CHANNEL_UPDATED.value)
        socket?.off(SocketEvent.ENTITY_UPDATED.value)
        socket?.off(SocketEvent.REPLIES_TOGGLED.value)
        socket?.off(SocketEvent.MESSAGE_DELETED.value)
        socket?.off(SocketEvent.PINNED_MESSAGE.value)
        socket?.off(SocketEvent.UNPINNED_MESSAGE.value)

        socket?.connect()
        // Handlers given as :: references are converted to Emitter.Listener, while methods such as
        // onMessagePinned() build a new Listener on each call. Both forms receive the same args
        // array.
        socket?.on(Socket.EVENT_CONNECT, ::onConnect)
        socket?.on(SocketEvent.EVENT_STATUS.value, ::onEventStatus)
        socket?.on(Socket.EVENT_CONNECT_ERROR, ::onConnectError)
        socket?.on(SocketEvent.MESSAGE_SENT.value, this::onMessageSent)
        socket?.on(SocketEvent.MESSAGE_DELETED.value, this::onMessageDeleted)
        socket?.on(SocketEvent.PINNED_MESSAGE.value, onMessagePinned())
        socket?.on(SocketEvent.UNPINNED_MESSAGE.value, onMessageUnpinned())
        socket?.on(SocketEvent.REPLIES_TOGGLED.value, onRepliesToggled())
        socket?.on(SocketEvent.REACTION_SENT.value, ::onReactionSent)
        socket?.on(SocketEvent.REACTION_DELETED.value, onReactionDeleted())
        socket?.on(SocketEvent.LINKS_PREVIEW_UPDATED.value, ::onLinksPreviewUpdated)
        socket?.on(SocketEvent.AUDIO_ROOM_ENDED.value, ::onAudioRoomEnded)
        socket?.on(SocketEvent.ENTITY_ACTIVITIES_STATUS.value, onEntityActivitiesStatus())
        socket?.on(SocketEvent.CHANNEL_CREATED.value, onChannelCreated())
        socket?.on(SocketEvent.CHANNEL_DELETED.value, ::onChannelDeleted)
        socket?.on(SocketEvent.CHANNEL_UPDATED.value, ::onChannelUpdated)
        socket?.on(SocketEvent.ENTITY_UPDATED.value, ::onEntityUpdated)

    }

    /**
     * Runs each time the connect event fires, so the channel join is sent again after every
     * successful connection.
     */
    fun onConnect(vararg args: Any) {
        EventBus.getDefault().post(SocketEvent.CONNECTED)
        Log.d(TAG, "initSocket: EVENT_CONNECT")
        joinChannel()
    }

    /**
     * Sends an empty JSON object with the shared action callback. If connect() has never run, the
     * socket is null and nothing is sent.
     */
    fun joinChannel() {
        val body = JSONObject()
        Log.d(TAG, "joinChannel: $body")
        socket?.emit(SocketEvent.JOIN_CHANNEL.value, ChannelUtils.actionCallback(), body)
    }

    /**
     * Only a third argument whose JSON has "joined" set true posts CHANNEL_JOINED. For example,
     * {"joined":false} or a payload without the key posts nothing. With fewer than three arguments
     * the event is only logged.
     */
    fun onEventStatus(vararg args: Any) {
        Log.d(TAG, "EVENT_STATUS: ${java.util.Arrays.toString(args)}")
        if (args.size >= 3) {
            val body = JSONObject(args[2].toString())
            val joined = body.has("joined") && body.getBoolean("joined")
            if (joined) {
                Log.d(TAG, "CHANNEL_JOINED: ${args[0]}")
                EventBus.getDefault().post(SocketEvent.CHANNEL_JOINED)
            }
        }
    }

    /**
     * A failed connection attempt is reported to subscribers as DISCONNECTED. No other handler
     * posts that value.
     */
    fun onConnectError(vararg args: Any) {
        Log.d(TAG, "initSocket: EVENT_CONNECT_ERROR")
        EventBus.getDefault().post(SocketEvent.DISCONNECTED)
    }

    /**
     * The message JSON is at index 2, so at least three arguments are needed. A payload Gson
     * cannot parse is printed and nothing is posted.
     */
    private fun onMessageSent(vararg args: Any) {
        if (args.isEmpty())
            return
        Log.d(TAG, "MESSAGE_SENT: ${java.util.Arrays.toString(args)}")
        if (args.size >= 3) {
            val jsonStr = args[2].toString()
            try {
                val message = Gson().fromJson(jsonStr, MessageModel::class.java)
                EventBus.getDefault().post(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Posts a MessageDeleted built from the third argument. Subscribers also receive
     * MessageDeleted objects from onAudioRoomEnded, which can be told apart by their
     * audioRoomEnded flag.
     */
    private fun onMessageDeleted(vararg args: Any) {
        if (args.isEmpty())
            return
        Log.d(TAG, "MESSAGE_DELETED: ${java.util.Arrays.toString(args)}")
        if (args.size >= 3) {
            val jsonStr = args[2].toString()
            try {
                val messageDeleted = Gson().fromJson(jsonStr, MessageDeleted::class.java)
                EventBus.getDefault().post(messageDeleted)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Listener factory; pin payloads are posted as PinMessageModel.
     */
    private fun onMessagePinned() = Emitter.Listener { args ->
        if (args.isEmpty())
            return@Listener
        Log.d(TAG, "MESSAGE_PINNED: ${java.util.Arrays.toString(args)}")
        if (args.size >= 3) {
            val jsonStr = args[2].toString()
            try {
                val messageModel = Gson().fromJson(jsonStr, PinMessageModel::class.java)
                EventBus.getDefault().post(messageModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Listener factory; unpin payloads are posted as UnPinMessageModel, a different class from
     * pins, so subscribers pick one by type.
     */
    private fun onMessageUnpinned() = Emitter.Listener { args ->
        if (args.isEmpty())
            return@Listener
        Log.d(TAG, "MESSAGE_UNPINNED: ${java.util.Arrays.toString(args)}")
        if (args.size >= 3) {
            val jsonStr = args[2].toString()
            try {
                val messageModel = Gson().fromJson(jsonStr, UnPinMessageModel::class.java)
                EventBus.getDefault().post(messageModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Posts a ReplyToggled parsed from the third argument. Shorter argument lists are ignored
     * without logging.
     */
    private fun onRepliesToggled() = Emitter.Listener { args ->
        if (args.size >= 3) {
            Log.d(TAG, "REPLIES_TOGGLED: ${java.util.Arrays.toString(args)}")
            try {
                val jsonStr = args[2].toString()
                val replyToggled = Gson().fromJson(jsonStr, ReplyToggled::class.java)
                EventBus.getDefault().post(replyToggled)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reactions arriving through this event are marked isMine = true before posting.
     */
    private fun onReactionSent(vararg args: Any) {
        if (args.size >= 3) {
            Log.d(TAG, "REACTION_SENT: ${java.util.Arrays.toString(args)}")
            try {
                val jsonStr = args[2].toString()
                val messageModel = Gson().fromJson(jsonStr, Reaction::class.java)
                // onReactionDeleted posts the same Reaction class with isMine = false, so
                // subscribers use this flag to tell an added reaction from a removed one.
                messageModel.isMine = true
                EventBus.getDefault().post(messageModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Listener factory for removed reactions; the posted Reaction carries isMine = false.
     */
    private fun onReactionDeleted() = Emitter.Listener { args ->
        if (args.size >= 3) {
            Log.d(TAG, "REACTION_DELETED: ${java.util.Arrays.toString(args)}")
            try {
                val jsonStr = args[2].toString()
                val reaction = Gson().fromJson(jsonStr, Reaction::class.java)
                // The payload is parsed a second time as a plain JSONObject to read
                // "reactionUuid", which Gson does not place in uuid. If the key is absent, uuid
                // keeps whatever Gson set.
                val body = JSONObject(args[2].toString())
                if (body.has("reactionUuid"))
                    reaction.uuid = body.getString("reactionUuid")
                reaction.isMine = false
                EventBus.getDefault().post(reaction)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Posts a LinkPreview parsed from the third argument. Both logging and parsing sit inside the
     * try, so any failure is printed.
     */
    private fun onLinksPreviewUpdated(vararg args: Any) {
        if (args.size >= 3) {
            try {
                Log.d(TAG, "LINKS_PREVIEW_UPDATED: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val linkPreview = Gson().fromJson(jsonStr, LinkPreview::class.java)
                EventBus.getDefault().post(linkPreview)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reuses the MessageDeleted model for the end of an audio room and sets audioRoomEnded = true,
     * so subscribers of MessageDeleted handle both events.
     */
    private fun onAudioRoomEnded(vararg args: Any) {
        if (args.size >= 3) {
            try {
                Log.d(TAG, "AUDIO_ROOM_ENDED: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val messageDeleted = Gson().fromJson(jsonStr, MessageDeleted::class.java)
                messageDeleted.audioRoomEnded = true
                EventBus.getDefault().post(messageDeleted)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Like onReactionDeleted, copies "entityUuid" from the raw JSON into entity.uuid after Gson
     * parsing.
     */
    private fun onEntityActivitiesStatus() = Emitter.Listener { args ->
        if (args.size >= 3) {
            try {
                Log.d(TAG, "ENTITY_ACTIVITIES_STATUS: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val entity = Gson().fromJson(jsonStr, Entity::class.java)
                val body = JSONObject(args[2].toString())
                if (body.has("entityUuid"))
                    entity.uuid = body.getString("entityUuid")
                EventBus.getDefault().post(entity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Channel creation, channel deletion, channel update and entity update all post
     * EntityChannelUpdateEvent. The socketEvent tag set here is the only thing telling them apart.
     */
    private fun onChannelCreated() = Emitter.Listener { args ->
        if (args.size >= 3) {
            try {
                Log.d(TAG, "CHANNEL_CREATED: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val channel = Gson().fromJson(jsonStr, EntityChannelUpdateEvent::class.java)
                channel.socketEvent = SocketEvent.CHANNEL_CREATED
                EventBus.getDefault().post(channel)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same shape as onChannelCreated, tagged CHANNEL_DELETED.
     */
    private fun onChannelDeleted(vararg args: Any) {
        if (args.size >= 3) {
            try {
                Log.d(TAG, "CHANNEL_DELETED: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val entity = Gson().fromJson(jsonStr, EntityChannelUpdateEvent::class.java)
                entity.socketEvent = SocketEvent.CHANNEL_DELETED
                EventBus.getDefault().post(entity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same shape as onChannelCreated, tagged CHANNEL_UPDATED.
     */
    private fun onChannelUpdated(vararg args: Any) {
        if (args.size >= 3) {
            try {
                Log.d(TAG, "CHANNEL_UPDATED: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val entity = Gson().fromJson(jsonStr, EntityChannelUpdateEvent::class.java)
                entity.socketEvent = SocketEvent.CHANNEL_UPDATED
                EventBus.getDefault().post(entity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same shape as onChannelCreated, tagged ENTITY_UPDATED.
     */
    private fun onEntityUpdated(vararg args: Any) {
        if (args.size >= 3) {
            try {
                Log.d(TAG, "ENTITY_UPDATED: ${java.util.Arrays.toString(args)}")
                val jsonStr = args[2].toString()
                val entity = Gson().fromJson(jsonStr, EntityChannelUpdateEvent::class.java)
                entity.socketEvent = SocketEvent.ENTITY_UPDATED
                EventBus.getDefault().post(entity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /////////////////////////////////////////////////////////Emitters//////////////////////////////////////////////////////////////////////
    fun sendMessage(message: String?, channelUuid: String?, rootMessageId: String?, filesURLSList: ArrayList<Assets>, mentions: ArrayList<Member>?, links: ArrayList<*>?) {
        // With org.json, putting a null value removes the key. A null message, channelUuid or
        // rootMessageId is therefore left out of the body rather than sent as null.
        val body = JSONObject()
        body.put("message", message)
        body.put("channelUuid", channelUuid)
        body.put("rootMessageUuid", rootMessageId)
        // "metadata" is always sent, as {} when there are no files and links is null.
        val metadata = JSONObject()
        if (!filesURLSList.isEmpty()) {
            val jsonArray = JSONArray()
            for (file in filesURLSList) {
                val jsonObject = JSONObject()
                jsonObject.put("bucketKey", file.bucketKey)
                jsonObject.put("type", file.type)
                jsonObject.put("title", file.title)
                jsonObject.put("size", file.size)
                // Optional file fields are written only when present: an empty or null thumbnail
                // and a null duration are omitted.
                if (file.thumbnail != null && file.thumbnail.isNotEmpty())
                    jsonObject.put("thumbnail", file.thumbnail)
                if (file.duration != null)
                    jsonObject.put("duration", file.duration)
                jsonArray.put(jsonObject)
            }
            metadata.put("files", jsonArray)
        }
        if (links != null) {
            // The TypeToken makes Gson serialize the list as ArrayList<Link>. A non-null empty
            // list still produces "links": [].
            val json = Gson().toJsonTree(links, object : TypeToken<ArrayList<Link>>() {

            }.type).toString()
            // Each pair of backslash characters in the Gson text is removed before the text is
            // parsed back into a JSONArray. For example, the characters a\\b become ab.
            val format = json.replace("\\\\", "")
            Log.d(TAG, "format: $format")
            metadata.put("links", JSONArray(format))
        }
        body.put("metadata", metadata)

        // "mentions" is sent only when the list has entries. Each entry adds its id when that id
        // is non-empty.
        if (mentions != null && !mentions.isEmpty()) {
            val mentionsJson = JSONArray()
            for (mention in mentions) {
                if (mention != null && mention.id != null && !mention.id!!.isEmpty())
                    mentionsJson.put(mention.id)
                else if (mention.name.contains("@channel"))
                    mentionsJson.put(mention.name?.replace("@", ""))
            }
            body.put("mentions", mentionsJson)
        }
        Log.d(TAG, "sendMessage: $body")
        // The action callback goes before the body in the emitted arguments. As in every emit
        // here, nothing is sent while the socket is null.
        socket?.emit(SocketEvent.SEND_MESSAGE.value, ChannelUtils.actionCallback(), body)

    }

    fun sendReaction(emojiName: String?, channelUuid: String?, messageUuid: String?, unicode: String?) {
        val unicodeUTF: String?
        unicodeUTF = unicode?.replace("&#x", "")?.replace(";", "")
        val body = JSONObject()
        body.put("emojiName", emojiName)
        body.put("channelUuid", channelUuid)
        body.put("messageUuid", messageUuid)
        body.put("unicode", unicodeUTF)
        Log.d(TAG, "sendReaction: $body")
        socket?.emit(SocketEvent.SEND_REACTION.value, ChannelUtils.actionCallback(), body)
    }

    /////////////////////////////////////////////////////////Reactions//////////////////////////////////////////////////////////////////////

    fun deleteReaction(reactionUuid: String?, channelUuid: String?) {
        //emit reactionUuid, channelUuid
        val body = JSONObject()
        // A null reactionUuid or channelUuid removes that key from the body instead of sending
        // null.
        body.put("reactionUuid", reactionUuid)
        body.put("channelUuid", channelUuid)
        Log.d(TAG, "deleteReaction: $body")
        socket?.emit(SocketEvent.DELETE_REACTION.value, ChannelUtils.actionCallback(), body)
    }

    /////////////////////////////////////////////////////////Delete Message//////////////////////////////////////////////////////////////////////

    fun deleteMessage(channelUUID: String, messageUuid: String) {
        //emit channelUuid, messageUuid
        val body = JSONObject()
        // The server receives only the two identifiers. The resulting removal arrives later
        // through the MESSAGE_DELETED listener.
        body.put("channelUuid", channelUUID)
        body.put("messageUuid", messageUuid)
        Log.d(TAG, "deleteMesage: $body")
        socket?.emit(SocketEvent.DELETE_MESSAGE.value, ChannelUtils.actionCallback(), body)
    }

}
