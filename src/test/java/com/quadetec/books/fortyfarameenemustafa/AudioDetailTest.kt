/*
 * Drives AudioDetailActivity under Robolectric, starting from one seeded audio. It covers the
 * detail rows and screen-on setting, download, cancel and completion, delete with undo, sharing,
 * and the offline refusal. Each test seeds the database, opens the screen by media id, and waits
 * for the model to load before touching views. The header helper gives the header's label,
 * download button and share button. Download ids are read back from DownloadPrefs under the
 * audio's bare id to check what the screen stored.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.WindowManager
import app.data.entity.AudioEntity
import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity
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
import viewmodels.AudioViewModel
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PendingDownloadManager::class])
class AudioDetailTest {
    /**
     * The queued request's uri is checked against this.
     */
    private val url = "https://example.invalid/audio/52113.mp3"

    /**
     * Runs after every test, failed ones included.
     */
    @After
    fun tearDown() = resetApp()

    /**
     * single() throws unless the table holds exactly this one audio, and the id used comes back
     * from the database.
     */
    private fun open(): AudioDetailActivity {
        val id = runBlocking {
            val audios = AudioViewModel(app)
            // 3725 s is 1 h 2 min 5 s, expected below as 01:02:05; 23642.48 / 1024 is about 23.09,
            // expected as 23.09 MB.
            audios.insert(AudioEntity(1001, "Urdu", "Haji Ameen", 3725L, 23642.48f, url))
            audios.getAll().single().id
        }
        // The screen takes the audio's id from arg_media_id.
        val intent = Intent(app, AudioDetailActivity::class.java).setAction("action_main").putExtra("arg_media_id", id)
        val activity = Robolectric.buildActivity(AudioDetailActivity::class.java, intent).setup().get()
        // The model loads in the background; views read before the ids match would still show the
        // default model.
        waitUntil { activity.audioModel.id == id }
        // Runs queued main-looper work so the list is bound before the caller asserts.
        idle()
        return activity
    }

    @Test
    fun showsDetailRowsAndKeepsScreenOn() {
        // commit writes synchronously, so the setting is in place before the screen is created and
        // reads it.
        DownloadPrefs.getPreferences(app).edit().putString("pref_awake", "awake_yes").commit()
        val activity = open()
        // Rows in order: artist, kind, language, size, duration.
        assertEquals(listOf("Haji Ameen", "Audio Book", "Urdu", "23.09 MB", "01:02:05"), rowTexts(activity))
        // No file and no stored id, so the button offers a download.
        assertEquals("Download", header(activity).text.text.toString())
        // Keep-screen-on follows from the awake_yes setting.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // While loading, the one message row shows its text when clicked.
        activity.populateList(true)
        row(activity, 0).performClick()
        idle()
        assertEquals("Connecting to server, please wait!", snackbarText(activity))
    }

    @Test
    fun downloadQueuesThenCancelsAndCompletes() {
        // Downloads are refused offline, as the last test checks.
        setNetwork(true)
        val activity = open()
        val header = header(activity)
        header.download.performClick()
        // The id is stored under the audio's id with no prefix; -1 means nothing is stored.
        val id = DownloadPrefs.getDownloadId(app, activity.audioModel.id.toString(), -1L)
        // The inner shadow yields the queued Request; the outer one exposes its uri and
        // destination.
        val request = shadowOf(shadowOf(downloadManager()).getRequest(id))
        assertEquals(Uri.parse(url), request.uri)
        // The destination file is named after the audio's language.
        assertEquals(Uri.fromFile(audioFile("Urdu")), request.destination)
        assertEquals("Cancel", header.text.text.toString())

        // A click while queued cancels and removes the stored id, so the default -1 comes back.
        header.download.performClick()
        assertEquals("Download", header.text.text.toString())
        assertEquals(-1L, DownloadPrefs.getDownloadId(app, activity.audioModel.id.toString(), -1L))

        header.download.performClick()
        val second = DownloadPrefs.getDownloadId(app, activity.audioModel.id.toString(), -1L)
        // completeDownload is given the new request's id, not the cancelled one.
        completeDownload(second, audioFile("Urdu"))
        idle()
        // The header is looked up again from the list after completion.
        assertEquals("Delete", header(activity).text.text.toString())

        // Android hands a receiver registered by an activity that activity as its context; Robolectric does not.
        activity.downloadClickedReceiver.onReceive(activity, Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED))
        // A notification click opens the system downloads view.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun deleteIsUndoneOrDoneOnDismissal() {
        // Placed before opening, so the screen starts in the downloaded state.
        val file = placeFile(audioFile("Urdu"))
        val activity = open()
        var header = header(activity)
        assertEquals("Delete", header.text.text.toString())

        // The label changes at once, but the file stays while the snackbar offers undo.
        header.download.performClick()
        idle()
        assertEquals("Audio removed!", snackbarText(activity))
        assertEquals("Download", header.text.text.toString())
        // The snackbar's action undoes the delete, and the file is still there.
        activity.window.decorView.findViewById<android.view.View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertTrue(file.exists())
        assertEquals("Delete", header.text.text.toString())

        header = header(activity)
        header.download.performClick()
        // Advancing 5 s lets the snackbar time out, and its dismissal is what deletes the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(file.exists())
        assertEquals("Download", header.text.text.toString())
    }

    @Test
    fun shareRefusesBeforeDownloadAndOffersTheFileAfter() {
        setNetwork(true)
        val activity = open()
        // Sharing before any file exists is refused with a snackbar.
        header(activity).share.performClick()
        idle()
        assertEquals("Please download this audio first.", snackbarText(activity))

        placeFile(audioFile("Urdu"))
        // The player going idle leaves the loaded audio to share.
        activity.setState("state_idle")
        // The file is offered as a content URI under the app's provider authority, with a path
        // ending in the file name.
        header(activity).share.performClick()
        val stream = sharedStream(activity)
        assertEquals("com.quadetec.books.fortyfarameenemustafa.provider", stream.authority)
        assertTrue(stream.path!!.endsWith("/Urdu.mp3"))
    }

    @Test
    fun downloadWithoutNetworkIsRefused() {
        // Offline, a click shows a snackbar and stores no download id.
        setNetwork(false)
        val activity = open()
        header(activity).download.performClick()
        idle()
        assertEquals("No Internet Connection!", snackbarText(activity))
        assertEquals(-1L, DownloadPrefs.getDownloadId(app, activity.audioModel.id.toString(), -1L))
    }
}
