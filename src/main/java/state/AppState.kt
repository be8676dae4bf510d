/*
 * Holds process-wide playback state in one mutable object that can also be replaced whole.
 */
package state

import app.data.entity.AudioEntity

/** The audio loaded into the player and its last state_* value. */
class PlaybackState {
    var audio: AudioEntity? = null
    var state: String = "state_unknown"
}

object AppState {
    var playbackState: PlaybackState = PlaybackState()
}
