/*
 * Declares data access for books: suspending lookups and writes, including an update that the
 * audio interface lacks, take a Continuation and return Object, while observeAll and getCount
 * return Flow streams.
 */
package app.data.dao;

import java.util.List;

import app.data.entity.BookEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface BookDao {
  Flow<List<BookEntity>> observeAll();

  Object getAll(Continuation<? super List<BookEntity>> continuation);

  Flow<Integer> getCount();

  Object getById(int bookId, Continuation<? super BookEntity> continuation);

  Object insert(BookEntity task, Continuation<? super Unit> continuation);

  Object update(BookEntity task, Continuation<? super Unit> continuation);

  Object deleteAll(Continuation<? super Unit> continuation);
}
