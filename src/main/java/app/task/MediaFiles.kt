/*
 * Tests for a regular file; a directory or a missing path gives false.
 */
package app.task

import java.io.File

object MediaFiles {
    fun exists(path: String): Boolean = File(path).isFile
}
