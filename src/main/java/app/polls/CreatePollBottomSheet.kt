/*
 * Builds the poll form in code as one vertical layout and sends it to the meeting's polls service
 * when Create poll is tapped. Option values are read from optionFields at submit time, in the
 * order the fields were added, blank ones included.
 */
package app.polls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import app.uikit.ChatRegistry
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Creates a meeting poll: a question, at least two options (more can be added), and the
 * anonymous and hide-votes switches. The meeting checks the input; its error is shown and the
 * sheet stays open.
 */
class CreatePollBottomSheet : BottomSheetDialogFragment() {

    /**
     * Appended to only by addOption. It is read when Create poll is tapped to build the option
     * list.
     */
    private val optionFields = ArrayList<EditText>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are raw pixels, not density-scaled.
            setPadding(32, 32, 32, 32)
        }
        val question = EditText(context).apply { hint = "Question" }
        val options = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // The hint number comes from the list's size before adding. So the first two fields are
        // Option 1 and Option 2, and Add option continues from Option 3.
        fun addOption() {
            val field = EditText(context).apply { hint = "Option ${optionFields.size + 1}" }
            optionFields.add(field)
            options.addView(field)
        }
        addOption()
        addOption()
        val anonymous = CheckBox(context).apply { text = "Anonymous" }
        val hideVotes = CheckBox(context).apply { text = "Hide votes" }
        root.addView(question)
        root.addView(options)
        root.addView(Button(context).apply {
            text = "Add option"
            setOnClickListener { addOption() }
        })
        root.addView(anonymous)
        root.addView(hideVotes)
        root.addView(Button(context).apply {
            text = "Create poll"
            setOnClickListener {
                // createPoll returns an error or null. On null the sheet closes. Otherwise the
                // error's message is shown in a toast and everything entered stays in place.
                val error = ChatRegistry.meeting.pollsService.createPoll(
                    question.text.toString(),
                    optionFields.map { it.text.toString() },
                    anonymous.isChecked,
                    hideVotes.isChecked
                )
                if (error == null) {
                    dismiss()
                } else {
                    Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
        return root
    }
}
