/*
 * Android screen that shows one audio entity's details and manages downloading, deleting and
 * sharing its mp3. populateList fills the adapter, first with a connecting message and then with
 * header and info rows once audioModel is loaded. The audio file's path is built the same way
 * throughout: the app's external music directory, an Audio subfolder, and audioModel.language plus
 * ".mp3". Download state lives in DownloadPrefs, which maps the entity id to a DownloadManager id,
 * and in DownloadQueue, which reports its status. Two broadcast receivers registered in onCreate
 * and unregistered in onDestroy refresh the list when a download finishes and open the downloads
 * list on a notification click.
 */
package com.quadetec.books.fortyfarameenemustafa.activities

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
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.quadetec.books.fortyfarameenemustafa.R

import adapters.AudioDetailAdapter
import base.BaseActivity
import app.init.ActionClickListener
import app.init.AudioDetailDialogClick
import app.init.AudioDownloadSnackbarCallback
import app.init.ModelLoadObserver
import listeners.DownloadClickListener
import databinding.AudioDetailBinding
import downloads.DownloadDeleter
import downloads.DownloadPrefs
import downloads.DownloadQueue
import listeners.ItemActionListener
import app.data.entity.AudioEntity
import models.AudioHeaderItem
import models.AudioInfoItem
import models.MessageItem
import app.util.FormatUtils
import viewmodels.AudioViewModel
import state.AppState
import java.io.File

/**
 * Acts as the ItemActionListener for its own adapter, so row clicks, download and share actions
 * come back here.
 */
class AudioDetailActivity : BaseActivity(), ItemActionListener {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Created in onCreate; used there to observe the entity for mediaId.
     */
    lateinit var viewModel: AudioViewModel
    lateinit var binding: AudioDetailBinding
    lateinit var action: String
    var adapter: AudioDetailAdapter? = null
    /**
     * Read from the "arg_media_id" extra; 0 if absent.
     */
    var mediaId: Int = 0
    @JvmField
    var audioModel: AudioEntity = AudioEntity()
    /**
     * True only while the last playback state was "state_buffering".
     */
    var buffering: Boolean = false

    /**
     * Reports whether a stored download for this entity is still pending, paused or running. As a
     * side effect, a stored id whose status is anything else is removed from DownloadPrefs. Later
     * calls then see no id (-1) and return false without querying DownloadQueue.
     */
    fun isDownloading(): Boolean {
        val downloadId: Long =
            DownloadPrefs.getDownloadId(this, audioModel.id.toString(), -1L)
        var downloading = false
        if (downloadId > -1L) {
            val status: String = DownloadQueue.getStatus(downloadId)
            when (status) {
                "status_pending", "status_paused", "status_running" -> downloading = true
            }
            if (!downloading) {
                DownloadPrefs.remove(this, audioModel.id.toString())
            }
        }
        return downloading
    }

    /**
     * Does nothing visible unless audioModel.ref is positive. Playing shows pause, buffering shows
     * the play-for-work icon, and idle, complete, error or any unknown state fall back to the play
     * icon.
     */
    fun setPlaybackState(state: String) {
        super.onPlaybackStateChanged(state)
        if (audioModel.ref > 0) {
            var idRes: Int = R.drawable.ic_baseline_play_arrow_24
            when (state) {
                "state_playing" -> {
                    buffering = false
                    idRes = R.drawable.ic_baseline_pause_24
                }
                "state_idle" -> {
                    // Idle shows the play icon and keeps the loaded entity for download and share.
                    buffering = false
                }
                "state_buffering" -> {
                    buffering = true
                    idRes = R.drawable.ic_baseline_play_for_work_24
                }
                "state_complete" -> {
                    buffering = false
                }
                "state_error" -> {
                    buffering = false
                }
            }
            this.binding.fab.setImageDrawable(ContextCompat.getDrawable(
		this, idRes))
        }
    }

