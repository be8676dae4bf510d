/*
 * Plays a generated local audio file through PlayerService with the real ExoPlayer under
 * Robolectric. It checks the fab, the shared AppState, the foreground notification and that
 * notification's intents. Before each test a service is set up and registered as the answer to
 * binding, so the detail screen's bind connects to it. Each test then opens the screen and waits
 * for both the audio and the service. The last test writes no file and turns the network off to
 * check the refusal.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import app.data.entity.AudioEntity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.PlayerActivity
import com.quadetec.books.fortyfarameenemustafa.services.PlayerService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.AppState
import viewmodels.AudioViewModel
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private lateinit var service: PlayerService

    @Before
    fun bindService() {
        // Robolectric connects a bound service only when told which one answers the binding.
        service = Robolectric.setupService(PlayerService::class.java)
        // onBind(null) yields the binder the screen receives on connecting.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), service.onBind(null))
    }

    @After
    fun tearDown() {
        // The player is released before the app is reset, so no playback outlives the test.
        service.releasePlayer()
        resetApp()
    }

    private fun open(): AudioDetailActivity {
        val id = runBlocking {
            val audios = AudioViewModel(app)
            audios.insert(AudioEntity(1001, "Urdu", "Haji Ameen", 60L, 512f, "https://example.invalid/a.mp3"))
            audios.getAll().single().id
        }
        val intent = Intent(app, AudioDetailActivity::class.java).setAction("action_main").putExtra("arg_media_id", id)
        val activity = Robolectric.buildActivity(AudioDetailActivity::class.java, intent).setup().get()
        // playerService turns non-null once the bind connects.
        waitUntil { activity.audioModel.id == id && activity.playerService != null }
        return activity
    }

    /** A minute of 8 kHz mono silence; ExoPlayer goes by the content, not by the .mp3 name. */
    private fun writeWav(file: File) {
        // 8000 samples a second at 2 bytes each (mono, 16-bit) for 60 s gives 960000 bytes of
        // data.
        val data = 8000 * 2 * 60
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // 44-byte PCM WAV header. The RIFF size 36 + data covers all but the first 8 bytes. The
        // 16-byte fmt chunk holds format 1, 1 channel, 8000 Hz, 16000 bytes a second (8000 × 2),
        // block align 2 and 16 bits. The data chunk's length follows.
        header.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        // The audio directory may not exist yet.
        file.parentFile!!.mkdirs()
        // All-zero samples are silence.
        file.writeBytes(header.array() + ByteArray(data))
    }

    @Test
    fun fabPlaysTheLocalFileInTheForegroundAndPauses() {
        writeWav(audioFile("Urdu"))
        val activity = open()
        activity.binding.fab.performClick()
        // The press starts the service, beyond the binding already made.
        assertEquals(ComponentName(app, PlayerService::class.java), shadowOf(app).nextStartedService.component)
        // Read right after the press, with no waiting.
        assertEquals("state_buffering", AppState.playbackState.state)
        assertEquals(R.drawable.ic_baseline_play_for_work_24, drawableRes(activity.binding.fab.drawable))
        // Robolectric's AudioTrack plays as fast as it is fed: small steps catch the playing state.
        waitUntil({ AppState.playbackState.state }, stepMs = 1) { service.isPlaying }
        // The player gets the local file's path, not the url.
        assertEquals(audioFile("Urdu").absolutePath, service.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(service.isForeground)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Language: Urdu", shadowOf(notification).contentTitle.toString())
        assertEquals("state_playing", AppState.playbackState.state)
        assertEquals(R.drawable.ic_baseline_pause_24, drawableRes(activity.binding.fab.drawable))

        // A second press pauses rather than stops.
        activity.binding.fab.performClick()
        assertFalse(service.player.playWhenReady)

        // The notification opens PlayerActivity, which forwards to the audio's detail screen.
        assertEquals(PlayerActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // PlayerActivity forwards at once, with action_audio_service and the audio's id.
        val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
        val detail = shadowOf(player).nextStartedActivity
        assertEquals("action_audio_service", detail.action)
        assertEquals(activity.audioModel.id, detail.getIntExtra("arg_media_id", 0))

        // Swiping the notification away stops the service.
        notification.deleteIntent.send()
        waitUntil { shadowOf(service).isStoppedBySelf }
        assertFalse(service.isForeground)
        // Stopping also clears the notification.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun replayAfterTheEndReleasesTheEndedPlayerAndKeepsOneNotification() {
        writeWav(audioFile("Urdu"))
        val activity = open()
        activity.binding.fab.performClick()
        // Waits for the end of the file, reported as state_complete.
        waitUntil({ AppState.playbackState.state }) { AppState.playbackState.state == "state_complete" }
        val ended = service.player
        // Pressing after the end replaces the player; the old one is left released in STATE_IDLE.
        activity.binding.fab.performClick()
        idle()
        assertEquals(Player.STATE_IDLE, ended.playbackState)
        // One receiver for the play action means one notification remains.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(PlayerNotificationManager.ACTION_PLAY) })
        // Replaying keeps the service running.
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun fabWithoutFileOrNetworkSaysSo() {
        // With no file written and the network off, the fab can neither play locally nor stream.
        setNetwork(false)
        val activity = open()
        activity.binding.fab.performClick()
        idle()
        assertEquals("No Internet Connection!", snackbarText(activity))
        // Nothing went foreground.
        assertFalse(service.isForeground)
    }
}
