/*
 * Gives the whole process one shared Room database.
 */
package com.quadetec.books.fortyfarameenemustafa.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.data.dao.AudioDao;
import app.data.dao.BookDao;
import app.data.dao.RecordDao;

/** The app's Room database: duas, audios and books. Room builds LibraryDatabase_Impl. */
public abstract class LibraryDatabase extends RoomDatabase {
  public static volatile LibraryDatabase instance;

  public abstract RecordDao duaDao();

  public abstract AudioDao audioDao();

  public abstract BookDao bookDao();

  /**
   * The check and the build both run under the class lock, so concurrent first calls build only
   * one instance; using the application context keeps no activity alive.
   */
  public static LibraryDatabase getInstance(Context context) {
    synchronized (LibraryDatabase.class) {
      if (instance == null) {
        instance = Room.databaseBuilder(context.getApplicationContext(), LibraryDatabase.class, "library_database").build();
      }
      return instance;
    }
  }
}
