/*
 * Hands downloads to the system DownloadManager and turns a download's status column into a
 * status_* string. enqueue builds a request that saves the url to the given file path, with a
 * notification that stays after completion, and returns the id DownloadManager assigns. getStatus
 * later looks that id up.
 */
package downloads

import android.app.DownloadManager
import android.net.Uri
import java.io.File

/** Queues downloads with the system DownloadManager and reads their status. */
object DownloadQueue {
    /**
     * Must be assigned before enqueue or getStatus, or the lateinit access throws.
     */
    lateinit var downloadManager: DownloadManager

    fun enqueue(title: String, url: String, path: String): Long {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(title)
            .setDestinationUri(Uri.fromFile(File(path)))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        return downloadManager.enqueue(request)
    }

    fun getStatus(id: Long): String {
        downloadManager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
            if (!cursor.moveToFirst()) {
                // No row means the id was never queued or has since been removed.
                return "status_unknown"
            }
            return when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                DownloadManager.STATUS_PENDING -> "status_pending"
                DownloadManager.STATUS_RUNNING -> "status_running"
                DownloadManager.STATUS_PAUSED -> "status_paused"
                DownloadManager.STATUS_SUCCESSFUL -> "status_successful"
                DownloadManager.STATUS_FAILED -> "status_failed"
                else -> "status_unknown"
            }
        }
    }
}
