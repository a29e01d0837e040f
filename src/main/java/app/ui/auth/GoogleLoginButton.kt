/*
 * A full-width, 48dp tall white tappable box with a rounded slate border; it shows the given
 * drawable centered and calls onClick when tapped.
 */
package app.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.R

@Composable
fun GoogleLoginButton(
    modifier : Modifier = Modifier,
    icon:Int,
    onClick:()->Unit
    ){
    // The background comes before the border and has no clip, so it fills the plain rectangle
    // while the border follows 8dp rounded corners; the clickable region covers the same 48dp box.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .height(48.dp)
            .border(width = 1.dp , color = colorResource(id = R.color.slate_stroke),shape = RoundedCornerShape(8.dp))
             .clickable {
                 onClick()
             },
        contentAlignment = Alignment.Center
    ){
        Image(
            painter = painterResource(id = icon),
            contentDescription = "Google Login Button"
        )
    }
}
