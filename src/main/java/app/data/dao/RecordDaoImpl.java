/*
 * Runs the dua table's queries through Room: it reads all rows once or as a Flow, counts them,
 * inserts one row and deletes every row. Reads go through readAll, which turns a cursor into
 * RecordEntity objects. Writes run inside a transaction and suspend the caller until they finish.
 * One-shot queries release their statement when the call ends, while Flow queries keep theirs
 * until the callable is finalized, because the Flow may run the query again each time the table
 * changes.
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

import app.data.entity.RecordEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecordDaoImpl implements RecordDao {
  /**
   * Shared by every query and by the two statement holders below.
   */
  public final RoomDatabase database;

  public final EntityInsertionAdapter<RecordEntity> insertionAdapter;

  /**
   * Holds one reusable DELETE statement; every acquire must be paired with a release.
   */
  public final SharedSQLiteStatement deleteAdapter;

  public RecordDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<RecordEntity>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a constraint instead of failing, and nullif binds an
        // unset id of 0 as NULL rather than 0.
        return "INSERT OR IGNORE INTO `Table_Dua` (`dua_ref`,`dua_title`,`dua_detail`,`dua_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, RecordEntity entity) {
        // The parameter order must follow the column list in createQuery: ref, title, detail, then
        // id.
        statement.bindLong(1, entity.ref);
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.title);
        }
        if (entity.detail == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.detail);
        }
        statement.bindLong(4, entity.id);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // SQLite ignores the case of table names, so this is the same table as Table_Dua in the
        // insert.
        return "DELETE FROM TABLE_DUA";
      }
    };
  }

  @Override
  public Object getAll(Continuation<? super List<RecordEntity>> continuation) {
    // LOWER makes the sort ignore case: "apple" comes before "Banana", which plain ordering would
    // put after it.
    final String _sql = "SELECT * FROM TABLE_DUA ORDER BY LOWER (DUA_TITLE) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine triggers this signal, which can stop the query early.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
          // The statement is used only once, so it is released here together with the cursor.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<RecordEntity>> observeAll() {
    final String _sql = "SELECT * FROM TABLE_DUA ORDER BY LOWER (DUA_TITLE) ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs the callable again whenever Room reports a write to TABLE_DUA, and emits a new list
    // each time.
    return CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_DUA"}, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Released only when the callable is finalized, because every emission reuses the same
        // statement.
        _statement.release();
      }
    });
  }

  private static List<RecordEntity> readAll(Cursor _cursor) {
    // Column indexes are looked up once before the loop; a missing column throws instead of
    // reading the wrong field.
    final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "dua_ref");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "dua_title");
    final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "dua_detail");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "dua_id");
    // Sized to the row count so the list does not grow while it fills.
    final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
      final String _tmpDetail = _cursor.isNull(_cursorIndexOfDetail) ? null : _cursor.getString(_cursorIndexOfDetail);
      // The constructor takes no id, so the row's dua_id is set on the next line.
      final RecordEntity _item = new RecordEntity(_cursor.getInt(_cursorIndexOfRef), _tmpTitle, _tmpDetail);
      _item.id = _cursor.getInt(_cursorIndexOfId);
      _result.add(_item);
    }
    return _result;
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction opens and released in finally, whether or not the delete
        // throws.
        final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // Without this mark, endTransaction rolls the delete back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAdapter.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(RecordEntity record, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          insertionAdapter.insert(record);
          // If insert throws, this line is skipped and endTransaction rolls the insert back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<Integer> getCount() {
    // COUNT(dua_id) skips rows whose dua_id is NULL; an empty table gives 0, not NULL.
    final String _sql = "SELECT COUNT(dua_id) FROM TABLE_DUA";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_DUA"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Gives null only when the cursor has no row or its first column is NULL.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
