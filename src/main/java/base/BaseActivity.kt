/*
 * Gives activities a PlayerService connection that lasts from onStart to onStop. Once the bind
 * succeeds, the service's listener is set to the activity, so the service's setState calls reach
 * onPlaybackStateChanged, which records the state in AppState. Subclasses can override that method
 * to react to playback changes as well.
 */
package base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.Player
import com.quadetec.books.fortyfarameenemustafa.services.PlayerService
import listeners.PlayerListener
import state.AppState

/** Binds PlayerService while started and receives its playback states. */
open class BaseActivity : AppCompatActivity(), PlayerListener {

    /**
     * Null before the bind completes, after a disconnect and after onStop.
     */
    var playerService: PlayerService? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A null or foreign binder (Robolectric hands over null unless a test registers one)
            // leaves playerService null.
            val service = (binder as? PlayerService.PlayerBinder)?.getService() ?: return
            service.listener = this@BaseActivity
            playerService = service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            playerService = null
        }
    }

    override fun onStart() {
        super.onStart()
        bindService(Intent(this, PlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        // Another screen may have become the listener already; only this one's own tie is undone.
        if (playerService?.listener === this) {
            playerService?.listener = null
        }
        // The listener check above reads playerService, so playerService is cleared only after
        // that check.
        playerService = null
        unbindService(connection)
        super.onStop()
    }

    override fun setState(state: String) {
        onPlaybackStateChanged(state)
    }

    override fun setPlayer(player: Player) {
    }

    /**
     * The base version only stores the state string; an override that calls super keeps AppState
     * current.
     */
    open fun onPlaybackStateChanged(state: String) {
        AppState.playbackState.state = state
    }
}
