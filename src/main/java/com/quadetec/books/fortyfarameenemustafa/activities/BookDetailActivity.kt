/*
 * Shows one book's detail screen: a RecyclerView of info rows, a download control that cycles
 * between Download, Cancel and Delete, and sharing of the downloaded PDF. onCreate sets up the
 * views, registers two DownloadManager receivers that onDestroy unregisters, reads the book id,
 * requests the book through BookViewModel and first shows a progress row. Download state is shared
 * through DownloadPrefs under the key "book_<id>", which holds a DownloadManager request id.
 * isDownloading reads that key and clears it once the request is no longer pending, running or
 * paused, and the completion receiver refreshes the rows when a finished id matches a stored
 * value. The button's look depends first on isDownloading and then on whether the PDF exists at
 * getBookPath.
 */
package com.quadetec.books.fortyfarameenemustafa.activities

import adapters.AudioDetailAdapter
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.recyclerview.widget.LinearLayoutManager
import app.init.ActionClickListener
import app.init.BookDetailDialogClick
import app.init.BookDownloadSnackbarCallback
import app.init.ModelLoadObserver
import com.google.android.material.snackbar.Snackbar
import com.quadetec.books.fortyfarameenemustafa.R
import databinding.AudioDetailBinding
import downloads.DownloadDeleter
import downloads.DownloadPrefs
import downloads.DownloadQueue
import listeners.ItemActionListener
import listeners.DownloadClickListener
import app.task.MediaFiles
import models.AudioHeaderItem
import models.AudioInfoItem
import app.data.entity.BookEntity
import models.MessageItem
import app.util.FormatUtils
import viewmodels.BookViewModel
import java.io.File
import java.util.ArrayList

/**
 * The activity passes itself as the listener to the adapter and to the fab's
 * DownloadClickListener, so share, download, refresh and row-click callbacks all come back to the
 * overrides below.
 */
class BookDetailActivity : AppCompatActivity(), ItemActionListener {
    lateinit var binding: AudioDetailBinding
    /**
     * Every prefs key "book_<id>" and every PDF path is built from this entity's id and language,
     * so they follow whichever entity is held when a method runs.
     */
    lateinit var bookModel: BookEntity
    /**
     * Read from the intent extra "arg_book_id"; it is 0 when the extra is absent.
     */
    var bookId = 0
    /**
     * Null until the first updateDetails call builds it; later calls only swap its items.
     */
    var adapter: AudioDetailAdapter? = null
    lateinit var viewModel: BookViewModel
    var notificationClickReceiver: BroadcastReceiver =
        DownloadsViewReceiver()

