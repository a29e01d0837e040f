/*
 * Shows a modal bottom sheet with a title, a description and two call-to-action buttons, and
 * forwards button presses to the caller's callbacks. ctaSheet holds the sheet state and a local
 * visibility flag, then hands all drawing to sheetContent, which draws its own drag handle above
 * the title and DualCtaCard. The flag starts true and is cleared only by a dismiss when
 * dismissRunsSecondary is false. Once cleared, nothing here sets it back, so the sheet stays
 * hidden while this composable remains in composition.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

/**
 * Neither button press hides the sheet here; a caller that wants it gone after a press must stop
 * composing ctaSheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ctaSheet(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    dismissRunsSecondary: Boolean = false,
    primaryCtaText: String,
    secondaryCtaText: String,
    onPrimaryCtaClick: () -> Unit,
    onSecondaryCtaClick: () -> Unit
) {
    // With skipPartiallyExpanded set, the sheet opens straight to full height and has no half-open
    // resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // The flag survives recomposition via remember, so a cleared value persists until ctaSheet
    // leaves composition.
    val isVisible = remember { mutableStateOf(true) }

    // When the flag is false, no ModalBottomSheet is emitted at all, so the sheet is removed
    // rather than collapsed.
    if (isVisible.value) ModalBottomSheet(
        onDismissRequest = {
            // Dismissing runs the secondary action when requested; otherwise only the local flag is cleared.
            if (dismissRunsSecondary) {
                // This branch leaves the flag true, so the sheet stays shown unless the caller's
                // callback removes ctaSheet.
                onSecondaryCtaClick()
            } else {
                setDismissState(isVisible, false)
            }
        },
        sheetState = sheetState,
        dragHandle = {}
    ) {
        // An empty dragHandle on the sheet stops a second handle from appearing above the one
        // sheetContent draws.
        sheetContent(
            title = title,
            description = description,
            primaryCtaText = primaryCtaText,
            secondaryCtaText = secondaryCtaText,
            onPrimaryCtaClick = onPrimaryCtaClick,
            onSecondaryCtaClick = onSecondaryCtaClick
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun sheetContent(
    title: String,
    description: String,
    primaryCtaText: String,
    secondaryCtaText: String,
    onPrimaryCtaClick: () -> Unit,
    onSecondaryCtaClick: () -> Unit
) {
    // Gives the top of the sheet a white band with 28 dp rounded corners that holds the drag
    // handle.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFFFFFFFF),
                shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
            )
            .padding(top = 8.dp, bottom = 16.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        BottomSheetDefaults.DragHandle(
            modifier = Modifier.align(Alignment.Center)
        )
    }
    Column(
        modifier = Modifier.background(
            color = Color(0xFFFFFFFF)
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = 12.dp),
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 18.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(Font(R.font.manrope_bold)),
                lineHeight = 24.sp
            )
        )
        // Description and both callbacks go on to DualCtaCard, and its presses reach the caller
        // unchanged.
        DualCtaCard(
            modifier = Modifier,
            description = description,
            primaryCtaText = primaryCtaText,
            secondaryCtaText = secondaryCtaText,
            onPrimaryCtaClick = { onPrimaryCtaClick() },
            onSecondaryCtaClick = { onSecondaryCtaClick() }
        )
        // Leaves 24 dp of blank space below the card at the bottom of the sheet.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

private fun setDismissState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
