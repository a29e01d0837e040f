/*
 * Immutable card data: a title, a text value, a background colour that defaults to white, a weight
 * and two flags.
 */
package com.galridex.reader.activity

import androidx.compose.ui.graphics.Color

data class CardItem(
    val title: String,
    val value: String,
    val backgroundColor: Color = Color.White,
    val weight: Float,
    val isScore: Boolean = false,
    val isPercentage: Boolean = false
)
