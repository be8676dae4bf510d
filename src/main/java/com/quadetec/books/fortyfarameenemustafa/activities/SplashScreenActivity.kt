/*
 * Shows a splash screen while the database is prepared, then moves on to MainActivity. onCreate
 * starts all three getAll reads at once and passes them to initDatabase, observes each table's
 * count with SplashStateObserver, and schedules a TaskRunnable check. openNext schedules another
 * check half a second later, and openMain leaves for the main list. onDestroy stops both the
 * pending checks and the coroutines.
 */
package com.quadetec.books.fortyfarameenemustafa.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.init.SplashStateObserver
import app.init.initDatabase
import app.task.TaskRunnable
import app.util.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import viewmodels.AudioViewModel
import viewmodels.BookViewModel
import viewmodels.DuaViewModel

/** Seeds the database on a first run and opens the main screen once duas, audios and books are stored. */
class SplashScreenActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
        const val CHECK_DELAY_MS = 500L
    }

    lateinit var duaViewModel: DuaViewModel
    lateinit var audioViewModel: AudioViewModel
    lateinit var bookViewModel: BookViewModel
    /**
     * Plain JVM fields, so Java code can read and set them directly.
     */
    @JvmField
    var stepOneDone = false
    @JvmField
    var stepTwoDone = false
    @JvmField
    var stepThreeDone = false
    /**
     * Bound to the main looper, so the delayed checks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val provider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
        duaViewModel = provider[DuaViewModel::class.java]
        audioViewModel = provider[AudioViewModel::class.java]
        bookViewModel = provider[BookViewModel::class.java]
        scope.launch {
            // The three reads run at the same time; initDatabase receives them as Deferred values,
            // not finished lists.
            initDatabase(async { duaViewModel.getAll() }, this@SplashScreenActivity,
                async { audioViewModel.getAll() }, async { bookViewModel.getAll() })
        }
        // Tags 0, 1 and 2 tell the shared observer class which table's count it is watching.
        duaViewModel.count.observe(this, SplashStateObserver(this, 0))
        audioViewModel.count.observe(this, SplashStateObserver(this, 1))
        bookViewModel.count.observe(this, SplashStateObserver(this, 2))
        handler.postDelayed(TaskRunnable(this), CHECK_DELAY_MS)
    }

    fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finished so that Back from the main list does not return to the splash screen.
        finish()
    }

    fun openNext() {
        handler.postDelayed(TaskRunnable(this), CHECK_DELAY_MS)
    }

    override fun onDestroy() {
        // Drops pending checks so none fires after the activity is gone; cancelling the scope then
        // stops any database work still running.
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
        super.onDestroy()
    }
}
