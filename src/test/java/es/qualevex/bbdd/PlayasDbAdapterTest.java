/*
 * Checks PlayasDbAdapter's name lookup and saved-beaches cursor against the bundled data, and
 * DataBaseHelper.isCurrentVersion on an in-memory database whose MANTENIMIENTO table has no rows.
 * A cursor factory records every cursor that database creates, so the test can see whether the
 * version check closes the one it opens.
 */
package es.qualevex.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayasDbAdapterTest {

    @Test
    public void savedBeachesListHoldsTheBeachesOfTheNameLookupsType() {
        PlayasDbAdapter db = new PlayasDbAdapter(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getPlayaPorNombre("Playa Nord de Gandia")) {
            assertEquals(1, c.getCount());
        }
        try (Cursor c = db.getListaPlayas()) {
            // The list cursor is read without moveToFirst, so it comes back positioned on its
            // single row.
            assertEquals(1, c.getCount());
            assertEquals("Playa Nord de Gandia", c.getString(c.getColumnIndexOrThrow("NOMBRE")));
        }
        db.close();
    }

    @Test
    public void versionCheckOfACopyWithoutVersionRowClosesItsCursor() {
        List<Cursor> opened = new ArrayList<>();
        // The factory keeps each cursor it builds, so cursors opened inside isCurrentVersion stay
        // visible to the test.
        SQLiteDatabase copy = SQLiteDatabase.create((db, driver, table, query) -> {
            Cursor c = new SQLiteCursor(driver, table, query);
            opened.add(c);
            return c;
        });
        copy.execSQL("CREATE TABLE MANTENIMIENTO (Version INTEGER)");
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // The helper's database field is set directly, so the check runs on the empty copy instead
        // of the app's database.
        helper.mDataBase = copy;
        assertFalse(helper.isCurrentVersion());
        assertEquals(1, opened.size());
        // The one cursor the check opened is closed even though it found no version row.
        assertTrue(opened.get(0).isClosed());
        copy.close();
    }
}
