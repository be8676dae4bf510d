/*
 * Drives the app's start on Robolectric, from the splash screen to the main list, and checks what
 * the first start leaves behind. startSplash builds the splash and pumps the main looper through
 * waitUntil until the splash finishes. It then asserts that the splash opened MainActivity. The
 * tests read the seeded rows through the view models, set the splash's three step flags by hand,
 * or click the main list's rows. tearDown's resetApp drops the database instance and the playback
 * state, so each test seeds into its own fresh data folder.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.task.TaskRunnable
import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.MainActivity
import com.quadetec.books.fortyfarameenemustafa.activities.SplashScreenActivity
import downloads.DownloadPrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import viewmodels.AudioViewModel
import viewmodels.BookViewModel
import viewmodels.DuaViewModel

@RunWith(RobolectricTestRunner::class)
class StartAndMainTest {
    @After
    fun tearDown() = resetApp()

    private fun startSplash(): SplashScreenActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The first lambda only builds the timeout message, which then shows the three step flags,
        // such as "true true false".
        waitUntil({ "${splash.stepOneDone} ${splash.stepTwoDone} ${splash.stepThreeDone}" }) { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return splash
    }

    @Test
    fun firstStartSeedsOnceAndOpensMain() {
        startSplash()
        val duas = runBlocking { DuaViewModel(app).getAll() }
        val audios = runBlocking { AudioViewModel(app).getAll() }
        val books = runBlocking { BookViewModel(app).getAll() }
        // The first start seeds one dua, one Urdu audio and two books, Hindi then Urdu, with ids 1
        // and 2.
        assertEquals(1, duas.size)
        assertEquals(listOf("Urdu"), audios.map { it.language })
        assertEquals(listOf("Hindi", "Urdu"), books.map { it.language })
        assertEquals(listOf(1, 2), books.map { it.id })
        // Each default passed here differs from the expected value, so these checks fail if
        // seeding wrote neither preference.
        assertEquals("awake_yes", DownloadPrefs.getString(app, "pref_awake", "awake_no"))
        assertTrue(DownloadPrefs.getBoolean(app, "reader_external", false))

        // A second start finds the rows and seeds nothing: the stored ids stay.
        startSplash()
        // Comparing ids rather than counts also catches rows that were deleted and seeded again
        // under new ids.
        assertEquals(duas.map { it.id }, runBlocking { DuaViewModel(app).getAll() }.map { it.id })
        assertEquals(books.map { it.id }, runBlocking { BookViewModel(app).getAll() }.map { it.id })
    }

    @Test
    fun splashWaitsForAllThreeSteps() {
        // The activity is only created, so the test sets the step flags itself and runs
        // TaskRunnable by hand to see which flags it needs.
        val controller = Robolectric.buildActivity(SplashScreenActivity::class.java).create()
        val splash = controller.get()
        splash.stepOneDone = true
        splash.stepTwoDone = true
        TaskRunnable(splash).run()
        // With two of the three flags set, no activity starts and the splash stays open.
        assertNull(shadowOf(splash).nextStartedActivity)
        splash.stepThreeDone = true
        TaskRunnable(splash).run()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainListShowsSeededRowsAndOpensThem() {
        startSplash()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The four rows are the seeded dua, the audio and the two books; on timeout the state
        // lambda prints the row texts.
        waitUntil({ main.adapter.items.map { it.text }.toString() }) { main.adapter.items.size == 4 }
        assertEquals(listOf("type_dua", "type_audio", "type_book", "type_book"), main.adapter.items.map { it.type })

        // row lays out the recycler first, so the view holder at that position exists before it is
        // clicked.
        fun click(position: Int) = row(main, position).performClick()

        click(0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Ya Allah Pak!"))
        // idle runs what the click posted before the test checks that the dialog has closed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)

        click(1)
        val audio: Intent = shadowOf(main).nextStartedActivity
        assertEquals(AudioDetailActivity::class.java.name, audio.component!!.className)
        assertEquals(main.audioList[0].id, audio.getIntExtra("arg_media_id", 0))
        // Setting up the detail screen with the passed intent makes the test fail if that screen
        // throws while starting.
        Robolectric.buildActivity(AudioDetailActivity::class.java, audio).setup()

        // Position 3 is the second type_book row, and the test expects it to carry bookList[1]'s
        // id.
        click(3)
        val book: Intent = shadowOf(main).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, book.component!!.className)
        // Book ids are 1 and 2, so the default 0 never matches, and a missing extra fails this
        // check.
        assertEquals(main.bookList[1].id, book.getIntExtra("arg_book_id", 0))
    }
}
