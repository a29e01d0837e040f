/*
 * Checks that the dialog button layout chooses its orientation at measure time from the width it
 * is given. Two 300 px buttons fit side by side in 1000 px but not in 400 px, where the layout
 * turns vertical and puts the last-added button first. Measuring wide again must restore the
 * horizontal orientation and the original child order.
 */
package us.zoom.prism

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import us.zoom.prism.dialog.ZMPrismDialogButtonLayout

@RunWith(RobolectricTestRunner::class)
class ZMPrismDialogButtonLayoutTest {
    /**
     * The width is exact and the height unspecified, so only the width decides whether the buttons
     * fit.
     */
    private fun measure(layout: View, width: Int) = layout.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    )

    @Test
    fun buttonsStackInReverseOrderWhenTheyDoNotFitAndUnstackWhenWider() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val layout = ZMPrismDialogButtonLayout(context, null)
        val cancel = Button(context)
        val ok = Button(context)
        layout.addView(cancel, LinearLayout.LayoutParams(300, 100))
        layout.addView(ok, LinearLayout.LayoutParams(300, 100))

        // 300 + 300 = 600 fits in 1000, so the buttons stay in a row in the order they were added.
        measure(layout, 1000)
        assertEquals(LinearLayout.HORIZONTAL, layout.orientation)
        assertEquals(cancel, layout.getChildAt(0))

        // 600 exceeds 400, so the buttons stack and the ok button moves to the top.
        measure(layout, 400)
        assertEquals(LinearLayout.VERTICAL, layout.orientation)
        assertEquals(ok, layout.getChildAt(0))

        measure(layout, 1000)
        assertEquals(LinearLayout.HORIZONTAL, layout.orientation)
        assertEquals(cancel, layout.getChildAt(0))
    }
}
