/*
 * Renders a course's chapter list with Jetpack Compose. ChapterList takes a list of ChapterData
 * and passes a fixed text to showMessage when the list is empty. Otherwise it lays the chapters
 * out lazily as ChapterItem rows separated by dividers. Each ChapterItem shows a thumbnail card
 * from ChapterTypeIcon, chosen by the item's type string, next to a title and two subtitle lines.
 * A tap on a row hands that row's ChapterData to the caller's click callback.
 */
package app.course.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.em
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.shape.RoundedCornerShape
import com.galridex.reader.R
import unnamed.ChapterData

/**
 * Draws one chapter row. The texts shown come only from title, subtitle1 and subtitle2, and detail
 * is used only as the argument to onChapterClick, so the caller decides what text appears for a
 * given chapter.
 */
@Composable
fun ChapterItem(detail: ChapterData,
                itemType:String,
                title:String,
                subtitle1:String,
                subtitle2:String,
                onChapterClick: (ChapterData) -> Unit) {
    // Padding comes before clickable in the chain, so the outer 8dp margin lies outside the
    // tappable area and only the inner content reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .clickable { onChapterClick(detail) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The end padding sits inside this Surface's own modifier chain, so it leaves an 8dp gap
        // before the text column. It also leaves 124dp of width for the 132dp-wide icon card
        // inside, which is held to that width.
        Surface(
            modifier = Modifier
                .width(132.dp)
                .height(88.dp)
                .padding(end = 8.dp),
            shape = RoundedCornerShape(8.dp),
            elevation = 4.dp
        ) {
            ChapterTypeIcon(itemType = itemType)
        }
        // weight(1f) gives the text column all the width left after the fixed thumbnail, so long
        // text is cut off instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            // The title may wrap to two lines, and anything longer ends in an ellipsis.
            Text(
                title,
                style = TextStyle(
                    color = colorResource(R.color.black),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(Font(R.font.manrope_bold, FontWeight.Bold)),
                    letterSpacing = 0.015.em,
                    textAlign = TextAlign.Start,
                    lineHeight = 20.sp
                ),maxLines = 2,
                overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(4.dp))
            // Each subtitle is limited to a single line and is ellipsized when it is too long.
            Text(
                subtitle1,
                style = TextStyle(
                    color = colorResource(R.color.colorLibraryItemTextSubtitles),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily(Font(R.font.manrope_bold, FontWeight.Bold)),
                    letterSpacing = 0.015.em,
                    textAlign = TextAlign.Start,
                    lineHeight = 18.sp
                ),maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                subtitle2,
                style = TextStyle(
                    color = colorResource(R.color.colorLibraryItemTextSubtitles),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily(Font(R.font.manrope_bold, FontWeight.Bold)),
                    letterSpacing = 0.015.em,
                    textAlign = TextAlign.Start,
                    lineHeight = 18.sp
                ),maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

        }
    }
}

@Composable
fun ChapterList(
    chapters: List<ChapterData>,
    onChapterItemClick: (ChapterData) -> Unit
) {
    // With an empty list no LazyColumn is built at all; only the message is shown.
    if(chapters.isEmpty()){
        showMessage("No chapter found")
    }else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The items overload that takes a count is used so the index is available for the
            // divider check below.
            items(chapters.size) { index ->
                val detail = chapters[index]
                ChapterItem(detail ,
                    itemType = detail.itemType,
                    title = detail.title,
                    subtitle1 = detail.subtitle1,
                    subtitle2 = detail.subtitle2,
                    onChapterClick = onChapterItemClick)
                // Divider between items, none after the last one
                if (index != chapters.size - 1) {
                    // The divider's own 8dp padding adds to the 8dp spacedBy gap, so consecutive
                    // rows sit further apart than the spacing alone gives.
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        color = colorResource(R.color.grey_neutral_95),
                        thickness = 1.dp
                    )
                }
            }
        }
    }
}

/**
 * Picks a drawable by type after lowercasing it, so "PDF" and "pdf" match the same branch.
 * Activity and form share one icon, and quiz, livetest and assessment share another. Label and any
 * unknown type fall back to empty_image. The modifier parameter applies only to the outer Surface.
 */
@Composable
fun ChapterTypeIcon(itemType: String, modifier: Modifier = Modifier) {
    // Icon for the chapter's item type
    @DrawableRes
    val icon = when (itemType.lowercase()) {
        "activity" -> R.drawable.ic_chapter_form
        "article" -> R.drawable.ic_article_new
        "aiheading" -> R.drawable.ic_clock_outline_grey
        "pdf" -> R.drawable.ic_chapter_pdf
        "code" -> R.drawable.ic_codes
        "file" -> R.drawable.ic_chapter_file
        "form" -> R.drawable.ic_chapter_form
        "link" -> R.drawable.ic_chapter_link
        "quiz" ->R.drawable.ic_chapter_quiz
        "audio" -> R.drawable.ic_chapter_audio
        "label" -> R.drawable.empty_image
        "scorm" -> R.drawable.ic_chapter_scorm
        "video" -> R.drawable.ic_chapter_video
        "discussion" ->R.drawable.ic_chapter_discussion
        "liveclass" -> R.drawable.ic_chapter_live_class
        "assignment" -> R.drawable.ic_chapter_assignment
        "livetest" -> R.drawable.ic_chapter_quiz
        "assessment" -> R.drawable.ic_chapter_quiz
        else -> R.drawable.empty_image
    }
    // The card is fixed at 132 by 88dp, the same size as the slot ChapterItem reserves for it.
    Surface(
        modifier = modifier
            .width(132.dp)
            .height(88.dp),
        shape = RoundedCornerShape(8.dp),
        color = colorResource(R.color.light_blue), // Light blue background
        elevation = 4.dp
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
            // With a null contentDescription, accessibility services treat the icon as decorative
            // and skip it.
            Image(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(48.dp))
        }
    }
}

/**
 * Six placeholder drawable ids in a fixed order, so an index from 0 to 5 picks one.
 */
val placeholderIcons = listOf(
    R.drawable.ic_placeholder_courses_1,
    R.drawable.ic_placeholder_courses_2,
    R.drawable.ic_placeholder_courses_3,
    R.drawable.ic_placeholder_courses_4,
    R.drawable.ic_placeholder_courses_5,
    R.drawable.ic_placeholder_courses_6
)
