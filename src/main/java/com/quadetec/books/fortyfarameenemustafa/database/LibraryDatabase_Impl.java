/*
 * Implements the library database on Room. createOpenHelper() builds a RoomOpenHelper whose
 * delegate creates, checks and drops the three tables Table_Dua, Table_Audio and Table_Book, then
 * asks the configuration's factory for the SQLite helper that runs it. Each time the file opens,
 * the delegate stores the handle and starts the invalidation tracker, which watches the same three
 * tables. clearAllTables() empties them all in one transaction. Each DAO getter builds its
 * implementation once, on first use, and hands it this database. The table list appears in create,
 * validate, drop, clear and tracker code, and all five must be kept in step.
 */
package com.quadetec.books.fortyfarameenemustafa.database;

import android.content.Context;

import app.data.dao.AudioDao;
import app.data.dao.AudioDaoImpl;
import app.data.dao.BookDao;
import app.data.dao.BookDaoImpl;
import app.data.dao.RecordDao;
import app.data.dao.RecordDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generated database class. All three DAO getters below share one lazy-creation pattern, and
 * createAllTables() and onValidateSchema() in createOpenHelper() must describe the same schema.
 */
@SuppressWarnings("all")
public final class LibraryDatabase_Impl extends LibraryDatabase {
  /**
   * Filled by duaDao() on first call. It is volatile so that the getter's unlocked first check
   * sees an instance another thread has fully published.
   */
  public volatile RecordDao duaDao;

  /**
   * Filled lazily by audioDao(), with the same publication rule as duaDao.
   */
  public volatile AudioDao audioDao;

  /**
   * Filled lazily by bookDao(), with the same publication rule as duaDao.
   */
  public volatile BookDao bookDao;

