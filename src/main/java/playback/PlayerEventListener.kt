/*
 * Listens to the player and, after each batch of events, reports one state_* string to the screen
 * bound to the service. The checks run in order, so playing wins over any playbackState, and a
 * ready player that is not playing counts as paused.
 */
package playback

import com.google.android.exoplayer2.Player
import com.quadetec.books.fortyfarameenemustafa.services.PlayerService

/** Turns the player's events into the state_* strings that the bound screen handles. */
class PlayerEventListener(val service: PlayerService) : Player.Listener {

    override fun onEvents(player: Player, events: Player.Events) {
        // One state per batch of events. An error wins over the idle state that comes with it.
        val state = when {
            events.contains(Player.EVENT_PLAYER_ERROR) && player.playerError != null -> "state_error"
            // Batches with neither a playback-state change nor a playing change report nothing.
            !events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_IS_PLAYING_CHANGED) -> return
            player.isPlaying -> "state_playing"
            player.playbackState == Player.STATE_BUFFERING -> "state_buffering"
            player.playbackState == Player.STATE_ENDED -> "state_complete"
            player.playbackState == Player.STATE_IDLE -> "state_idle"
            // ready but not playing
            else -> "state_paused"
        }
        // The state is dropped when no screen is bound.
        service.listener?.setState(state)
    }
}
