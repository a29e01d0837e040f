package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galridex.reader.fragments.ReaderFragment
import com.galridex.reader.home.livesessions.MyLiveSessionsFragment

/** The library's tabs, in the order of the titles: my courses, then my live sessions. */
class TabsPagerAdapter(fragmentManager: FragmentManager, private val titles: List<String>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = titles.size

    override fun getItem(position: Int): Fragment =
        if (position == 0) ReaderFragment() else MyLiveSessionsFragment()

    override fun getPageTitle(position: Int) = titles[position]
}
