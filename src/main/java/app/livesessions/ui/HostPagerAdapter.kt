/*
 * Supplies one host profile page per host to a view pager, counting the list and building a fresh
 * profile fragment for each requested position.
 */
package app.livesessions.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galridex.reader.models.Host

class HostPagerAdapter(
    fragmentManager: FragmentManager?,
    private val hosts: ArrayList<Host>?
) :
    FragmentStatePagerAdapter(fragmentManager!!) {

    override fun getCount(): Int {
        // A null host list gives zero pages.
        return hosts?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        // Each page gets the host at that position in its own new fragment instance.
        return HostProfileFragment.HostProfileFactory.newInstance(hosts?.get(position))
    }
}
