/*
 * Renders one chat message row in Jetpack Compose. ChatMessageItem chooses between a
 * deleted-message placeholder and a normal message made of an avatar, a name line and a body, and
 * it hands the body to MessageText. MessageText picks one of three ways to show the text,
 * depending on whether URLs are found and whether the message carries link previews. In the last
 * case it builds a tappable annotated string. UserAvatar draws a circular badge from the sender's
 * initials or from a default drawable, and formatTime turns a Firebase Timestamp into the clock
 * text shown beside the name. No state is kept between calls, so every recomposition rebuilds from
 * the message passed in.
 */
package app.chat3

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.firebase.Timestamp
import com.galridex.reader.R
import com.galridex.reader.fragments.compose.ChatMessage
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * hideName trades the avatar for the time. When it is false, the avatar sits above the name line
 * and no time is shown. When it is true, the avatar is skipped and the formatted time follows the
 * name. The name text is drawn in both cases, and avatarUrl is passed on to UserAvatar as
 * imageUrl.
 */
@Composable
fun ChatMessageItem(
    message: ChatMessage,
    hideName: Boolean = false,
    avatarUrl: String? = ""
) {
    val isAdmin = message.isAdmin
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start
    ) {


        Column(
            modifier = Modifier
                .padding(8.dp)
        ) {
            // deleted is compared with true, so a null flag counts as not deleted and takes the
            // normal branch.
            if (message.deleted == true) {
                /**
                 * This message was deleted.
                 */
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_deleted_message),
                        contentDescription = "Delete Avatar",
                        modifier = Modifier
                            .size(22.dp)
                            .clip(CircleShape)
                            .background(Color.DarkGray),
                        contentScale = ContentScale.Crop
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "This message was deleted.",
                        style = TextStyle(
                            color = Color.DarkGray,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.manrope_regular)),
                        )
                    )
                }
                /**
                 * This message was deleted.
                 */
            } else {
                /**
                 * Normal message
                 */

                if (!hideName) {
                    // The 24dp badge is built from uname, which is the same value shown as the
                    // name text below.
                    UserAvatar(message.uname, message.uid, 24.dp, imageUrl = avatarUrl)
                }


                // Display user name and time
                Spacer(modifier = Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = message.uname, color = Color.Red, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    // The verified icon appears only for admins and sits between the name and the
                    // optional time.
                    if (isAdmin) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Icon(
                            painter = painterResource(R.drawable.ic_chat_verified_user),
                            contentDescription = "Verified Admin",
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF818AE8)
                        )
                    }
                    // The time appears only when the avatar is hidden, so a null date shows as an
                    // empty string after a 4dp gap.
                    if (hideName) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = formatTime(message.date),
                            color = Color.Gray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                }


                Spacer(modifier = Modifier.height(4.dp))

                MessageText(message)

                /**
                 * Normal message
                 */
            }
        }
    }
}

