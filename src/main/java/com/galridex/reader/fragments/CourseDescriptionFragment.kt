/*
 * Shows an item's stored HTML description as scrollable text in a view built in code.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galridex.reader.utility.DownloadTracker

/** The player's description tab: the description that was tracked for the item (ITEM_ID). */
class CourseDescriptionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The description comes from DownloadTracker by item id; with no arguments, the id passed
        // is null.
        val description = DownloadTracker.getInstance().getDescription(arguments?.getString("ITEM_ID"))
        val text = TextView(inflater.context).apply {
            // Converts 16 dp to pixels: on a screen with density 2.0 this gives 32.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            // FROM_HTML_MODE_COMPACT needs API level 24 or later.
            this.text = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
        }
        return ScrollView(inflater.context).apply { addView(text) }
    }
}
