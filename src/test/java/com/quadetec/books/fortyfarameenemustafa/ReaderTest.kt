/*
 * Tests CustomReaderActivity with PdfRenderer and its pages replaced by shadows. The renderer
 * shadow reports three pages and records the last opened index in a shared field, which the test
 * reads to learn which page the reader showed. The test walks through the first open, choosing a
 * page from the drawer, reopening at the kept page, and the exit confirmation.
 */
package com.quadetec.books.fortyfarameenemustafa

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import app.data.entity.BookEntity
import com.quadetec.books.fortyfarameenemustafa.activities.CustomReaderActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import viewmodels.BookViewModel

/** Robolectric can't run PdfRenderer (it fails in ParcelFileDescriptor.detachFd): these stand for it with a 3-page PDF. */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    /**
     * Replaces the real constructor, and closes the descriptor at once since no real renderer
     * holds it.
     */
    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) = input.close()

    /**
     * Three pages, matching the book's page count in the test.
     */
    @Implementation
    fun getPageCount() = 3

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        // Remembers the last page opened, for the test to check.
        rendered = index
        // Creates a Page without running its real constructor; ShadowPdfPage answers for it.
        return Shadow.newInstanceOf(PdfRenderer.Page::class.java)
    }

    @Implementation
    fun close() {
    }

    companion object {
        /**
         * Stays -1 until a page is opened; it lives in the companion so the test can read it
         * without the shadow instance.
         */
        var rendered = -1
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    /**
     * The bitmap the reader renders into takes this width, as the test checks.
     */
    @Implementation
    fun getWidth() = 60

    @Implementation
    fun getHeight() = 80

    /**
     * Draws nothing, so the bitmap stays blank.
     */
    @Implementation
    fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
    }

    @Implementation
    fun close() {
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
class ReaderTest {
    @After
    fun tearDown() = resetApp()

    /**
     * Waits for the book to load before returning.
     */
    private fun open(id: Int): CustomReaderActivity {
        val intent = Intent(app, CustomReaderActivity::class.java).putExtra("arg_book_id", id)
        val reader = Robolectric.buildActivity(CustomReaderActivity::class.java, intent).setup().get()
        waitUntil { reader.bookModel.id == id }
        return reader
    }

    @Test
    fun readerShowsContentsKeepsThePageAndAsksBeforeExit() {
        val books = BookViewModel(app)
        val id = runBlocking {
            books.insert(BookEntity(1, "Hindi", 0, 3, 9219.22f, "https://example.invalid/b.pdf"))
            books.getAll().single().id
        }
        // The reader needs the downloaded file in place.
        placeFile(bookFile("Hindi"))
        val reader = open(id)
        assertEquals(app.getString(R.string.app_name), reader.title)
        assertEquals("Language: Hindi", reader.binding.appBar.toolbar.subtitle)
        val menu = reader.binding.navigationView.menu
        // Page 0 is titled Title Page and page n is titled Page # n, one item per page: three
        // items for three pages.
        assertEquals(listOf("Title Page", "Page # 1", "Page # 2"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // With no page kept yet, the drawer opens and page 0 is shown.
        assertTrue(reader.binding.drawerLayout.isDrawerOpen(Gravity.START))
        assertEquals(0, ShadowPdfRenderer.rendered)

        (menu as MenuBuilder).performItemAction(menu.getItem(2), 0)
        // Choosing the third drawer item rendered page index 2, into a bitmap as wide as the
        // shadow page.
        assertEquals(2, ShadowPdfRenderer.rendered)
        assertEquals(60, (reader.binding.imageViewPage.drawable as BitmapDrawable).bitmap.width)
        // The page is saved as recent in the background, so the test polls the database until it
        // reads 2.
        waitUntil { runBlocking { books.getBook(id)!!.recent } == 2 }

        // Opened again, the reader shows the kept page and leaves the drawer closed.
        val again = open(id)
        // The shared field shows page 2 was opened on the new activity.
        assertEquals(2, ShadowPdfRenderer.rendered)
        assertFalse(again.binding.drawerLayout.isDrawerOpen(Gravity.START))

        // Back shows a confirmation instead of finishing.
        again.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(again.isFinishing)
        // The positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(again.isFinishing)
    }
}
