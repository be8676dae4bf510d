/*
 * Formats numbers for display with Locale.US, so the decimal point is a dot on every device.
 */
package app.util

import java.util.Locale

object FormatUtils {
    /** Sizes are stored in kilobytes: 2861.68 gives "2.79 MB", 512.0 gives "512.00 KB". */
    fun getSizeString(size: Float): String =
        if (size >= 1024f) String.format(Locale.US, "%.2f MB", size / 1024f)
        else String.format(Locale.US, "%.2f KB", size)

    /**
     * Pads to two digits: 5 gives "05", and 12 stays "12".
     */
    fun twoDigits(value: Int): String = String.format(Locale.US, "%02d", value)
}
