/*
 * Wraps the view models' delete and insert calls as suspend functions for filling the tables with
 * default rows.
 */
package app.init

import app.data.entity.AudioEntity
import app.data.entity.BookEntity
import app.data.entity.RecordEntity
import viewmodels.AudioViewModel
import viewmodels.BookViewModel
import viewmodels.DuaViewModel

// A seed clears its table before the default rows are inserted.
suspend fun seedDua(viewModel: DuaViewModel) = viewModel.deleteAll()

/**
 * Rows must be inserted after the matching seed call, or the seed's delete removes them.
 */
suspend fun insertDua(viewModel: DuaViewModel, dua: RecordEntity) = viewModel.insert(dua)

suspend fun seedAudio(viewModel: AudioViewModel) = viewModel.deleteAll()

suspend fun insertAudio(viewModel: AudioViewModel, audio: AudioEntity) = viewModel.insert(audio)

suspend fun seedBooks(viewModel: BookViewModel) = viewModel.deleteAll()

suspend fun insertBook(viewModel: BookViewModel, book: BookEntity) = viewModel.insert(book)