    // Opens the system downloads screen when a download notification is tapped
    class DownloadsViewReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val viewDownloadsIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
            context.startActivity(viewDownloadsIntent)
        }
    }

    /**
     * Runs for every ACTION_DOWNLOAD_COMPLETE broadcast and reacts only to ids stored by this
     * screen.
     */
    val downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Falls back to -1 when the broadcast carries no id.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            val allKeys = DownloadPrefs.getPreferences(this@BookDetailActivity).all

            // Refresh only when the finished download belongs to one of our stored requests
            if (allKeys != null) {
                // Request ids are stored as the values of the preference map, not as its keys,
                // which is why containsValue is used.
                if (allKeys.containsValue(downloadId)) {
                    // Passing false rebuilds the full info rows instead of the progress message.
                    updateDetails(false)
                }
            }
        }
    }

    companion object {
        const val NO_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        binding = AudioDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        binding.recyclerView.setHasFixedSize(true)
        binding.fab.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_baseline_local_library_24
            )
        )
        // The fab's clicks are handled by DownloadClickListener, which gets this activity as its
        // listener.
        binding.fab.setOnClickListener(DownloadClickListener(this))

        // DownloadQueue needs this manager for its enqueue, getStatus and remove calls, so it must
        // be set before isDownloading or onDownloadClick runs.
        DownloadQueue.downloadManager = (getSystemService(DOWNLOAD_SERVICE) as DownloadManager)
        val onCompleteIntentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        val onNotificationClickIntentFilter =
            IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED)

        // Each receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(downloadCompleteReceiver, onCompleteIntentFilter)
        registerReceiver(notificationClickReceiver, onNotificationClickIntentFilter)

        val extras = intent
        bookId = extras.getIntExtra("arg_book_id", 0)

        title = this.getString(R.string.app_name)
        binding.toolbar.subtitle = this.getString(R.string.action_book_library)

        bookModel = BookEntity()
        viewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[BookViewModel::class.java]
        // The book is fetched inside a coroutine-backed LiveData, and ModelLoadObserver receives
        // the result while this activity's lifecycle is active.
        liveData { emit(viewModel.getBook(bookId)) }
            .observe(this, ModelLoadObserver(this))
        // Shows the "Connecting" message row first, because bookModel is still the empty entity
        // created above.
        updateDetails(true)

        // Keep the screen on while reading if the user enabled it
        val pref = DownloadPrefs.getString(this, "pref_awake", "awake_no")
        // Only the exact value "awake_yes" keeps the screen on; a missing preference reads as
        // "awake_no" and clears the flag.
        if (pref == "awake_yes") {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * There are three outcomes: a wait message while downloading, a download-first message when no
     * PDF exists, or a share chooser for the PDF.
     */
    override fun onHandleShareAction(view: View) {
        val message: String
        val isDownloading = isDownloading()

        if (isDownloading) {
            message = "Please wait, while book is downloading."
        } else {
            val bookLang: String = bookModel.language
            // The existence check only produces a status string; the path itself is rebuilt below.
            val pdfPath: String = when (MediaFiles.exists(getBookPath(bookLang))) {
                true -> {
                    "media_available"
                }
                else -> {
                    "media_not_available"
                }
            }
            message = if (pdfPath != "media_available") {
                "Please download this book first."
            } else {
                val fileLocation = getBookPath(bookLang)

                val myFile = File(fileLocation)

                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.type = "application/pdf"
                share.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(
                        this,
                        "com.quadetec.books.fortyfarameenemustafa.provider",
                        myFile
                    )
                )
                share.putExtra(Intent.EXTRA_SUBJECT, "Book: " + this.getString(R.string.app_name))
                // The text is the file name; for a language value of "Urdu" it is "Urdu.pdf".
                share.putExtra(Intent.EXTRA_TEXT, "$bookLang.pdf")
                this.startActivity(Intent.createChooser(share, "Share a pdf file!"))
                // Returns early so that a successful share shows no snackbar.
                return
            }
        }
        showSnackbar(message)
    }

    fun showDialog(title: String, msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton("OK", BookDetailDialogClick.INSTANCE)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Acts as a toggle: it cancels a running download, offers removal of an existing PDF, or
     * starts a new download.
     */
    override fun onDownloadClick(view: View, textView: TextView, imageView: ImageView) {
        val bookLang: String
        val isDownloading = isDownloading()
        if (isDownloading) {
            if (isDownloading()) {
                // A stored id of -1 or lower means no request is recorded.
                val isAlreadyDownloading =
                    DownloadPrefs.getDownloadId(this, "book_${bookModel.id}", -1)
                // Cancel the running download and drop its partial file
                if (isAlreadyDownloading > -1) {
                    // DownloadManager.remove cancels the request, and dropping the prefs key makes
                    // the next isDownloading return false.
                    DownloadQueue.downloadManager.remove(isAlreadyDownloading)
                    DownloadPrefs.remove(this, "book_${bookModel.id}")
                    imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_baseline_cloud_download_24
                        )
                    )
                    textView.text = getString(R.string.download)
                    // Deletes whatever partial file was written at the book path.
                    DownloadDeleter().delete(getBookPath(bookModel.language))
                }
            } else {
                // Reached when the request stopped between the two isDownloading calls; the second
                // call has then already cleared the key, so the button is only redrawn.
                updateDownloadButton(textView, imageView)
            }
        } else {
            bookLang = bookModel.language
                val pdfPath: String = when (MediaFiles.exists(getBookPath(bookLang))) {
                    true -> {
                        "media_available"
                    }
                    else -> {
                        "media_not_available"
                    }
                }

            if (pdfPath == "sd_card_not_available") {
                showDialog("Error!", "SD card is not available.")
            } else if (pdfPath == "media_available") {
                // No file is deleted in this branch; the button shows Download at once, and what
                // happens to the file is left to BookDownloadSnackbarCallback and the Undo
                // ActionClickListener, which get the same views.
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_baseline_cloud_download_24
                    )
                )
                textView.text = getString(R.string.download)
                Snackbar.make(binding.coordinator, "Book removed!", Snackbar.LENGTH_LONG)
                    .addCallback(BookDownloadSnackbarCallback(this, textView, imageView))
                    .setAction("Undo", ActionClickListener(this, textView, imageView))
                    .show()
            } else {
                val connectivityManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                // Only Wi-Fi or cellular transport counts as connected; no active network, or any
                // other transport, leads to the No Internet snackbar.
                val isConnected = networkCapabilities != null && (
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        )
                if (isConnected) {
                    val albumPath = getBookPath(bookModel.language)
                    val tempBookTitle = bookModel.language.plus(".pdf")

                    // Enqueues the book URL with the title "<language>.pdf" and the local path as
                    // destination; the returned request id is saved under "book_<id>" so
                    // isDownloading and downloadCompleteReceiver can find it.
                    val requestId = DownloadQueue.enqueue(
                        tempBookTitle,
                        bookModel.url,
                        albumPath
                    )
                    DownloadPrefs.putDownloadId(
                        this,
                        "book_${bookModel.id}",
                        requestId
                    )
                    // The new request now reads as pending or running, so the button switches to
                    // Cancel.
                    updateDownloadButton(textView, imageView)
                } else {
                    showSnackbar("No Internet Connection!")
                }
            }
        }
    }

    override fun refreshDownloadButton(textView: TextView, imageView: ImageView) {
        updateDownloadButton(textView, imageView)
    }

    // Builds the local PDF path for a language, creating the Book folder if needed
    private fun getBookPath(language: String): String {
        // Returns an empty string when external storage is unavailable; otherwise the result looks
        // like ".../Documents/Book/Urdu.pdf" for language "Urdu".
        val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: return ""
        val folderPath = externalFilesDir.absolutePath + "/Book"
        val folder = File(folderPath)
        if (!folder.isDirectory) {
            folder.mkdirs()
        }
        return "$folderPath/$language.pdf"
    }

    /**
     * Calling this has a side effect: for any status other than pending, running or paused, such
     * as successful or failed, it removes the stored key. A later lookup in the same flow then
     * sees no download.
     */
    fun isDownloading(): Boolean {
        var isDownloading = false;
        val requestId = DownloadPrefs.getDownloadId(this, "book_${bookModel.id}", -1)
        if (requestId > -1) {
            when (DownloadQueue.getStatus(requestId)) {
                "status_pending" -> {
                    isDownloading = true
                }
                "status_running" -> {
                    isDownloading = true
                }
                "status_paused" -> {
                    isDownloading = true
                }
            }
            // Forget requests that are no longer active
            if (!isDownloading) {
                DownloadPrefs.remove(this, "book_${bookModel.id}")
            }
        }
        return isDownloading
    }

    /**
     * The states are checked in order Cancel, then Delete, then Download, so a PDF file that
     * exists during an active download still shows Cancel.
     */
    fun updateDownloadButton(textView: TextView, imageView: ImageView) {
        val buttonText: String
        if (isDownloading()) {
            imageView.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_cancel_24
                )
            )
            buttonText = this.getString(R.string.cancel)
        } else {
            val bookLang: String = bookModel.language
            val pdfPath: String = when (MediaFiles.exists(getBookPath(bookLang))) {
                true -> {
                    "media_available"
                }
                else -> {
                    "media_not_available"
                }
            }
            if (pdfPath == "media_available") {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_baseline_delete_24
                    )
                )
                buttonText = this.getString(R.string.delete)
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_baseline_cloud_download_24
                    )
                )
                buttonText = this.getString(R.string.download)
            }
        }
        textView.text = buttonText
    }

    /**
     * With true the list is a single progress MessageItem; with false it holds five rows: header,
     * author, language, pages and size.
     */
    fun updateDetails(showProgress: Boolean) {
        val infoItems: MutableList<Any> = ArrayList<Any>()

        // In the false branch the first four rows are added as side effects, and the block's last
        // expression, the Size item, becomes info and is added last.
        val info: Any =
            if (showProgress) {
                MessageItem(1, "Connecting to server, please wait!", "", R.drawable.ic_baseline_crop_din_24)
            } else {
                infoItems.add(
                    AudioHeaderItem(
                        bookModel.id,
                        when(bookModel.id) {
                            1 -> {
                                R.drawable.ic_lang_01
                            }
                            2 -> {
                                R.drawable.ic_lang_02
                            }
                            else -> {
                                R.drawable.ic_lang_01
                            }
                        },
                        "type_book"
                    )
                )

                infoItems.add(
                    AudioInfoItem(
                        1,
                        "Author:",
                        "Maulana Ilyas Attar Qadri",
                        R.drawable.ic_baseline_person_24
                    )
                )

                infoItems.add(
                    AudioInfoItem(
                        2,
                        "Language:",
                        bookModel.language,
                        R.drawable.ic_baseline_language_24
                    )
                )

                infoItems.add(
                    AudioInfoItem(
                        3,
                        "Max Pages:",
                        bookModel.pages.toString(),
                        R.drawable.ic_baseline_local_library_24
                    )
                )

                AudioInfoItem(
                    4,
                    "Size:",
                    FormatUtils.getSizeString(bookModel.size),
                    R.drawable.ic_baseline_data_usage_24
                )
            }

        infoItems.add(info)

        if (infoItems.isEmpty()) {
            infoItems.add(
                MessageItem(
                    1,
                    "Syncing ..., please wait!",
                    "",
                    R.drawable.ic_baseline_crop_din_24
                )
            )
        }
        // The first call builds the adapter and a vertical layout manager; later calls replace the
        // items and redraw the whole list.
        if (adapter == null) {
            adapter =
                AudioDetailAdapter(
                    this,
                    this,
                    infoItems
                )
            val linearLayoutManager = LinearLayoutManager(binding.recyclerView.context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            binding.recyclerView.layoutManager = linearLayoutManager
            binding.recyclerView.adapter = adapter
        } else {
            adapter!!.items = infoItems
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onItemClick(view: View, item: MessageItem) {
        // Tapping a message row shows that row's text in a snackbar.
        showSnackbar(item.text)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything, so no menu items appear and only the Up button
        // acts.
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed so that both paths set the same result.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        // Always reports RESULT_CANCELED with an empty intent; finishAfterTransition plays any
        // exit transition before the activity closes.
        setResult(Activity.RESULT_CANCELED, returnIntent)
        finishAfterTransition()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // These calls match the two registerReceiver calls in onCreate.
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(notificationClickReceiver);
    }

    fun showSnackbar(msg: String) {
        // Every message is a long snackbar anchored to the coordinator layout.
        Snackbar.make(binding.coordinator, msg, Snackbar.LENGTH_LONG)
            .show()
    }
}
