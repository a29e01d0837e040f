/*
 * Renders a quiz summary screen with a header that has a back arrow, a scrolling list of section
 * groups labelled by attempt status, and a confirmation card fixed at the bottom. Tapping Submit
 * on the card only sets a remembered flag. That flag shows a grey full-screen overlay with a
 * dialog, whose Submit calls onSubmitQuiz and whose dismissal clears the flag. The header arrow
 * and the card's Close button both call onBackPress.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.toFontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R
import com.galridex.reader.models.QuizSummaryModel

/**
 * Only the outer Box receives the caller's modifier, and title and subtitle fall back to their
 * defaults when omitted.
 */
@Composable
fun renderContent(
    title: String = "CAT Mock test 1",
    subtitle: String = "Quiz Summary",
    modifier: Modifier,
    quizSummaryData: MutableList<QuizSummaryModel>,
    onBackPress: () -> Unit,
    onSubmitQuiz: () -> Unit
){
    // Whether the submit confirmation dialog is shown
    val (dismissState, setDismissState) = remember { mutableStateOf(false) }
    // Children of a Box stack in order, so the overlay declared after the Column draws on top of
    // it.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize()){
            HeaderBar(
                modifier = Modifier,
                headerName = title,
                onArrowClick = {
                    onBackPress()
                }
            )
            // The weight of 1f gives the list only the height left after the header, divider and
            // card, so the list scrolls while the card stays at the bottom.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                }
                item {
                    Text(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
                        text = subtitle,
                        style = TextStyle(
                            color = Color(0xFF1D1B1E),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(700),
                            fontFamily = Font(R.font.manrope_medium).toFontFamily()
                        )
                    )
                }
                // This emits one item per group, addressed by index; an empty list leaves only the
                // spacer and the subtitle.
                items(quizSummaryData.size){
                    // This local title shadows the parameter. Index 0 is always labelled current,
                    // whatever its isAttempted value, and later groups are labelled by
                    // isAttempted. For example, isAttempted values false, true, false give
                    // current, attempted, and yet to be attempted.
                    val title = quizSummaryData[it].title + if(it == 0){
                        " (current group)"
                    } else {
                        if(!quizSummaryData[it].isAttempted){
                            " (yet to be attempted)"
                        } else {
                            " (attempted group; view not allowed; edit not allowed)"
                        }
                    }
                    // A divider is shown only for unattempted groups, so an attempted first group
                    // gets none despite its current label.
                    quizSections(Modifier.padding(horizontal = 20.dp), titleName = title, showDivider = !quizSummaryData[it].isAttempted, quizSectionDataValue = quizSummaryData[it].listOfSections)
                    // Spacing goes only between groups. With one group, no spacer is added.
                    if(it != quizSummaryData.size - 1) {
                        Spacer(Modifier.size(24.dp))
                    }
                }
            }
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(color = Color(0xFFF1EFFF))
            )
            // Submit here does not submit; it only opens the confirmation dialog.
            DualCtaCard(
                modifier = Modifier,
                description = "Are you sure you want to submit? Dear candidate, once you’ve submitted, you cannot revisit and edit your responses.",
                primaryCtaText = "Submit",
                secondaryCtaText = "Close",
                onPrimaryCtaClick = {
                    setDismissState(true)
                },
                onSecondaryCtaClick = {
                    onBackPress()
                }
            )
        }
        if(dismissState){
            Box(modifier = Modifier
                .fillMaxSize()
                .background(color = Color.LightGray), contentAlignment = Alignment.BottomCenter){
                // onSubmitQuiz is passed straight through, so this code clears the flag only
                // through dismissListener.
                PopUpDialog(
                    title = "Submit quiz",
                    description = "Are you sure you want to submit your responses? You will not be able to edit your response once you submit.",
                    isPrimaryEnabled = true,
                    primaryBtnText = "Submit",
                    secondaryBtnText = "Cancel",
                    primaryBtnListener = onSubmitQuiz,
                    dismissListener = {
                        setDismissState(false)
                    }
                )
            }
        }
    }
}
