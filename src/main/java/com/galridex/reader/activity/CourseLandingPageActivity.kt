/*
 * Loads the course and its first three reviews on two separate background threads, and applies
 * each answer on the UI thread. ScreenUtils.refreshNeeded is a shared flag: onCreate clears it,
 * and onResume reloads the reviews when another screen has set it. The description goes through
 * makeTextViewResizable, whose TextLayoutListener measures the laid-out text once and rewrites it
 * with a trailing link built by addReadMoreSpan; tapping that link restarts the cycle in the other
 * mode. KeyboardVisibilityListener compares the window's visible height with the root height and
 * reports only changes.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.adapters.CourseTocAdapter
import app.adapters.ReviewsAdapter
import com.galridex.reader.R
import com.galridex.reader.entities.CourseTocParent
import com.galridex.reader.entities.ReviewsEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.ScreenUtils
import ga.KeyboardCallback
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * A store course's landing page (COURSE_ID, COURSE_WEB_URL, TITLE): its description, cut to three
 * lines with "Read more", its modules, its first reviews and its price. A module opens in the
 * course's contents for an enrolled learner; "View all" opens all modules or all reviews. The
 * bottom bar gives way to the keyboard.
 */
class CourseLandingPageActivity : BaseActivity(), KeyboardCallback {

