/*
 * Exposes the book table through its DAO: a live row count, plus suspend reads and writes bridged
 * by daoCall. getBook is a plain suspend call that returns null for an unknown id. update writes
 * the whole entity back, so a changed recent page persists and every other field is stored as
 * passed.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.data.entity.BookEntity
import app.util.suspendable
import com.quadetec.books.fortyfarameenemustafa.database.LibraryDatabase

class BookViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = LibraryDatabase.getInstance(application).bookDao()

    val count: LiveData<Int> = dao.getCount().asLiveData()

    suspend fun getBook(bookId: Int): BookEntity? = daoCall { dao.getById(bookId, it) }

    fun getBooks(): LiveData<List<BookEntity>> = suspendable { emit(getAll()) }

    suspend fun getAll(): List<BookEntity> = daoCall { dao.getAll(it) }

    suspend fun insert(book: BookEntity): Unit = daoCall { dao.insert(book, it) }

    suspend fun update(book: BookEntity): Unit = daoCall { dao.update(book, it) }

    suspend fun deleteAll(): Unit = daoCall { dao.deleteAll(it) }
}
