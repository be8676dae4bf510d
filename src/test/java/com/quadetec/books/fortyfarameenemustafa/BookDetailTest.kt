/*
 * Drives BookDetailActivity under Robolectric, starting from one seeded book. It covers the rows,
 * the download cycle with undoable delete, sharing, and the fab that opens the book. Book
 * downloads are stored under book_ plus the id, while an audio download uses the bare id; one test
 * checks that a pending audio download under the same number is left alone. The fab's action runs
 * only after its press animation, so every press advances the main looper.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.entity.BookEntity
import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.CustomReaderActivity
import downloads.DownloadPrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import viewmodels.BookViewModel
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PendingDownloadManager::class])
class BookDetailTest {
    /**
     * The queued request's uri is checked against this.
     */
    private val url = "https://example.invalid/books/244-1.pdf"

    @After
    fun tearDown() = resetApp()

    /**
     * single() throws unless the table holds exactly this book; the id is read back from the
     * database.
     */
    private fun open(): BookDetailActivity {
        val id = runBlocking {
            val books = BookViewModel(app)
            // 9219.22 / 1024 is about 9.00, expected below as 9.00 MB, and 90 is expected as the
            // page row.
            books.insert(BookEntity(1, "Hindi", 0, 90, 9219.22f, url))
            books.getAll().single().id
        }
        // Unlike the audio screen's intent, this one sets no action.
        val intent = Intent(app, BookDetailActivity::class.java).putExtra("arg_book_id", id)
        val activity = Robolectric.buildActivity(BookDetailActivity::class.java, intent).setup().get()
        waitUntil { activity.bookModel.id == id }
        idle()
        return activity
    }

    private fun pressFab(activity: BookDetailActivity) {
        activity.binding.fab.performClick()
        // A second of looper time covers the 100 ms press animation, so its end action has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun showsBookRows() {
        val activity = open()
        assertEquals(listOf("Maulana Ilyas Attar Qadri", "Hindi", "90", "9.00 MB"), rowTexts(activity))
    }

    @Test
    fun downloadCancelCompleteAndDeleteWithUndo() {
        setNetwork(true)
        val activity = open()
        // An audio with the same id is downloading: its request is the audio screen's, not this book's.
        val audioKey = activity.bookModel.id.toString()
        // Queued straight on the download manager, without going through the screen.
        val audioDownload = downloadManager().enqueue(DownloadManager.Request(Uri.parse("https://example.invalid/a.mp3")))
        DownloadPrefs.putDownloadId(app, audioKey, audioDownload)
        val header = header(activity)
        // Redrawn after the audio's id was stored, the button must still read Download.
        activity.updateDownloadButton(header.text, header.icon)
        assertEquals("Download", header.text.text.toString())
        header.download.performClick()
        // Book downloads live under this prefixed key.
        val key = "book_${activity.bookModel.id}"
        val request = shadowOf(shadowOf(downloadManager()).getRequest(DownloadPrefs.getDownloadId(app, key, -1L)))
        assertEquals(Uri.parse(url), request.uri)
        // Saved as a file named after the book's language.
        assertEquals(Uri.fromFile(bookFile("Hindi")), request.destination)
        assertEquals("Cancel", header.text.text.toString())
        header.download.performClick()
        assertEquals("Download", header.text.text.toString())
        // Cancelling the book removes only its own key; the audio's id is untouched.
        assertEquals(audioDownload, DownloadPrefs.getDownloadId(app, audioKey, -1L))

        header.download.performClick()
        // The new request is completed with the book's file.
        completeDownload(DownloadPrefs.getDownloadId(app, key, -1L), bookFile("Hindi"))
        idle()
        // The header is looked up afresh after completion.
        val done = header(activity)
        assertEquals("Delete", done.text.text.toString())
        done.download.performClick()
        idle()
        assertEquals("Book removed!", snackbarText(activity))
        // The snackbar action undoes the delete: the file stays and the label returns to Delete.
        activity.window.decorView.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertTrue(bookFile("Hindi").exists())
        assertEquals("Delete", done.text.text.toString())
        done.download.performClick()
        // With no undo, the snackbar times out within 5 s and its dismissal deletes the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(bookFile("Hindi").exists())
        assertEquals("Download", done.text.text.toString())
    }

    @Test
    fun shareAndOpenRefuseBeforeDownloadAndWorkAfter() {
        val activity = open()
        header(activity).share.performClick()
        idle()
        assertEquals("Please download this book first.", snackbarText(activity))
        // Lets the share snackbar time out first, so the text read after the press comes from the
        // fab's own snackbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        pressFab(activity)
        assertEquals("Please download this book first.", snackbarText(activity))
        // A refused press starts nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        placeFile(bookFile("Hindi"))
        header(activity).share.performClick()
        assertEquals("com.quadetec.books.fortyfarameenemustafa.provider", sharedStream(activity).authority)

        // With reader_external true, the fab opens the in-app reader for this book's id.
        DownloadPrefs.setFlag(app, "reader_external", true)
        pressFab(activity)
        val reader = shadowOf(activity).nextStartedActivity
        assertEquals(CustomReaderActivity::class.java.name, reader.component!!.className)
        assertEquals(activity.bookModel.id, reader.getIntExtra("arg_book_id", 0))

        // With it false, the fab asks another app to view the file through the app's provider.
        DownloadPrefs.setFlag(app, "reader_external", false)
        pressFab(activity)
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("com.quadetec.books.fortyfarameenemustafa.provider", viewer.data!!.authority)

        // With no PDF viewer installed, a dialog says so.
        shadowOf(app).checkActivities(true)
        // checkActivities(true) makes Robolectric fail any started intent that no activity
        // resolves, which stands for a device with no viewer.
        pressFab(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No application is found to view PDF file.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }
}
