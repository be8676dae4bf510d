/*
 * Displays a downloaded book's PDF one rendered page at a time. onCreate loads the book by the id
 * in the intent and hands the result to ModelLoadObserver; when loading ends, updateDetails opens
 * the book's recent page. showPage renders a page into the image view and saves it as the new
 * recent page. The contents drawer also changes pages through showPage.
 */
package com.quadetec.books.fortyfarameenemustafa.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.data.entity.BookEntity
import app.init.ModelLoadObserver
import app.init.ReaderExitClick
import app.util.suspendable
import databinding.CustomReaderBinding
import downloads.DownloadPrefs
import kotlinx.coroutines.launch
import viewmodels.BookViewModel
import java.io.File

/** Shows the downloaded PDF of a book one page at a time; the drawer lists its pages. */
class CustomReaderActivity : AppCompatActivity() {

    companion object {
        const val NO_FLAGS = 0
    }

    lateinit var binding: CustomReaderBinding
    /**
     * Starts as a blank BookEntity; showPage reads its language and writes its recent page.
     */
    lateinit var bookModel: BookEntity
    lateinit var viewModel: BookViewModel
    var drawerLearned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)
        drawerLearned = DownloadPrefs.getBoolean(this, "custom_reader_drawer_learned", false)
        bookModel = BookEntity()
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[BookViewModel::class.java]
        // Falls back to 0 when the intent carries no book id.
        val bookId = intent.getIntExtra("arg_book_id", 0)
        suspendable { emit(viewModel.getBook(bookId)) }.observe(this, ModelLoadObserver(this))
    }

    fun updateDetails(loading: Boolean) {
        if (!loading) {
            // Runs only after loading ends; for the blank placeholder, recent is 0, the title
            // page.
            showPage(bookModel.recent)
        }
    }

    /** Renders page (0 is the title page) of <external Documents>/Book/<language>.pdf and keeps it as the book's recent page. */
    fun showPage(page: Int) {
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Book/" + bookModel.language + ".pdf")
        // A missing file returns before a renderer opens, and recent stays unchanged.
        if (!file.isFile) {
            return
        }
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            if (page < 0 || page >= renderer.pageCount) {
                return
            }
            // The page is closed before the renderer, and PdfRenderer allows only one page open at
            // a time.
            renderer.openPage(page).use {
                val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                // render draws onto the bitmap as it is, so filling it with white first keeps
                // areas the page does not paint from showing as transparent.
                bitmap.eraseColor(Color.WHITE)
                it.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                binding.imageViewPage.setImageBitmap(bitmap)
            }
        }
        bookModel.recent = page
        // Copied to a local so the coroutine updates this object even if bookModel is later
        // reassigned.
        val book = bookModel
        viewModel.viewModelScope.launch { viewModel.update(book) }
    }

    override fun onBackPressed() {
        // Back asks for confirmation first; No only closes the dialog, and Yes hands off to
        // ReaderExitClick.
        AlertDialog.Builder(this)
            .setTitle("Exit")
            .setMessage("Do you want to close this book?")
            .setPositiveButton("Yes", ReaderExitClick(this))
            .setNegativeButton("No", null)
            .show()
    }
}
