/*
 * Gathers the app's store, library, membership, live-session and account HTTP calls behind one
 * private helper, request. Each public method builds a parameter map and a path, with
 * organisation-scoped paths built by orgPath, then passes a lambda that decodes a 200 body.
 * request runs the call on a shared thread pool and turns a thrown exception into a response. On
 * the main looper it splits on the status: success bodies are decoded with one shared Gson into
 * the type each listener expects, or passed on as a String or JSONObject. Failures become an
 * ErrorDetails whose message comes from the body's JSON "message" when there is one.
 */
package com.galridex.reader.utility

import android.os.Handler
import android.os.Looper
import api.ApiClient
import api.ApiResponse
import app.torvobex.adapters.HomeSectionType
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipCourseResponse
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.LibraryFilterModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ErrorDetails
import com.google.gson.Gson
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * The store, catalogue and live-session lookups that several screens share. Each call runs on a
 * background thread through ApiClient and answers its callback on the main thread: onSuccess with
 * the parsed answer, or onError with the server's message and status.
 */
object CategoryRepository {

    /**
     * T is the decoded body type. fetchLiveSessions and searchLiveSessions use it with
     * LiveSessionsListResponse, whatever the parameter name says.
     */
    interface ApiCallback<T> {
        fun onSuccess(liveSessionsListResponse: T)
        fun onError(error: ErrorDetails?)
    }

    interface CategoryDataListener {
        fun onSuccess(categoryDataResponse: MutableList<StoreCategoryEntity>)
        fun onError(error: ErrorDetails?)
    }

    interface CategoryCallback {
        fun onSuccess(str: String)
        fun onError(errorDetails: ErrorDetails?)
    }

    interface SubFilterListener {
        fun onSuccess(subFilterResponse: SubFilterResponse)
        fun onError(error: ErrorDetails?)
    }

    interface ContinueWatchingCallback {
        fun onSuccess(watchingResponse: ContinueWatchingResponse)
        fun onError(message: ErrorDetails?)
    }

    interface MembershipCallback<T> {
        fun onSuccess(membershipModel: T)
        fun onError(message: ErrorDetails?)
    }

    interface FilterCallback {
        fun onSuccess(result: LibraryFilterModel)
        fun onError(errorDetails: ErrorDetails?)
    }

    interface HomeFeedCallback {
        fun onSuccess(resp: HomeFeedResponse)
        fun onError(error: ErrorDetails?)
    }

    interface ResponseCallback {
        fun onSuccess(response: String)
        fun onError(error: ErrorDetails?)
    }

    interface BalanceCallback {
        fun onSuccess(r: String)
        fun onError(error: ErrorDetails?)
    }

    /**
     * Its failure method is onFailure, not onError. checkUserExists sends a 403 to onSuccess
     * instead.
     */
    interface UserCheckCallback {
        fun onSuccess(response: String)
        fun onFailure(error: ErrorDetails?)
    }

    interface UserDataCallback {
        fun onSuccess(data: JSONObject)
        fun onError(errorDetails: ErrorDetails?)
    }

    interface IpInfoCallback {
        fun onSuccess(ipInfoJson: JSONObject)
        fun onError(error: ErrorDetails?)
    }

    /**
     * This listener and ZoomMeetingListener receive an ApiError, not an ErrorDetails.
     * registerForSession and getMeetingDetails build it from the ErrorDetails, with message copied
     * and a null code turned into 0.
     */
    interface RegistrationListener {
        fun onSuccess(response: String)
        fun onError(error: ApiError?)
    }

    interface ZoomMeetingListener {
        fun onResponse(response: ZoomMeetingResponse)
        fun onError(error: ApiError?)
    }

