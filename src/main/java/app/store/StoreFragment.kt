/*
 * Builds the store tab inside HomeActivity. On view creation it wires the header buttons and a
 * delayed course-search box. With a network connection it then shows a membership renewal banner,
 * gives an initial list of store sections to a TorvoBexAdapter2 and requests the home feed;
 * without one it shows a no-internet layout with a welcome line. The adapter created in
 * loadStoreSections is shared state: populateTorvoBex and the home-feed callback later replace its
 * whole list through submitList. Typed text goes through SearchTextWatcher to searchCourses, whose
 * response fills the ArrayAdapter behind the autocomplete box, and picking a suggestion opens a
 * CourseFragment in a child container.
 */
package app.store

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import app.torvobex.adapters.TorvoBexAdapter2
import app.torvobex.adapters.TorvoBexType
import app.torvobex.adapters.HomeSectionType
import app.databinding.PlaceholderBinding
import app.databinding.StoreFragmentBinding
import network.RetrofitClient
import com.galridex.reader.R
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.feature_home.ui.SearchActivity
import com.galridex.reader.fragments.CourseFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.models.HomeFeedCategories
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.StoreFilters
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.SessionUtility
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import org.json.JSONObject

/**
 * Passes itself as the listener to TorvoBexAdapter2 in loadStoreSections, and refreshes focus,
 * welcome text and cart badge each time it resumes.
 */
class StoreFragment : BaseSessionFragment() {

    companion object {

        /**
         * Sets no arguments bundle, so the fragment reads nothing from its arguments.
         */
        fun newInstance(): StoreFragment {
            return StoreFragment()
        }
    }

    private val TAG = "StoreFragment"

    /**
     * Assigned in onCreateView; any use before that throws UninitializedPropertyAccessException,
     * which the lifecycle order of onCreateView, onViewCreated and onResume avoids.
     */
    lateinit var binding: StoreFragmentBinding
    /**
     * Set in onViewCreated by a cast that needs the host to be a HomeActivity; any other host
     * throws ClassCastException there.
     */
    private var homeActivity: HomeActivity? = null
    /**
     * Supplied from outside through setPlaceholderBinding; while it is null, showPlaceholderView
     * does nothing.
     */
    private var placeholderBinding: PlaceholderBinding? = null
    /**
     * Written only in loadStoreSections, from the session's logged-in flag at that moment.
     */
    private var loggedIn: Boolean = false

    private var layoutManager: WrapContentLinearLayoutManager? = null
    private var session: SessionUtility? = null
    /**
     * Readable from outside but set only here. It stays null until loadStoreSections runs, which
     * happens only on the online path, so the null-safe submitList calls elsewhere do nothing
     * before then.
     */
    var storeAdapter: TorvoBexAdapter2? = null
        private set

    /**
     * Created in setupSearch and holds the current suggestion strings shown under the autocomplete
     * box.
     */
    private var searchAdapter: ArrayAdapter<String>? = null

    /**
     * Injected through setWelcomeTextView; updateWelcomeText writes to it only when it has been
     * set.
     */
    private var welcomeText: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is discarded; the binding root is the view this fragment
        // uses.
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = StoreFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        // Runs on every resume, so the cart badge reflects count changes made on other screens
        // while this one was paused.
        super.onResume()
        focusSearchAndShowKeyboard()
        updateWelcomeText()
        updateCartBadge()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeActivity = activity as HomeActivity
        session = SessionUtility.getInstance(requireActivity())

        // Listeners and search are wired before the network check, so they work on the offline
        // path too.
        bindClickListeners()
        setupSearch()

