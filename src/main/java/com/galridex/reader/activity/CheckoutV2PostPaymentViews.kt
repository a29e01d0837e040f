/*
 * Kotlin extension properties give CheckoutV2PostPaymentBinding short aliases. Each getter returns
 * a generated view field of the binding, so an alias always reaches that same view and holds no
 * state of its own.
 */
package com.galridex.reader.activity

import app.databinding.CheckoutV2PostPaymentBinding

// The names CheckoutV2PostPaymentActivity reads the views of its binding by.
val CheckoutV2PostPaymentBinding.clMain get() = containerLayout
/**
 * These phone-entry aliases cover the picker, the number field, its row, and its error and info
 * texts.
 */
val CheckoutV2PostPaymentBinding.ccp get() = countryCodePicker
val CheckoutV2PostPaymentBinding.etPhoneNumber get() = editProfilePhone
val CheckoutV2PostPaymentBinding.llPhoneNumber get() = llMobileLogin
val CheckoutV2PostPaymentBinding.tvPhoneError get() = tvMobileLoginTitleError
val CheckoutV2PostPaymentBinding.tvPhoneInfo get() = tvMobileLoginTitle
val CheckoutV2PostPaymentBinding.tvKeepLearning get() = txtKeepLearning
val CheckoutV2PostPaymentBinding.tvPaymentReceived get() = txtHasBeenSuccessfullyReceived
val CheckoutV2PostPaymentBinding.tvOrderId get() = txtOrderId
val CheckoutV2PostPaymentBinding.tvSubTotal get() = txtPrice