  /**
   * Builds the open callback around schema version 1, the argument to Delegate. It then has
   * configuration.sqliteOpenHelperFactory create a helper for configuration.name that routes its
   * lifecycle through that callback.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string passed after this callback is the same literal that createAllTables() writes into
    // room_master_table, so change both together.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each id column is INTEGER PRIMARY KEY AUTOINCREMENT. SQLite therefore assigns the id
        // when a row is inserted with a null id, and never hands out an id that a deleted row once
        // used.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Table_Dua` (`dua_ref` INTEGER NOT NULL, `dua_title` TEXT NOT NULL, `dua_detail` TEXT NOT NULL, `dua_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Table_Audio` (`audio_ref` INTEGER NOT NULL, `audio_title` TEXT NOT NULL, `audio_artist` TEXT NOT NULL, `audio_duration` INTEGER NOT NULL, `audio_size` REAL NOT NULL, `audio_url` TEXT NOT NULL, `audio_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Table_Book` (`book_ref` INTEGER NOT NULL, `book_title` TEXT NOT NULL, `book_recent` INTEGER NOT NULL, `book_max` INTEGER NOT NULL, `book_size` REAL NOT NULL, `book_url` TEXT NOT NULL, `book_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // room_master_table holds a single row under id 42. INSERT OR REPLACE overwrites that row
        // on every run instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '114a6f0a54b6494bbfade9bccca31b61')");
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The names, types and flags below must mirror the CREATE statements in createAllTables(), or every open
        // reports a mismatch. The capacity equals the column count, 4 here and 7 for the other
        // tables.
        final HashMap<String, TableInfo.Column> _columnsTableDua = new HashMap<String, TableInfo.Column>(4);
        // In each Column, true means NOT NULL and null means no default value. The fourth argument
        // is the primary-key position: 0 for plain columns and 1 for dua_id, the only key column.
        _columnsTableDua.put("dua_ref", new TableInfo.Column("dua_ref", "INTEGER", true, 0, null, 1));
        _columnsTableDua.put("dua_title", new TableInfo.Column("dua_title", "TEXT", true, 0, null, 1));
        _columnsTableDua.put("dua_detail", new TableInfo.Column("dua_detail", "TEXT", true, 0, null, 1));
        _columnsTableDua.put("dua_id", new TableInfo.Column("dua_id", "INTEGER", true, 1, null, 1));
        // Both expected sets are empty, so the table is expected to have no foreign keys and no
        // indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableDua = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableDua = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableDua = new TableInfo("Table_Dua", _columnsTableDua, _foreignKeysTableDua, _indicesTableDua);
        // TableInfo.read loads the schema as it stands in the file. Because a mismatch returns at
        // once, Table_Audio and Table_Book are not checked once Table_Dua fails.
        final TableInfo _existingTableDua = TableInfo.read(_db, "Table_Dua");
        if (! _infoTableDua.equals(_existingTableDua)) {
          // The failure message names the table and its model class, then prints the expected and
          // found schemas one after the other so a maintainer can compare them.
          return new RoomOpenHelper.ValidationResult(false, "Table_Dua(com.quadetec.books.fortyfarameenemustafa.datamodels.DuaModel).\n"
                  + " Expected:\n" + _infoTableDua + "\n"
                  + " Found:\n" + _existingTableDua);
        }
        final HashMap<String, TableInfo.Column> _columnsTableAudio = new HashMap<String, TableInfo.Column>(7);
        _columnsTableAudio.put("audio_ref", new TableInfo.Column("audio_ref", "INTEGER", true, 0, null, 1));
        _columnsTableAudio.put("audio_title", new TableInfo.Column("audio_title", "TEXT", true, 0, null, 1));
        _columnsTableAudio.put("audio_artist", new TableInfo.Column("audio_artist", "TEXT", true, 0, null, 1));
        _columnsTableAudio.put("audio_duration", new TableInfo.Column("audio_duration", "INTEGER", true, 0, null, 1));
        _columnsTableAudio.put("audio_size", new TableInfo.Column("audio_size", "REAL", true, 0, null, 1));
        _columnsTableAudio.put("audio_url", new TableInfo.Column("audio_url", "TEXT", true, 0, null, 1));
        _columnsTableAudio.put("audio_id", new TableInfo.Column("audio_id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableAudio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableAudio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableAudio = new TableInfo("Table_Audio", _columnsTableAudio, _foreignKeysTableAudio, _indicesTableAudio);
        final TableInfo _existingTableAudio = TableInfo.read(_db, "Table_Audio");
        if (! _infoTableAudio.equals(_existingTableAudio)) {
          return new RoomOpenHelper.ValidationResult(false, "Table_Audio(com.quadetec.books.fortyfarameenemustafa.datamodels.AudioModel).\n"
                  + " Expected:\n" + _infoTableAudio + "\n"
                  + " Found:\n" + _existingTableAudio);
        }
        final HashMap<String, TableInfo.Column> _columnsTableBook = new HashMap<String, TableInfo.Column>(7);
        _columnsTableBook.put("book_ref", new TableInfo.Column("book_ref", "INTEGER", true, 0, null, 1));
        _columnsTableBook.put("book_title", new TableInfo.Column("book_title", "TEXT", true, 0, null, 1));
        _columnsTableBook.put("book_recent", new TableInfo.Column("book_recent", "INTEGER", true, 0, null, 1));
        _columnsTableBook.put("book_max", new TableInfo.Column("book_max", "INTEGER", true, 0, null, 1));
        _columnsTableBook.put("book_size", new TableInfo.Column("book_size", "REAL", true, 0, null, 1));
        _columnsTableBook.put("book_url", new TableInfo.Column("book_url", "TEXT", true, 0, null, 1));
        _columnsTableBook.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableBook = new TableInfo("Table_Book", _columnsTableBook, _foreignKeysTableBook, _indicesTableBook);
        final TableInfo _existingTableBook = TableInfo.read(_db, "Table_Book");
        if (! _infoTableBook.equals(_existingTableBook)) {
          return new RoomOpenHelper.ValidationResult(false, "Table_Book(com.quadetec.books.fortyfarameenemustafa.datamodels.BookModel).\n"
                  + " Expected:\n" + _infoTableBook + "\n"
                  + " Found:\n" + _existingTableBook);
        }
        // Reached only when all three tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No foreign keys link the tables, so the order of the three drops has no effect.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Table_Dua`");
        _db.execSQL("DROP TABLE IF EXISTS `Table_Audio`");
        _db.execSQL("DROP TABLE IF EXISTS `Table_Book`");
      }

      // Left empty: the tables come from createAllTables(), and no rows are seeded here.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      // Runs on every open, not only the first. It keeps the handle in mDatabase for the base
      // class and then sets up the invalidation tracker on it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "114a6f0a54b6494bbfade9bccca31b61", "9036aae41b93b939dae4c5ebb8b96e5c");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // A null context is rejected before the factory is called. A null name, by contrast, is passed
    // on unchanged, and a helper given no name opens an in-memory database.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build());
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Opens or reuses the writable database before the transaction starts, so a failure to open
    // throws before any rows are deleted.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      // The three DELETEs share one transaction, so either every table is emptied or, if one
      // statement throws, none is. DELETE does not reset the AUTOINCREMENT counters in
      // sqlite_sequence, so new ids carry on from the old highest values.
      beginTransaction();
      _db.execSQL("DELETE FROM `Table_Dua`");
      _db.execSQL("DELETE FROM `Table_Audio`");
      _db.execSQL("DELETE FROM `Table_Book`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
      // After the transaction ends, a FULL checkpoint copies the write-ahead log back into the
      // main file. VACUUM is not allowed inside a transaction, so it runs only when no outer
      // transaction is still open, for example when the caller did not start one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names the three tables, with no shadow tables or views. Keep this list in step with the
    // tables created in createAllTables().
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Table_Dua","Table_Audio","Table_Book");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Every DAO maps to an empty list, meaning none of them needs a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(AudioDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(BookDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  /**
   * Double-checked creation: once the field is set, callers return without taking the lock. The
   * re-check inside synchronized means two threads arriving together build only one RecordDaoImpl.
   */
  @Override
  public RecordDao duaDao() {
    if (duaDao != null) {
      return duaDao;
    } else {
      synchronized(this) {
        if(duaDao == null) {
          duaDao = new RecordDaoImpl(this);
        }
        return duaDao;
      }
    }
  }

  /**
   * Same pattern as duaDao(). All three getters lock on this, so they block each other only while
   * a DAO is being created for the first time.
   */
  @Override
  public AudioDao audioDao() {
    if (audioDao != null) {
      return audioDao;
    } else {
      synchronized(this) {
        if(audioDao == null) {
          audioDao = new AudioDaoImpl(this);
        }
        return audioDao;
      }
    }
  }

  /**
   * Same pattern as duaDao(), creating a single BookDaoImpl.
   */
  @Override
  public BookDao bookDao() {
    if (bookDao != null) {
      return bookDao;
    } else {
      synchronized(this) {
        if(bookDao == null) {
          bookDao = new BookDaoImpl(this);
        }
        return bookDao;
      }
    }
  }
}
