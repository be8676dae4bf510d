/*
 * Runs one deferred action against a single target object, with the action picked by a numeric
 * code that the constructor fixes from the argument's type. run() switches on that code, casts
 * target back to the matching type and performs one step. The steps are: updating a player
 * component, firing a pipeline listener, releasing a session reference, completing a session task,
 * starting a MediaCodec, quitting a HandlerThread, tearing down a renderer's surface, handling a
 * play/pause press on the audio detail screen, or routing the splash screen. The runnable keeps no
 * mutable state of its own, so what each run does depends on the target's state at that moment.
 */
package app.task

import android.content.Context
import android.content.Intent
import android.media.MediaCodec
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.HandlerThread
import android.widget.Toast

import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.SplashScreenActivity
import com.quadetec.books.fortyfarameenemustafa.services.PlayerService

import java.io.File
import java.util.Arrays

import pipeline.PipelineStage
import player.PlayerComponent
import sessions.SessionManager
import sessions.SessionTask
import state.AppState
import video.SurfaceRenderer

/**
 * Constructors map argument types to codes 1, 2, 3, 4, 5, 7, 11, 12 and 13, and run() relies on
 * that pairing for its unchecked casts.
 */
class TaskRunnable : Runnable {
    /**
     * Must stay in step with the type of target: if a code is paired with the wrong object, the
     * cast in run() throws ClassCastException.
     */
    val taskId: Int
    val target: Any

    constructor(g: PlayerComponent) {
        taskId = 1
        target = g
    }

    constructor(g: PipelineStage) {
        taskId = 2
        target = g
    }

    constructor(g: SessionManager.SessionReference) {
        taskId = 3
        target = g
    }

    constructor(g: SessionTask) {
        taskId = 4
        target = g
    }

    constructor(g: MediaCodec) {
        taskId = 5
        target = g
    }

    constructor(g: HandlerThread) {
        taskId = 7
        target = g
    }

    constructor(g: SurfaceRenderer) {
        taskId = 11
        target = g
    }

    constructor(g: AudioDetailActivity) {
        taskId = 12
        target = g
    }

    constructor(g: SplashScreenActivity) {
        taskId = 13
        target = g
    }

