/*
 * Implements BookDao with Room against the Table_Book table, running all SQL through one
 * RoomDatabase. Suspending reads and writes go through CoroutinesRoom.execute, which runs a
 * Callable on a Room executor and resumes the Continuation with its result. insert, update and
 * deleteAll each wrap their statement in a begin/commit/end transaction so a failure rolls back.
 * observeAll and getCount return Flows that rerun their query whenever TABLE_BOOK is invalidated.
 * Rows are mapped to BookEntity by looking column indexes up once by name, null-checking text
 * columns, and setting the id after construction.
 */
package app.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.entity.BookEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BookDaoImpl implements BookDao {
  /**
   * Shared by every query, adapter and transaction in this class.
   */
  public final RoomDatabase database;

  /**
   * Reused INSERT statement; binds one BookEntity per execution.
   */
  public final EntityInsertionAdapter<BookEntity> insertionAdapter;

  /**
   * Reused UPDATE statement keyed by book_id.
   */
  public final EntityDeletionOrUpdateAdapter<BookEntity> updateAdapter;

  /**
   * One compiled DELETE shared across deleteAll calls; it is acquired and released around each
   * use.
   */
  public final SharedSQLiteStatement deleteAdapter;

  public BookDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<BookEntity>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE skips, without error, a row that would violate a constraint such as a
        // duplicate key. nullif(?, 0) stores an id of 0 as NULL and any other id as given.
        return "INSERT OR IGNORE INTO `Table_Book` (`book_ref`,`book_title`,`book_recent`,`book_max`,`book_size`,`book_url`,`book_id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookEntity entity) {
        // Positions match createQuery: 1 ref, 2 language into book_title, 3 recent into
        // book_recent, 4 pages into book_max, 5 size, 6 url, 7 id.
        statement.bindLong(1, entity.ref);
        // Null strings are bound with bindNull instead of being passed to bindString.
        if (entity.language == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.language);
        }
        statement.bindLong(3, entity.recent);
        statement.bindLong(4, entity.pages);
        // The float size is widened to double here and read back with getFloat.
        statement.bindDouble(5, (double)entity.size);
        if (entity.url == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.url);
        }
        // The raw id goes to the nullif slot, so 0 becomes NULL in SQL.
        statement.bindLong(7, entity.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookEntity>(database) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose book_id equals the entity's id. OR ABORT makes a
        // constraint violation throw instead of being skipped.
        return "UPDATE OR ABORT `Table_Book` SET `book_ref` = ?,`book_title` = ?,`book_recent` = ?,`book_max` = ?,`book_size` = ?,`book_url` = ?,`book_id` = ? WHERE `book_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookEntity entity) {
        // Positions 1 to 6 follow the same mapping as the insert adapter.
        statement.bindLong(1, entity.ref);
        if (entity.language == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.language);
        }
        statement.bindLong(3, entity.recent);
        statement.bindLong(4, entity.pages);
        statement.bindDouble(5, (double)entity.size);
        if (entity.url == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.url);
        }
        // The id is bound twice: position 7 writes book_id back unchanged and position 8 selects
        // the row. An entity with id 12 changes only the row with book_id 12; if none exists,
        // nothing changes.
        statement.bindLong(7, entity.id);
        statement.bindLong(8, entity.id);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM TABLE_BOOK";
      }
    };
  }

  @Override
  public Object getAll(Continuation<? super List<BookEntity>> continuation) {
    // LOWER sorts case-insensitively, so "apple" comes before "Zebra", where plain ordering would
    // put "Zebra" first.
    final String _sql = "SELECT * FROM TABLE_BOOK ORDER BY LOWER (BOOK_TITLE) ASC";
    // Pooled query with no arguments, released in the finally block after this single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false runs the read outside a transaction; the Continuation receives the list when it is
    // ready.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<BookEntity>>() {
      @Override
      public List<BookEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are resolved by name once before the loop; a missing column throws rather than
          // reading the wrong data.
          final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "book_ref");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "book_title");
          final int _cursorIndexOfRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "book_recent");
          final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "book_max");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "book_size");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "book_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          // An empty table yields an empty list, not null.
          final List<BookEntity> _result = new ArrayList<BookEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookEntity _item;
            final int _tmpRef;
            // ref, recent, max and size are read without an isNull check; only title and url are
            // checked.
            _tmpRef = _cursor.getInt(_cursorIndexOfRef);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpRecent;
            _tmpRecent = _cursor.getInt(_cursorIndexOfRecent);
            final int _tmpMax;
            _tmpMax = _cursor.getInt(_cursorIndexOfMax);
            final float _tmpSize;
            _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // The constructor takes the six data columns; the id is copied onto the object
            // afterwards.
            _item = new BookEntity(_tmpRef,_tmpTitle,_tmpRecent,_tmpMax,_tmpSize,_tmpUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Runs on success or exception, closing the cursor and returning the statement to the
          // pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getById(int bookId, Continuation<? super BookEntity> continuation) {
    // LIMIT 1 stops at the first matching row.
    final String _sql = "SELECT * FROM TABLE_BOOK WHERE BOOK_ID LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long into the single placeholder.
    _statement.bindLong(_argIndex, bookId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<BookEntity>() {
      @Override
      public BookEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "book_ref");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "book_title");
          final int _cursorIndexOfRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "book_recent");
          final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "book_max");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "book_size");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "book_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final BookEntity _result;
          // No matching row leaves the cursor empty, and the caller then receives null.
          if (_cursor.moveToFirst()) {
            final int _tmpRef;
            _tmpRef = _cursor.getInt(_cursorIndexOfRef);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpRecent;
            _tmpRecent = _cursor.getInt(_cursorIndexOfRecent);
            final int _tmpMax;
            _tmpMax = _cursor.getInt(_cursorIndexOfMax);
            final float _tmpSize;
            _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _result = new BookEntity(_tmpRef,_tmpTitle,_tmpRecent,_tmpMax,_tmpSize,_tmpUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.id = _tmpId;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Each getById call acquires its own pooled statement, so it is released here.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<BookEntity>> observeAll() {
    final String _sql = "SELECT * FROM TABLE_BOOK ORDER BY LOWER (BOOK_TITLE) ASC";
    // This statement is kept for the Flow's whole life rather than released after one query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns the Callable and emits a new list each time TABLE_BOOK is invalidated, such as after
    // insert, update or deleteAll.
    return CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_BOOK"}, new Callable<List<BookEntity>>() {
      @Override
      public List<BookEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRef = CursorUtil.getColumnIndexOrThrow(_cursor, "book_ref");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "book_title");
          final int _cursorIndexOfRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "book_recent");
          final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "book_max");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "book_size");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "book_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final List<BookEntity> _result = new ArrayList<BookEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookEntity _item;
            final int _tmpRef;
            _tmpRef = _cursor.getInt(_cursorIndexOfRef);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final int _tmpRecent;
            _tmpRecent = _cursor.getInt(_cursorIndexOfRecent);
            final int _tmpMax;
            _tmpMax = _cursor.getInt(_cursorIndexOfMax);
            final float _tmpSize;
            _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _item = new BookEntity(_tmpRef,_tmpTitle,_tmpRecent,_tmpMax,_tmpSize,_tmpUrl);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; later emissions reuse the statement.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled statement is returned only when the Callable is finalized, since the Flow can
        // query again until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    // true makes execute run this write on Room's transaction executor.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the shared DELETE, handed back only after the transaction ends.
        final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        // Room's guard against opening this blocking transaction from inside a suspending one.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          // No WHERE clause: every row goes, and an empty table is left unchanged.
          _stmt.executeUpdateDelete();
          // Skipped when the delete throws, so endTransaction rolls back.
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
  public Object insert(BookEntity book, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          // Thanks to OR IGNORE, a constraint clash returns normally with no row added.
          insertionAdapter.insert(book);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Commits only if setTransactionSuccessful ran; otherwise it rolls back.
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(BookEntity book, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE; its affected-row count is discarded, so a
          // missing row goes unreported.
          updateAdapter.handle(book);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // An OR ABORT failure skips the success mark above, so the update is rolled back here.
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<Integer> getCount() {
    // COUNT(book_id) counts rows whose book_id is not NULL.
    final String _sql = "SELECT COUNT(book_id) FROM TABLE_BOOK";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a new count whenever TABLE_BOOK is invalidated.
    return CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_BOOK"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate without GROUP BY returns exactly one row, so this branch is the usual
          // path; an empty table gives 0.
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
