/*
 * Renders a scrolling list of content categories. Each category shows a bold title, up to three of
 * its entries and, when it holds more than three, a "View all" link. showCategories sets up the
 * LazyColumn, addCategoryItems drops categories with empty item lists and registers one lazy item
 * per remaining category, and renderCategory draws that item by branching on the ContentItem
 * subtype. Clicks go back to the caller through the callbacks: chapter rows use
 * onChapterItemClick, package and course entries share onItemClick, and the link hands the whole
 * category to onViewAllClick.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R
import app.course.ui.ChapterItem
import app.course.ui.CourseCard
import app.course.ui.packageItem

@Composable
fun showCategories(
    categories: List<ContentItem>,
    onViewAllClick: (ContentItem) -> Unit,
    onItemClick: (PackageData) -> Unit,
    onChapterItemClick: (ChapterData) -> Unit
) {
    // The 16dp spacing applies between categories only; rows inside one category are separated by
    // the dividers drawn in renderCategory.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        addCategoryItems(
            categories = categories,
            onChapterItemClick = onChapterItemClick,
            onItemClick = onItemClick,
            onViewAllClick = onViewAllClick
        )
    }
}

/**
 * This is an extension on LazyListScope so it can run inside the LazyColumn content lambda. It
 * only registers items and composes nothing itself.
 */
private fun LazyListScope.addCategoryItems(
    categories: List<ContentItem>,
    onChapterItemClick: (ChapterData) -> Unit,
    onItemClick: (PackageData) -> Unit,
    onViewAllClick: (ContentItem) -> Unit
) {
    // Because this when is used as a value and has no else branch, it must cover every ContentItem
    // subtype. The same holds for the title, row and count branches in renderCategory.
    categories.forEach { category ->
        // Skip empty categories
        val isEmpty = when (category) {
            is ContentItem.Chapter -> category.items.isEmpty()
            is ContentItem.Package -> category.items.isEmpty()
            is ContentItem.Course -> category.items.isEmpty()
        }
        
        if (!isEmpty) {
            // Each category becomes a single lazy item, so all of its rows scroll as one unit. No
            // key is given, so items are tracked by position.
            item {
                renderCategory(
                    category = category,
                    onChapterItemClick = onChapterItemClick,
                    onItemClick = onItemClick,
                    onViewAllClick = onViewAllClick
                )
            }
        }
    }
}

@Composable
private fun LazyItemScope.renderCategory(
    category: ContentItem,
    onChapterItemClick: (ChapterData) -> Unit,
    onItemClick: (PackageData) -> Unit,
    onViewAllClick: (ContentItem) -> Unit
) {
    // Category title
    Text(
        text = when (category) {
            is ContentItem.Chapter -> category.title
            is ContentItem.Package -> category.title
            is ContentItem.Course -> category.title
        },
        style = TextStyle(
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.padding(bottom = 8.dp)
    )
    
    // Render first 3 items based on category type
    when (category) {
        is ContentItem.Chapter -> {
            // take(3) caps the rows shown. With 5 chapters, indexes 0 to 2 are drawn and the other
            // 2 are reachable only through "View all".
            category.items.take(3).forEachIndexed { index, item ->
                ChapterItem(
                    detail = item,
                    itemType = item.itemType,
                    title = item.title,
                    subtitle1 = item.subtitle1,
                    subtitle2 = item.subtitle2,
                    onChapterClick = onChapterItemClick
                )
                
                // The test is on the index, not on how many rows are shown. Three rows get
                // dividers after rows 0 and 1, and a single row still gets one after it.
                if (index < 2) {
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        color = colorResource(R.color.grey_neutral_95),
                        thickness = 1.dp,
                        startIndent = 0.dp
                    )
                }
            }
        }
        is ContentItem.Package -> {
            // Package rows follow the same three-row cap and divider rule as chapters and report
            // clicks through onItemClick.
            category.items.take(3).forEachIndexed { index, item ->
                packageItem(
                    detail = item,
                    imageUrl = item.imageUrl,
                    title = item.title,
                    subtitle1 = item.subtitle1,
                    subtitle2 = item.subtitle2,
                    onPackageClick = onItemClick
                )
                
                if (index < 2) {
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        color = colorResource(R.color.grey_neutral_95),
                        thickness = 1.dp,
                        startIndent = 0.dp
                    )
                }
            }
        }
        is ContentItem.Course -> {
            // Course cards pass onItemClick as onCourseClick, the same callback the package rows
            // receive.
            category.items.take(3).forEachIndexed { index, item ->
                CourseCard(
                    detail = item,
                    imageUrl = item.imageUrl,
                    title = item.title,
                    subtitle1 = item.subtitle1,
                    subtitle2 = item.subtitle2,
                    onCourseClick = onItemClick
                )
                
                if (index < 2) {
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        color = colorResource(R.color.grey_neutral_95),
                        thickness = 1.dp,
                        startIndent = 0.dp
                    )
                }
            }
        }
    }
    
    // Show "View All" if more than 3 items
    val itemCount = when (category) {
        is ContentItem.Chapter -> category.items.size
        is ContentItem.Package -> category.items.size
        is ContentItem.Course -> category.items.size
    }
    
    // The test is strictly greater than 3. A category with exactly 3 entries shows them all and no
    // link, while with 4 entries one is hidden and the link appears.
    if (itemCount > 3) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The clickable modifier sits on the Text, so only the text's own bounds respond, not
            // the full-width Box. The click passes the whole category, not a single entry.
            Text(
                text = "View all",
                color = colorResource(R.color.colorPrimary),
                modifier = Modifier.clickable { onViewAllClick(category) }
            )
        }
    }
}
