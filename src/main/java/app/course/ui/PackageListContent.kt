/*
 * Renders a list of packages with Jetpack Compose, or an empty-state message when there are none.
 * packageList is the entry point. For an empty list it calls showMessage. Otherwise it builds a
 * LazyColumn that calls packageItem for each PackageData and draws a Divider between neighbours.
 * packageItem shows a cover card, a bold title and up to two subtitle lines, and reports a tap by
 * passing its PackageData back through onPackageClick, the only link between the list and its
 * caller.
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.galridex.reader.utility.ImagePickerHelper
import resources.ColorRes
import resources.DrawableRes
import resources.FontRes
import unnamed.PackageData

/**
 * Fills all available space and centres an icon above the message, so the empty state sits where
 * the list would have been. The message is cut to one line with an ellipsis, so a long string
 * cannot grow the layout.
 */
@Composable
fun showMessage(message: String) {

    Column(
        modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(DrawableRes.ic_course_search_empty),
            contentDescription = null,
            modifier = Modifier.wrapContentHeight().wrapContentHeight().padding(
                start = 0.0.dp,
                top = 2.0.dp,
                end = 0.0.dp,
                bottom = 0.0.dp
            ),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(16.0.dp))



        Text(
            text = message,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}


/**
 * Draws one list row. The title, subtitle1 and subtitle2 arguments are the texts shown, while the
 * cover is fetched using fields of detail. A tap anywhere in the row hands the same detail object
 * back to onPackageClick.
 */
@Composable
fun packageItem(
    detail: PackageData,
    imageUrl: String,
    title: String,
    subtitle1: String,
    subtitle2: String,
    onPackageClick: (PackageData) -> Unit
) {

    // Random drawable shown while the cover loads and when loading fails
    val placeholder = remember(detail.id) { placeholderIcons.random() }

    // Padding comes before clickable in the chain, so the outer 8 dp border lies outside the touch
    // area and only the inner content responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(
            8.0.dp
        ).clickable {
            onPackageClick.invoke(detail)
        },
        verticalAlignment = Alignment.CenterVertically
    ) {


        // The card is fixed at 132 by 88 dp, and its 8 dp end padding is inside that width. The
        // cover is therefore about 124 dp wide, and the padding serves as the gap before the text
        // column.
        Card(
            modifier = Modifier.width(132.0.dp).height(88.0.dp).padding(
                end = 8.0.dp
            ),
            shape = RoundedCornerShape(8.0.dp),
            elevation = 4.0.dp
        ) {
            // Coil loads the cover asynchronously from a URL built from detail.id and
            // detail.coverVersion. The remembered placeholder is used both while loading and on
            // error, so a failed load looks the same as a pending one.
            Image(
                painter = rememberAsyncImagePainter(
                    model = ImagePickerHelper.buildCourseCoverUrl(detail.id, detail.coverVersion),
                    placeholder = painterResource(placeholder),
                    error = painterResource(placeholder)
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // weight(1f) gives this column all the width left after the fixed card, so long text wraps
        // or ellipsizes instead of widening the row.
        Column(
            modifier = Modifier.weight(1.0f)
        ) {

            // Allows at most two lines, so with a 20 sp line height the title takes at most 40 sp
            // of height.
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyle(
                    color = colorResource(
                        ColorRes.black
                    ),
                    fontSize = 16.0.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily(
                        androidx.compose.ui.text.font.Font(
                            FontRes.manrope_bold,
                            weight = FontWeight.Bold
                        )
                    ),
                    letterSpacing = 0.015.em,
                    lineHeight = 20.0.sp,
                    textAlign = TextAlign.Start
                )
            )

            // An empty subtitle1 drops both this text and its 4 dp spacer, so the title sits
            // directly above the 8 dp gap. The subtitle2 row below has no such check and is always
            // drawn.
            if (subtitle1.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.0.dp))
                Text(
                    text = subtitle1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = colorResource(
                            ColorRes.colorLibraryItemTextSubtitles
                        ),
                        fontSize = 12.0.sp,
                        fontFamily = FontFamily(
                            androidx.compose.ui.text.font.Font(
                                FontRes.manrope_bold,
                                weight = FontWeight.Bold
                            )
                        ),
                        letterSpacing = 0.015.em,
                        lineHeight = 18.0.sp,
                        textAlign = TextAlign.Start
                    )
                )
            }

            Spacer(modifier = Modifier.height(8.0.dp))

            Row(
                modifier = Modifier.padding(
                    start = 0.0.dp,
                    top = 0.0.dp,
                    end = 0.0.dp,
                    bottom = 0.0.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and the 4 dp spacer come before subtitle2, so they appear even when
                // that string is empty.
                Image(
                    painter = painterResource(
                        DrawableRes.ic_package_search
                    ),
                    contentDescription = null,
                    modifier = Modifier.wrapContentHeight().wrapContentHeight().padding(
                        start = 0.0.dp,
                        top = 2.0.dp,
                        end = 0.0.dp,
                        bottom = 0.0.dp
                    ),
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(4.0.dp))
                Text(
                    text = subtitle2,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = colorResource(
                            ColorRes.colorLibraryItemTextSubtitles
                        ),
                        fontSize = 12.0.sp,
                        fontFamily = FontFamily(
                            androidx.compose.ui.text.font.Font(
                                FontRes.manrope_bold,
                                weight = FontWeight.Bold
                            )
                        ),
                        letterSpacing = 0.015.em,
                        lineHeight = 18.0.sp,
                        textAlign = TextAlign.Start
                    )
                )
            }
        }
    }
}

@Composable
fun packageList(
    packages: List<PackageData>,
    onPackageClick: (PackageData) -> Unit
) {

    // Shows the message in place of the whole list, with fixed text that callers cannot change.
    if (packages.isEmpty()) {
        showMessage("No package found")
    } else {
        // contentPadding puts 8 dp around the whole list, and spacedBy puts 8 dp between items.
        // Each item holds a row plus its divider, so that gap falls after the divider.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.0.dp),
            verticalArrangement = Arrangement.spacedBy(
                8.0.dp
            )
        ) {
            // Items are addressed by index with no key, so Compose tracks them by position. A
            // different package landing in the same slot gets a fresh placeholder, because the
            // remember in packageItem is keyed by detail.id.
            items(packages.size) { index ->
                val detail = packages[index]

                packageItem(
                    detail,
                    imageUrl = detail.imageUrl,
                    title = detail.title,
                    subtitle1 = detail.subtitle1,
                    subtitle2 = detail.subtitle2,
                    onPackageClick = onPackageClick
                )
                // Skips the divider for the last index. With three packages, dividers follow
                // indexes 0 and 1 only.
                if (index != packages.size - 1)
                    Divider(
                        modifier = Modifier.fillMaxWidth().padding(
                            8.0.dp
                        ),
                        color = colorResource(
                            ColorRes.grey_neutral_95
                        ),
                        thickness = 1.0.dp
                    )
            }
        }
    }
}
