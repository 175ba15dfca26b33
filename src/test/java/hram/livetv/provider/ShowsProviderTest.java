/*
 * Checks the shows content provider through the application's content resolver. It covers the
 * sports list present on first use and a full insert, query, update and delete round trip on the
 * shows, sports and filters tables. It also checks that a URI matching no table is rejected. The
 * sports helper collects the sport column of matching rows, ordered by _id, into a semicolon-ended
 * string.
 */
package hram.livetv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowsProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private String sports(Uri uri, String where) {
		StringBuilder found = new StringBuilder();
		// Ordering by _id keeps the names in insertion order, so the whole string can be compared
		// exactly.
		try (Cursor c = resolver.query(uri, null, where, null, "_id")) {
			while (c.moveToNext())
				found.append(c.getString(c.getColumnIndexOrThrow("sport"))).append(';');
		}
		return found.toString();
	}

	@Test
	public void loadsTheSportsListInTheAppLanguageOnFirstUse() {
		// Only rows whose lng is en are read; the five names are what the provider loads on first
		// use.
		assertEquals("Football;Ice hockey;Basketball;Tennis;Formula 1;", sports(Contract.Sports.CONTENT_URI, "lng=\"en\""));
	}

	@Test
	public void insertsQueriesUpdatesAndDeletesRowsOfEachTable() {
		for (Uri uri : new Uri[] {Contract.Shows.CONTENT_URI, Contract.Sports.CONTENT_URI, Contract.Filters.CONTENT_URI}) {
			ContentValues values = new ContentValues();
			values.put("sport_id", 99);
			values.put("sport", "Curling");
			// Shows rows also get a title; the other two tables get only sport_id and sport.
			if (uri == Contract.Shows.CONTENT_URI)
				values.put("title", "Curling final");
			resolver.insert(uri, values);
			// The URI serves as the assert message, naming the table that failed.
			assertEquals(uri + "", "Curling;", sports(uri, "sport_id=99"));

			values = new ContentValues();
			values.put("sport", "Darts");
			// Update and delete each report one row, since sport_id 99 matches only the row just
			// inserted.
			assertEquals(1, resolver.update(uri, values, "sport_id=99", null));
			assertEquals("Darts;", sports(uri, "sport_id=99"));

			assertEquals(1, resolver.delete(uri, "sport_id=99", null));
			assertEquals("", sports(uri, "sport_id=99"));
		}
	}

	@Test
	public void rejectsAnUnknownUri() {
		Uri unknown = Uri.parse("content://" + Contract.CONTENT_AUTHORITY + "/unknown");
		// Each of the four operations throws IllegalArgumentException for the unknown path.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
	}
}