@Composable
fun MessageText(message: ChatMessage) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .padding(8.dp)
    ) {
        // Display message content
        if (extractUrls(message.txt).isEmpty()) {
            // This plain path is taken when extractUrls finds nothing, so the raw text is shown
            // unchanged with no tap handling.
            Text(
                text = message.txt,
                style = TextStyle(
                    color = Color.DarkGray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily(Font(R.font.manrope_regular)),
                )
            )
        } else {
            // When URLs are present, a non-null, non-empty linkPreviews list shows the text with
            // its URLs removed plus the preview cards. A null or empty list falls through to the
            // inline clickable-link rendering below.
            if (message.linkPreviews?.isNotEmpty() == true) {
                val mupText = message.linkPreviews?.firstOrNull()
                val messageText = removeUrls(message.txt)

                // If the message held only URLs, the stripped text is blank and no empty Text is
                // emitted, which leaves just the cards.
                if (!messageText.isBlank()) {
                    Text(
                        text = messageText,
                        style = TextStyle(
                            color = Color.DarkGray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.manrope_regular))
                        )
                    )
                }

                // Every preview in the list gets its own card, not just the first, and each card
                // is preceded by an 8dp gap.
                message.linkPreviews?.let { mup ->
                    mup.forEach {
                        Spacer(modifier = Modifier.height(8.dp))
                        LinkPreviewCard(it)
                    }
                }
            } else {
                val text = message.txt
                val annotatedString = buildAnnotatedString {
                    val urlPattern = android.util.Patterns.WEB_URL
                    val matcher = urlPattern.matcher(text)
                    var lastIndex = 0

                    while (matcher.find()) {
                        val startIndex = matcher.start()
                        val endIndex = matcher.end()
                        val url = matcher.group()

                        append(text.substring(lastIndex, startIndex))

                        // The annotation is pushed before the style, and the two pops close the
                        // style and then the annotation. Both must be popped so that the tagged
                        // range covers exactly the URL characters; otherwise the following plain
                        // text would also be blue and tappable.
                        pushStringAnnotation(tag = "URL", annotation = url)
                        pushStyle(SpanStyle(color = Color.Blue))
                        append(url)
                        pop()
                        pop()

                        lastIndex = endIndex
                    }

                    // When the text ends with a URL, lastIndex equals the length and nothing more
                    // is appended. When there was no match, the whole text is appended here.
                    if (lastIndex < text.length) {
                        append(text.substring(lastIndex))
                    }
                }

                // offset is the index of the tapped character. Querying with start equal to end
                // returns only annotations whose range contains that character, so a tap on plain
                // text finds nothing and does nothing.
                ClickableText(
                    text = annotatedString,
                    style = TextStyle(
                        color = Color.DarkGray,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily(Font(R.font.manrope_regular))
                    ),
                    onClick = { offset ->
                        annotatedString.getStringAnnotations(tag = "URL", start = offset, end = offset)
                            .firstOrNull()
                            ?.let { annotation ->
                                val url = annotation.item.let { if (Uri.parse(it).scheme.isNullOrEmpty()) "https://$it" else it }
                                // The tagged text is handed to ACTION_VIEW as matched, with a
                                // scheme added when the matched text has none.
                                try {
                                    // If no installed app handles the VIEW intent, the exception
                                    // is caught and the tap has no visible effect.
                                    ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                    }
                )
            }
        }
    }


}

/**
 * Draws a circle of the given size with a dark gray background. A non-empty name with hideImage
 * false shows up to two red initials; in every other case the default avatar drawable fills the
 * circle.
 */
@Composable
fun UserAvatar(
    name: String?, uid: String?, size: Dp, hasStories: Boolean = false,
    hideImage: Boolean = false, imageUrl: String? = ""
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Color.DarkGray)
    ) {
        if (!name.isNullOrEmpty() && !hideImage) {
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(Color.DarkGray),
                contentAlignment = Alignment.Center
            ) {
                if (!name.isNullOrEmpty()) {
                    // Splitting on single spaces can yield empty pieces, and these are filtered
                    // out. For "ada  lovelace" the pieces are "ada", "", and "lovelace", which
                    // gives "AL". For "mary ann lee" the result is "MAL", which take(2) then cuts
                    // to "MA".
                    val initials = name.split(" ")
                        .filter { it.isNotEmpty() }
                        .mapNotNull { it.firstOrNull()?.uppercaseChar()?.toString() }
                        .joinToString("")
                    androidx.compose.material3.Text(
                        text = initials.take(2), fontSize = 10.sp, color = Color.Red, fontWeight = FontWeight.Black
                    )
                } else {
                    Image(
                        painter = painterResource(R.drawable.avatar),
                        contentDescription = "Default Avatar",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        } else {
            // This branch is reached when the name is null or empty or when hideImage is true, and
            // both sub-branches draw the same default drawable.
            if (!hideImage) {
                Image(
                    painter = painterResource(R.drawable.avatar),
                    contentDescription = "Default Avatar",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.avatar),
                    contentDescription = "Default Avatar",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

    }
}

/**
 * Formats a timestamp as a 12-hour clock with an AM/PM marker in the device locale, so 14:05
 * becomes "02:05 PM" in an English locale. A null timestamp gives an empty string. A new
 * SimpleDateFormat is made on each call because that class is not thread-safe to share.
 */
fun formatTime(timestamp: Timestamp?): String {
    val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
    return timestamp?.toDate()?.let { sdf.format(it) } ?: ""
}
