/*
 * Exposes the dua table, whose rows are RecordEntity, through its DAO. It offers a live row count,
 * a single list read wrapped in LiveData, and suspend insert and deleteAll calls bridged by
 * daoCall.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.data.entity.RecordEntity
import app.util.suspendable
import com.quadetec.books.fortyfarameenemustafa.database.LibraryDatabase

class DuaViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = LibraryDatabase.getInstance(application).duaDao()

    val count: LiveData<Int> = dao.getCount().asLiveData()

    fun getDuas(): LiveData<List<RecordEntity>> = suspendable { emit(getAll()) }

    suspend fun getAll(): List<RecordEntity> = daoCall { dao.getAll(it) }

    suspend fun insert(dua: RecordEntity): Unit = daoCall { dao.insert(dua, it) }

    suspend fun deleteAll(): Unit = daoCall { dao.deleteAll(it) }
}
