package fonts

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** The app's fonts (res/font) as typefaces. */
object TypefaceLoader {
    @JvmStatic
    fun getTypeface(context: Context, fontRes: Int): Typeface? = ResourcesCompat.getFont(context, fontRes)
}
