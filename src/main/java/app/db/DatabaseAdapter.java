/*
 * Wraps a SQLite database opened through DatabaseHelper, with open, close and session clearing
 * synchronized on the adapter. open must succeed before clearUsageSessions, which uses the
 * database field that open sets.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.Logger;

public class DatabaseAdapter {
   private DatabaseHelper dbHelper;
   private SQLiteDatabase database;
   private Context context;

   public DatabaseAdapter(final Context context) {
      this.context = context;
   }

   /**
    * Open database.
    *
    * @return the database adapter, or null if it can't be opened
    * @throws SQLException the sQL exception
    */
   public synchronized DatabaseAdapter open() throws SQLException {
      try {
         if (context != null) {
            dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
            return this;
         }
      } catch (final Exception ex) {
         Logger.logError("DatabaseAdapter", "Error: can't open database", ex);
      }
      // Reached when context is null or opening threw; after a throw, dbHelper may be set while
      // database is not.
      return null;
   }

   /**
    * Close database.
    */
   public synchronized void close() {
      try {
         dbHelper.close();
      } catch (Exception ex) {
         Logger.logError("DatabaseAdapter", "Error while closing database", ex);
      }
   }


   public synchronized boolean clearUsageSessions() {
      boolean success = false;
      try {

         database.beginTransaction();
         // A where clause of "1" matches every row, so all sessions are deleted; success needs at
         // least one deleted row, so an empty table returns false.
         success = database.delete("usageSession", "1", null) > 0;
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }
      return success;

   }

}
