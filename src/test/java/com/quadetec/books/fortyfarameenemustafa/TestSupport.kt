/*
 * Helpers shared by the Robolectric tests. They pump the main looper and reset statics between
 * tests. They locate the files that downloads land in and switch the network on or off. They also
 * lay out and read RecyclerView rows, and fake a DownloadManager download from queued to done.
 * completeDownload expects its id to come from a request enqueued through downloadManager(), since
 * it looks that request up by id.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.quadetec.books.fortyfarameenemustafa.database.LibraryDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.AppState
import state.PlaybackState
import java.io.File
import java.time.Duration

/**
 * A getter rather than a stored value, so each use reads the current test's application.
 */
val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper (and so LiveData, Room callbacks and delayed posts) until condition holds. */
fun waitUntil(state: () -> String = { "" }, stepMs: Long = 10, condition: () -> Boolean) {
    // The limit is ten seconds of real time, after which check throws with the state text.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting: " + state() }
        // Each pass advances the paused looper clock by stepMs, running posts due within it. The 5
        // ms real sleep then lets worker threads, such as Room's, make progress before the
        // condition is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        Thread.sleep(5)
    }
}

/**
 * Runs only the tasks already due and does not advance the looper clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Robolectric keeps statics across tests while each test gets a fresh app and data folder. */
fun resetApp() {
    // Closing before nulling releases the previous test's database, whose files lay in that test's
    // folder; with none open this does nothing.
    LibraryDatabase.instance?.close()
    LibraryDatabase.instance = null
    AppState.playbackState = PlaybackState()
    // FileProvider caches its roots, which lie in this test's own temporary folder.
    (ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache")).clear()
}

/**
 * Gives null when no snackbar is shown in the activity's window.
 */
fun snackbarText(activity: Activity): String? =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/**
 * For example, audioFile("Urdu") is Audio/Urdu.mp3 under the app's external Music folder.
 */
fun audioFile(language: String) = File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "Audio/$language.mp3")

fun bookFile(language: String) = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Book/$language.pdf")

/**
 * Robolectric records the resource id a drawable was loaded from, so icons can be compared by id.
 */
fun drawableRes(drawable: Drawable?): Int = shadowOf(drawable).createdFromResId

fun setNetwork(connected: Boolean) {
    val cm = app.getSystemService(ConnectivityManager::class.java)
    // Fresh capabilities carry no transport. Adding Wi-Fi makes the active network count as
    // connected, while false leaves it with empty capabilities.
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (connected) {
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    }
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}

/** The detail screens' header row: download label, download icon, download button and share button. */
class Header(val text: TextView, val icon: ImageView, val download: View, val share: View)

/** Lays out the screen's list (R.id.recycler) and returns the view of the row at position. */
fun row(activity: Activity, position: Int): View {
    val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
    /**
     * Measuring unspecified and laying out at 1000 by 4000 binds the rows that fit. A position
     * past that height or out of range gives a null holder and fails at the !!.
     */
    recycler.measure(0, 0)
    recycler.layout(0, 0, 1000, 4000)
    return recycler.findViewHolderForAdapterPosition(position)!!.itemView
}

fun header(activity: Activity): Header {
    // The header is the list's first row, at position 0.
    val row = row(activity, 0)
    return Header(row.findViewById(R.id.textViewDownload), row.findViewById(R.id.imageViewDownload),
        row.findViewById(R.id.layoutDownload), row.findViewById(R.id.textViewShare))
}

fun rowTexts(activity: Activity): List<String> {
    val count = activity.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount
    // Starting at 1 skips the header, so a count of 3 reads rows 1 and 2. Rows without
    // textViewValue fall back to textViewMessage.
    return (1 until count).map {
        val row = row(activity, it)
        row.findViewById<TextView>(R.id.textViewValue)?.text?.toString()
            ?: row.findViewById<TextView>(R.id.textViewMessage).text.toString()
    }
}

/** The real DownloadManager reports a queued download as pending at once; Robolectric's reports status 0. */
@Implements(DownloadManager::class)
class PendingDownloadManager : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        // The status is set after super.enqueue has recorded the request, so a lookup by the
        // returned id then reports pending.
        shadowOf(request).setStatus(DownloadManager.STATUS_PENDING)
        return id
    }
}

fun downloadManager(): DownloadManager = app.getSystemService(DownloadManager::class.java)

fun placeFile(file: File): File {
    file.parentFile!!.mkdirs()
    // The content only makes the file exist and be non-empty.
    file.writeText("downloaded")
    return file
}

/** The file offered by the share chooser the activity opened last. */
@Suppress("DEPRECATION")
fun sharedStream(activity: Activity): Uri {
    val chooser = shadowOf(activity).nextStartedActivity
    // The check throws if the last started activity was not a chooser. The stream is then read
    // from the intent wrapped in EXTRA_INTENT.
    check(chooser.action == Intent.ACTION_CHOOSER)
    return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra(Intent.EXTRA_STREAM)!!
}

fun completeDownload(id: Long, file: File) {
    // The file is placed and the status set before the broadcast, so a receiver handling
    // ACTION_DOWNLOAD_COMPLETE finds both already done.
    placeFile(file)
    shadowOf(shadowOf(downloadManager()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
    app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
}
