/*
 * Supplies one testimonial page per testimonial to a view pager. Every page gets the same course
 * flag that was passed to the adapter.
 */
package app.livesessions.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galridex.reader.models.Testimonial

class TestimonialPagerAdapter(
    fragmentManager: FragmentManager?,
    private val testimonials: ArrayList<Testimonial>?,
    private val fromCourse: Boolean
) :
    FragmentStatePagerAdapter(fragmentManager!!, 1) {

    override fun getCount(): Int {
        // A null testimonial list gives zero pages.
        return testimonials?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        return TestimonialFragment.TestimonialFragmentFactory.newInstance(
            testimonials
                ?.get(position), fromCourse
        )
    }
}
