package dates

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as shown over an opened image: "05 Jan 2024, 09:00 AM". */
object DateFormatter {
    fun format(date: Date): String = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date)
}
