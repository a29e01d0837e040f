/*
 * Builds one reactions-list page per key of the map given to setTabData. The page for the key
 * "All" is titled "All", and every other page is titled with its decoded emoji followed by the
 * count of reactions under that key.
 */
package app.community.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.attachment.ChannelUtils
import app.community.fragments.ReactionsListFragment
import app.html.HtmlUtils
import com.galridex.reader.community.Reaction

class TabPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, 1){

    /**
     * titles fixes the page order and is rebuilt from the map's keys on each setTabData.
     */
    private var titles: List<String> = emptyList()
    private var itemsByTitle: HashMap<String, ArrayList<Reaction>> = hashMapOf()

    override fun getPageTitle(position: Int): String {
        return if (titles[position] == "All")
            "All"
        else {
            val emojiTitle = formatTitle(titles[position])
            // For example, a key with 3 reactions gets the title "<emoji> 3".
            val count = itemsByTitle[titles[position]]?.size
            "$emojiTitle $count"
        }
    }

    /**
     * s must contain "^^^" with a hex code after it, or splitted[1] throws. For example, "x^^^41"
     * unescapes "&#x41;" to "A". A result of 4 or more chars falls back to toEmoji of the first
     * part.
     */
    fun formatTitle(s: String): String {
        val splitted = s.split("^^^")
        val emoji = HtmlUtils.unescapeHtml("&#x${splitted[1]};")
        return if (emoji.length >= 4)
            ChannelUtils.toEmoji(splitted[0]).toString()
        else
            emoji
    }

    fun setTabData(hashMap: HashMap<String, ArrayList<Reaction>>) {
        itemsByTitle = hashMap
        // Keys come in HashMap iteration order, which is not tied to the order they were inserted.
        titles = hashMap.keys.toMutableList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Pages are identified by their EXTRA_TITLE argument. A fragment whose title is still present
     * keeps or moves to its new index, and one whose title has gone returns POSITION_NONE, so the
     * pager discards it after notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        val frag = `object` as ReactionsListFragment
        val title = frag.arguments?.getString("EXTRA_TITLE")
        return titles.indexOf(title).let { if (it == -1) PagerAdapter.POSITION_NONE else it }
    }

    override fun getItem(position: Int): Fragment {
        return ReactionsListFragment.Factory.newInstance(titles[position],itemsByTitle[titles[position]])
    }

}
