/*
 * Full-screen picker that lists email addresses as chips, lets the user mark one, and hands the
 * marked address to onClick when the bottom button is pressed. A flag read from SessionUtility
 * chooses which pair of heading and message strings is shown; it does not change how selection
 * works. The selected position is the only state: an index into emailsList that each chip reads to
 * decide its checked look and writes when tapped. onBackPress is called only from the back arrow
 * image at the top.
 */
package app.ui.auth

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import com.galridex.reader.utility.SessionUtility

@Composable
fun EmailChooser(
    onClick:(email: String)->Unit,
    emailsList: List<String>,
    onBackPress:()->Unit
){
    // The context is cast to Activity and then used both to get the SessionUtility instance and
    // for every getString call below.
    val context = LocalContext.current as Activity
    val sessionUtility = SessionUtility.getInstance(context)
    val isPrimaryEmail = sessionUtility.shouldChoosePrimaryEmail()

    // rememberSaveable keeps the index across recreation such as rotation, and starting at 0 means
    // the first address is already selected before any tap.
    val selectedIndex = rememberSaveable {
        mutableIntStateOf(0)
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_back_new),
                contentDescription = "back arrow",
                modifier = Modifier.clickable { onBackPress() }
            )

            Spacer(modifier = Modifier.size(32.dp))
            Text(
                text = context.getString(if(isPrimaryEmail) R.string.choose_primary_email else  R.string.multiple_emails_detected),
                color = Color.White,
                style = TextStyle(
                    fontSize = 24.sp,
                    fontWeight = FontWeight(800),
                    fontFamily = FontFamily(Font(R.font.manrope_bold))

                )
            )
            Spacer(modifier = Modifier.size(24.dp))
            Text(
                text = context.getString(if(isPrimaryEmail)R.string.choose_email_msg else  R.string.carefully_select_one_email_you_like_to_continue_using),
                color = Color.White,
                style = TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = FontFamily(Font(R.font.manrope_bold))

                )
            )
            Spacer(modifier = Modifier.size(24.dp))

            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Items are identified by position, so each click handler captures the index
                // rather than the address string.
                items(emailsList.size) { item ->
                    val email = emailsList[item]
                    // Tapping the chip at index 2 sets the index to 2; on recomposition that chip
                    // becomes checked with the selected_white_color background, and every other
                    // chip turns plain white with its radio cleared.
                    ChoiceChip(
                        modifier = Modifier
                            .clickable { selectedIndex.intValue = item }
                            .fillMaxWidth()
                            .border(
                                width = 2.dp,
                                shape = RoundedCornerShape(4.dp),
                                color = colorResource(id = R.color.stroke_blue_color)
                            )
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                color = if (item == selectedIndex.intValue) colorResource(id = R.color.selected_white_color) else Color.White
                            )
                            .padding(12.dp),
                        text = email,
                        checked = item == selectedIndex.intValue
                    )
                }
            }
            // The weighted spacer takes whatever height the Column has left over, which pushes the
            // button toward the bottom edge below the list.
            Spacer(modifier = Modifier.weight(1f))
            // The index is read when the button is pressed, so it sends whichever address is
            // checked at that moment, for example emailsList[2] after the tap above; tapping a
            // chip alone never calls onClick.
            Button(
                onClick = { onClick(emailsList[selectedIndex.intValue]) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .border(
                        width = 1.dp,
                        shape = RoundedCornerShape(8.dp),
                        color = colorResource(id = R.color.stroke_blue_color)
                    )
                    .clip(RoundedCornerShape(8.dp))
                    .background(color = colorResource(id = R.color.stroke_blue_color)),
                content = {
                    Text(
                        text = context.getString(R.string.use_this_email),
                        modifier = Modifier.align(Alignment.CenterVertically),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily(Font(R.font.manrope_regular))
                        )
                    )
                }
            )
            Spacer(modifier = Modifier.size(24.dp))
        }
    }

}