    /**
     * Decoding happens inside the ok lambdas, which run on the main thread, so a large body is
     * parsed there.
     */
    private val gson = Gson()
    /**
     * A cached pool starts threads as needed, so separate calls run at the same time. Their
     * callbacks can arrive in any order, not the order the requests were made.
     */
    private val worker = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Runs call off the main thread; a 200 answer goes to ok (its body), anything else or a failed
     * call to failed (with the message and status), both on the main thread.
     */
    private fun request(call: () -> ApiResponse, ok: (String) -> Unit, failed: (ErrorDetails) -> Unit) {
        worker.execute {
            // A thrown call becomes a response whose body is the exception's message ("" if none),
            // with AppUtils.DEFAULT_RESPONSE_CODE as its status. It then goes through the same
            // status check as a real answer.
            val response = try {
                call()
            } catch (e: Exception) {
                ApiResponse(e.message ?: "", AppUtils.DEFAULT_RESPONSE_CODE)
            }
            main.post {
                // Only exactly 200 counts as success. A 201 or 204 goes to failed, with its body
                // as the message.
                if (response.statusCode == 200) {
                    ok(response.body)
                } else {
                    // The status is copied onto the ErrorDetails after construction, so listeners
                    // can branch on it, as checkUserExists does with 403.
                    failed(ErrorDetails(messageOf(response.body)).also { it.code = response.statusCode })
                }
            }
        }
    }

    /**
     * For {"message":"Not found"} the result is "Not found". For {"error":"x"} it is the whole
     * body, through the optString fallback. For a body that is not JSON, such as "Bad Gateway",
     * the parse throws and the text is returned as it is.
     */
    private fun messageOf(body: String) = try {
        JSONObject(body).optString("message", body)
    } catch (e: Exception) {
        body
    }

    /**
     * With organisationId "42" and path "homeFeed", this gives "bs/organizations/42/homeFeed". The
     * id is read each time a request lambda runs, not once.
     */
    private fun orgPath(path: String) = "bs/organizations/" + ApplicationLevel.getInstance().organisationId + "/" + path

    // ---- store categories and sub-filters ----

    fun fetchCategories(listener: CategoryDataListener) = loadCategories(listener, null)

    /** The store's categories, or the sub-categories of parent. */
    fun loadCategories(listener: CategoryDataListener, parent: StoreCategoryEntity?) {
        val params = HashMap<String, String>()
        // For a null parent, or a parent with null queryData, no "parent" is sent, and the server
        // lists top-level categories. An empty queryData falls back to the last breadcrumb, or ""
        // when there is none.
        queryOf(parent)?.let { params["parent"] = it }
        // The body is a JSON array. Gson decodes it to an array, which is copied into a mutable
        // list for the listener.
        request({ ApiClient.get(orgPath("categories/level/v2"), params) },
            { listener.onSuccess(gson.fromJson(it, Array<StoreCategoryEntity>::class.java).toMutableList()) },
            { listener.onError(it) })
    }

    /** Reloads the store's categories (after a purchase the store shows what was bought). */
    fun loadCategories(callback: CategoryCallback) {
        // The body is handed on undecoded; the callback parses it.
        request({ ApiClient.get(orgPath("categories/level/v2"), HashMap<String, String>()) }, { callback.onSuccess(it) }, { callback.onError(it) })
    }

    /** A sub-filter query for one page: the entity's query, sort, page size and offset. */
    @JvmOverloads
    fun buildSubFilterParams(entity: StoreHomeEntity?, limit: Int, skip: Int, isPackage: Boolean = false): HashMap<String, String> {
        // With a null entity, limit 12 and skip 24, this gives {limit:"12", skip:"24",
        // type:"courses"}. A null query or sort field is left out, not sent empty.
        val params = HashMap<String, String>()
        entity?.queryData?.let { params["query"] = it }
        entity?.sortBy?.let { params["sortBy"] = it }
        entity?.sortDir?.let { params["sortDir"] = it }
        params["limit"] = limit.toString()
        params["skip"] = skip.toString()
        params["type"] = if (isPackage) "packages" else "courses"
        return params
    }

    fun getHomeFilterMap(home: StoreHomeEntity, pageSize: Int, offset: Int, isPackage: Boolean) =
        buildSubFilterParams(home, pageSize, offset, isPackage)

    /**
     * Unlike buildSubFilterParams, this sends no sort and no "type". For a category whose
     * queryData is "" and whose breadcrumbs end in "Math", the query is "Math".
     */
    fun getCategoryFilterMap(category: StoreCategoryEntity?, pageSize: Int, offset: Int): HashMap<String, String> {
        val params = HashMap<String, String>()
        queryOf(category)?.let { params["query"] = it }
        params["limit"] = pageSize.toString()
        params["skip"] = offset.toString()
        return params
    }