    override fun run() {
        // A code with no matching branch falls through the when and does nothing.
        when (taskId) {
            0 ->
                with(target as ChangeTracker) {
                    // initialized is cleared under the tracker's own lock, and the states array
                    // and needsSync are changed only while the stateTracker's lock is also held,
                    // outer lock first.
                    synchronized(this) {
                        this.initialized = false
                        synchronized(this.stateTracker) {
                            Arrays.fill(this.stateTracker.states, false)
                            this.stateTracker.needsSync = true
                        }
                    }

                }
            1 ->
                with(target as PlayerComponent) {
                    this.update()
                }
            2 -> {
                (target as PipelineStage).listener.onEvent()
            }
            3 ->
                with(target as SessionManager.SessionReference) {
                    // The released flag makes this branch run once: a repeat call neither releases
                    // the session again nor removes the reference twice, and a null session still
                    // gets its reference removed.
                    if (!this.released) {
                        this.session?.release(this.dispatcher)
                        this.outer.references.remove(this)
                        this.released = true
                    }
                }

            4 -> {
                (target as SessionTask).complete(null)
            }
            5 -> {
                (target as MediaCodec).start()
            }
            7 -> {
                (target as HandlerThread).quit()
            }
            11 ->
                with(target as SurfaceRenderer) {
                    // Listeners get the old surface before it is released, while it is still
                    // usable; the fields are then nulled, so a second run finds nothing to notify
                    // or release.
                    surface?.also { s ->
                        listeners.forEach {
                            it.onSurfaceReleased(s)
                        }
                    }
                    surfaceTexture?.release()
                    surface?.release()
                    surfaceTexture = null
                    surface = null
                }
            12 ->
                with(target as AudioDetailActivity) {
                    // Buffering shows the connecting message and downloading shows the downloading
                    // message; every other case goes through the playback branch, which returns
                    // before the snackbar below.
                    val message = if (buffering) {
                        "Connecting to server, please wait...."
                    } else {
                        if (!isDownloading()) {
                            val language = audioModel.language
                            // expected location of the downloaded audio file
                            val musicDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                            // Builds <music dir>/Audio/<language>.mp3 and creates the Audio folder
                            // if it is missing; with language "en" the path ends in /Audio/en.mp3.
                            val mediaPath = if (musicDir != null) {
                                val docs = musicDir.absolutePath + "/Audio"
                                if (!File(docs).isDirectory) {
                                    File(docs).mkdirs()
                                }
                                docs + "/" + language + ".mp3"
                            } else {
                                ""
                            }
                            // The string is compared straight back, so mediaAvailable is true
                            // exactly when the file exists.
                            val localActionMedia =
                                if (File(mediaPath).isFile) "media_available" else "media_not_available"
                            val mediaAvailable = "media_available" == localActionMedia
                            // A local copy counts as available without any network check, and
                            // url is pointed at that same file so playback can run offline.
                            val networkAvailable = if (mediaAvailable) {
                                val musicDirectory = this.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                                // Recomputes the same path as mediaPath.
                                audioModel.url = if (musicDirectory != null) {
                                    val docs = musicDirectory.absolutePath + "/Audio"
                                    if (!File(docs).isDirectory) {
                                        File(docs).mkdirs()
                                    }
                                    docs + "/" + language + ".mp3"
                                } else {
                                    ""
                                }
                                true
                            } else {
                                // With no local file, playback needs an active network that offers
                                // Wi-Fi or cellular transport; any other transport shows the
                                // snackbar and yields false.
                                val cm =
                                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                val networkCapabilities =
                                    cm.getNetworkCapabilities(cm.activeNetwork)

                                networkCapabilities?.run {
                                    when {
                                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                                            true
                                        }
                                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                                            true
                                        }
                                        else -> {
                                            showSnackbar("No Internet Connection!")
                                            false
                                        }
                                    }
                                } ?: {
                                    showSnackbar("No Internet Connection!")
                                    false
                                }()
                            }
                            when {
                                // check playerService != null first
                                // if in foreground && audio.state !== 'complete' && audio.id == audioModel.id
                                // pause or resume the player
                                // else
                                // if not foreground send foreground event
                                // load(audioModel) it will set playback state info and start play
                                networkAvailable -> {
                                    // if we have already foreground this audio
                                    when {
                                        // This is the toggle case: the service is in the
                                        // foreground, playback has not reached state_complete and
                                        // the playing audio has this screen's id. A null playback
                                        // state or audio compares as id 0.
                                        playerService?.isForeground == true && AppState.playbackState?.state != "state_complete" && AppState.playbackState?.audio?.id ?: 0 == audioModel.id -> {
                                            when {
                                                // Flips playWhenReady. Checking its current value
                                                // first skips redundant calls, and a null isPlaying
                                                // returns without any toast.
                                                playerService?.isPlaying == true -> {
                                                    val player = playerService!!.player
                                                    if (player != null && player.getPlayWhenReady()) {
                                                        player.setPlayWhenReady(false)
                                                    }
                                                }
                                                playerService?.isPlaying == false -> {
                                                    val player = playerService!!.player
                                                    if (player != null && !player.getPlayWhenReady()) {
                                                        player.setPlayWhenReady(true)
                                                    }
                                                }
                                                else -> return
                                            }
                                        }
                                        // ready to load new audio
                                        else ->  {
                                            // This is the load case. A null service loads nothing
                                            // and falls through to the error toast.
                                            val service = playerService
                                            if (service != null) {
                                                var load = true
                                                // if not in foreground then run as foreground service
                                                if (!service.isForeground) {
                                                    // update the state
                                                    AppState.playbackState!!.audio = audioModel
                                                    val intent_ = Intent(this, PlayerService::class.java)
                                                    intent_.action = "foreground"
                                                    // From API 26 a service meant to run in the
                                                    // foreground has to be started with
                                                    // startForegroundService.
                                                    if (Build.VERSION.SDK_INT >= 26) {
                                                        startForegroundService(intent_)
                                                    } else {
                                                        startService(intent_)
                                                    }
                                                } else {
                                                    // When the same unfinished audio is already loaded,
                                                    // load stays false so playback is not restarted;
                                                    // otherwise the new audio replaces it in AppState.
                                                    val current = AppState.playbackState!!.audio
                                                    // the same audio is already loaded and not completed
                                                    if (current != null && current.id == audioModel.id
                                                        && AppState.playbackState!!.state != "state_complete"
                                                    ) {
                                                        load = false
                                                    } else {
                                                        // update the state
                                                        AppState.playbackState!!.audio = audioModel
                                                    }
                                                }
                                                if (load) {
                                                    // Runs right after the start intent is sent, so
                                                    // play() is called whether or not the service was
                                                    // already in the foreground.
                                                    playerService!!.play(AppState.playbackState!!.audio)
                                                }
                                            }
                                        }
                                    }
                                }
                                else -> return
                            }

                            // The toast shows only when playerService is null; both toggle and
                            // load paths reach here.
                            playerService ?: Toast.makeText(
                                this,
                                "Error! Failed to play. Please restart the app.",
                                Toast.LENGTH_LONG
                            ).show()
                            // Returning here keeps the snackbar at the end from showing on the
                            // playback path.
                            return

                        } else "Downloading, please wait...."
                    }
                    showSnackbar(text = message)
                }
            13 ->
                with(target as SplashScreenActivity) {
                    // openMain runs only once all three step flags are true; any unfinished step
                    // routes to openNext instead.
                    if(stepOneDone && stepTwoDone && stepThreeDone){
                        openMain()
                    } else{
                        openNext()
                    }
                }
        }
    }
}
