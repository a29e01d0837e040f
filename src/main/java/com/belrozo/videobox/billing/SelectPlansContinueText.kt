/*
 * Draws the centered label of the continue button, taking its color from whether the annual plan
 * is selected. The RowScope receiver means it can only be called inside a Row.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import us.zoom.videomeetings.R

@Composable
internal fun RowScope.SelectPlansContinueText(isAnnualSelected: Boolean) {
    // Colors and sizes given here override the matching values in labelLarge; the style only
    // supplies what is not set explicitly.
    Text(
        text = stringResource(R.string.zm_btn_continue),
        color = if (isAnnualSelected) {
            // With the annual plan selected the label gets the white color.
            colorResource(R.color.zm_v1_white_600)
        } else {
            // Any other state gets the translucent gray.
            colorResource(R.color.zm_v1_gray_C600_alpha63)
        },
        fontSize = 17.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelLarge,
    )
}
