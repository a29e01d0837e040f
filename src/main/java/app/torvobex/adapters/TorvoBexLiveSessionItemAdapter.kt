/*
 * Shows live-session cards from a list shared with the caller and changed in place, followed by an
 * optional loader row. Callers append pages with appendItems, wrap each load in addLoader and
 * removeLoader, and call clearItems to start over; each call notifies the RecyclerView of the rows
 * it changed. Cards open the session's landing page only when they are clickable or card-wide
 * clicks are allowed.
 */
package app.torvobex.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.NotesDownloadViewModel
import com.galridex.reader.R
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.utility.ImagePickerHelper

/**
 * Live-session cards (home row, "view all", my sessions, search): cover, title and start time. When
 * the cards are clickable a tap opens the session's landing page. A loader row at the end
 * shows while the next page loads.
 */
class TorvoBexLiveSessionItemAdapter(
    private val context: Context,
    private val mLiveSessionList: ArrayList<LiveSessionModel>,
    private val isAvailableClickable: Boolean,
    private val isFromPurchaseList: Boolean = false,
    private val allowCardWidthClickEvent: Boolean = false,
    private val notesViewModel: NotesDownloadViewModel? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class SessionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_cover)
        val title: TextView = view.findViewById(R.id.tv_title)
        val time: TextView = view.findViewById(R.id.tv_time)
    }

    class LoaderHolder(view: View) : RecyclerView.ViewHolder(view)

    private var loading = false

    /**
     * The position just past the last session is the loader (type 1); with 3 sessions and loading
     * on, position 3 is the loader.
     */
    override fun getItemViewType(position: Int) = if (position == mLiveSessionList.size) 1 else 0

    override fun getItemCount() = mLiveSessionList.size + if (loading) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) LoaderHolder(ProgressBar(parent.context))
        else SessionHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_session, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loader rows have nothing to bind.
        if (holder !is SessionHolder) return
        val session = mLiveSessionList[position]
        holder.title.text = session.title
        holder.time.text = session.startTime
        ImagePickerHelper.loadImage(holder.cover, session.coverPath, R.drawable.bg_course_cover)
        // Rebinding clears the listener when neither flag is set, so a recycled holder keeps no
        // stale tap.
        holder.itemView.setOnClickListener(if (!isAvailableClickable && !allowCardWidthClickEvent) null else View.OnClickListener {
            context.startActivity(Intent(context, LiveSessionsLandingPageActivity::class.java).putExtra("ITEM_ID", session.id))
        })
    }

    fun appendItems(items: List<LiveSessionModel>) {
        // The insertion range starts at the old size: appending 2 items to 5 sessions notifies
        // rows 5 and 6.
        val start = mLiveSessionList.size
        mLiveSessionList.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    fun clearItems() {
        mLiveSessionList.clear()
        notifyDataSetChanged()
    }

    fun addLoader() {
        // These guards keep loader notifications paired, so a second addLoader or removeLoader
        // reports no row that was never added or is already gone.
        if (loading) return
        loading = true
        notifyItemInserted(mLiveSessionList.size)
    }

    fun removeLoader() {
        if (!loading) return
        loading = false
        // The loader always sits at the list size, since appends insert before it.
        notifyItemRemoved(mLiveSessionList.size)
    }
}
