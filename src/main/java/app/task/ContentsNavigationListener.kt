/*
 * Turns a tap on a contents drawer entry into a page change in CustomReaderActivity.
 */
package app.task

import android.view.Gravity
import android.view.MenuItem
import com.google.android.material.navigation.NavigationView
import com.quadetec.books.fortyfarameenemustafa.activities.CustomReaderActivity

/** A contents entry shows its page: "Title Page" is page 0 and "Page # n" page n, their places in titles. */
class ContentsNavigationListener(
    private val activity: CustomReaderActivity,
    private val titles: List<String>
) : NavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Example: with the titles Title Page, Page # 1 and Page # 2, tapping Page # 2 gives 2; a
        // repeated title gives its first place, and an unknown title gives -1.
        val page = titles.indexOf(item.title.toString())
        if (page < 0) {
            // Returning false leaves the entry unselected and the drawer open.
            return false
        }
        activity.showPage(page)
        activity.binding.drawerLayout.closeDrawer(Gravity.START)
        return true
    }
}
