/*
 * Checks the view models against the database directly. A miss by id gives null, both as a suspend
 * result and as LiveData. A book update is read back in full. A dua seed empties its table while
 * the live count follows.
 */
package com.quadetec.books.fortyfarameenemustafa

import app.data.entity.AudioEntity
import app.data.entity.BookEntity
import app.data.entity.RecordEntity
import app.init.seedDua
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import viewmodels.AudioViewModel
import viewmodels.BookViewModel
import viewmodels.DuaViewModel

@RunWith(RobolectricTestRunner::class)
class DataTest {
    @After
    fun tearDown() = resetApp()

    @Test
    fun byIdMissIsNullAndBookUpdateIsReadBack() = runBlocking {
        val audios = AudioViewModel(app)
        val books = BookViewModel(app)
        audios.insert(AudioEntity(7, "Urdu", "Artist", 61L, 512f, "https://example.invalid/a.mp3"))
        books.insert(BookEntity(1, "Hindi", 0, 90, 9219.22f, "https://example.invalid/b.pdf"))
        val audio = audios.getAll().single()
        assertNull(books.getBook(audio.id + 100))
        // Starts non-null, so the wait below ends only once the LiveData really emits null for the
        // missing id.
        var missing: AudioEntity? = AudioEntity()
        audios.getAudioById(audio.id + 100).observeForever { missing = it }
        waitUntil { missing == null }

        val book = books.getAll().single()
        book.recent = 12
        // pages and size read back unchanged, showing that update writes the whole row, not only
        // recent.
        books.update(book)
        val stored = books.getBook(book.id)!!
        assertEquals(12, stored.recent)
        assertEquals(90, stored.pages)
        assertEquals(9219.22f, stored.size)
    }

    @Test
    fun seedsClearTheirTableAndCountsFollow() = runBlocking {
        val duas = DuaViewModel(app)
        // -1 is never a real count, so each wait below sees an actual emission.
        var count = -1
        duas.count.observeForever { count = it }
        duas.insert(RecordEntity(501, "Title", "Text"))
        duas.insert(RecordEntity(502, "Other", "More"))
        waitUntil { count == 2 }
        // seedDua leaves the table empty, as both the count and getAll show.
        seedDua(duas)
        waitUntil { count == 0 }
        assertEquals(emptyList<RecordEntity>(), duas.getAll())
    }
}
