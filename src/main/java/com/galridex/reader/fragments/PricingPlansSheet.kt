/*
 * Shows a bottom sheet listing pricing plans in a RecyclerView and reports the plan marked
 * selected through a callback when the buy button is pressed. Callers set the plans with setPlans
 * and the callback with setVariantSelectedListener before the view is created, because
 * onViewCreated reads plans and onConfirmClick invokes the lateinit callback. The adapter calls
 * back into onVariantChosen, which rewrites the buy button label with the chosen plan's price.
 * Once the dialog is shown, its peek height is set to the content height.
 */
package com.galridex.reader.fragments

import app.adapters.PricingPlanAdapter
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appresources.StringRes
import appresources.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.ProductVariantOld
import app.databinding.PricingPlansSheetBinding
import app.resources.MaterialIdRes

class PricingPlansSheet : BottomSheetDialogFragment(), VariantSelectListener {

    private lateinit var binding: PricingPlansSheetBinding
    /**
     * Null until setPlans is called. The list is handed to the adapter, and its isSelected flags
     * decide what onConfirmClick reports.
     */
    private var plans: ArrayList<ProductVariantOld>? = null
    private var currencySymbol: String? = null
    lateinit var onVariantSelectedCallBack: (ProductVariantOld?) -> Unit
    private val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()
    /**
     * Empty unless set by newInstance; it is passed unchanged to PricingPlanAdapter.
     */
    private var planId= ""

    companion object {
       /**
        * The arguments bundle stays empty; planId is written straight onto the new instance's
        * field.
        */
       fun newInstance(planId: String): PricingPlansSheet{
           val instance = PricingPlansSheet()
           val args = Bundle()
           instance.planId = planId
           instance.arguments = args
           return  instance
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener runs after the dialog is shown, when binding.sheetLayout has been laid out
        // and has a height to copy.
        dialog.setOnShowListener { di -> expandPeekHeight(di) }
        return dialog
    }

    // Makes the collapsed sheet as tall as its content
    private fun expandPeekHeight(di: DialogInterface) {
        // design_bottom_sheet is the FrameLayout that BottomSheetDialog wraps its content in, and
        // BottomSheetBehavior.from needs that view.
        val bottomSheet = (di as BottomSheetDialog).findViewById<View>(MaterialIdRes.design_bottom_sheet) as FrameLayout
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.peekHeight = binding.sheetLayout.height
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PricingPlansSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read before the button label and the adapter are built, since both use it.
        currencySymbol = applicationLevel.sessionUtility.currencySymbol
        binding.titleText.text = applicationLevel.getLocalizedString(StringRes.pick_a_plan, "pick_a_plan")
        // The label starts from the first plan, before the user has picked anything.
        binding.buyButton.text = buildButtonLabel(plans!![0])
        binding.closeButton.setOnClickListener {
            onCloseClick(it)
        }


        if(plans!=null && !plans!!.isEmpty()){
            val adapter = PricingPlanAdapter(requireContext(), plans!!, currencySymbol ?: "", this, planId)
            binding.plansRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            binding.plansRecyclerView.adapter = adapter
        }

        binding.buyButton.setOnClickListener {
            onConfirmClick(it)
        }

        binding.plansRecyclerView.setOnTouchListener(DisallowInterceptTouchListener())
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Dismisses first, then scans the adapter's list for the first variant flagged isSelected. If
     * none is flagged, the callback receives null.
     */
    private fun onConfirmClick(view: View) {
        dismiss()

        val adapter = binding.plansRecyclerView.adapter as PricingPlanAdapter
        var selectedVariant: ProductVariantOld? = null

        for (variant in adapter.getDataList()) {
            if (variant.isSelected) {
                selectedVariant = variant
                break
            }
        }
        onVariantSelectedCallBack(selectedVariant)
    }

    // Fills the final price into the plan's button label, falling back to the localized "enroll now"
    private fun buildButtonLabel(variant: ProductVariantOld): String {

        // Example: with the label "Pay {{final_price}}", the symbol "$" and a first validity price
        // of 499, the result is "Pay $499". Only the first validity variant's price is used.
        val buyButtonLabel = variant.buyButtonLabel
        var buttonText: String? = if (buyButtonLabel != null) {
            val price = variant.validityVariants?.get(0)?.price

            buyButtonLabel.replace(
                "{{final_price}}",
                currencySymbol + price
            )
        } else applicationLevel.getLocalizedString(StringRes.enroll_now, "enroll_now")

        // A label that is present but empty also falls back to the localized enroll-now text.
        if(buttonText!!.isEmpty())
            buttonText = applicationLevel.getLocalizedString(StringRes.enroll_now, "enroll_now")

        return buttonText!!
    }

    /**
     * Passed to PricingPlanAdapter as its VariantSelectListener. Only the button text changes
     * here; the selection itself is held in the variants' flags.
     */
    override fun onVariantChosen(item: ProductVariantOld) {
        binding.buyButton.text = buildButtonLabel(item)
    }

    fun setVariantSelectedListener(onVariantSelectedCallBack: (ProductVariantOld?) -> Unit) {
        this.onVariantSelectedCallBack = onVariantSelectedCallBack
    }

    /**
     * Clears every isSelected flag first, so no plan starts out marked. A null list is stored as
     * is.
     */
    fun setPlans(plans: ArrayList<ProductVariantOld>?) {
        plans?.forEach{ it.isSelected = false}
        this.plans = plans
    }

    // Keeps the bottom sheet from taking over touches so the list can scroll
    class DisallowInterceptTouchListener : View.OnTouchListener {

        /**
         * The request travels up the parent chain, so the sheet's drag handling does not take over
         * the list's scroll gesture. The event is then handed to the view itself and reported as
         * consumed.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            v?.parent?.requestDisallowInterceptTouchEvent(true)
            v?.onTouchEvent(event)
            return true
        }
    }
}