    /** The query that lists the category: its queryData, or for one given by its labels alone (the feed's card) its last breadcrumb. */
    private fun queryOf(category: StoreCategoryEntity?) = category?.queryData?.ifEmpty { category.breadCrum?.lastOrNull() ?: "" }

    /** A store section titled title listing everything, at most limit items a page. */
    @JvmOverloads
    fun createStoreHomeEntity(title: String, limit: Int = 12) = StoreHomeEntity().apply {
        this.title = title
        this.limit = limit
    }

    /** filter moved to one page: pageSize items from offset. */
    fun withPaging(filter: StoreHomeEntity, pageSize: Int, offset: Int) = filter.apply {
        // apply changes filter itself and returns it, so every holder of that entity sees the new
        // limit and skip.
        limit = pageSize
        skip = offset
    }

    /**
     * sortBy has a default but comes before required parameters. Kotlin callers that leave it out
     * must name the later arguments, and Java callers pass all five.
     */
    fun getStoreSectionEntity(titleText: String, marginTop: Int, sortBy: String? = null, titleIcon: Int, storeSection: HomeSectionType) =
        StoreHomeEntity().apply {
            title = titleText
            this.marginTop = marginTop
            this.sortBy = sortBy
            this.titleIcon = titleIcon
            this.storeSection = storeSection
        }

    fun fetchSubFilters(params: Map<String, String>, listener: SubFilterListener) {
        // The paging map goes in the POST body, not in the query string.
        request({ ApiClient.post(orgPath("subFilters/v3"), params) },
            { listener.onSuccess(gson.fromJson(it, SubFilterResponse::class.java)) }, { listener.onError(it) })
    }

    /**
     * This uses the entity's own limit and skip. isPackage is left at its default, so "type" is
     * always "courses".
     */
    fun fetchSubFilter(filter: StoreHomeEntity, listener: SubFilterListener) =
        fetchSubFilters(buildSubFilterParams(filter, filter.limit, filter.skip), listener)

    /**
     * Same call as fetchSubFilters, for a map the caller has already built.
     */
    fun loadSubFilters(filterMap: Map<String, String>, listener: SubFilterListener) = fetchSubFilters(filterMap, listener)

    fun getHomeFeed(callback: HomeFeedCallback) {
        // An organisation-scoped GET. The whole feed is decoded into one HomeFeedResponse.
        request({ ApiClient.get(orgPath("homeFeed"), HashMap<String, String>()) },
            { callback.onSuccess(gson.fromJson(it, HomeFeedResponse::class.java)) }, { callback.onError(it) })
    }

    fun fetchContinueWatching(callback: ContinueWatchingCallback) {
        // Not organisation-scoped: the path is relative to the user.
        request({ ApiClient.get("users/continueWatching", HashMap<String, String>()) },
            { callback.onSuccess(gson.fromJson(it, ContinueWatchingResponse::class.java)) }, { callback.onError(it) })
    }

    fun loadFilters(callback: FilterCallback) {
        request({ ApiClient.get("users/library/filters", HashMap<String, String>()) },
            { callback.onSuccess(gson.fromJson(it, LibraryFilterModel::class.java)) }, { callback.onError(it) })
    }

    // ---- membership ----

    fun fetchMembership(callback: MembershipCallback<MembershipModel>) {
        // The generic callback is fixed to MembershipModel here and to MembershipCourseResponse in
        // loadMembershipCourses.
        request({ ApiClient.get("memberships/get", HashMap<String, String>()) },
            { callback.onSuccess(gson.fromJson(it, MembershipModel::class.java)) }, { callback.onError(it) })
    }

    fun loadMembershipCourses(callback: MembershipCallback<MembershipCourseResponse>) {
        request({ ApiClient.get("memberships/courses", HashMap<String, String>()) },
            { callback.onSuccess(gson.fromJson(it, MembershipCourseResponse::class.java)) }, { callback.onError(it) })
    }

