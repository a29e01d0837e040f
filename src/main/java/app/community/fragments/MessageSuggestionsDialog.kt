/*
 * Shows a bottom sheet of suggested messages taken from a string list in the arguments. When that
 * list has entries, it builds an adapter from the host activity, the parent MessageFragment, this
 * dialog and the list. With a null or empty list the RecyclerView gets no adapter and shows
 * nothing.
 */
package app.community.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.community.adapters.MessageSuggestionAdapter
import app.res.LayoutRes
import bindings.DialogMessageSuggestionsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MessageSuggestionsDialog : BottomSheetDialogFragment() {

    lateinit var binding: DialogMessageSuggestionsBinding

    companion object {
        /**
         * A null list is stored as null, which onViewCreated treats the same as an empty one.
         */
        fun newInstance(list: ArrayList<String>?): MessageSuggestionsDialog {
            val args = Bundle()
            args.putStringArrayList("MESSAGE_SUGGESTIONS", list)
            val fragment = MessageSuggestionsDialog()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.dialog_message_suggestions,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val suggestionsList = arguments?.getStringArrayList("MESSAGE_SUGGESTIONS")

        if (!suggestionsList.isNullOrEmpty()) {

            // The casts require an AppCompatActivity host and showing this dialog as a child of
            // MessageFragment; otherwise they throw ClassCastException.
            binding.rvSuggestions.adapter = MessageSuggestionAdapter(
                requireActivity() as AppCompatActivity,
                parentFragment as MessageFragment,
                this,
                suggestionsList
            )

        }

    }

}
