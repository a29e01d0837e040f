package pollsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.polls.PollsFragment
import com.galridex.reader.R.id as ViewIds
import com.galridex.reader.R.style as ThemeStyles
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The meeting's polls in a bottom sheet: the kit's polls screen ([PollsFragment]), closed by its header's close button. */
class PollsSheet : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, ThemeStyles.AppBottomSheetDialogTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = ViewIds.polls_sheet_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val polls = PollsFragment()
        childFragmentManager.beginTransaction().replace(view.id, polls).commit()
        // The polls screen has its views once the transaction has run.
        view.post { polls.setCloseClickListener { dismiss() } }
    }
}
