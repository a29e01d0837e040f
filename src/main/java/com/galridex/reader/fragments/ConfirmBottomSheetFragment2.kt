/*
 * Shows a bottom sheet with a title and two buttons, and passes each tap to a callback that the
 * caller registers. Callers build it with newInstance, which puts the title in the arguments
 * bundle under "title". onViewCreated reads the title back, sets both button labels from
 * ApplicationLevel's localized strings and wires up the clicks. The callbacks are held only in
 * fields, not in the arguments, so they must be set on the same instance that is shown.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import databinding.ConfirmBottomSheetBinding
import resources.StringRes

class ConfirmBottomSheetFragment2 : BottomSheetDialogFragment() {
    /**
     * Stays null until onCreateView inflates the layout; every use goes through safe calls, so
     * nothing touches views before that.
     */
    private var binding: ConfirmBottomSheetBinding? = null

    private var yesCallback: (() -> Unit)? = null
    private var noCallback: (() -> Unit)? = null

    /**
     * Replaces any earlier callback; passing null clears it, and the yes button then does nothing
     * when tapped.
     */
    fun setOnYesListener(yesCallback: (() -> Unit)?) {
        this.yesCallback = yesCallback
    }

    fun setOnNoListener(noCallback: (() -> Unit)?) {
        this.noCallback = noCallback
    }

    /**
     * The unused View parameter makes the signature match View.OnClickListener, so the method can
     * be passed by reference in onViewCreated.
     */
    private fun onNoClicked(v: View) {
        noCallback?.invoke()
    }

    private fun onYesClicked(v: View) {
        yesCallback?.invoke()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        this.binding = ConfirmBottomSheetBinding.inflate(layoutInflater)

        super.onCreateView(inflater, container, savedInstanceState)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val level = ApplicationLevel.getInstance()

        binding?.yesButton?.text = level.getLocalizedString(StringRes.tag_resume, "tag_resume")
        binding?.noButton?.text = level.getLocalizedString(StringRes.tag_yes, "tag_yes")

        // The title is written only when the "title" argument is present; otherwise the layout's
        // own title text stays.
        binding?.let { currentBinding ->
            arguments?.getString("title")?.let { titleAsString ->
                currentBinding.titleText.text = titleAsString
            }

            currentBinding.yesButton.setOnClickListener(::onYesClicked)
            currentBinding.noButton.setOnClickListener(::onNoClicked)
        }

    }

    companion object Factory {

        /**
         * Builds the fragment through a bundle so the title survives the framework recreating the
         * fragment.
         */
        fun newInstance(title: String): ConfirmBottomSheetFragment2 {

            val fragment = ConfirmBottomSheetFragment2()
            val args = Bundle()
            args.putString("title", title)

            fragment.arguments = args

            return fragment
        }
    }
}
