/*
 * Implements AudioDao with Room against the Table_Audio table, turning each call into SQL run
 * through one RoomDatabase. One-shot reads and writes go through CoroutinesRoom.execute, which
 * runs a Callable on a Room executor and resumes the given Continuation with its result. Writes
 * also wrap their statement in an explicit begin/commit/end transaction. observeAll and getCount
 * instead return Flows from CoroutinesRoom.createFlow, which rerun their query whenever
 * TABLE_AUDIO is invalidated. Each read maps rows to AudioEntity the same way: column indexes are
 * looked up once by name, text columns are checked with isNull, and the id is set after
 * construction.
 */
package app.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.entity.AudioEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AudioDaoImpl implements AudioDao {
  /**
   * The database that every query, adapter and transaction below runs against; both adapters are
   * bound to it in the constructor.
   */
  public final RoomDatabase database;

  /**
   * Prepared INSERT statement reused by insert; it binds one AudioEntity per execution.
   */
  public final EntityInsertionAdapter<AudioEntity> insertionAdapter;

  /**
   * One compiled DELETE shared across deleteAll calls; it must be acquired before and released
   * after each use so the next call can reuse it.
   */
  public final SharedSQLiteStatement deleteAdapter;

  public AudioDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AudioEntity>(database) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips, without an error, a row that would break a table constraint such
        // as a duplicate key, so insert can finish with nothing written. nullif(?, 0) writes an id
        // of 0 as NULL, while an id of 5 is stored as 5.
        return "INSERT OR IGNORE INTO `Table_Audio` (`audio_ref`,`audio_title`,`audio_artist`,`audio_duration`,`audio_size`,`audio_url`,`audio_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AudioEntity entity) {
        // Parameter positions follow the column list in createQuery: 1 ref, 2 title, 3 artist, 4
        // duration, 5 size, 6 url, 7 id; reordering either side shifts values into the wrong
        // columns.
        statement.bindLong(1, entity.ref);
        // The language field is what fills audio_title. Null strings go through bindNull rather
        // than being passed to bindString.
        if (entity.language == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.language);
        }
        if (entity.artist == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.artist);
        }
        statement.bindLong(4, entity.duration);
        // The float size is widened to double for binding; the reads below take it back with
        // getFloat.
        statement.bindDouble(5, (double)entity.size);
        if (entity.url == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.url);
        }
        // The raw id goes to the nullif slot, so the 0-to-NULL choice happens in SQL, not in Java.
        statement.bindLong(7, entity.id);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM TABLE_AUDIO";
      }
    };
  }

  @Override
  public Object getAll(Continuation<? super List<AudioEntity>> continuation) {
    // LOWER makes the sort case-insensitive. Under plain ordering "Zebra" would come before
    // "apple" because uppercase letters sort first; here "apple" comes before "Zebra".
    final String _sql = "SELECT * FROM TABLE_AUDIO ORDER BY LOWER (AUDIO_TITLE) ASC";
    // Taken from Room's shared query pool with zero arguments; the finally block returns it, so
    // this statement serves exactly one query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means the read runs without a transaction. The returned Object is either the list or
    // Kotlin's suspension marker, and in the latter case the Continuation later receives the list.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<AudioEntity>>() {
      @Override
      public List<AudioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Each index is resolved by column name once before the loop, so SELECT * works whatever
          // the physical column order; a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_ref");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_artist");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_duration");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_size");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id");
          // Sized to the row count up front; an empty table yields an empty list, not null.
          final List<AudioEntity> _result = new ArrayList<AudioEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AudioEntity _item;
            final int _tmpRef;
            // ref, duration and size are read without an isNull check, unlike the three text
            // columns.
            _tmpRef = _cursor.getInt(_cursorIndexOfRef);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final float _tmpSize;
            _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // The constructor takes the six data columns; id is not among its arguments, so it is
            // copied onto the object afterwards.
            _item = new AudioEntity(_tmpRef,_tmpTitle,_tmpArtist,_tmpDuration,_tmpSize,_tmpUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs on success and on any exception, closing the cursor and handing the statement
          // back to the pool so the pooled query is not leaked.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getById(int audioId, Continuation<? super AudioEntity> continuation) {
    // LIMIT 1 stops after the first matching row, so at most one entity is built.
    final String _sql = "SELECT * FROM TABLE_AUDIO WHERE AUDIO_ID LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long into the only placeholder, position 1.
    _statement.bindLong(_argIndex, audioId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<AudioEntity>() {
      @Override
      public AudioEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_ref");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_artist");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_duration");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_size");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id");
          final AudioEntity _result;
          // moveToFirst is false when no row matched, and the caller then receives null instead of
          // an entity.
          if (_cursor.moveToFirst()) {
            final int _tmpRef;
            _tmpRef = _cursor.getInt(_cursorIndexOfRef);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final float _tmpSize;
            _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _result = new AudioEntity(_tmpRef,_tmpTitle,_tmpArtist,_tmpDuration,_tmpSize,_tmpUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.id = _tmpId;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Released per call because each getById call acquires its own pooled statement.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<AudioEntity>> observeAll() {
    // Same ordered query as getAll, but here the statement lives as long as the returned Flow.
    final String _sql = "SELECT * FROM TABLE_AUDIO ORDER BY LOWER (AUDIO_TITLE) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlow reruns the Callable and emits a fresh list each time a write invalidates a table
    // named in this array, such as insert or deleteAll in this class.
    return CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_AUDIO"}, new Callable<List<AudioEntity>>() {
      @Override
      public List<AudioEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_ref");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_title");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_artist");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_duration");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_size");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_id");
          final List<AudioEntity> _result = new ArrayList<AudioEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AudioEntity _item;
            final int _tmpRef;
            _tmpRef = _cursor.getInt(_cursorIndexOfRef);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final float _tmpSize;
            _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _item = new AudioEntity(_tmpRef,_tmpTitle,_tmpArtist,_tmpDuration,_tmpSize,_tmpUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement is reused by every later emission.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled statement is returned only when the Callable is finalized, because the Flow
        // may query again at any time before that.
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    // true makes execute treat this as a transactional write and run it on Room's transaction
    // executor.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the shared compiled DELETE; it is handed back in the finally block, after the
        // transaction ends.
        final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        // Room's guard against opening this blocking transaction from inside a suspending one.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          // No WHERE clause, so every row is removed; on an empty table this changes nothing.
          _stmt.executeUpdateDelete();
          // If the delete throws, this line is skipped and endTransaction rolls the change back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and failure alike, and before the statement is released.
          database.endTransaction();
          deleteAdapter.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(AudioEntity audio, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          // Because the statement uses OR IGNORE, a constraint clash still returns normally with
          // no row added.
          insertionAdapter.insert(audio);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Without setTransactionSuccessful having run, this ends the transaction by rolling
          // back.
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<Integer> getCount() {
    // COUNT(audio_id) counts only rows whose audio_id is not NULL.
    final String _sql = "SELECT COUNT(audio_id) FROM TABLE_AUDIO";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a new count whenever TABLE_AUDIO is invalidated, for example after insert or
    // deleteAll.
    return CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_AUDIO"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate without GROUP BY yields one row, so this branch is the normal path, and
          // an empty table gives 0.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Released only at finalization, since every emission reuses this statement.
        _statement.release();
      }
    });
  }
}
