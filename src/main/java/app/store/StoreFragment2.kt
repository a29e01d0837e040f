/*
 * Shows a store screen with a collapsing header and a child content fragment. The header holds a
 * banner pager that scrolls itself and has a row of dot indicators. onCreateView inflates the
 * binding. onViewCreated then wires the header buttons, installs the child fragment chosen from
 * the session config and builds the banners from AppUtils.getBanners. One Handler runs
 * autoScrollRunnable every 4 seconds: onPause and loadBanners cancel it, and onResume re-posts it
 * once an adapter exists. nextPage and currentPage are shared between the runnable and
 * loadBanners, which restores the pager to currentPage after rebuilding the adapter.
 */
package app.store

import AppResources.DrawableRes
import AppResources.IdRes
import AppResources.LayoutRes
import AppResources.StringRes

import app.adapters.BannerPagerAdapter
import app.databinding.CollapsingPagerBinding

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.CollapsingToolbarLayout
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.feature_home.ui.SearchActivity
import com.galridex.reader.fragments.CourseFragment
import com.galridex.reader.fragments.StoreFragment2 as StoreFilterFragment
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.enableEdgeToEdge

import org.json.JSONException

class StoreFragment2 : BaseSessionFragment() {

    private val logTag: String = "StoreFragment"

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: CollapsingPagerBinding

    /**
     * Stays null until loadBanners finds banners; onResume checks it for null, while the runnable
     * and createPageIndicators dereference it with !!.
     */
    private var bannerAdapter: BannerPagerAdapter? = null
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private val handler: Handler = Handler()
    private var nextPage = 0
    private var currentPage = 0
    /**
     * Header height in pixels, set by loadBanners to 260dp in portrait or 220dp in landscape.
     */
    private var bannerHeight = 0

