/*
 * Feeds a view pager one banner fragment per offer image, keeping only the visible page resumed; a
 * null fragment manager throws at construction.
 */
package app.torvobex.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.adapters.BannerPagerAdapter

/** The store home's offers: one banner page per offer image. */
class OffersPagerAdapter(fm: FragmentManager?, private val offers: List<String>) :
    FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = offers.size

    override fun getItem(position: Int): Fragment = BannerPagerAdapter.BannerFragment().apply {
        arguments = Bundle().apply {
            putString("IMAGE", offers[position])
            // Every offer page gets the same fixed ratio of 1.0, whatever its image.
            putFloat("ASPECT_RATIO", 1.0f)
        }
    }
}
