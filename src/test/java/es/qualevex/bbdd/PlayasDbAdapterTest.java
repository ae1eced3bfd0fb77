package es.qualevex.bbdd;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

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
            assertEquals(1, c.getCount());
            assertEquals("Playa Nord de Gandia", c.getString(c.getColumnIndexOrThrow("NOMBRE")));
        }
        db.close();
    }
}
