/*
 * Draws a tappable, pill-shaped white bar with a thin five-colour gradient outline, holding a
 * small round avatar followed by a line of prompt text. A tap anywhere on the bar, padding
 * included, calls onClick. The avatar is the bundled drawable when no URL is given; otherwise
 * Coil's AsyncImage loads the URL.
 */
package app.compose.askme

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.res.DrawableRes
import coil.compose.AsyncImage

/**
 * Pill-shaped bar with a gradient border showing an avatar and a prompt text.
 * Falls back to a bundled avatar when [avatarUrl] is null.
 */
@Composable
fun AskMeAnythingBar(
    modifier: Modifier = Modifier,
    avatarUrl: String?,
    text: String = "Ask me anything",
    onClick: () -> Unit
) {
    // Modifier order matters here: the bottom padding comes first, so the 16dp gap sits outside
    // the pill. The clip comes before the background, so the white fill is rounded, and the
    // clickable comes after the clip, so the touch ripple stays inside the pill.
    // RoundedCornerShape(50) means 50 percent corners, which gives fully round ends.
    Box(
        modifier = modifier
            .padding(bottom = 16.dp)
            .clip(RoundedCornerShape(50))
            .background(Color.White)
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(
                    listOf(
                        Color(0xFF77D5E3),
                        Color(0xFFA6D467),
                        Color(0xFFF6BC2F),
                        Color(0xFFFFACE5),
                        Color(0xFF5868F6),
                    )
                ),
                shape = RoundedCornerShape(50)
            )
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only a null URL picks the bundled image; any non-null string goes to AsyncImage.
            if (avatarUrl == null) {
            Image(
                painterResource(DrawableRes.avatar),
                contentDescription = "User Avatar",
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            } else {
                // Both branches use the same 24dp circle, so the text does not shift when the
                // source changes. The null contentDescription leaves this image unlabelled for
                // accessibility services, unlike the fallback.
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape),
                )

            }

            // The colour is fixed to black rather than taken from the theme, so it stays readable
            // on the fixed white background.
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = Color.Black,
                    fontWeight = FontWeight.Medium
                )
            )
        }
    }
}
