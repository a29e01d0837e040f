/*
 * Renders a scrolling list of courses in Compose, where each course is a clickable row with a
 * cover card on the left and text on the right. CourseList calls showMessage when the list is
 * empty. Otherwise it passes each PackageData and its text fields to CourseCard and draws dividers
 * only between entries. CourseCard picks a random placeholder drawable with rememberSaveable keyed
 * on detail.id, so the choice survives recomposition and saved state and is redrawn only when the
 * id changes. CourseImage loads the cover and shows that placeholder while loading and on failure.
 */
package app.course.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.galridex.reader.utility.ImagePickerHelper
import res.R
import unnamed.PackageData

/**
 * Draws one course row: a cover card of fixed size, then a column with up to two title lines, one
 * subtitle line and an optional "from" line. A click reports the whole detail, not the strings, to
 * onCourseClick.
 */
@Composable
fun CourseCard(
    detail: PackageData,
    imageUrl: String,
    title: String,
    subtitle1: String,
    subtitle2: String,
    onCourseClick: (PackageData) -> Unit
) {
    // Both styles are built on every recomposition from resource colours and the same font file.
    // The title uses 16 sp text on 20 sp lines; the subtitle uses 12 sp text on 18 sp lines.
    val titleStyle = TextStyle(
        color = colorResource(R.color.black),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily(Font(R.font.manrope_bold, FontWeight.Bold)),
        letterSpacing = 0.015.em,
        textAlign = TextAlign.Start,
        lineHeight = 20.sp
    )
    val subtitleStyle = TextStyle(
        color = colorResource(R.color.colorLibraryItemTextSubtitles),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily(Font(R.font.manrope_bold, FontWeight.Bold)),
        letterSpacing = 0.015.em,
        textAlign = TextAlign.Start,
        lineHeight = 18.sp
    )
    // Placeholder drawable picked at random, shown while the cover loads or when it fails
    val primary = rememberSaveable(detail.id) { placeholderIcons.random() }

    // clickable comes after padding, so the outer 8 dp margin is not part of the touch area.
    Row(
        modifier = Modifier.fillMaxWidth().padding(8.dp)
            .clickable { onCourseClick.invoke(detail) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The end padding sits inside the 132 dp width, so about 124 dp is left for the card's
        // surface and 8 dp separates it from the text.
        Card(
            modifier = Modifier
                .width(132.dp)
                .height(88.dp)
                .padding(end = 8.dp),
            elevation = 4.dp,
            shape = RoundedCornerShape(8.dp),
        ) {
            CourseImage(detail, primary)
        }

        // weight(1f) gives the column only the width left after the card, so long titles end in an
        // ellipsis instead of pushing the card aside.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = titleStyle
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = subtitle1,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = subtitleStyle
            )
            Spacer(modifier = Modifier.height(8.dp))

            // An empty subtitle2 drops the whole "from" row, but the 8 dp spacer above it is still
            // drawn.
            if (subtitle2.isNotEmpty()) {
                Row(
                    modifier = Modifier
                        .padding(0.dp, 0.dp, 0.dp, 0.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "from ",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = subtitleStyle
                    )
                    // contentDescription is null, so accessibility services skip this icon.
                    Image(
                        painter = painterResource(R.drawable.ic_package_search),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .wrapContentSize()
                            .wrapContentSize()
                            .padding(0.dp, 2.dp, 0.dp, 0.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = subtitle2,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = subtitleStyle
                    )
                }
            }
        }
    }
}

@Composable
private fun CourseImage(
    detail: PackageData,
    primary: Int
) {
    // The cover address comes from the id and coverVersion of the detail, not from the imageUrl
    // passed to CourseCard.
    val uri = ImagePickerHelper.buildCourseCoverUrl(detail.id, detail.coverVersion)
    // The same drawable serves as placeholder and error image, so a failed load looks the same as
    // one still in progress. A new uri starts a new load.
    val imagePainter =
        rememberAsyncImagePainter(
            model = uri,
            placeholder = painterResource(primary),
            error = painterResource(primary)
        )
    Image(
        painter = imagePainter,
        contentScale = ContentScale.Crop,
        contentDescription = null,
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Lists courses in a full-size lazy column with 8 dp content padding and 8 dp gaps between items.
 */
@Composable
fun CourseList(courses: List<PackageData>, onCourseClick: (PackageData) -> Unit) {
    if (courses.isEmpty()) {
        showMessage("No course found")
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items are given by index with no key, so Compose tracks them by position in the
            // list.
            items(courses.size) { index ->
                CourseCard(
                    courses[index],
                    courses[index].imageUrl,
                    courses[index].title,
                    courses[index].subtitle1,
                    courses[index].subtitle2,
                    onCourseClick
                )

                // Skips the divider after the last entry. With three courses, dividers follow
                // index 0 and index 1 only.
                if (index != courses.size - 1) {
                    Divider(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        color = colorResource(R.color.grey_neutral_95),
                        thickness = 1.dp
                    )
                }
            }
        }
    }
}