    // Moves the banner pager forward every 4 seconds until it runs past the last page.
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            // Returns before requireActivity() is reached, since that call throws once the
            // fragment is detached.
            if (!isAdded || requireActivity().isFinishing) return
            // With one banner nothing happens and the runnable is not re-posted, so the chain
            // ends.
            if (bannerAdapter!!.count > 1) {
                // With count 3, runs show items 0, 1, 2 and 3; the run that finds nextPage at 4
                // removes pending callbacks and stops.
                if (nextPage > bannerAdapter!!.count) {
                    handler.removeCallbacks(this)
                    return
                }
                binding.viewPager.setCurrentItem(nextPage, true)
                // The runnable re-posts itself before incrementing, so the chain continues until
                // the stop check or a removeCallbacks call.
                handler.postDelayed(this, 4000)
                nextPage++
                currentPage = nextPage
            }
        }
    }

    companion object {
        fun newInstance(): StoreFragment2 {
            return StoreFragment2()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.fragment_store_old,
            container,
            false
        ) as CollapsingPagerBinding
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending scroll so the pager does not keep moving while the fragment is
        // paused.
        handler.removeCallbacks(autoScrollRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so cart changes made on other screens show on return.
        updateCartBadge()
        if (bannerAdapter != null) {
            // Removing first keeps an already queued run from being doubled, which would halve the
            // scroll interval.
            handler.removeCallbacks(autoScrollRunnable)
            handler.postDelayed(autoScrollRunnable, 4000)
        }
    }

    override fun onViewCreated(resultView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(resultView, savedInstanceState)

        setupClickListeners()
        requireActivity().enableEdgeToEdge(binding.llContainer, false)

        // This runs before loadBanners(), so loadBanners() decides whether frameContent stays
        // visible.
        showStoreContent()
        loadBanners()

    }

    private fun showStoreContent() {
        binding.frameContent.visibility = View.VISIBLE
        val sessionUtility = SessionUtility.getInstance(requireActivity())
        try {
            val androidOpt = sessionUtility.getConfigObject().getJSONObject("androidOptions")
            val theme = androidOpt.optString("storeTheme", "")

            // The filter fragment is used when storeTheme is "filterview" in any letter case, or
            // when storeFilters is non-empty. For example, theme "grid" with storeFilters [] gives
            // CourseFragment.
            val fr = if (theme != null && theme.equals("filterview", ignoreCase = true)) {
                StoreFilterFragment()
            } else if (androidOpt.has("storeFilters") && androidOpt.getJSONArray("storeFilters")
                    .length() > 0
            ) {
                StoreFilterFragment()
            } else {
                CourseFragment()
            }

            val args = Bundle()
            args.putString("ITEM_TYPE", "courses")
            fr.arguments = args

            // replace swaps out any existing child in frame_container rather than stacking a new
            // one on it.
            childFragmentManager.beginTransaction()
                .replace(IdRes.frame_container, fr)
                .commit()
        } catch (e: JSONException) {
            // A missing androidOptions object or a non-array storeFilters lands here: no child is
            // installed, and frameContent stays visible.
            e.printStackTrace()
        }
    }

    private fun updateCartBadge() {
        val itemsCount = sessionUtility.getCartCount()
        binding.txtTitle.visibility = View.GONE
        // Zero or negative counts leave the badge hidden; otherwise the count is shown as a
        // decimal number.
        if (itemsCount > 0) {
            binding.txtTitle.visibility = View.VISIBLE
            binding.txtTitle.text = String.format("%d", itemsCount)
        } else {
            binding.txtTitle.visibility = View.GONE

        }
    }

    private fun setupClickListeners() {
        // cardView opens the drawer, buttonClose opens search and buttonBack opens notifications.
        binding.cardView.setOnClickListener { v -> this.openDrawer(v) }

        binding.buttonClose.setOnClickListener { v -> this.openSearch(v) }

        binding.buttonBack.setOnClickListener { v -> this.openNotifications(v) }
    }

    private fun openDrawer(v: View) {
        (activity as HomeActivity).binding.drawerLayout.openDrawer(Gravity.LEFT)
    }

    private fun openSearch(v: View) {
        startActivity(Intent(requireActivity(), SearchActivity::class.java))
    }

    private fun openNotifications(v: View) {
        // NotificationActivity starts only when the login-alert check returns false.
        if (!ScreenUtils.showLoginAlertIfRequired(
                requireActivity(),
                "STORE", appLevel.getLocalizedString(StringRes.login_notification_alert, "login_notification_alert")
            )
        ) {
            startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
    }

    private fun createPageIndicators() {
        // See how many images we have.
        binding.linearLayout.removeAllViews()
        val count = bannerAdapter!!.count

        // Create an image for each one, put in the array.
        val ivArrayDotsPager = arrayOfNulls<ImageView>(count)
        for (index in 0 until count) {
            ivArrayDotsPager[index] = ImageView(requireContext())
            ivArrayDotsPager[index]?.setImageDrawable(
                resources.getDrawable(DrawableRes.nonselecteditem_dot)
            )
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, 4 on each side, and are not converted from dp.
            params.setMargins(4, 0, 4, 0)
            binding.linearLayout.addView(ivArrayDotsPager[index], params)
        }


        // Marks the first dot as selected and needs count of at least 1, which loadBanners checks
        // before calling.
        ivArrayDotsPager[0]?.setImageDrawable(resources.getDrawable(DrawableRes.selecteditem_dot))
        // From now on, page changes move the highlight to the matching dot.
        binding.viewPager.addOnPageChangeListener(PageChangeListener(count, ivArrayDotsPager, this))

    }

    /**
     * Holds the fragment only to reach its resources when drawing the dots.
     */
    private class PageChangeListener(
        private val count: Int,
        private val views: Array<ImageView?>,
        private val fragment: StoreFragment2
    ) : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Every dot is reset before the selected one is marked, so exactly one dot stays
         * highlighted. position must be below count.
         */
        override fun onPageSelected(position: Int) {
            for (index in 0 until count) {
                views[index]!!.setImageDrawable(
                    fragment.resources.getDrawable(DrawableRes.nonselecteditem_dot)
                )
            }
            views[position]!!.setImageDrawable(fragment.resources.getDrawable(DrawableRes.selecteditem_dot))

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    fun loadBanners() {
        // Cancels any queued scroll before the adapter is replaced.
        handler.removeCallbacks(autoScrollRunnable)
        val bannersJsonObj = AppUtils.getBanners(
            SessionUtility.getInstance(context)
        )
        // A null or empty banner object hides the header; the adapter is left as it was, so on a
        // first load onResume schedules nothing.
        if (bannersJsonObj == null || bannersJsonObj.length() == 0) {
            binding.frameContent.visibility = View.GONE
            return
        }
        binding.frameContent.visibility = View.VISIBLE
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // Portrait uses aspect 1.0. Landscape uses height over width; for example, a 1080 by 2340
        // display gives about 0.46.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val bannerAspectRatio = 1.0f
            this.bannerHeight = AppUtils.dpToPx(
                resources,
                260f
            ).toInt()
            bannerAdapter = BannerPagerAdapter(
                childFragmentManager,
                requireContext(),
                bannerAspectRatio
            )
        } else {
            val bannerAspectRatio = screenHeight.toFloat() / screenWidth
            this.bannerHeight = AppUtils.dpToPx(
                resources,
                220f
            ).toInt()

            bannerAdapter = BannerPagerAdapter(
                childFragmentManager,
                requireContext(),
                bannerAspectRatio
            )
        }

        binding.viewPager.adapter = bannerAdapter

        try {
            if (bannerAdapter!!.count > 0) {
                // A page limit equal to the banner count keeps every banner page alive, so
                // scrolling does not recreate them.
                binding.viewPager.offscreenPageLimit = bannerAdapter!!.count
                createPageIndicators()
                handler.postDelayed(autoScrollRunnable, 4000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // The cast requires frameContent to sit directly inside a CollapsingToolbarLayout.
        val frameContentLayoutParams =
            binding.frameContent.layoutParams as CollapsingToolbarLayout.LayoutParams
        frameContentLayoutParams.height = bannerHeight
        binding.frameContent.layoutParams = frameContentLayoutParams
        // Puts the new adapter back on the page last reached by auto-scroll.
        binding.viewPager.currentItem = currentPage

    }

}
