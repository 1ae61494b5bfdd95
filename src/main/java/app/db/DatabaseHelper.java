/*
 * Opens the SDK's SQLite database through SQLiteOpenHelper and creates the usageSession table of
 * start and end times on first use. No upgrade steps exist for version 1.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK database, whose usageSession table holds the recorded VPN sessions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

   private static final String DATABASE_NAME = "pwfvpnsdk.db";
   private static final int DATABASE_VERSION = 1;

   public DatabaseHelper(final Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   @Override
   public void onCreate(final SQLiteDatabase db) {
      // Runs only when the database file does not exist yet. AUTOINCREMENT makes _id grow with
      // each insert and never reuse the ids of deleted rows.
      db.execSQL("CREATE TABLE usageSession (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_time INTEGER, end_time INTEGER)");
   }

   @Override
   public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
   }
}
