/*
 * Shows every dua, audio and book in one list and opens the right screen for a tapped row. Three
 * view model lists are observed through MainListObserver, tagged 0, 1 and 2. setLoading rebuilds
 * the adapter's rows from duaList, audioList and bookList. Tapping a row shows a dua in a dialog
 * or starts the audio or book detail screen.
 */
package com.quadetec.books.fortyfarameenemustafa.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.BookAdapter
import app.data.entity.AudioEntity
import app.data.entity.BookEntity
import app.data.entity.RecordEntity
import app.init.MainDismissClick
import app.init.MainListObserver
import com.quadetec.books.fortyfarameenemustafa.R
import listeners.BookItemActionListener
import models.MessageItem
import viewmodels.AudioViewModel
import viewmodels.BookViewModel
import viewmodels.DuaViewModel

/** The main list: the duas, audios and books, one row each. */
class MainActivity : AppCompatActivity(), BookItemActionListener {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Start empty; setLoading reads them to build rows and onItemClick reads them to resolve taps.
     */
    lateinit var duaList: ArrayList<RecordEntity>
    lateinit var audioList: ArrayList<AudioEntity>
    lateinit var bookList: ArrayList<BookEntity>
    lateinit var adapter: BookAdapter
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        title = getString(R.string.app_name)
        progressBar = findViewById(R.id.progressBar)
        duaList = ArrayList()
        audioList = ArrayList()
        bookList = ArrayList()
        // Starts with no rows until setLoading supplies them.
        adapter = BookAdapter(this, ArrayList())
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        val provider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
        val duas = provider[DuaViewModel::class.java].getDuas()
        // Each source gets its own observer, tagged 0 for duas, 1 for audios and 2 for books.
        duas.observe(this, MainListObserver(duas, this, 0))
        val audios = provider[AudioViewModel::class.java].getAudios()
        audios.observe(this, MainListObserver(audios, this, 1))
        val books = provider[BookViewModel::class.java].getBooks()
        books.observe(this, MainListObserver(books, this, 2))
        // Shows the progress bar and the rows built so far, which are none at this point.
        setLoading(true)
    }

    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // Rows go duas first, then audios, then books: two duas, one audio and one book give four
        // rows in that order.
        val rows = ArrayList<MessageItem>()
        duaList.forEach { rows.add(MessageItem(it.id, it.title, "type_dua", R.drawable.ic_baseline_crop_din_24)) }
        audioList.forEach {
            rows.add(MessageItem(it.id, getString(R.string.action_audio_book) + ": " + it.language, "type_audio",
                R.drawable.ic_baseline_audiotrack_24))
        }
        bookList.forEach { rows.add(MessageItem(it.id, "Book: " + it.language, "type_book", R.drawable.ic_baseline_local_library_24)) }
        // The whole list is replaced, so notifyDataSetChanged is called rather than a per-row
        // change.
        adapter.items = rows
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(view: View, item: MessageItem) {
        // Ids from different tables can be equal, so the type string decides which list an id
        // belongs to. An audio tap sends the action "action_main", and any type other than dua or
        // audio opens the book screen.
        when (item.type) {
            "type_dua" -> {
                // first throws if no dua has this id, so a dua row's id must come from duaList.
                val dua = duaList.first { it.id == item.id }
                // The dialog shows the dua's title and full text, and OK closes it through
                // MainDismissClick.
                AlertDialog.Builder(this)
                    .setTitle(dua.title)
                    .setMessage(dua.detail)
                    .setPositiveButton("OK", MainDismissClick.INSTANCE)
                    .show()
            }
            "type_audio" -> startActivity(
                Intent(this, AudioDetailActivity::class.java).setAction("action_main").putExtra("arg_media_id", item.id))
            else -> startActivity(Intent(this, BookDetailActivity::class.java).putExtra("arg_book_id", item.id))
        }
    }
}
