/*
 * Finds the launcher activity the way the system would, by resolving an ACTION_MAIN,
 * CATEGORY_LAUNCHER intent limited to this package. It loads that class by name and starts it with
 * an explicit component. Once the launcher finishes, the intent it started is handed to
 * MainActivity. MainActivity is then pumped until its dua, audio and book lists all hold rows.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.app.Activity
import android.content.Intent
import com.quadetec.books.fortyfarameenemustafa.activities.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start in its host here (README): launches the manifest's launcher activity as Android
 * would, runs it until it opens the main screen, and prints that screen's rows. Not one of the
 * tests: run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @After
    fun tearDown() = resetApp()

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The !! fails here if no activity in the package declares the launcher filter.
        val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(info.name) as Class<Activity>
        println("Starting " + info.name)
        // setClassName makes the launch intent name its component explicitly, as the system's
        // launch does.
        val first = Robolectric.buildActivity(launcher, launch.setClassName(app, info.name)).setup().get()
        waitUntil { first.isFinishing }
        val next = shadowOf(first).nextStartedActivity
        println("Opened " + next.component!!.className)
        // The launcher's started intent is used as it is, so any extras it set reach MainActivity.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // This waits on all three lists rather than on the adapter's row count, so it works
        // without knowing how many rows were seeded.
        waitUntil { main.duaList.isNotEmpty() && main.audioList.isNotEmpty() && main.bookList.isNotEmpty() }
        println("Main screen rows:")
        main.adapter.items.forEach { println("  " + it.text) }
    }
}