    /**
     * Empty when the extra is missing, and the request paths below are then built with an empty
     * id.
     */
    private var courseId = ""
    private var courseWebUrl = ""
    /**
     * Taken from the course response. It is passed to the module adapter and to the modules screen
     * as IS_PURCHASED.
     */
    private var enrolled = false
    /**
     * The parsed description HTML. It is kept so that each Read more or Read less switch starts
     * again from the full text.
     */
    private var descriptionText: Spanned? = null
    /**
     * Filled by showCourse and passed whole to the modules screen, so opening the modules before
     * the course loads sends an empty list.
     */
    private val tocItems = ArrayList<CourseTocParent>()
    /**
     * The backing list shared with ReviewsAdapter. It is replaced in place and never reassigned,
     * so the adapter keeps seeing the current contents.
     */
    private val reviews = ArrayList<ReviewsEntity>()
    /**
     * Whether the user's own review is among reviews; it is sent to the reviews screen as
     * IS_MY_REVIEW.
     */
    private var myReview = false
    private lateinit var description: TextView
    private lateinit var reviewList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_landing_page)
        courseId = intent.getStringExtra("COURSE_ID") ?: ""
        courseWebUrl = intent.getStringExtra("COURSE_WEB_URL") ?: ""
        val root = findViewById<View>(R.id.landing_root)
        // Reports keyboard show and hide to onKeyboardVisibilityChanged.
        root.viewTreeObserver.addOnGlobalLayoutListener(KeyboardVisibilityListener(root, this))
        findViewById<View>(R.id.landing_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.landing_title).text = intent.getStringExtra("TITLE")
        description = findViewById(R.id.landing_description)
        reviewList = findViewById(R.id.landing_reviews)
        reviewList.layoutManager = LinearLayoutManager(this)
        reviewList.adapter = ReviewsAdapter(this, reviews, courseId, false, true)
        findViewById<RecyclerView>(R.id.landing_modules).layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.landing_all_modules).setOnClickListener { openModules() }
        findViewById<View>(R.id.landing_all_reviews).setOnClickListener { openReviews() }
        loadCourse()
        ScreenUtils.refreshNeeded = false // loaded here; a flag left by another course's reviews would load them twice, and the older answer could restore a review deleted meanwhile
        loadReviews()
    }

    override fun onResume() {
        super.onResume()
        // Another screen sets the flag when reviews change. It is cleared before reloading, so one
        // change triggers exactly one reload.
        if (ScreenUtils.refreshNeeded) {
            ScreenUtils.refreshNeeded = false
            loadReviews()
        }
    }

    /** The course's description, price and modules (courses/description/{slug}), off the main thread. */
    private fun loadCourse() = Thread {
        // Any exception turns into null, and a null or non-200 response leaves the page without
        // course data.
        val response = try {
            ApiClient.get("courses/description/$courseWebUrl", HashMap<String, String>())
        } catch (e: Exception) {
            null
        }
        if (response?.statusCode != 200) return@Thread
        val course = JSONObject(response.body)
        // A missing items array parses as an empty module list.
        val parents = CourseTocActivity2.parseContents(course.optJSONArray("items") ?: org.json.JSONArray())
        // Drops the answer if the activity is already finishing when it arrives.
        runOnUiThread { if (!isFinishing) showCourse(course, parents) }
    }.start()

    private fun showCourse(course: JSONObject, parents: List<CourseTocParent>) {
        enrolled = course.optBoolean("enrolled")
        descriptionText = Html.fromHtml(course.optString("description"))
        // Starts with the collapsed three-line view and a Read more link.
        makeTextViewResizable(description, 3, mApp.getLocalizedString(R.string.read_more, "read_more"), true)
        val price = course.optString("price")
        // An empty price, or any string that parses to zero such as "0" or "0.00", shows the free
        // label. Otherwise the configured currency string is prefixed, so "9.99" shows as that
        // currency followed by 9.99. A price that is not a number is shown as it is.
        findViewById<TextView>(R.id.landing_price).text = if (price.isEmpty() || price.toDoubleOrNull() == 0.0)
            mApp.getLocalizedString(R.string.free, "free") else mSessionUtility.getConfigString("currency") + price
        tocItems.clear()
        tocItems.addAll(parents)
        // A new adapter is built on each course load, over the refilled tocItems.
        findViewById<RecyclerView>(R.id.landing_modules).adapter =
            CourseTocAdapter(this, courseId, tocItems, false, false, "", enrolled)
    }

    /** The first reviews, the user's own first (/courses/{id}/description/reviews/get). */
    private fun loadReviews() = Thread {
        val params = HashMap<String, String>()
        // Only the first three reviews are fetched; the full list lives on ReviewDetailActivity.
        params["limit"] = "3"
        params["skip"] = "0"
        val response = try {
            ApiClient.get("/courses/$courseId/description/reviews/get", params)
        } catch (e: Exception) {
            null
        }
        if (response?.statusCode != 200) return@Thread
        val page = ArrayList<ReviewsEntity>()
        var mine = false
        if (response?.statusCode == 200) {
            val json = JSONObject(response.body)
            // Review dates are parsed as UTC timestamps with milliseconds and a literal Z.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // The user's own review, when present, goes first and sets mine.
            json.optJSONObject("userReview")?.let {
                page.add(AppUtils.parseReview(it, format, true))
                mine = true
            }
            val data = json.optJSONArray("data") ?: org.json.JSONArray()
            for (i in 0 until data.length()) page.add(AppUtils.parseReview(data.getJSONObject(i), format, false))
        }
        // The list is swapped and the adapter notified on the UI thread. The empty label and
        // myReview are then recomputed.
        runOnUiThread {
            reviews.clear()
            reviews.addAll(page)
            myReview = mine
            reviewList.adapter?.notifyDataSetChanged()
            showNoReviews()
        }
    }.start()

    /** "No reviews yet" shows while the course has none (also after the user deleted theirs, who may then review it again). */
    fun showNoReviews() {
        // Recomputed from the entries' isMyReview flags, so it also reflects a review that was
        // removed from the list.
        myReview = reviews.any { it.isMyReview }
        findViewById<View>(R.id.landing_no_reviews).visibility = if (reviews.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openModules() {
        // The module list travels as a Serializable extra. DEEP_LINK is empty, so the modules
        // screen shares a URL built from courseWebUrl instead.
        startActivity(Intent(this, CourseModulesDetailActivity::class.java)
            .putExtra("COURSE_TOC_ITEMS", tocItems)
            .putExtra("COURSE_ID", courseId)
            .putExtra("IS_PURCHASED", enrolled)
            .putExtra("TITLE", intent.getStringExtra("TITLE"))
            .putExtra("DEEP_LINK", "")
            .putExtra("COURSE_WEB_URL", courseWebUrl))
    }

    private fun openReviews() {
        startActivity(Intent(this, ReviewDetailActivity::class.java)
            .putExtra("COURSE_ID", courseId)
            .putExtra("COURSE_WEB_URL", courseWebUrl)
            .putExtra("DEEP_LINK", "")
            .putExtra("IS_NEW_UI", true)
            .putExtra("IS_MY_REVIEW", myReview))
    }

    /** Opens the enrolled course's contents at the module. */
    fun openCourseToc2(itemId: String?) {
        val intent = Intent(this, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", false)
        intent.putExtra("TITLE", this.intent.getStringExtra("TITLE"))
        intent.putExtra("COURSE_ID", courseId)
        intent.putExtra("COURSE_TYPE", "normal")
        intent.putExtra("IS_SAMPLE", false)
        // A null or empty itemId opens the contents without OPEN_ITEM.
        if (!itemId.isNullOrEmpty()) intent.putExtra("OPEN_ITEM", itemId)
        startActivity(intent)
    }

    /**
     * Shows the whole description and, once laid out, cuts it to maxLine lines (or the first line
     * for 0; all of it for a negative count) followed by the clickable expandText.
     */
    private fun makeTextViewResizable(textView: TextView, maxLine: Int, expandText: String, viewMore: Boolean) {
        // Resets to the full text first, so the listener measures the whole description rather
        // than an earlier cut version.
        textView.text = descriptionText
        // The listener removes itself after its first layout pass.
        textView.viewTreeObserver.addOnGlobalLayoutListener(TextLayoutListener(textView, maxLine, expandText, this, viewMore))
    }

    /**
     * Makes the trailing colorCode ("Read more" or "Read less") of the cut text clickable: "Read
     * more" shows the whole description with "Read less", which cuts it to three lines again.
     */
    fun addReadMoreSpan(spanned: Spanned, textView: TextView, lineCount: Int, colorCode: String, showMoreText: Boolean): SpannableStringBuilder {
        val text = SpannableStringBuilder(spanned)
        // The link is found by the last occurrence of colorCode, so the same words earlier in the
        // description are not made clickable. If the link text is absent, the text comes back
        // without a span.
        val start = spanned.toString().lastIndexOf(colorCode)
        if (start >= 0) {
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // true means the link read Read more, so the tap expands to all lines (-1)
                    // with Read less. false collapses back to three lines with Read more.
                    if (showMoreText) {
                        makeTextViewResizable(textView, -1, mApp.getLocalizedString(R.string.read_less, "read_less"), false)
                    } else {
                        makeTextViewResizable(textView, 3, mApp.getLocalizedString(R.string.read_more, "read_more"), true)
                    }
                }
            }, start, start + colorCode.length, 0)
        }
        return text
    }

    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        findViewById<View>(R.id.landing_bottom_bar).visibility = if (visible) View.GONE else View.VISIBLE
    }

    class KeyboardVisibilityListener(
        private val view: View,
        private val callback: KeyboardCallback
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * The threshold is 148 dp and is converted to pixels on each layout; at a density of 2
         * that is 296 px.
         */
        private val minHeight = 100
        private val threshold = minHeight + 48
        private val visibleFrame = android.graphics.Rect()
        /**
         * The last state reported, so the callback fires only on changes. It starts false, so a
         * first layout without a keyboard reports nothing.
         */
        private var keyboardShown = false

        override fun onGlobalLayout() {
            val heightThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, threshold.toFloat(), view.resources.displayMetrics
            ).toInt()

            view.getWindowVisibleDisplayFrame(visibleFrame)
            val rootHeight = view.rootView.height
            // The height hidden from the window, such as by a keyboard. For example, 2000 minus a
            // visible 1400 is 600 px, which is at least 296 px and counts as shown.
            val keyboardHeight = rootHeight - visibleFrame.height()

            val keyboardVisible = keyboardHeight >= heightThreshold

            if (keyboardVisible == keyboardShown) return
            keyboardShown = keyboardVisible
            callback.onKeyboardVisibilityChanged(keyboardVisible)
        }
    }

    class TextLayoutListener(
        private val textView: TextView,
        private val lineCount: Int,
        private val colorCode: String,
        private val otherActivity: CourseLandingPageActivity,
        private val showMoreText: Boolean
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed first, so the rewrites below, which cause new layout passes, do not run this
            // again.
            textView.viewTreeObserver.removeGlobalOnLayoutListener(this)

            // A count of 0 keeps only the first line.
            if (lineCount == 0) {
                val lineEnd = textView.layout.getLineEnd(0)
                // Trims the line end by the link length minus one, making room for the space and
                // the link. For a line ending at 120 with the 9-character "Read more", 120 - 9 + 1
                // = 112 characters are kept, then " Read more" is appended.
                val text = textView.text.subSequence(0, lineEnd - colorCode.length + 1).toString() + " $colorCode"
                textView.text = text
                // LinkMovementMethod lets the ClickableSpan respond to taps.
                textView.movementMethod = LinkMovementMethod.getInstance()
                // The cut text is a plain string at this point. It goes back through Html.fromHtml
                // before addReadMoreSpan adds the link.
                val sp = Html.fromHtml(textView.text.toString())
                textView.setText(
                    otherActivity.addReadMoreSpan(
                        sp, textView, lineCount, colorCode, showMoreText
                    ),
                    TextView.BufferType.SPANNABLE
                )
            } else if (lineCount > 0 && textView.lineCount >= lineCount) {
                val lineEnd = textView.layout.getLineEnd(lineCount - 1)
                val text = textView.text.subSequence(0, lineEnd - colorCode.length + 1).toString() + " $colorCode"
                textView.text = text
                textView.movementMethod = LinkMovementMethod.getInstance()
                val sp = Html.fromHtml(textView.text.toString())
                textView.setText(
                    otherActivity.addReadMoreSpan(
                        sp, textView, lineCount, colorCode, showMoreText
                    ),
                    TextView.BufferType.SPANNABLE
                )
            } else {
                // Keeps the whole laid-out text and appends the link after it, as with Read less
                // when expanded.
                val lineEnd = textView.layout.getLineEnd(textView.layout.lineCount - 1)
                val text = textView.text.subSequence(0, lineEnd).toString() + " $colorCode"
                textView.text = text
                textView.movementMethod = LinkMovementMethod.getInstance()
                val sp = Html.fromHtml(textView.text.toString())
                textView.setText(
                    otherActivity.addReadMoreSpan(
                        sp, textView, lineEnd, colorCode, showMoreText
                    ),
                    TextView.BufferType.SPANNABLE
                )
            }

        }
    }
}
