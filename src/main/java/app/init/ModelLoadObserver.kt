/*
 * Pushes each value emitted by an observed source into one of three detail screens and refreshes
 * that screen. The constructor chosen sets both the target activity and the kind, and neither
 * changes afterwards, so onChanged can cast the target and the emitted value to the types that
 * kind implies. A null emission is replaced by a default entity, so each screen receives a
 * non-null model. For the reader, each emission also rebuilds the drawer's table of contents from
 * the book's page count and hands the same title list to the navigation listener.
 */
package app.init

import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import state.AppState
import app.data.entity.AudioEntity
import app.data.entity.BookEntity
import downloads.DownloadPrefs
import app.task.ContentsNavigationListener
import com.quadetec.books.fortyfarameenemustafa.R
import com.quadetec.books.fortyfarameenemustafa.activities.AudioDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.BookDetailActivity
import com.quadetec.books.fortyfarameenemustafa.activities.CustomReaderActivity

// kind: 0 = audio detail, 1 = book detail, 2 = custom reader
class ModelLoadObserver : Observer<Any?> {

    /**
     * Held as Any and cast back in onChanged, where kind decides which activity type to cast to.
     */
    private val target: Any
    private val kind: Int

    constructor(activity: AudioDetailActivity) {
        target = activity
        kind = 0
    }

    constructor(activity: BookDetailActivity) {
        target = activity
        kind = 1
    }

    constructor(activity: CustomReaderActivity) {
        target = activity
        kind = 2
    }

    /**
     * The emitted value must be an AudioEntity for kind 0 and a BookEntity for the other kinds, or
     * the cast throws; null is accepted and replaced by a default entity.
     */
    override fun onChanged(model: Any?) {
        when (kind) {
            0 -> {
                val activity = target as AudioDetailActivity
                activity.audioModel = model as AudioEntity? ?: AudioEntity()
                activity.populateList(false)

                val aModel = AppState.playbackState.audio ?: AudioEntity()
                // Only a positive id that matches the playing audio swaps in the playback instance
                // and its state, so the screen reflects what is currently playing.
                if (aModel.id > 0 && aModel.id == activity.audioModel.id) {

                    activity.audioModel = aModel
                    AppState.playbackState.let {
                        activity.setPlaybackState(it.state)
                    }
                }
            }
            1 -> {
                val activity = target as BookDetailActivity
                activity.bookModel = model as BookEntity? ?: BookEntity()
                activity.updateDetails(false)
            }
            else -> {
                val activity = target as CustomReaderActivity
                activity.bookModel = model as BookEntity? ?: BookEntity()
                activity.updateDetails(false)

                activity.title = activity.getString(R.string.app_name)
                activity.binding.appBar.toolbar.subtitle = "Language: ${activity.bookModel.language}"

                // The drawer opens by itself only once, and the flag is saved so later launches
                // skip it.
                if (!activity.drawerLearned) {

                    activity.binding.drawerLayout.openDrawer(Gravity.START)
                    activity.drawerLearned = true
                    DownloadPrefs.setFlag(activity, "custom_reader_drawer_learned", true)
                }

                val listTitles: MutableList<String> = ArrayList()

                // A later emission reuses the header and rebuilds the menu, so the drawer matches the listener's list.
                val header: View = activity.binding.navigationView.getHeaderView(0) ?: activity.binding.navigationView.inflateHeaderView(R.layout.drawer_header)

                val textViewHeaderTitle = header.findViewById<View>(R.id.textViewNavigationHeaderTitle) as TextView
                textViewHeaderTitle.text = "Contents"

                // With pages = 3 the list becomes Title Page, Page # 1, Page # 2; with pages of 1
                // or less it stays empty and the menu is left cleared.
                if (activity.bookModel.pages > 1) {
                    listTitles.add("Title Page")
                }

                var i = 1
                val pages: Int = activity.bookModel.pages
                while (i < pages) {
                    listTitles.add("Page # $i")
                    i++
                }

                activity.binding.navigationView.menu.clear()
                if (listTitles.size > 0) {
                    val menu: Menu = activity.binding.navigationView.menu
                    for (title in listTitles) {
                        menu.add(title)
                    }

                    // re-apply the last item's title
                    val menuItem: MenuItem = menu.getItem(menu.size() - 1)
                    menuItem.setTitle(menuItem.title)
                }

                activity.binding.navigationView.setNavigationItemSelectedListener(ContentsNavigationListener(activity, listTitles))
            }
        }
    }
}
