/*
 * Runs a live-session search through CategoryRepository for a query and shows the matches in a
 * list, or a no-results panel when nothing comes back. search resets the views, sends one request
 * and fills the list in the callback with a fresh adapter. An error shows the no-results panel in
 * the same way as an empty answer. onViewCreated stores the query string from the fragment
 * arguments.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.torvobex.adapters.TorvoBexLiveSessionItemAdapter
import app.databinding.WebinarSearchBinding
import app.resources.LayoutRes
import app.resources.StringRes
import app.store.BaseSessionFragment
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.livesessions.Filters
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.home.livesessions.PastSession
import com.galridex.reader.home.livesessions.Sort
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.CategoryRepository

  /**
   * Must be hosted by a BaseActivity, which the success callback casts to.
   */
  class WebinarSearchFragment : BaseSessionFragment() {

    /**
     * Replaced with a new instance on every non-empty response.
     */
    var adapter: TorvoBexLiveSessionItemAdapter? = null
    private var query: String? = null

    companion object {}

    /**
     * Set in onCreateView. search reads it, so search must not run before the view exists.
     */
    lateinit var binding: WebinarSearchBinding

    /**
     * Shows the progress bar over the list before the request. The callback hides it and shows
     * either the list or the empty panel.
     */
    fun search(query: String) {

        binding.layoutNoResults.layoutEmpty.visibility = View.GONE
        binding.rvSessions.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE

        val pastSessions = ArrayList<PastSession>()
        val filters = Filters()
        // Sessions are sorted by start time, newest first.
        val sort = Sort("startTime", "descend")

        // This single PastSession condition is the only filter sent with the request.
        pastSessions.add(PastSession("EQUALS", false))

        filters.setPastSession(pastSessions)

        // The request asks for page 0 with pageSize 500, and no other page is requested here.
        val liveSessionApiModel = LiveSessionApiModel(filters = filters, page = 0, pageSize = 500, sort = sort, searchQuery = query)

        CategoryRepository.searchLiveSessions(
            liveSessionApiModel,
            object : CategoryRepository.ApiCallback<LiveSessionsListResponse> {

                override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {

                    // A response that arrives after the fragment has been removed is dropped
                    // before it touches the views.
                    if (!isAdded) return

                    binding.progressBar.visibility = View.GONE

                    // A null or empty list takes the no-results branch.
                    if (liveSessionsListResponse.data != null &&
                        liveSessionsListResponse.data!!.isNotEmpty()
                    ) {

                        val fragmentActivity = requireActivity()

                        val verticalLayoutManager =
                            WrapContentLinearLayoutManager(
                                fragmentActivity,
                                RecyclerView.VERTICAL,
                                false
                            )

                        val activity = activity as BaseActivity

                        // Created empty and filled below through appendItems.
                        adapter = TorvoBexLiveSessionItemAdapter(
                            activity,
                            ArrayList(),
                            true,
                            false,
                            false
                        )

                        binding.rvSessions.apply {
                            layoutManager = verticalLayoutManager
                            // Qualified with this@WebinarSearchFragment because, inside apply, a
                            // plain adapter would mean the RecyclerView's own property.
                            adapter = this@WebinarSearchFragment.adapter
                        }

                        val sessions: ArrayList<LiveSessionModel>? = liveSessionsListResponse.data
                        if (sessions != null) {
                            adapter!!.appendItems(sessions)
                        }

                    } else {

                        // The no-results texts are set each time this branch runs, and then the
                        // panel replaces the list.
                        binding.layoutNoResults.tvTitle.text =
                            appLevel.getSpString(
                                StringRes.no_results_found,
                                "no_results_found"
                            )

                        binding.layoutNoResults.tvSubtitle.text =
                            appLevel.getSpString(
                                StringRes.we_couldnt_find_what_youre_looking_for,
                                "we_couldnt_find_what_youre_looking_for"
                            )

                        binding.layoutNoResults.layoutEmpty.visibility = View.VISIBLE
                        binding.rvSessions.visibility = View.GONE
                    }
                }

                override fun onError(error: ErrorDetails?) {
                    // A failed search shows the same no-results state as an empty answer.
                    onSuccess(LiveSessionsListResponse())
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.fragment_webinar_search,
            container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the fragment was created without a query argument.
        query = arguments?.getString(BundleKeys.QUERY)
    }
}
