package app.torvobex.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import app.databinding.SectionTitleBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.utility.ScreenUtils

/** The title and spacing that every row of the store home shares. */
object SectionLayoutHelper {

    /** The row's title and icon, and its view-all text. */
    fun bindTitle(activity: Context, title: String?, iconRes: Int, titleLayout: SectionTitleBinding) {
        titleLayout.titleText.text = title
        titleLayout.titleIcon.setImageResource(iconRes)
        titleLayout.viewMoreButton.text = ApplicationLevel.getInstance().getLocalizedString(R.string.view_all_btn, "view_all_btn")
    }

    /** Full-width, content-high layout params for a row's container, with top and bottom margins in dp. */
    fun createMarginParams(activity: Context, top: Int, bottom: Int): ViewGroup.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, ScreenUtils.dpToPx(top.toFloat()), 0, ScreenUtils.dpToPx(bottom.toFloat()))
        }
}
