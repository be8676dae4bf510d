/*
 * Declares the audio table's data access: suspending methods, as seen from Java, take a Kotlin
 * Continuation and return Object, while observeAll and getCount return Flow streams.
 */
package app.data.dao;

import java.util.List;

import app.data.entity.AudioEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface AudioDao {
  Flow<List<AudioEntity>> observeAll();

  Object getAll(Continuation<? super List<AudioEntity>> continuation);

  Flow<Integer> getCount();

  Object getById(int audioId, Continuation<? super AudioEntity> continuation);

  Object insert(AudioEntity audio, Continuation<? super Unit> continuation);

  Object deleteAll(Continuation<? super Unit> continuation);
}
