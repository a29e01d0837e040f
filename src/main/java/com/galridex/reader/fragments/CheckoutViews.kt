/*
 * Gives the views of the checkout details binding, and one view of the payment option footer, the
 * names the checkout screens read them by, as Kotlin extension properties. Each getter reads the
 * binding's field on every call and stores nothing, so the binding must already exist when any of
 * them is read.
 */
package com.galridex.reader.fragments

import android.widget.EditText
import app.databinding.CheckoutDetailsBinding
import app.databinding.PaymentOptionBindingBase

// The names BillingDetailsFragment2 reads the views of its CheckoutDetailsBinding by.
val CheckoutDetailsBinding.edtName: EditText get() = nameEditText
/**
 * Only the first property states its type; the rest take the type of the binding field they
 * return.
 */
val CheckoutDetailsBinding.edtEmail get() = emailEditText
val CheckoutDetailsBinding.edtPhoneNumber get() = phoneEditText
val CheckoutDetailsBinding.edtPan get() = panEditText
val CheckoutDetailsBinding.gstCheckbox get() = gstCheckBox
val CheckoutDetailsBinding.gstinNumber get() = gstNumberEditText
val CheckoutDetailsBinding.gstinName get() = gstNameEditText
val CheckoutDetailsBinding.gstinAddress get() = gstAddressEditText
val CheckoutDetailsBinding.gstinNumberError get() = gstErrorText
val CheckoutDetailsBinding.gstinNameError get() = companyNameErrorText
val CheckoutDetailsBinding.gstinAddressError get() = addressErrorText
val CheckoutDetailsBinding.gstLayout get() = gstMainLayout
val CheckoutDetailsBinding.gstDetailsLayout get() = gstInnerLayout
val CheckoutDetailsBinding.dateLabel get() = dobLabelText
val CheckoutDetailsBinding.dateContainer get() = dobLayout
val CheckoutDetailsBinding.dateField get() = dobCard
val CheckoutDetailsBinding.dateText get() = dobValueText
val CheckoutDetailsBinding.panLabel get() = panLabelText
val CheckoutDetailsBinding.panError get() = panErrorText
val CheckoutDetailsBinding.phoneError get() = phoneErrorText
val CheckoutDetailsBinding.phoneLabel get() = phoneLabelText
val CheckoutDetailsBinding.phoneLayout get() = phoneCard
/**
 * Name and target differ here: emailLayout returns the email label view, and phoneLayout above
 * returns the phone card.
 */
val CheckoutDetailsBinding.emailLayout get() = emailLabelText
val CheckoutDetailsBinding.stateActv get() = stateAutoComplete

// The name PaymentOptionsDialogFragment reads the footer's saving text by.
val PaymentOptionBindingBase.saveAmountText get() = noteText
