/*
 * Callbacks from the player service to a bound screen.
 */
package listeners

import com.google.android.exoplayer2.Player

/** What PlayerService tells the screen bound to it. */
interface PlayerListener {
    fun setState(state: String)

    fun setPlayer(player: Player)
}
