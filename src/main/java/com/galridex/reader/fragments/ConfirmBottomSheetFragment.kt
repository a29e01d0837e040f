package com.galridex.reader.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.catalog.LivePollViewModel
import databinding.FragmentConfirmBinding

class ConfirmBottomSheetFragment :
    DialogFragment() {

    private lateinit var binding: FragmentConfirmBinding

    private lateinit var viewModel: LivePollViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-scoped, so the submission reaches the same LivePollViewModel instance the host uses.
        viewModel = ViewModelProvider(requireActivity())[LivePollViewModel::class.java]
        val dialog: Dialog? = dialog
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are wired here because binding is set in onCreateView, which runs first.
        setupClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentConfirmBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun dismissSheet() {
        dismiss()
    }

    private fun setupClickListeners() {
        binding.submitButton.setOnClickListener {
            submit()
        }

        // Cancel only closes the dialog; no poll is submitted.
        binding.cancelButton.setOnClickListener {
            dismissSheet()
        }
    }

    private fun submit() {
        // The poll is submitted before the dialog closes, and dismissal does not wait for any
        // result.
        // Opening the poll for submission makes the host send the selected answers.
        viewModel.setPollOpen(true)
        dismiss()
    }
}
