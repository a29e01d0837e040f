/*
 * Declares the Retrofit endpoints used by the community features. They cover file upload, entities
 * and channels, audio rooms, messages with replies, search, pins, bookmarks and mentions, members,
 * reports, blocking, user info, push tokens and link previews. Relative paths resolve against the
 * base URL of the Retrofit instance that creates the implementation. Placeholders in braces are
 * filled from @Path arguments, and @Query arguments become query parameters. Methods returning
 * Call are run by the caller. Methods with a trailing Continuation are suspend-style, and their
 * result is typed as NetworkResponse with the response model and ApiError.
 */
package com.community.retrofit;

import blocked.BlockedUserList;

import com.galridex.reader.community.AudioRoom;
import com.galridex.reader.community.ChannelMainResponse;
import com.galridex.reader.community.ChannelModel;
import com.galridex.reader.community.CommunityUnreadResponce;
import com.galridex.reader.community.EntitiesResponse;
import com.galridex.reader.community.Entity;
import com.galridex.reader.community.FileUploadResponse;
import com.galridex.reader.community.Link;
import com.galridex.reader.community.MarkUnread;
import com.galridex.reader.community.Member;
import com.galridex.reader.community.MembersResponse;
import com.galridex.reader.community.MessageBookMarkMessageResponse;
import com.galridex.reader.community.MessageMainResponse;
import com.galridex.reader.community.MessageModelDetail;
import com.galridex.reader.community.MessagePinResponse;
import com.galridex.reader.community.MessageSuggestions;
import com.galridex.reader.community.RecentFilesMainResponse;
import com.galridex.reader.community.ReportMessageOrUser;
import com.galridex.reader.community.RequestLinkPreview;
import com.galridex.reader.community.UGCResponseModel;
import com.galridex.reader.community.UserInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * A multipart POST in which each list element becomes its own part. The header asks for any
     * response type.
     */
    @Headers({"Accept: */*"})
    @Multipart
    @POST("v1/misc/upload-file")
    Call<FileUploadResponse> updateMessageMedia(@Part List<MultipartBody.Part> imageFile);

    /**
     * Takes no arguments besides the continuation and returns the entities response.
     */
    @GET("v1/web/entities")
    Object getEntities(Continuation<? super NetworkResponse<EntitiesResponse, ApiError>> $completion);

    /**
     * Create sends an AudioRoom body. Join and end below use the same room path with no body.
     */
    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/ars")
    Call<AudioRoom> createAudioRoom(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                                    @Body AudioRoom body);

    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/ars/join")
    Call<AudioRoom> joinAudioRoom(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid);

    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/ars/end")
    Call<AudioRoom> endAudioRoom(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid);

    /**
     * Lists a channel's files. This path takes only the channel UUID, without an entity segment.
     */
    @GET("v1/web/channel/{channelUUID}/files")
    Object getAllFiles(@Path("channelUUID") String channelUUID, Continuation<? super NetworkResponse<RecentFilesMainResponse, ApiError>> $completion);

    /**
     * User and message reports both send a ReportMessageOrUser body and get a UGCResponseModel
     * back. The type path segment below selects which reason list is fetched.
     */
    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members/report")
    Object reportUser(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid, @Body ReportMessageOrUser body,
                      Continuation<? super NetworkResponse<UGCResponseModel, ApiError>> $completion);

    @GET("v1/web/ugcreport/{type}/reasons")
    Object getUGCReasons(@Path("type") String type, Continuation<? super NetworkResponse<UGCResponseModel, ApiError>> $completion);

    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/report")
    Object reportMessage(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                         @Path("message_uuid") String messageUuid, @Body ReportMessageOrUser body,
                         Continuation<? super NetworkResponse<UGCResponseModel, ApiError>> $completion);

    /**
     * Block and unblock return Call<Void>, so only the HTTP status is used.
     */
    @POST("users/{userId}/block")
    Call<Void> blockUser(@Path("userId") String userId);

    @POST("users/{userId}/unblock")
    Call<Void> unBlockUser(@Path("userId") String userId);

    @POST("users/blocked")
    Object getBlockedUserList(Continuation<? super NetworkResponse<BlockedUserList, ApiError>> $completion);

    /**
     * The underscored methods are Call-based counterparts of getChannelDetail and getChannels at
     * the same paths, for callers that do not suspend.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}")
    Call<ChannelModel> getChannelDetail_(@Path("entity_uuid") String entityUuid,
                                         @Path("channel_uuid") String channelUuid);

    @GET("v1/web/entities/{entity_uuid}")
    Call<Entity> getEntityDetails(@Path("entity_uuid") String entityId);

    @GET("v1/auth/info")
    Call<Member> getUserInfo();

    @PATCH("v1/auth/info")
    Call<Void> updateUserInfo(@Body UserInfo body);

    @HTTP(method = "DELETE", path = "v1/auth/fcm-tokens", hasBody = true)
    Call<Void> deleteUserFCM(@Body UserInfo body);

    @GET("v1/web/entities/{entity_uuid}/channels")
    Call<ChannelMainResponse> getChannels_(@Path("entity_uuid") String entityUuid);

    @GET("v1/web/entities/{entity_uuid}/channels")
    Object getChannels(@Path("entity_uuid") String entityUuid, Continuation<? super NetworkResponse<ChannelMainResponse, ApiError>> $completion);

    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}")
    Object getChannelDetail(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                            Continuation<? super NetworkResponse<ChannelModel, ApiError>> $completion);

    /**
     * Searches the channel's members by the q text and returns a plain list of Member rather than
     * a wrapped response.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members/search")
    Object getMentions(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                       @Query("q") String q,
                       Continuation<? super NetworkResponse<? extends List<Member>, ApiError>> $completion);

    /**
     * offset and limit are primitive ints, so they are always sent. Retrofit leaves out a null q.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/username/search")
    Object getUsers(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                    @Query("offset") int offset,
                    @Query("q") String q, @Query("limit") int limit,
                    Continuation<? super NetworkResponse<MembersResponse, ApiError>> $completion);


    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages?limit=40")
    Object getChannelMessages(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                              @Query("offsetDate") String offsetDate, @Query("batch") String batch,
                              @Query("canMention") Boolean canMention,
                              Continuation<? super NetworkResponse<MessageMainResponse, ApiError>> $completion);

    /**
     * Hits the same message endpoint, passing only offsetDate, still with 40 messages per page.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages?limit=40")
    Object getParticularMessageWindow(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                                      @Query("offsetDate") String offsetDate,
                                      Continuation<? super NetworkResponse<MessageMainResponse, ApiError>> $completion);

    /**
     * Fetches one message by its UUID alone, with no entity or channel in the path.
     */
    @GET("v1/web/messages/{message_uuid}")
    Call<MessageModelDetail> getMessageDetails(@Path("message_uuid") String messageUuid);

    /**
     * Bookmarks across all channels, paged 10 at a time by offsetDate.
     */
    @GET("v1/web/bookmarks?limit=10")
    Object getChannelBookmarks(@Query("offsetDate") String offsetDate,
                               Continuation<? super NetworkResponse<MessageBookMarkMessageResponse, ApiError>> $completion);

    /**
     * Adding and removing a bookmark share one path and differ only in the HTTP method, POST or
     * DELETE.
     */
    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/bookmarks")
    Call<Void> addBookmark(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                           @Path("message_uuid") String messageUuid);

    @DELETE("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/bookmarks")
    Call<Void> removeBookMark(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                              @Path("message_uuid") String messageUuid);

    /**
     * Pins page by a String offset rather than an offsetDate, with the limit fixed at 40.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/pins?limit=40")
    Object getChannelPins(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                          @Query("offset") String offset, Continuation<? super NetworkResponse<MessagePinResponse, ApiError>> $completion);

    @GET("v1/web/user/activity-status")
    Call<CommunityUnreadResponce> getCommunityUnreadStatus();

    /**
     * limit is a primitive and always sent. Any null among offsetDate, q, batch and fromUuid is
     * omitted.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/message/search")
    Object getSearchMessages(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                             @Query("offsetDate") String offsetDate, @Query("q") String q,
                             @Query("limit") int limit, @Query("batch") String batch,
                             @Query("fromUuid") String fromUuid,
                             Continuation<? super NetworkResponse<MessageMainResponse, ApiError>> $completion);

    /**
     * canMention, includeMessage and limit are boxed types, so passing null drops them from the
     * query.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/messages/{message_uuid}/replies")
    Object getMessageReplies(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                             @Path("message_uuid") String messageUuid,
                             @Query("offsetDate") String offsetDate,
                             @Query("canMention") Boolean canMention,
                             @Query("includeMessage") Boolean includeMessage,
                             @Query("limit") Long limit,
                             Continuation<? super NetworkResponse<MessageMainResponse, ApiError>> $completion);

    /**
     * Mentions of the current user across channels, paged by offsetDate with a required int limit.
     */
    @GET("v1/web/mentions")
    Object getMentionsMessages(@Query("offsetDate") String offsetDate,
                               @Query("limit") int limit, @Query("batch") String batch,
                               Continuation<? super NetworkResponse<MessageMainResponse, ApiError>> $completion);

    /**
     * offset and limit are boxed Longs, so either can be omitted by passing null.
     */
    @GET("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/members")
    Object getChannelMembers(@Path("entity_uuid") String entityUuid, @Path("channel_uuid") String channelUuid,
                             @Query("offset") Long offset, @Query("limit") Long limit,
                             Continuation<? super NetworkResponse<MembersResponse, ApiError>> $completion);

    /**
     * The path nests the entity under a workspace UUID, so three identifiers are needed.
     */
    @GET("v1/web/entities/{workspace_uuid}/entities/{entity_uuid}/channels/{channel_uuid}/message-suggestions")
    Object getMessageSuggestions(@Path("workspace_uuid") String workspaceUuid,
                                 @Path("entity_uuid") String entityUuid,
                                 @Path("channel_uuid") String channelUuid,
                                 Continuation<? super NetworkResponse<MessageSuggestions, ApiError>> $completion);

    /**
     * The MarkUnread model is both the request body and the parsed response.
     */
    @POST("v1/web/entities/{entity_uuid}/channels/{channel_uuid}/message/{message_uuid}/unread")
    Call<MarkUnread> markMessageAsUnread(@Path("entity_uuid") String entityUuid,
                                         @Path("channel_uuid") String channelUuid,
                                         @Path("message_uuid") String messageUuid,
                                         @Body MarkUnread body);


    /**
     * POSTs the links to preview and gets back a list of Link models.
     */
    @POST("v1/misc/links-preview")
    Object getLinksPreview(@Body RequestLinkPreview body,
                           Continuation<? super NetworkResponse<? extends ArrayList<Link>, ApiError>> $completion);
}
