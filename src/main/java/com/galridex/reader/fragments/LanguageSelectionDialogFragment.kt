/*
 * Shows a bottom sheet of language options taken from the activity-scoped QuizSummaryViewModel, so
 * the choice is shared with other screens of that activity. onCreateDialog makes the sheet open
 * fully expanded, and onCreateView loads the list and wires the recycler and the close button. A
 * tap moves the isSelected flag from the old option to the tapped one, stores the choice in the
 * view model and redraws the list.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.adapters.LanguageOptionAdapter
import app.adapters.LanguageOptionClickListener
import app.catalog.QuizSummaryViewModel
import app.databinding.DialogLanguageSelectionBinding
import app.resources.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.models.LanguageOptionModel

class LanguageSelectionDialogFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel: QuizSummaryViewModel

    private lateinit var binding: DialogLanguageSelectionBinding

    private var bottomSheetDialog: BottomSheetDialog? = null

    private lateinit var languageSelectionAdapter: LanguageOptionAdapter

    private lateinit var languageOptionModelList: List<LanguageOptionModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so it is already in place when onCreateDialog
        // builds the dialog.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Kept in a field so the show listener and the close button act on this same dialog
        // instance.
        bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        bottomSheetDialog!!.setOnShowListener { dialogInterface: DialogInterface ->
            expandOnShow(
                dialogInterface
            )
        }
        return bottomSheetDialog!!

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogLanguageSelectionBinding.inflate(inflater, container, false)

        val activity = requireActivity()

        // Scoped to the activity, so this is the view model the rest of the activity uses; its
        // sectionList must already hold a value, because the next statement reads it with !!.
        viewModel = ViewModelProvider(activity)[QuizSummaryViewModel::class.java]

        // get the languages list from viewModel
        languageOptionModelList = viewModel.sectionList.value!! as List<LanguageOptionModel>


        setupRecycler()
        setupCloseButton()

        return binding.root
    }

    private fun expandOnShow(dialogInterface: DialogInterface) {
        // Runs on every show, so the sheet opens at full height instead of at its collapsed peek
        // height.
        bottomSheetDialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun setupRecycler() {
        val clickListener = LanguageOptionClickListener { item, position ->
            onLanguageSelected(item, position)
        }

        languageSelectionAdapter = LanguageOptionAdapter(clickListener, viewModel)

        binding.languageRecycler.adapter = languageSelectionAdapter


        // submit the list to adapter
        languageSelectionAdapter.submitList(languageOptionModelList)
        languageSelectionAdapter.notifyDataSetChanged()
    }


    private fun onLanguageSelected(item: LanguageOptionModel, position: Int) {
        // indexOf matches with equals, so the view model's current selection must be an element of
        // this list; clearing that element first leaves only the tapped option flagged.
        val prevSelectedPosition = languageOptionModelList.indexOf(viewModel.selectedLanguage.value)
        languageOptionModelList[prevSelectedPosition].isSelected = false
        item.isSelected = true
        viewModel.setSelectedLanguage(item)
        // The whole list is redrawn because two rows changed and the items were mutated in place
        // rather than replaced in a new list.
        languageSelectionAdapter.notifyDataSetChanged()
    }

    private fun setupCloseButton() {
        binding.closeButton.setOnClickListener { dismissDialog(it) }
    }

    private fun dismissDialog(view: View) {
        bottomSheetDialog?.dismiss()
    }


}
