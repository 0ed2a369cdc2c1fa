package com.vellelor.app.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Database class
 *
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * Taken from the context in the constructor: the database directory where getReadableDatabase
   * creates the file.
   */
  private static String databasePath = "/data/data/com.vellelor.app.main/databases/";

  private static String databaseName = "PersonalityMD.db";

  private final Context context; // application context
  private SQLiteDatabase database = null; // database handle

  /**
   * 
   * @param ctx application context
   */
  public DatabaseHelper(final Context ctx) {
    // Version 1 with empty onCreate and onUpgrade, so the tables come only from the copied asset.
    super(ctx, databaseName, null, 1);
    context = ctx;
    databasePath = ctx.getDatabasePath(databaseName).getParent() + "/";
  }
  
  /**
   * Opens read-only just to probe. Any SQLiteException, for a missing or unreadable file, counts
   * as absent.
   */
  private static boolean databaseExists() {
    SQLiteDatabase checkdb = null;
    boolean opened;
    try {
      String dbPath = databasePath + databaseName;
      checkdb = SQLiteDatabase.openDatabase(dbPath, null,
                                            SQLiteDatabase.OPEN_READONLY);
      // verify if open was ok
      opened = true;
    } catch (SQLiteException unused) {
      // catch exception on open
      opened = false;
    }
    if (checkdb != null) {
      // close if previously opened
      checkdb.close();
    }
    return opened;
  }

  /**
   * Copies the PersonalityMD database
   */
  public final void copyDatabase() throws IOException {
    if (!databaseExists()) {
      // we don't have valid database
      this.getReadableDatabase();
      try {
        // open the database from the assets and copy it over the local one
        int buflen;
        InputStream myInput = context.getAssets().open(databaseName);
        // Path to the just created empty db
        String outFileName = databasePath + databaseName;
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, and the loop also stops on 0.
        while ((buflen = myInput.read(buffer)) > 0) {
          myOutput.write(buffer, 0, buflen);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
      } catch (IOException ex) {
        // Passed on as an IOException, which AppMain.initDatabase catches.
        throw new IOException("Error copying database", ex);
      }
    }
  }
  
  /**
   * Gets the (singleton) database
   * 
   * @return singleton database
   */
  public final SQLiteDatabase getDatabase() {
    // Opened lazily and reopened after close(). Every caller of this helper shares the one handle.
    if (database == null) {
      // open database when needed
      String dbFullName = databasePath + databaseName;
      database = SQLiteDatabase.openDatabase(dbFullName, null, SQLiteDatabase.OPEN_READWRITE);
    } else if (!database.isOpen()) {
      // reopen the database if it has been closed
      String dbFullName = databasePath + databaseName;
      database = SQLiteDatabase.openDatabase(dbFullName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    return database;
  }

  @Override
  public final void close() {
    // Closes the handle from getDatabase and the parent's own; the next getDatabase call reopens it.
    if (database != null && database.isOpen()) {
      database.close();
    }
    super.close();
  }

  @Override
  protected final void finalize() {
    if (database != null && database.isOpen()) {
      database.close();
    }
  }
/**
 * Nothing is created here, since the schema comes from the copied asset.
 */
@Override
public final void onCreate(final SQLiteDatabase database) {}

@Override
public final void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
  
}
}
