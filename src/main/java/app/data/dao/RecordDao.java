/*
 * Declares record access with the same shape: observeAll and getCount return Flows, while getAll,
 * insert and deleteAll are suspending methods taking a Continuation.
 */
package app.data.dao;

import java.util.List;

import app.data.entity.RecordEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface RecordDao {
  Flow<List<RecordEntity>> observeAll();

  Object getAll(Continuation<? super List<RecordEntity>> continuation);

  Object insert(RecordEntity record, Continuation<? super Unit> continuation);

  Object deleteAll(Continuation<? super Unit> continuation);

  Flow<Integer> getCount();
}
