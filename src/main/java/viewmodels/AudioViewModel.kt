/*
 * Exposes the audio table through its DAO. The row count is LiveData built from the DAO's flow.
 * Reads and writes are suspend calls bridged by daoCall. getAudioById and getAudios wrap one read
 * each in LiveData, and getAudioById emits null when no row has the id.
 */
package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import app.data.entity.AudioEntity
import app.util.suspendable
import com.quadetec.books.fortyfarameenemustafa.database.LibraryDatabase

class AudioViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = LibraryDatabase.getInstance(application).audioDao()

    val count: LiveData<Int> = dao.getCount().asLiveData()

    fun getAudioById(audioId: Int): LiveData<AudioEntity?> = suspendable { emit(daoCall { dao.getById(audioId, it) }) }

    fun getAudios(): LiveData<List<AudioEntity>> = suspendable { emit(getAll()) }

    suspend fun getAll(): List<AudioEntity> = daoCall { dao.getAll(it) }

    suspend fun insert(audio: AudioEntity): Unit = daoCall { dao.insert(audio, it) }

    suspend fun deleteAll(): Unit = daoCall { dao.deleteAll(it) }
}
