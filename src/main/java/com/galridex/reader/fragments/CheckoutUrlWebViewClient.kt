/*
 * Decides where a link opened in a pop-up WebView goes, instead of loading it in that WebView.
 * Course player links of the form /s/courses/{courseId}/take#{assetId} open CourseTocActivity2
 * when the user is logged in. Any other link that is not a single-checkout page with aibuy=true is
 * handed to an external ACTION_VIEW handler. The remaining checkout links either show a membership
 * bottom sheet or start the course web screen, using the course id from the owning fragment's
 * extractCourseId. The client reads sessionUtility and requireActivity from that fragment, so the
 * fragment must be attached and its view created.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.utility.AppUtils
import app.store.MembershipBottomSheet

internal class CheckoutUrlWebViewClient(
    private val fragment: WebViewFragment
) : WebViewClient() {
    /**
     * Returns true on every path, including a null url, so the pop-up WebView never navigates by
     * itself; each link goes to an activity, a sheet or another app.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {
            Log.e("loaded url2", url)
            val uri = url.toUri()
            // Both flags must be true to reach the purchase branches below. For example,
            // /single-checkout/abc?aibuy=true&type=membership&plan=p reaches the membership sheet,
            // while the same path without aibuy goes to the external viewer.
            val isSingleCheckout = uri.path?.contains("single-checkout") == true
            val isAiBuyMode = uri.getBooleanQueryParameter("aibuy", false) == true
            val planType = uri.getQueryParameter("type");
            val plan = uri.getQueryParameter("plan");

            // This is checked before the checkout test so that course player links stay in the
            // app. When the user is not logged in, these links fall through to the checks below.
            if (url.contains("/s/courses/") && url.contains("/take#") && fragment.sessionUtility.isLoggedIn()) {
                val uri = url.toUri()
                val path = uri.path // /s/courses/{courseId}/take
                val assetId = uri.fragment // {assetId}

                if (path != null && assetId != null) {
                    val parts = path.split("/")

                    // parts = ["", "s", "courses", "{courseId}", "take"]
                    if (parts.size >= 4) {
                        val courseId = parts[3]
                        val intent = Intent(
                            view?.context, CourseTocActivity2::class.java
                        )
                        intent.putExtra("IS_DOWNLOADED", false)
                        intent.putExtra("IS_ITEM_DOWNLOADABLE", false)
                        intent.putExtra("TITLE", "")
                        intent.putExtra("COURSE_TYPE", "normal")
                        intent.putExtra("IS_SAMPLE", false)

                        intent.putExtra("COURSE_ITEM_URL", url)
                        intent.putExtra("COURSE_ID", courseId)
                        intent.putExtra("ITEM_ID", assetId)
                        intent.putExtra("OPEN_ITEM", assetId)
                        view?.context?.startActivity(intent)
                    }
                }
                // Returns true even when the path or the fragment is missing, so a course link
                // without an asset id opens nothing.
                return true
            }

            // Every link that is not an AI-buy checkout leaves the app through ACTION_VIEW.
            if(!isSingleCheckout || !isAiBuyMode){
                val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                view?.context?.startActivity(intent)
                return true;
            }

            // The plan query parameter may be null and is passed on unchanged.
            if (planType == "membership") {
                val bottomSheet = MembershipBottomSheet.newInstance(
                    "GraphyAI",
                    plan,
                    true
                )
                bottomSheet.show(
                    fragment.requireActivity().supportFragmentManager,
                    bottomSheet.tag
                )
            } else {

                // extractCourseId returns the second path segment when the first segment is
                // single-checkout, and null otherwise. String concatenation renders null as
                // "-null". For example, /single-checkout/c9 gives "-c9".
                val courseId = fragment.extractCourseId(url)
                val intent = AppUtils.getCourseWebIntent(view?.context)
                intent.putExtra("COURSE_WEB_URL", "-" + courseId)
                intent.putExtra("COURSE_PURCHASE_FROM_AI", true)
                fragment.startActivity(intent)
            }
            return true

        }
        return true
    }
}
