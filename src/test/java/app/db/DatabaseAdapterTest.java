/*
 * Checks that DatabaseAdapter.clearUsageSessions deletes every usageSession row and returns true
 * only when it deleted something. Rows are written through a second handle to the same database
 * file, so the count read after clearing shows what the adapter deleted.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAdapterTest {

    @Test
    public void clearUsageSessionsEmptiesTheTableAndTellsWhetherRowsWentAway() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseAdapter adapter = new DatabaseAdapter(app).open();
        // A separate handle on the adapter's database file, opened after open() so the
        // usageSession table the inserts need is already there; these inserts do not go through
        // the adapter.
        SQLiteDatabase db = app.openOrCreateDatabase("pwfvpnsdk.db", 0, null);
        // Two sessions: one starting at 1000 and ending at 1500, the other starting at 2000 and
        // ending at 2500.
        for (long start = 1000; start <= 2000; start += 1000) {
            ContentValues session = new ContentValues();
            session.put("start_time", start);
            session.put("end_time", start + 500);
            db.insert("usageSession", null, session);
        }
        assertTrue(adapter.clearUsageSessions());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "usageSession"));
        // A second clear on the now empty table has nothing to delete and returns false.
        assertFalse(adapter.clearUsageSessions());
        adapter.close();
        db.close();
    }
}