    // ---- live sessions ----

    fun fetchLiveSessions(request: LiveSessionApiModel, callback: ApiCallback<LiveSessionsListResponse>) {
        val params = HashMap<String, String>()
        // The whole LiveSessionApiModel goes as one JSON string under "filter", not as separate
        // parameters.
        params["filter"] = gson.toJson(request)
        request({ ApiClient.post("liveSessions/list", params) },
            { callback.onSuccess(gson.fromJson(it, LiveSessionsListResponse::class.java)) }, { callback.onError(it) })
    }

    fun fetchLiveSessions(session: SessionUtility, request: LiveSessionApiModel, callback: ApiCallback<LiveSessionsListResponse>) =
        fetchLiveSessions(request, callback)

    /**
     * Searching uses the same endpoint and filter encoding as listing.
     */
    fun searchLiveSessions(request: LiveSessionApiModel, callback: ApiCallback<LiveSessionsListResponse>) = fetchLiveSessions(request, callback)

    fun getMeetingDetails(itemId: String?, listener: ZoomMeetingListener) {
        // A null itemId goes into the path as the text "null".
        request({ ApiClient.get("liveSessions/$itemId/meeting", HashMap<String, String>()) },
            { listener.onResponse(gson.fromJson(it, ZoomMeetingResponse::class.java)) },
            { listener.onError(ApiError().apply { message = it.message; code = it.code ?: 0 }) })
    }

    /** Registers the signed-in user (their stored details) for a live session. */
    fun registerForSession(itemId: String?, userDetails: Map<String, String>, listener: RegistrationListener) {
        val params = HashMap<String, String>()
        // A missing email or phone is sent as "", not left out.
        params["email"] = userDetails["email"] ?: ""
        params["phone"] = userDetails["phone"] ?: ""
        request({ ApiClient.post("liveSessions/$itemId/register", params) }, { listener.onSuccess(it) },
            { listener.onError(ApiError().apply { message = it.message; code = it.code ?: 0 }) })
    }

    // ---- account ----

    fun fetchUserData(callback: UserDataCallback) {
        // The 200 body is parsed into a JSONObject on the main thread before the callback gets it.
        request({ ApiClient.get("user/getById", HashMap<String, String>()) }, { callback.onSuccess(JSONObject(it)) }, { callback.onError(it) })
    }

    /**
     * Tries email and password as a sign-in: an account that signs in answers with the sign-in
     * result, an unknown one (403) with "", anything else fails.
     */
    fun checkUserExists(email: String, password: String, callback: UserCheckCallback) {
        val params = HashMap<String, String>()
        params["email"] = email
        params["password"] = password
        // A 200 hands on the login body unchanged. Callers tell the cases apart by the string: a
        // non-empty one is the sign-in, "" means 403.
        request({ ApiClient.post("login", params) }, { callback.onSuccess(it) },
            { if (it.code == 403) callback.onSuccess("") else callback.onFailure(it) })
    }

    fun redeemCoupon(code: String, callback: ResponseCallback) {
        val params = HashMap<String, String>()
        params["code"] = code
        // The code goes in the POST body. The server's answer is passed on as raw text.
        request({ ApiClient.post("users/wallet/redeem", params) }, { callback.onSuccess(it) }, { callback.onError(it) })
    }

    /** The wallet's balance records; [credits] holds the page ("limit", "skip"). */
    fun fetchCreditBalance(credits: HashMap<String, String>, callback: BalanceCallback) {
        // The caller's map is sent as the query parameters, as it is.
        request({ ApiClient.get("users/wallet/balance", credits) }, { callback.onSuccess(it) }, { callback.onError(it) })
    }

    /** Where this device is (country, ...), from the server's IP lookup. */
    fun fetchIpInfo(callback: IpInfoCallback) {
        // AuthApiHelper.fetchIpInfo relays this call, copying the ErrorDetails' message and code
        // (0 when null) into an ApiError.
        request({ ApiClient.get("ipinfo", HashMap<String, String>(), false) }, { callback.onSuccess(JSONObject(it)) }, { callback.onError(it) })
    }
}
