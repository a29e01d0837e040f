/*
 * Builds one ViewPager page per attachment. instantiateItem inflates an item_image binding, loads
 * the asset's URL into its zoom view through MediaPicker and returns the root view as the page
 * key. isViewFromObject compares that key by identity, and destroyItem removes it from the
 * container. A null asset list yields zero pages.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.PagerAdapter
import app.attachment.MediaPicker
import bindings.ZoomImageBinding
import com.galridex.reader.R
import com.galridex.reader.community.Assets

/** One pinch-zoom page per image of a message. */
class ImagesPagerAdapter(private val activity: AppCompatActivity, private val assets: List<Assets>?) : PagerAdapter() {

    override fun getCount(): Int = assets?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding: ZoomImageBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_image, container, false)
        MediaPicker.loadImage(binding.zoomImage, assets?.get(position)?.url)
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