        // Connectivity is checked only once, when the view is created; this method has no retry.
        if (AppUtils.isNetworkAvailable(context)) {
            binding.list.visibility = View.VISIBLE
            binding.layoutNoInternet.root.visibility = View.GONE
            showMembershipBanner()
            // Creates storeAdapter; loadHomeFeed's callback submits its lists to that adapter, so
            // it must exist when the feed answers.
            loadStoreSections()
            loadHomeFeed()
        } else {
            binding.list.visibility = View.GONE
            binding.layoutNoInternet.root.visibility = View.VISIBLE
            showWelcomeFallback()
        }

    }

    /**
     * Hides the badge first, then shows it only for a positive count: a count of 3 shows "3",
     * while 0 or a negative count leaves it hidden.
     */
    private fun updateCartBadge() {
        val cartCount = sessionUtility.getCartCount()
        binding.txtNotificationCount.visibility = View.GONE
        if (cartCount > 0) {
            binding.txtNotificationCount.visibility = View.VISIBLE
            binding.txtNotificationCount.text = String.format("%d", cartCount)
        } else {
            binding.txtNotificationCount.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        binding.cardProfilePic.setOnClickListener {
            homeActivity?.binding?.drawerLayout?.openDrawer(3)
        }

        binding.ibSearch.setOnClickListener { openSearch() }
        binding.ibCloseNew.setOnClickListener { clearSearch() }
        binding.ibNotifications.setOnClickListener { openNotifications() }
    }

    /**
     * Delays searching: all keystrokes share one Job holder, and each change cancels the pending
     * job before starting a new one. Typing "ja" and then "jav" within 300 ms cancels the first
     * job, so only "jav" is searched, 300 ms after the last change.
     */
    private class SearchTextWatcher(
        private var appliedJob: Ref.ObjectRef<Job?>,
        private val fragment: StoreFragment
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Cancelling the job before its delay ends stops the previous query from being sent.
            appliedJob.element?.cancel()
            // Runs on the main dispatcher, so searchCourses and the adapter changes it causes
            // happen on the UI thread.
            appliedJob.element = CoroutineScope(Dispatchers.Main).launch {
                delay(300L)
                // The text is trimmed when the job fires, so input of only spaces sends no request
                // and leaves the old suggestions in place.
                val query = s?.toString()?.trim().orEmpty()
                if (query.isNotEmpty()) {
                    fragment.searchCourses(query)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {


        }
    }

    fun setPlaceholderBinding(placeholderBinding: PlaceholderBinding?) {
        this.placeholderBinding = placeholderBinding
    }

    fun setWelcomeTextView(welcomeText: TextView?) {
        this.welcomeText = welcomeText
    }

    /**
     * Builds the first section list. The carousel always comes first, followed by continue
     * watching when logged in, live sessions when the config flag is set, and membership when it
     * is enabled and allowed. For example, a logged-in user with both flags off gets two sections.
     */
    private fun loadStoreSections() {

        // Returns when detached, because requireActivity below would throw without an activity.
        if (activity == null) {
            return
        }

        val sections = ArrayList<TorvoBexMain>()

        sections.add(
            TorvoBexMain(
                type = TorvoBexType.STORE_CAROUSEL.type
            )
        )

        // A null session counts as logged out.
        loggedIn = session?.isLoggedIn() ?: false
        if (loggedIn) {
            sections.add(
                TorvoBexMain(
                    type = TorvoBexType.CONTINUE_WATCHING.type,
                )
            )
        }

        // Reads the "leftSidebar" key of the "UIConfig" config, with false as the default.
        val enableLiveSessionsInLeftNavigation =
            sessionUtility.getConfigBoolean("UIConfig", "leftSidebar", false)
        if (enableLiveSessionsInLeftNavigation) {
            sections.add(
                TorvoBexMain(
                    type = TorvoBexType.LIVE_SESSIONS.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.live_sessions,
                            "live_sessions"
                        ),
                        marginTop = 40,
                        titleIcon = R.drawable.ic_live_sessions,
                        storeSection = HomeSectionType.LIVE_SESSIONS
                    )
                )
            )
        }

        val memberShipEnable = session?.isMembershipEnabled() ?: false
        if (memberShipEnable && sessionUtility.canShowMembership()) {
            sections.add(
                TorvoBexMain(
                    type = TorvoBexType.MEMBERSHIP.type
                )
            )
        }

        // A new layout manager and a new adapter are made on each call, replacing any earlier ones
        // on the list.
        layoutManager = WrapContentLinearLayoutManager(requireActivity())

        storeAdapter = TorvoBexAdapter2(
            activity = requireActivity() as BaseActivity,
            listener = this
        )

        binding.list.apply {
            layoutManager = this@StoreFragment.layoutManager
            // Turns off item animations, so whole-list replacements from later submitList calls
            // are not animated.
            itemAnimator = null
            adapter = storeAdapter
        }

        // Submit data
        storeAdapter!!.submitList(sections)
    }

    /**
     * Decides the renewal banner through an ordered cascade in which the first matching branch
     * wins. It hides the banner when membership is enabled and allowed for a user who is not a
     * learner, when the status is empty, "active" or "new_subscription_paused", or when membership
     * cannot be shown. Otherwise it may show the banner from the stored user JSON's membership and
     * its billing date.
     */
    private fun showMembershipBanner() {

        if (activity == null) {
            return
        }

        val memberShipEnable = session?.isMembershipEnabled() ?: false
        // For a null role, the nullable equals returns false, because the other side is non-null.
        // ignoreCase is false, so only the exact lowercase "student" marks a learner.
        val isLearner = session?.getUserField("role").equals("student", ignoreCase = false)
        val membershipStatus = session?.getString("membershipSubscriptionStatus")

        // A null or empty status also hides the banner, through the second branch.
        val shouldHide = membershipStatus.isNullOrEmpty() ||
                membershipStatus == "active" ||
                membershipStatus == "new_subscription_paused"

        if (memberShipEnable && sessionUtility.canShowMembership() && !isLearner) {
            binding.llRenewMembership.visibility = View.GONE
        } else if (shouldHide) {
            binding.llRenewMembership.visibility = View.GONE
        } else if (!sessionUtility.canShowMembership()) {
            binding.llRenewMembership.visibility = View.GONE
        } else if (session?.hasMembership() == true) {
            if (session?.getMembership() != null) {

                // Parses the stored user JSON; text that is not valid JSON makes the JSONObject
                // constructor throw JSONException.
                val resp = JSONObject(sessionUtility.getUserJson())

                if (resp.has("membership")) {
                    val membership = resp.getJSONObject("membership")

                    // A missing planType becomes an empty string, which is still passed on to the
                    // renew dialog.
                    val planType = if (membership.has("planType")) {
                        membership.getString("planType")
                    } else {
                        ""
                    }

                    // --- EXPIRY LOGIC ---
                    val minutesDiff = AppUtils.getMinutesUntilDate(
                        membership.getString("nextBillingDate"),
                        SimpleDateFormat("yyyy-MM-dd")
                    )

                    // Declared without values; every branch of the when below assigns all three or
                    // returns, so Kotlin accepts the later reads.
                    val iconMessageText: String
                    val bgColor: String
                    val textWhite: Boolean

                    // Branches are checked in order: below 0 minutes counts as expired, below 1440
                    // (one day) as expiring today, and anything else goes on to the day count.
                    when {
                        // Expired
                        minutesDiff < 0 -> {
                            iconMessageText = appLevel.getSpString(
                                R.string.membership_expired_message,
                                "membership_expired_message"
                            )
                            // Expired uses its own background color and forces white text; the
                            // other two states leave the text color as it is.
                            bgColor = "#FA4D56"
                            textWhite = true
                        }

                        // Expiring today
                        minutesDiff < 24 * 60 -> {
                            iconMessageText = appLevel.getSpString(
                                R.string.membership_expiring_today,
                                "membership_expiring_today"
                            )
                            bgColor = "#F1C21B"
                            textWhite = false
                        }

                        // Expiring within 7 days
                        else -> {
                            // Integer division rounds down. For example, 3000 minutes gives 2
                            // days, 10080 and 11519 minutes give 7 and show the banner, and 11520
                            // minutes gives 8 and hides it.
                            val daysUntilExpiry = minutesDiff / (24 * 60)

                            when {
                                daysUntilExpiry <= 7 -> {
                                    iconMessageText = appLevel.getSpString(
                                        R.string.membership_expiring,
                                        "membership_expiring",
                                        daysUntilExpiry
                                    )
                                    bgColor = "#F1C21B"
                                    textWhite = false
                                }

                                else -> {
                                    // Returning here skips every UI update below, so the banner's
                                    // text, color and click listener keep whatever values they
                                    // had.
                                    binding.llRenewMembership.visibility = View.GONE
                                    return
                                }
                            }
                        }
                    }

                    // --- UI UPDATES ---
                    binding.txtRenewMembership.text = iconMessageText

                    binding.btnRenew.text = appLevel.getSpString(R.string.renew, "renew")

                    // Only ever sets white; when textWhite is false the current text color is
                    // kept.
                    if (textWhite) {
                        binding.txtRenewMembership.setTextColor(Color.parseColor("#ffffff"))
                    }

                    // parseColor takes the "#RRGGBB" strings chosen above.
                    binding.llRenewMembership.setBackgroundColor(Color.parseColor(bgColor))
                    binding.llRenewMembership.visibility = View.VISIBLE

                    // Renew button click
                    binding.btnRenew.setOnClickListener {
                        // The listener captures planType from this call, so each call replaces it
                        // with the latest plan.
                        showRenewDialog(planType)
                    }
                }
            }
        }
    }

    /**
     * Creates a Retrofit service on each call and requests course suggestions for the query. The
     * body is read as a list and each element is turned into a string with toString. A null or
     * non-list body, for example from an error status, gives an empty list and so clears the
     * suggestions. A failed request leaves the current suggestions as they are.
     */
    fun searchCourses(query: String) {
        val apiInterface = RetrofitClient.retrofit.create(ApiInterface::class.java)
        apiInterface.searchSuggestions(
            q = query,
            type = "courses"
        ).enqueue(object : Callback<Any?> {
            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                val suggestions = ArrayList<String>()
                (response.body() as? List<*>)?.forEach { suggestions.add(it.toString()) }

                // Clear comes before addAll, so the old suggestions are fully replaced rather than
                // added to.
                searchAdapter?.clear()
                searchAdapter?.addAll(suggestions)
                searchAdapter?.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<Any?>, t: Throwable) {
                
            }
        })
    }

    /**
     * Sets focus to the search bar and shows the keyboard.
     */
    fun focusSearchAndShowKeyboard() {
        // Runs on every resume, after clearSearch and after picking a suggestion, so focus and the
        // keyboard are requested again each time.
        binding.actvSearch.requestFocus()
        ScreenUtils.showKeyboard(binding.actvSearch, requireActivity())
    }

    private fun clearSearch() {
        // Setting empty text triggers SearchTextWatcher, but an empty query sends no request.
        binding.actvSearch.setText("")
        // Restores the header icons and hides the search frame after the text is cleared.
        binding.ibNotifications.visibility = View.VISIBLE
        binding.ibSearch.visibility = View.VISIBLE
        binding.cardProfilePic.visibility = View.VISIBLE
        binding.frameSearch.visibility = View.GONE
        focusSearchAndShowKeyboard()
    }

    /**
     * A threshold of 1 lets the dropdown open after a single character. The adapter starts empty
     * and puts each suggestion into autoCompleteItem inside item_course_search.
     */
    fun setupSearch() {
        searchAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_course_search,
            R.id.autoCompleteItem,
            ArrayList()
        )
        binding.actvSearch.threshold = 1
        binding.actvSearch.setAdapter(searchAdapter)
        binding.actvSearch.setOnItemClickListener { _, _, position, _ ->
            onSearchItemClicked(position)
        }
        // One Job holder is shared by every change that this watcher sees.
        val searchJob = Ref.ObjectRef<Job?>()
        binding.actvSearch.addTextChangedListener(SearchTextWatcher(searchJob, this))
    }

    /**
     * Reads the chosen suggestion before clearing the adapter; clearing first would drop the item
     * at that position.
     */
    private fun onSearchItemClicked(position: Int) {
        focusSearchAndShowKeyboard()
        val bundle = Bundle()
        val fragment = CourseFragment()
        bundle.putString("ITEM_TYPE", "courses")
        bundle.putBoolean("IS_SEARCH", true)
        // The suggestion text becomes SEARCH_QUERY, alongside ITEM_TYPE "courses" and IS_SEARCH
        // true.
        bundle.putString("SEARCH_QUERY", searchAdapter?.getItem(position).toString())
        fragment.arguments = bundle
        // replace swaps out any earlier result fragment in frame_container; commit only schedules
        // the transaction.
        childFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
        searchAdapter?.clear()
    }

    /**
     * By default the text is the welcome message, a newline and the formatted user name. In the
     * sign-up flow it becomes the welcome-again message, a space and the name as stored.
     */
    fun updateWelcomeText() {
        var welcome = appLevel.getSpString(
            R.string.welcome_back_message,
            "welcome_back_message"
        )

        welcome = welcome + "\n" + session?.getUserName()?.let { ScreenUtils.formatName(it) }

        if (homeActivity?.isSignUpFlow() == true) {

            welcome = appLevel.getSpString(
                R.string.welcome_again,
                "welcome_again"
            ) + " " + session?.getUserName()

        }

        welcomeText?.text = welcome
    }

    /**
     * Builds the same default welcome text as updateWelcomeText, shown only when the user is
     * logged in.
     */
    fun showWelcomeFallback() {
        binding.layoutNoInternet.layoutWelcome.txtWelcome.text =
            appLevel.getSpString(
                R.string.welcome_back_message,
                "welcome_back_message"
            ) + "\n" + session?.getUserName()?.let { ScreenUtils.formatName(it) }

        if (session?.isLoggedIn() == true) {
            binding.layoutNoInternet.layoutWelcome.txtWelcome.visibility = View.VISIBLE
        } else {
            binding.layoutNoInternet.layoutWelcome.txtWelcome.visibility = View.GONE
        }

    }

    private fun openSearch() = startActivity(Intent(requireActivity(), SearchActivity::class.java))

    /**
     * Opens NotificationActivity only when showLoginAlertIfRequired returns false; its arguments
     * are the "STORE" label and the localized login alert text.
     */
    private fun openNotifications() {
        val activity = requireActivity()
        if (!ScreenUtils.showLoginAlertIfRequired(
                activity,
                "STORE",
                appLevel.getSpString(
                    R.string.login_notification_alert,
                    "login_notification_alert"
                )
            )
        ) {
            startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
    }

    /**
     * Shows the bottom sheet on the activity's fragment manager, then records the renew click
     * under the same "home_screen" source.
     */
    private fun showRenewDialog(planType: String) {
        val dialog = MembershipBottomSheet.newInstance("home_screen", planType)
        dialog.show(requireActivity().supportFragmentManager, dialog.tag)
        AnalyticsTracker.trackRenewClick("home_screen")
    }

    /**
     * Builds the course sections and replaces the adapter's whole list with them, dropping the
     * sections from loadStoreSections. When isAvailable is true, six sections follow in a fixed
     * order: free, popular, newly added, top rated, packages and all courses. Otherwise a single
     * all-courses section is built with ALL_COURSES_LESS_COURSE. A footer is added last when
     * enabled.
     */
    fun populateTorvoBex(isAvailable: Boolean) {

        val torvoBexList = ArrayList<TorvoBexMain>()

        if (isAvailable) {

            // sortBy passes each section's sort key: "freeOnSignup" here, then "popularCourse",
            // "createdDate" and "topRated"; the package and all-courses sections set none.
            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.COURSE.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.available_free_title_torvobex,
                            "available_free_title_torvobex"
                        ),
                        marginTop = 40,
                        sortBy = "freeOnSignup",
                        titleIcon = R.drawable.ic_torvobex_available_free,
                        storeSection = HomeSectionType.AVAILABLE_FREE
                    )
                )
            )

            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.COURSE.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.popular_courses_title_torvobex,
                            "popular_courses_title_torvobex"
                        ),
                        marginTop = 40,
                        sortBy = "popularCourse",
                        titleIcon = R.drawable.ic_torvobex_popular_icon,
                        storeSection = HomeSectionType.POPULAR
                    )
                )
            )

            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.COURSE.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.newly_added_title_torvobex,
                            "newly_added_title_torvobex"
                        ),
                        marginTop = 40,
                        sortBy = "createdDate",
                        titleIcon = R.drawable.ic_newly_added_any_feed,
                        storeSection = HomeSectionType.NEWLY_ADDED
                    )
                )
            )

            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.COURSE.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.top_rated_title_torvobex,
                            "top_rated_title_torvobex"
                        ),
                        marginTop = 40,
                        sortBy = "topRated",
                        titleIcon = R.drawable.ic_torvobex_top_rated_icon,
                        storeSection = HomeSectionType.TOP_RATED
                    )
                )
            )

            // This is the only section here with the PACKAGE type; every other section uses
            // COURSE.
            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.PACKAGE.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.all_package_title_torvobex,
                            "all_package_title_torvobex"
                        ),
                        marginTop = 40,
                        titleIcon = R.drawable.ic_torvobex_package,
                        storeSection = HomeSectionType.PACKAGE
                    )
                )
            )

            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.COURSE.type,
                    sectionEntity = CategoryRepository.getStoreSectionEntity(
                        titleText = appLevel.getSpString(
                            R.string.all_courses_title_any_feed,
                            "all_courses_title_any_feed"
                        ),
                        marginTop = 40,
                        titleIcon = R.drawable.ic_courses_label,
                        storeSection = HomeSectionType.ALL_COURSES
                    )
                )
            )

        } else {

            val torvoBex = CategoryRepository.getStoreSectionEntity(
                titleText = appLevel.getSpString(
                    R.string.all_courses_title_any_feed,
                    "all_courses_title_any_feed"
                ),
                marginTop = 40,
                titleIcon = R.drawable.ic_courses_label,
                storeSection = HomeSectionType.ALL_COURSES_LESS_COURSE
            )

            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.COURSE.type,
                    sectionEntity = torvoBex
                )
            )
        }

        // The footer is added after either branch, so it always ends the list.
        if (sessionUtility.isFooterEnabled()) {
            torvoBexList.add(
                TorvoBexMain(
                    type = TorvoBexType.FOOTER.type
                )
            )
        }
        // Does nothing while storeAdapter is still null.
        storeAdapter?.submitList(torvoBexList)
    }

    /**
     * Only makes the placeholder visible; nothing here hides it again.
     */
    fun showPlaceholderView() {
        placeholderBinding?.layoutPlaceholder?.root?.visibility = View.VISIBLE
    }

    // ─── Home Feed ───────────────────────────────────────────────────────────

    fun loadHomeFeed() {

        // Requests the home feed and handles the result in the callback below.
        CategoryRepository.getHomeFeed(
            callback = object : CategoryRepository.HomeFeedCallback {

                // Stores the response's domain before anything else, then builds one curated
                // section per store filter. With no courses it shows the placeholder and stops, so
                // nothing is submitted. Otherwise it may submit the category list and the curated
                // list, then always calls populateTorvoBex(true). Each submitList call replaces
                // the whole list, so these submissions follow one another.
                override fun onSuccess(resp: HomeFeedResponse) {
                    val storeFilters: List<StoreFilters>? = resp.storeFilters
                    appLevel.setCloudfrontBase(resp.cloudFrontDomain)
                    val torvoBexList = ArrayList<TorvoBexMain>()

                    if (!storeFilters.isNullOrEmpty()) {

                        storeFilters.forEach { filter ->
                            val torvoBex = AppUtils.toStoreHomeEntity(filter).apply {
                                marginTop = 40
                                sortBy = null
                                sortDir = null
                                titleIcon = R.drawable.ic_courses_label
                                storeSection = HomeSectionType.CUSTOM_CURATED
                            }

                            torvoBexList.add(
                                TorvoBexMain(
                                    type = TorvoBexType.COURSE.type,
                                    cloudFrontDomain = resp.cloudFrontDomain,
                                    sectionEntity = torvoBex
                                )
                            )
                        }
                    }

                    // A null courseCount counts as 0, so both null and 0 show the placeholder,
                    // while 5 carries on.
                    if ((resp.courseCount ?: 0) < 1) {
                        showPlaceholderView()
                        return
                    }

                    if (!resp.categories.isNullOrEmpty()) {

                        // Copied into a new ArrayList because TorvoBexMain takes the categories
                        // list.
                        val categories = ArrayList<HomeFeedCategories>().apply {
                            addAll(resp.categories)
                        }

                        // Wraps all categories in one CATEGORY entry rather than one entry per
                        // category.
                        val categoryFeedList = ArrayList<TorvoBexMain>().apply {
                            add(
                                TorvoBexMain(
                                    type = TorvoBexType.CATEGORY.type,
                                    cloudFrontDomain = resp.cloudFrontDomain,
                                    categoriesList = categories
                                )
                            )
                        }

                        storeAdapter?.submitList(categoryFeedList)
                    }

                    // Main
                    if (torvoBexList.isNotEmpty()) {
                        // Submitted only when there was at least one store filter.
                        storeAdapter?.submitList(torvoBexList)
                    }

                    populateTorvoBex(true)
                }

                // An error changes nothing, so the sections from loadStoreSections stay on screen.
                override fun onError(error: ErrorDetails?) {
                    
                }
            }
        )
    }

}
