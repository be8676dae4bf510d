/*
 * Runs first-launch seeding for three tables in a fixed order: duas, then audios, then books,
 * awaiting each Deferred list before checking it. A table whose awaited list is null, empty or,
 * for books, shorter than two gets its seed call on the IO dispatcher, which suspends until that
 * call returns. Built-in entries are inserted after the seed call. The activity supplies the view
 * model for every step and the preferences written on the dua branch.
 */
package app.init

import androidx.lifecycle.viewModelScope
import app.data.AudioDefaults
import app.data.entity.AudioEntity
import app.data.entity.BookEntity
import app.data.entity.RecordEntity
import downloads.DownloadPrefs
import com.quadetec.books.fortyfarameenemustafa.activities.SplashScreenActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Seeds the default duas, audios and books when the stored lists are empty or too short
suspend fun initDatabase(duas: Deferred<List<RecordEntity?>?>, activity: SplashScreenActivity, audioModels: Deferred<List<AudioEntity?>?>,
                         bookModels: Deferred<List<BookEntity?>?>) {
    val tempDuas = duas.await()
    // A null or empty dua list is the first-run signal, so the two preferences below are written
    // only on a run that seeds duas.
    if (tempDuas.isNullOrEmpty() || tempDuas.size < 1) {
        DownloadPrefs.getPreferences(activity).edit().putString("pref_awake", "awake_yes").apply()
        DownloadPrefs.setFlag(activity, "reader_external", true)

        val duaViewModel = activity.duaViewModel
        withContext(Dispatchers.IO) {
            seedDua(duaViewModel)
        }

        val insertViewModel = activity.duaViewModel
        val dua = RecordEntity(501, "40 Farameen-e-Mustafa \ufdfa",
            "Ya Allah Pak!\nJo Risala `40 Farameen-e-Mustafa \ufdfa` mukammal parh lai, usko Shafaat-e-Mustafa naseeb farma.\n\u0627\u0653\u0645\u06cc\u0646 \u0628\u062c\u0627\u06c1\u0650 \u0627\u0644\u0646\u0628\u06cc \u0627\u0644\u0627\u0645\u06cc\u0646 \u0635\u0644\u06cc \u0627\u0644\u0644\u06c1 \u062a\u0639\u0627\u0644\u06cc\u0670 \u0639\u0644\u06cc\u06c1 \u0648\u0633\u0644\u0645")
        // withContext above lets seedDua clear the table before this insert is launched.
        insertViewModel.viewModelScope.launch(Dispatchers.IO) {
            insertDua(insertViewModel, dua)
        }
    }

    val tempAudios = audioModels.await()
    if (tempAudios.isNullOrEmpty() || tempAudios.size < 1) {
        val audioViewModel = activity.audioViewModel
        withContext(Dispatchers.IO) {
            seedAudio(audioViewModel)
        }
        val audios: MutableList<AudioEntity> = ArrayList()
        audios.add(AudioEntity(1001, "Urdu", "Rukn e Shura Haji Ameen Attari", AudioDefaults.defaultTime, 23642.48f,
            "https://data2.dawateislami.net/download/islam/ur/mp3/2018/52113.mp3"))
        // Each audio insert is launched in the view model's scope rather than awaited, so
        // initDatabase can move on to the books step while the insert is still running.
        for (aModel in audios) {
            val viewModel = activity.audioViewModel
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                insertAudio(viewModel, aModel)
            }
        }
    }

    val tempBooks = bookModels.await()
    // Books need at least two rows, so a stored list holding a single book (size 1, and 1 < 2) is
    // reseeded just like a null or empty one.
    if (tempBooks.isNullOrEmpty() || tempBooks.size < 2) {
        val bookViewModel = activity.bookViewModel
        withContext(Dispatchers.IO) {
            seedBooks(bookViewModel)
        }
        val books: MutableList<BookEntity> = ArrayList()
        books.add(BookEntity(1, "Hindi", 0, 90, 9219.22f, "https://data2.dawateislami.net/Data/Books/Download/hi/pdf/2013/244-1.pdf"))
        books.add(BookEntity(2, "Urdu", 0, 94, 2861.68f, "https://data2.dawateislami.net/Data/Books/Download/ur/pdf/2008/244-1.pdf"))
        // Books are inserted one after the other, so Hindi takes id 1 and Urdu id 2.
        for (bModel in books) {
            val viewModel = activity.bookViewModel
            withContext(Dispatchers.IO) {
                insertBook(viewModel, bModel)
            }
        }
    }
}
