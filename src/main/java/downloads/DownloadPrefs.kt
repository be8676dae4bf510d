/*
 * Reads and writes flags, strings and download ids in one private preferences file named after the
 * package, the same file the platform's default preferences use. Every write goes through apply,
 * so the value is visible in memory at once and reaches disk in the background. A download id
 * stored with putDownloadId is read back with getDownloadId and cleared with remove on the same
 * key.
 */
package downloads

import android.content.Context
import android.content.SharedPreferences

/** The app's preferences; download ids are stored under the audio's or book's id. */
object DownloadPrefs {
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean = getPreferences(context).getBoolean(key, defValue)

    @JvmStatic
    fun setFlag(context: Context, key: String, value: Boolean) = getPreferences(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getString(context: Context, key: String, defValue: String): String? = getPreferences(context).getString(key, defValue)

    @JvmStatic
    fun getDownloadId(context: Context, key: String, defValue: Long): Long = getPreferences(context).getLong(key, defValue)

    @JvmStatic
    fun putDownloadId(context: Context, key: String, id: Long) = getPreferences(context).edit().putLong(key, id).apply()

    @JvmStatic
    fun remove(context: Context, key: String) = getPreferences(context).edit().remove(key).apply()
}
