/*
 * Keeps one constant shared by code that builds audio rows.
 */
package app.data

object AudioDefaults {
    // Duration, in seconds, of a seeded audio whose length is not known yet.
    const val defaultTime: Long = 0L
}
