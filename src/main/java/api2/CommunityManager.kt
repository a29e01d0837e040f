/*
 * Wraps the community REST endpoints: each public method builds an ApiInterface from
 * ApiClient.factory, enqueues one request, and hands the response to a small callback class that
 * casts the body to the expected model and forwards it to a caller-supplied interface. Several
 * fetches return early, with no request and no callback, when a required id is null or empty.
 * Channel detail has two paths: fetchChannelDetail posts into the shared channelLiveData read
 * through getChannelLiveData, while fetchChannelDetails answers a callback. Most errors are only
 * logged; only the bookmark and mark-unread callbacks report failure to the caller, and block,
 * unblock, user-info update and token deletion ignore their outcome.
 */
package api2

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.attachment.getUserName
import com.community.retrofit.ApiError
import com.community.retrofit.ApiInterface
import com.galridex.reader.community.ChannelMainResponse
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.CommunityUnreadResponce
import com.galridex.reader.community.Entity
import com.galridex.reader.community.MarkUnread
import com.galridex.reader.community.Member
import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.MessageModelDetail
import com.galridex.reader.community.UserInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object CommunityManager {

    /** The callbacks here read the body as Any and cast it to the type each call declares. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Call<T>.enqueueAny(callback: Callback<Any>) = (this as Call<Any>).enqueue(callback)

    class ChannelListResponseCallback(private val callback: ChannelListCallback) : BaseCallback() {

        override fun onSuccess(response: Response<*>?) {
            val mainResponse = response?.body() as ChannelMainResponse?
            mainResponse?.results?.let {
                callback.onResult(it as ArrayList<ChannelModel>)
            }
        }

        // The caller's ChannelListCallback is never invoked on error, so the caller receives no
        // signal that the fetch failed.
        override fun onError(error: ApiError?) {
            Log.d("ApiCallManager", "onFailure: ${error?.message}")
        }
    }

    private class EntityDetailsResponseCallback(private val callback: EntityDetailsCallback) : BaseCallback() {

        override fun onSuccess(response: Response<*>?) {
            val entity = response?.body() as Entity?
            if (entity != null) {
                callback.onResult(entity)
            }
        }

        override fun onError(error: ApiError?) {
            Log.d("ApiCallManager", "onFailure: ${error?.message}")

        }
    }

    /**
     * Unlike the entity and channel fetches, messageUid is passed through without an empty check;
     * the caller receives the message nested inside MessageModelDetail, not the wrapper itself.
     */
    fun fetchMessageDetail(messageUid: String, onMessageDetailCallBack: MessageDetailCallback) {
        ApiClient.factory.createClient().create(ApiInterface::class.java).getMessageDetails(messageUid).enqueueAny(MessageDetailResponseCallback(onMessageDetailCallBack))
    }

    /**
     * Implements Callback directly, so onResponse runs for every HTTP status; Retrofit gives a
     * null body for non-2xx responses, so those end without calling the callback.
     */
    private class MessageDetailResponseCallback(private val callback: MessageDetailCallback) : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            val messageModelDetail = response.body() as MessageModelDetail?
            messageModelDetail?.message?.let {
                callback.onResult(it)
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Log.d("ApiCallManager", "onFailure: ${t.message}")
        }

    }

    /**
     * A null or empty entityUuid returns without enqueuing anything, so onChannelList is never
     * called in that case.
     */
    fun fetchChannelList(entityUuid: String?, onChannelList: ChannelListCallback) {
        if (entityUuid.isNullOrEmpty()) return
        ApiClient.factory.createClient().create(ApiInterface::class.java).getChannels_(entityUuid).enqueueAny(ChannelListResponseCallback(onChannelList))
    }

    fun fetchEntityDetails(entityUuid: String?, onEntityDetails: EntityDetailsCallback) {
        if (entityUuid.isNullOrEmpty()) return
        ApiClient.factory.createClient().create(ApiInterface::class.java).getEntityDetails(entityUuid).enqueueAny(EntityDetailsResponseCallback(onEntityDetails))
    }

    /**
     * The response body is delivered to onUserInfo as a Member; errors are only logged.
     */
    fun fetchUserInfo(onUserInfo: UserInfoCallback) {
        ApiClient.factory.createClient().create(ApiInterface::class.java).getUserInfo().enqueueAny(UserInfoResponseCallback(onUserInfo))
    }

    private class UserInfoResponseCallback(private val callback: UserInfoCallback) : BaseCallback() {

        override fun onSuccess(response: Response<*>?) {
            val userInfo = response?.body() as Member?
            userInfo?.let {
                callback.onResult(it)
            }
        }

        override fun onError(error: ApiError?) {
            Log.d("ApiCallManager", "onFailure: ${error?.message}")

        }
    }

    /**
     * createWithSession returns a nullable value; if it is null, the ?. chain skips the request
     * entirely and nothing reports that.
     */
    fun blockUser(userId: String) {
        ApiClient.factory.createWithSession()?.create(ApiInterface::class.java)?.blockUser(userId)?.enqueueAny(BlockUserCallback())
    }

    /**
     * Both methods are empty, so the block result, success or failure, is discarded.
     */
    class BlockUserCallback : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {

        }

    }

    fun unblockUser(userId: String) {
        ApiClient.factory.createWithSession()?.create(ApiInterface::class.java)?.unBlockUser(userId)?.enqueueAny(UnblockUserCallback())
    }

    class UnblockUserCallback : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {

        }

    }

    /**
     * Null ids are passed to the request as given; the response goes to BookmarkAddCallback.
     */
    fun addBookmark(entityUuid: String?, channelUuid: String?, messageUid: String?, onAddBookMarkCallBack: BookmarkCallback) {
        ApiClient.factory.createClient().create(ApiInterface::class.java)?.addBookmark(entityUuid, channelUuid, messageUid)?.enqueueAny(BookmarkAddCallback(onAddBookMarkCallBack))
    }

    fun removeBookmark(entityUuid: String?, channelUuid: String?, messageUid: String?, onRemoveBookMarkCallBack: RemoveBookmarkCallback) {
        ApiClient.factory.createClient().create(ApiInterface::class.java)?.removeBookMark(entityUuid, channelUuid, messageUid)?.enqueueAny(RemoveBookmarkResponseCallback(onRemoveBookMarkCallBack))

    }

    /**
     * Success means only a 2xx status; the body is never read. A non-2xx status and a network
     * failure both end in onFailure, so the caller gets exactly one of the two calls.
     */
    class BookmarkAddCallback(private val callback: BookmarkCallback) : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (response.isSuccessful) callback.onSuccess() else callback.onFailure()
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            callback.onFailure()
        }
    }

    /**
     * Same rule as BookmarkAddCallback: 2xx gives onSuccess, anything else or a thrown failure
     * gives onFailure.
     */
    class RemoveBookmarkResponseCallback(private val callback: RemoveBookmarkCallback) : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (response.isSuccessful) callback.onSuccess() else callback.onFailure()
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            callback.onFailure()
        }
    }

    /**
     * Uses postValue, which can be called from any thread; if several posts land before the main
     * thread runs, LiveData dispatches only the last value.
     */
    private class ChannelDetailResponseCallback : BaseCallback() {

        override fun onSuccess(response: Response<*>?) {
            val response1 = response?.body() as ChannelModel?
            response1?.let {
                channelLiveData?.postValue(it)
            }
        }

        override fun onError(error: ApiError?) {
            Log.d("ApiCallManager", "onFailure: ${error?.message}")
        }
    }

    /**
     * Both ids are required; the result is not returned to the caller but published through
     * channelLiveData.
     */
    fun fetchChannelDetail(entityUuid: String?, channelUuid: String?) {
        if (channelUuid.isNullOrEmpty() || entityUuid.isNullOrEmpty()) return
        ApiClient.factory.createClient().create(ApiInterface::class.java).getChannelDetail_(entityUuid, channelUuid).enqueueAny(ChannelDetailResponseCallback())
    }

    /**
     * One instance for the lifetime of the object, shared by every fetchChannelDetail call, so
     * results for different channels overwrite each other and observers see whichever response
     * arrived last.
     */
    private val channelLiveData = createLiveData()

    private fun createLiveData(): MutableLiveData<ChannelModel> {
        return MutableLiveData<ChannelModel>()
    }

    /**
     * Returns the mutable instance itself, so callers can also set values on it.
     */
    fun getChannelLiveData(): MutableLiveData<ChannelModel> {
        return channelLiveData
    }

    /**
     * Hits the same endpoint as fetchChannelDetail but delivers only to onChannelDetails;
     * channelLiveData is left untouched.
     */
    fun fetchChannelDetails(entityUuid: String?, channelUuid: String?, onChannelDetails: ChannelDetailCallback) {
        if (channelUuid.isNullOrEmpty() || entityUuid.isNullOrEmpty()) return
        ApiClient.factory.createClient().create(ApiInterface::class.java).getChannelDetail_(entityUuid, channelUuid).enqueueAny(ChannelDetailsResponseCallback(onChannelDetails))
    }

    private class ChannelDetailsResponseCallback(private val callback: ChannelDetailCallback) : BaseCallback() {

        override fun onSuccess(response: Response<*>?) {
            val response1 = response?.body() as ChannelModel?
            response1?.let {
                callback.onResult(it)
            }
        }

        override fun onError(error: ApiError?) {
            Log.d("ApiCallManager", "onFailure: ${error?.message}")
        }
    }

    /**
     * Sends the name read from getUserName together with the token; UpdateUserInfoCallback
     * discards the outcome.
     */
    fun updateUserInfo2(context: Context, fcmToken: String) {
        val name = getUserName(context)
        val userInfo = UserInfo(userName = name, fcmToken = fcmToken)
        ApiClient.factory.createClient().create(ApiInterface::class.java).updateUserInfo(userInfo).enqueueAny(UpdateUserInfoCallback())
    }

    class UpdateUserInfoCallback : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {

        }

    }

    /**
     * Builds UserInfo with only fcmToken set, leaving the other fields at their constructor
     * defaults; the outcome is discarded.
     */
    fun deleteFcmToken(context: Context, fcmToken: String) {
        val userInfo = UserInfo(fcmToken = fcmToken)
        ApiClient.factory.createClient().create(ApiInterface::class.java).deleteUserFCM(userInfo).enqueueAny(DeleteFcmCallback())
    }

    class DeleteFcmCallback : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {

        }

        override fun onFailure(call: Call<Any>, t: Throwable) {

        }
    }

    fun fetchUnreadStatus(onUnReadMessageStatus: UnreadStatusCallback) {
        ApiClient.factory.createClient().create(ApiInterface::class.java).communityUnreadStatus.enqueueAny(UnreadStatusResponseCallback(onUnReadMessageStatus))
    }

    /**
     * A non-2xx status or a missing hasUnread both give onResult(false), so callers cannot tell
     * "no unread" from an error; a network failure is only logged and the callback is not called
     * at all.
     */
    class UnreadStatusResponseCallback(private val callback: UnreadStatusCallback) : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (response.isSuccessful) {
                if ((response.body() as CommunityUnreadResponce?)?.hasUnread != null) {
                    callback.onResult((response.body() as CommunityUnreadResponce?)?.hasUnread!!)
                } else
                    callback.onResult(false)
            } else
                callback.onResult(false)
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Log.e("CommunityUnReadStatus", "Failure")
        }
    }

    /**
     * The request is sent even when callback is null; in that case every outcome is silently
     * dropped.
     */
    fun markMessageAsUnread2(entityUUID: String, channelUUID: String, messageUid: String, markUnread: MarkUnread, callback: MarkUnreadCallback?) {
        ApiClient.factory.createClient().create(ApiInterface::class.java).markMessageAsUnread(entityUUID, channelUUID, messageUid, markUnread).enqueueAny(MarkUnreadResponseCallback(callback))
    }

    /**
     * Reports non-2xx as onFailure; a 2xx response with a null body calls neither method, e.g. an
     * empty 204 reply leaves the caller waiting.
     */
    private class MarkUnreadResponseCallback(private val callback: MarkUnreadCallback?) : Callback<Any> {

        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            if (!response.isSuccessful) {
                callback?.onFailure()
                return
            }
            (response.body() as MarkUnread?)?.let {
                // Passes the MarkUnread parsed from the response, not the markUnread object that
                // was sent.
                callback?.onSuccess2(it)
            }
        }

        /**
         * A network failure is both logged and reported, unlike most other callbacks here.
         */
        override fun onFailure(call: Call<Any>, e: Throwable) {
            Log.d("ApiCallManager", "onFailure: ${e.message}")
            callback?.onFailure()
        }
    }

    /**
     * Called at most once per fetchUnreadStatus, and never when the request fails at the network
     * level.
     */
    interface UnreadStatusCallback {
        fun onResult(unread: Boolean)
    }

    /**
     * BookmarkCallback and RemoveBookmarkCallback have the same shape but are separate types, so
     * one implementation cannot serve both without implementing each.
     */
    interface BookmarkCallback {
        fun onSuccess()
        fun onFailure()
    }

    interface RemoveBookmarkCallback {
        fun onSuccess()
        fun onFailure()
    }

    interface UserInfoCallback {
        fun onResult(member: Member)
    }

    interface EntityDetailsCallback {
        fun onResult(entity: Entity)
    }

    interface ChannelListCallback {
        fun onResult(channels: ArrayList<ChannelModel>)
    }

    interface MessageDetailCallback {
        fun onResult(messageDetail: MessageModel)
    }

    interface ChannelDetailCallback {
        fun onResult(channel: ChannelModel)
    }

    interface MarkUnreadCallback {
        fun onSuccess2(markUnread: MarkUnread)
        fun onFailure()
    }

}
