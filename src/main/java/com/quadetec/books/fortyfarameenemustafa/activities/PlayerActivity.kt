/*
 * Forwards a tap on the player notification to the audio details screen and then closes itself.
 */
package com.quadetec.books.fortyfarameenemustafa.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import state.AppState

/** The player notification's target: opens the details of the audio being played. */
class PlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, AudioDetailActivity::class.java)
        intent.action = "action_audio_service"
        // Sends 0 when nothing is playing; this action marks the request as coming from the player
        // rather than from the main list.
        intent.putExtra("arg_media_id", AppState.playbackState.audio?.id ?: 0)
        startActivity(intent)
        finish()
    }
}