    /**
     * Rebuilds the list only when the finished download id is one of the values stored in
     * DownloadPrefs. The check compares a Long, so ids must be stored as Long for it to match.
     */
    val downloadCompleteReceiver: BroadcastReceiver =
	object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra("extra_download_id", -1L)
            val all = DownloadPrefs.getPreferences(this@AudioDetailActivity).all
            if (all?.containsValue(id) == true) {
                // Passing false rebuilds the info rows, which re-reads the size and other fields
                // from audioModel.
                this@AudioDetailActivity.populateList(false)
            }
        }
    }

    val downloadClickedReceiver: BroadcastReceiver =
	DownloadsViewReceiver()

    /**
     * Refuses while a download is active or when the mp3 is missing. If the external directory is
     * unavailable, the path is empty and File("").exists() is false, so that case also asks for a
     * download.
     */
    override fun onHandleShareAction(view: View) {
        if (isDownloading()) {
            showSnackbar("Please wait, while audio is downloading.")
            return
        }
        val fileName = audioModel.language
        val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        var filePath = ""
        if (externalFilesDir != null) {
            val rootPath = externalFilesDir.absolutePath + "/Audio"
            val rootDir = File(rootPath)
            if (!rootDir.isDirectory) {
                rootDir.mkdirs()
            }
            filePath = "$rootPath/$fileName.mp3"
        }
        if (!File(filePath).exists()) {
            showSnackbar("Please download this audio first.")
            return
        }
        filePath = ""
        val externalFilesDir1 = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        if (externalFilesDir1 != null) {
            val rootPath1 = externalFilesDir1.absolutePath + "/Audio"
            val rootDir1 = File(rootPath1)
            if (!rootDir1.isDirectory) {
                rootDir1.mkdirs()
            }
            filePath = "$rootPath1/$fileName.mp3"
        }
        val shareIntent = Intent()
        shareIntent.setAction("android.intent.action.SEND")
        shareIntent.setType("audio/mpeg")
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app, or getUriForFile throws.
        shareIntent.putExtra("android.intent.extra.STREAM",
                FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
			File(filePath)))
        shareIntent.putExtra("android.intent.extra.SUBJECT", "Audio Book: " + getString(R.string.app_name))
        // The file name is the language value, e.g. language "Urdu" shares as "Urdu.mp3".
        shareIntent.putExtra("android.intent.extra.TEXT", fileName + ".mp3")
        startActivity(
		Intent.createChooser(shareIntent,
				"Share an audio file!"))
    }

    fun showSnackbar(text: String) {
        Snackbar.make(
	this.binding.coordinator,
	        text, 
			    Snackbar.LENGTH_LONG).show()
    }

    /**
     * With loading true, the list holds only the connecting message. Otherwise the else block adds
     * header, artist, album, language and size rows and evaluates to the duration row. The outer
     * add appends that row last, so duration ends up sixth.
     */
    fun populateList(loading: Boolean) {
        val items: MutableList<Any> = ArrayList<Any>()

        items.add(if (loading) MessageItem(1,
			"Connecting to server, please wait!", "", 
                R.drawable.ic_baseline_crop_din_24)
        else {
            items.add(
		    AudioHeaderItem(
			audioModel.id, R.drawable.ic_audio_01, "type_audio"))
            
            items.add(AudioInfoItem(1, "Artist:", 
			audioModel.artist, R.drawable.ic_baseline_person_24))
            
            items.add(AudioInfoItem(2, "Album:", "Audio Book", R.drawable.ic_baseline_album_24))
            
            items.add(AudioInfoItem(3, "Language:", audioModel.language, R.drawable.ic_baseline_local_library_24))
            
            items.add(
		    AudioInfoItem(4, "Size:",
			    FormatUtils.getSizeString(audioModel.size),
				    R.drawable.ic_baseline_data_usage_24))
            
            val duration: Long = audioModel.duration
            // Example trace: duration 3725 gives durMinutes 62 and durHours 1. The row then shows
            // twoDigits(1), twoDigits(2) and twoDigits(5), joined by colons.
            val durMinutes = (duration / 60).toInt()
            val durHours = durMinutes / 60
            AudioInfoItem(5,
		    "Duration:",
		    FormatUtils.twoDigits(durHours) + ":" +
		    FormatUtils.twoDigits(
				    durMinutes - (durHours * 60)) + ":" +
		    FormatUtils.twoDigits(
			   (duration -     (durMinutes * 60)).toInt()),
		    R.drawable.ic_baseline_history_24)
        })
        if (items.isEmpty()) {
            items.add(MessageItem(
			1, 
			"Syncing ..., please wait!", "", R.drawable.ic_baseline_crop_din_24))
        }
        // The first call creates the adapter and a vertical layout manager. Later calls only swap
        // the items and redraw the whole list.
        if (this.adapter == null) {
            this.adapter = AudioDetailAdapter(this, 
				this, items)
            val manager = LinearLayoutManager(
                    this.binding.recycler
			    .getContext())
            manager.setOrientation(LinearLayoutManager.VERTICAL)
            this.binding.recycler.setLayoutManager(manager)
            this.binding.recycler.setAdapter(
		    this.adapter)
            return
        }
        this.adapter!!.setItems(items)
        this.adapter!!.notifyDataSetChanged()
    }

    /**
     * Chooses between three button states in priority order: cancel while downloading, delete when
     * the mp3 exists, download otherwise. The drawable id is set first, then the string id reuses
     * the same variable for the label.
     */
    fun updateDownloadButton(message: TextView, icon: ImageView) {
        var idRes: Int
        if (isDownloading()) {
            idRes = R.drawable.ic_baseline_cancel_24
            icon.setImageDrawable(
                ContextCompat.getDrawable(
		this, 
		idRes))
            idRes = R.string.cancel
        } else {
            
            val fileName = audioModel.language
            val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            var filePath = ""
            if (externalFilesDir != null) {
                val rootPath = externalFilesDir.absolutePath + "/Audio"
                val rootDir = File(rootPath)
                if (!rootDir.isDirectory) {
                    rootDir.mkdirs()
                }
                filePath = "$rootPath/$fileName.mp3"
            }
            if (    File(
			filePath).exists()) {
		idRes = R.drawable.ic_baseline_delete_24
                icon.setImageDrawable(
		        ContextCompat.getDrawable(this,     idRes))
		idRes = R.string.delete
            } else {
                
                idRes = R.drawable.ic_baseline_cloud_download_24
                icon.setImageDrawable(
		        ContextCompat.getDrawable(this,  idRes))
		idRes = R.string.download
            }
        }
        message.setText(getString(    idRes))
    }

    /**
     * An active download is removed from DownloadManager and its stored id dropped. The button
     * resets to download and any partial file at the mp3 path is handed to DownloadDeleter.
     */
    override fun onDownloadClick(view: View, message: TextView, icon: ImageView) {
        if (isDownloading()) {
            // isDownloading may have cleared a finished id on the first call, so this second call
            // can take the else branch and just redraw the button.
            if (isDownloading()) {
                val downloadId: Long =
                    DownloadPrefs.getDownloadId(this, audioModel.id.toString(), -1L)
                if (downloadId > -1L) {
                    DownloadQueue.downloadManager.remove(downloadId)
                    DownloadPrefs.remove(this, audioModel.id.toString())
                    icon.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.ic_baseline_cloud_download_24))
                    message.setText(getString(     R.string.download))
                    val fileName = audioModel.language
                    val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                    var filePath = ""
                    if (externalFilesDir != null) {
                        val rootPath = externalFilesDir.absolutePath + "/Audio"
                        val rootDir = File(rootPath)
                        if (!rootDir.isDirectory) {
                            rootDir.mkdirs()
                        }
                        filePath = "$rootPath/$fileName.mp3"
                    }
                    DownloadDeleter().delete(filePath)
                }
            } else {
                updateDownloadButton(message, icon)
            }
            return
        }
        val fileName = audioModel.language
        val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        var filePath = ""
        if (externalFilesDir != null) {
	    val rootPath = externalFilesDir.absolutePath + "/Audio"
            val rootDir = File(rootPath)
            if (!rootDir.isDirectory) {
                rootDir.mkdirs()
            }
            filePath = "$rootPath/$fileName.mp3"
        }
        // mediaStatus only ever takes the two values built here, from whether the mp3 exists.
        val mediaStatus = if (File(filePath).exists()) "media_available" else "media_not_available"
        if (mediaStatus.equals("sd_card_not_available")) {
            AlertDialog.Builder(this)
                    .setTitle("Error!")
                    .setMessage(    "SD card is not available.")
                    .setPositiveButton("OK", AudioDetailDialogClick.INSTANCE)
                    .create()
                    .show()
            return
        }
        // An existing file resets the button to download and shows an "Audio removed!" snackbar
        // with an Undo action. The snackbar callback and the action both receive message and icon
        // so they can change the button again.
        if (mediaStatus.equals("media_available")) {
            icon.setImageDrawable(ContextCompat.getDrawable(this,  R.drawable.ic_baseline_cloud_download_24))
            message.setText(getString(  R.string.download))
            		 val snackbar:Snackbar = 
	     Snackbar.make(binding.coordinator, 
					     "Audio removed!", 
					     	   Snackbar.LENGTH_LONG)
            snackbar.addCallback(
            		 AudioDownloadSnackbarCallback(this,
						 message, icon))
            snackbar.setAction("Undo", 
		    ActionClickListener(this, message, icon))
            snackbar.show()
            return
        }
        val manager = getSystemService("connectivity") as ConnectivityManager
        val capabilities: NetworkCapabilities? =
          manager.getNetworkCapabilities(manager.getActiveNetwork())
        // Enqueues only when the active network reports Wi-Fi or cellular transport; a null
        // capabilities object (no active network) falls through to the no-connection snackbar.
        if (capabilities != null &&
		(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
            val audioName = audioModel.language
            val destinationExternalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
            var destinationFilePath = ""
            if (destinationExternalFilesDir != null) {
                val destinationRootPath = destinationExternalFilesDir.absolutePath + "/Audio"
                val destinationRootDir = File(destinationRootPath)
                if (!destinationRootDir.isDirectory) {
                    destinationRootDir.mkdirs()
                }
                destinationFilePath = "$destinationRootPath/$audioName.mp3"
            }
	    // The returned id is stored under the entity id so isDownloading and the completion
	    // receiver can find it. updateDownloadButton then shows cancel while it is queued.
	    val id:Long = DownloadQueue.enqueue(
		audioModel.language + ".mp3", 
		audioModel.url, 
		destinationFilePath
		    )
            DownloadPrefs.putDownloadId(
					this,
				  	audioModel.id.toString(),
				  	id) 
            this.updateDownloadButton(message, icon)
            return
        }
        this.showSnackbar("No Internet Connection!")
    }

    override fun onItemClick(view: View, item: MessageItem) {
        showSnackbar(item.text)
    }

    /**
     * Returns RESULT_CANCELED with an empty intent to the caller before dispatching back and
     * finishing with the transition.
     */
    override fun onBackPressed() {
        setResult(RESULT_CANCELED, Intent())
        onBackPressedDispatcher.onBackPressed()
        finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = AudioDetailBinding.inflate(getLayoutInflater())
        setContentView(this.binding.getRoot())
        setSupportActionBar(this.binding.toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        this.binding.recycler.setHasFixedSize(true)
        this.binding.fab.setImageDrawable(ContextCompat.getDrawable( this,  R.mipmap.ic_play_arrow_black_48dp))
        this.binding.fab.setOnClickListener(DownloadClickListener(this))
        // Must be assigned before any enqueue, status query or remove through DownloadQueue on
        // this screen.
        DownloadQueue.downloadManager = getSystemService( "download") as DownloadManager
        val completeFilter = IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")
        val clickFilter = IntentFilter("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED")
        // Paired with the unregisterReceiver calls in onDestroy.
        registerReceiver(this.downloadCompleteReceiver, completeFilter)
        registerReceiver(this.downloadClickedReceiver, clickFilter)
        this.action = intent.action.toString()
        intent.getStringExtra("arg_parent_type")
        if (this.action.equals("action_audio_service") && getActionBar() != null) {
            getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        }
        this.mediaId = intent.getIntExtra("arg_media_id", 0)
        setTitle(getString(    R.string.app_name))
        this.binding.toolbar.setSubtitle(getString(  R.string.action_audio_book))
        this.viewModel = ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(AudioViewModel::class.java)
        this.viewModel.getAudioById(
	this.mediaId).observe(
		this, 
			ModelLoadObserver(this))
        // Shows the connecting message until the observed entity replaces it.
        this.populateList(true)
        val awake: String? = DownloadPrefs.getString(this, "pref_awake", "awake_no")
        		// A missing preference counts as "awake_no", so window flag 128 is cleared unless
        		// the value is exactly "awake_yes".
        		if ((awake ?: "awake_no") == "awake_yes")
		{
                this@AudioDetailActivity.getWindow()
			.addFlags(128)
        } else {
            this@AudioDetailActivity.getWindow()
			.clearFlags(128)
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies the shared playback state on each resume, with "state_unknown" when none is
        // recorded, which shows the play icon.
        val state = AppState.playbackState?.state ?: "state_unknown"
        setPlaybackState(state)
    }

    /**
     * Lets adapter rows ask for their download button to be redrawn from the current file and
     * download state.
     */
    override fun refreshDownloadButton(message: TextView, icon: ImageView) {
        updateDownloadButton(message, icon)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating any menu items.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Up navigation takes the same path as back, including the cancelled result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Opens the system downloads list when a download notification is clicked.
    class DownloadsViewReceiver : BroadcastReceiver() {
        /**
         * Starts the view-downloads activity from the receiver's context; no flags are added to
         * the intent.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val view = Intent()
            view.setAction("android.intent.action.VIEW_DOWNLOADS")
            context.startActivity(view)
        }
    }

    /**
     * Playback callbacks and onResume both go through setPlaybackState, which also forwards to the
     * base class.
     */
    override fun onPlaybackStateChanged(state: String) {
        setPlaybackState(state)
    }

    override fun onDestroy() {
        super.onDestroy()
           unregisterReceiver(this.downloadCompleteReceiver)
        unregisterReceiver(this.downloadClickedReceiver)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
