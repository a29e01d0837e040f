/*
 * Shows one testimonial card with quote, name, designation and profile picture, styled by whether
 * it comes from a course. The factory stores the testimonial and the course flag in the arguments
 * bundle. onCreate reads them back, and onCreateView inflates the layout and binds it. Without
 * arguments the fields keep their defaults, so the card is white, the indicator is hidden and all
 * texts are empty.
 */
package app.livesessions.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentTestimonialBinding
import com.galridex.reader.models.Testimonial
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImagePickerHelper
import org.json.JSONObject
import com.galridex.reader.R.drawable as AppResources
import res.ColorRes

class TestimonialFragment : Fragment() {

    private var testimonial: Testimonial? = null
    lateinit var binding: FragmentTestimonialBinding
    /**
     * Defaults to false, which selects the white card without the course indicator.
     */
    private var isFromCourse: Boolean = false
    private var jsonData: JSONObject = JSONObject()


    companion object TestimonialFragmentFactory {

        fun newInstance(testimonial: Testimonial?, isFromCourse: Boolean): TestimonialFragment {

            val fragment = TestimonialFragment()

            val args = Bundle().apply {
                putParcelable(BundleKeys.ArgumentKeys.testimonialKey(), testimonial)
                // This literal key must match the one read in onCreate, or the flag silently reads
                // as false.
                putBoolean("IS_FROM_COURSE", isFromCourse)
            }
            fragment.arguments = args

            return fragment
        }
    }

    private fun bindTestimonialDetails() {

        // Each branch sets both the indicator visibility and the card colour. A course card shows
        // the indicator on a neutral background, and any other card is white with the indicator
        // hidden.
        if (isFromCourse) {
            binding.courseIndicator.visibility = View.VISIBLE
            binding.cardView.setCardBackgroundColor(resources.getColor(ColorRes.colorNeutral95))
        } else {
            binding.cardView.setCardBackgroundColor(resources.getColor(ColorRes.white))
            binding.courseIndicator.visibility = View.GONE
        }
        binding.tvTestimonial.text = testimonial?.testimonial ?: ""
        binding.tvName.text = testimonial?.name ?: ""
        binding.tvDesignation.text = testimonial?.designation ?: ""
        ImagePickerHelper.loadImage(
            binding.profilePic,
            ImagePickerHelper.resolveImageUrl(testimonial?.profilePicPath),
            AppResources.avatar
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // getBoolean returns false when the key is absent.
            isFromCourse = it.getBoolean("IS_FROM_COURSE")
            testimonial = it.getParcelable(BundleKeys.ArgumentKeys.testimonialKey())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTestimonialBinding.inflate(inflater, container, false)

        // Binding runs right after inflation, so every view exists before the data is written.
        bindTestimonialDetails()

        return binding.root
    }
}
