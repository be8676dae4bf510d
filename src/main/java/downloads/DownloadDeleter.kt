/*
 * Deletes a regular file at a path; false if none was there or deleting it failed.
 */
package downloads

import java.io.File

class DownloadDeleter {
    /** Deletes the downloaded file at path; true when a file was there and is gone. */
    fun delete(path: String): Boolean {
        val file = File(path)
        return file.isFile && file.delete()
    }
}
