/*
 * Builds file paths by plain string joining, without checking any of the parts.
 */
package app.task

object FilePaths {
    /** Joins a folder and a file name, for example ("/a/Audio", '/', "Urdu", ".mp3") gives /a/Audio/Urdu.mp3. */
    @JvmStatic
    fun buildPath(folder: String, separator: Char, name: String, extension: String): String =
        folder + separator + name + extension
}
