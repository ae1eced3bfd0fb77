/*
 * Runs three name searches through MunicipiosDbAdapter, a partial match, an accented fragment and
 * a name with no match, and reads the NOMBRE, PROVINCIA and ZNA_COMARCAL columns of the cursors it
 * returns.
 */
package es.qualevex.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MunicipiosDbAdapterTest {

    @Test
    public void searchFindsMunicipalityByPartOfItsNameWithItsProvince() {
        MunicipiosDbAdapter db = new MunicipiosDbAdapter(RuntimeEnvironment.getApplication());
        // "GETA" finding "Getafe" shows the match ignores case; the cursor is read without
        // moveToFirst, so it must come back on its first row.
        try (Cursor c = db.fetchLocalidadesConProvinciaPorNombre("GETA")) {
            assertEquals(1, c.getCount());
            assertEquals("Getafe", c.getString(c.getColumnIndexOrThrow("NOMBRE")));
            assertEquals("Madrid", c.getString(c.getColumnIndexOrThrow("PROVINCIA")));
            assertEquals("722802", c.getString(c.getColumnIndexOrThrow("ZNA_COMARCAL")));
        }
        try (Cursor c = db.fetchLocalidadesConProvinciaPorNombre("Valènc")) {
            assertEquals("València", c.getString(c.getColumnIndexOrThrow("NOMBRE")));
        }
        try (Cursor c = db.fetchLocalidadesConProvinciaPorNombre("Atlantis")) {
            // No match gives an empty cursor, not null.
            assertFalse(c.moveToFirst());
        }
        // The adapter is closed only after each cursor has been closed by its try block.
        db.close();
    }
}
