package com.galridex.reader.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The checkout-v2 order screen, opened with ITEM (the order), PAYMENT_GATEWAY, currency_code and
 * CURRENCY_SYMBOL. Its billing form and payment start come with BillingDetailsFragment2.
 */
class OrderDetailsActivity : AppCompatActivity()
