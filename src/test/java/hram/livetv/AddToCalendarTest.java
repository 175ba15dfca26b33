/*
 * Drives the add-to-calendar screen under Robolectric, opening it with a show's id the way the
 * widget's item click does. Two shows are stored before each test. Saving is judged by the rows
 * the CalendarProvider keeps in its events, reminders and calendar_alerts tables. The calendars
 * inserted through the content resolver decide what the spinner offers. One test builds no
 * provider at all, to reach the error path.
 */
package hram.livetv;

import static hram.livetv.Feed.HOUR;
import static hram.livetv.Feed.NOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import hram.livetv.stubs.CalendarProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddToCalendarTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Show 11 starts an hour from now and show 12 two hours from now. Feed.store puts
		// actiontime two hours after the start, and that is the dtend expected below.
		Feed.store(11, 1, "Football", NOW + HOUR, "Derby");
		Feed.store(12, 4, "Tennis", NOW + 2 * HOUR, "Final");
	}

	/** The device's calendar provider, with its calendars. */
	private CalendarProvider calendar(String... names) {
		// The provider is built and created under its authority before any insert, so the resolver
		// routes the calendar rows to this instance, whose rows the test reads back.
		CalendarProvider provider = Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarProvider.AUTHORITY).get();
		for (String name : names) {
			ContentValues row = new ContentValues();
			row.put("name", name);
			// Names starting with hidden are stored unselected, which keeps them out of the
			// spinner: three calendars go in and only two are counted.
			row.put("selected", name.startsWith("hidden") ? 0 : 1);
			app.getContentResolver().insert(Uri.parse("content://com.android.calendar/calendars"), row);
		}
		return provider;
	}

	/** Opened as the widget's item click opens it. */
	private Activity open(int showId) throws Exception {
		return Feed.startActivity(new Intent(app, AddToCalendar.class).putExtra("_id", showId));
	}

	@Test
	public void savesTheShowWithItsReminderInTheChosenCalendar() throws Exception {
		CalendarProvider provider = calendar("Home", "hidden", "me@gmail.com");
		Activity screen = open(11);
		assertEquals("Derby", ((EditText) screen.findViewById(R.id.etTitle)).getText().toString());
		assertEquals("Football\nFootball cup\nhttp://livetv.ru/en/eventinfo/11",
				((EditText) screen.findViewById(R.id.etDescription)).getText().toString());
		Spinner calendars = screen.findViewById(R.id.spCalendar);
		// Of Home, hidden and the third calendar, the spinner keeps two and preselects the last
		// one.
		assertEquals(2, calendars.getCount());
		assertEquals("me@gmail.com", calendars.getSelectedItem());

		((EditText) screen.findViewById(R.id.etRemaind)).setText("15");
		screen.findViewById(R.id.btSave).performClick();

		List<ContentValues> events = provider.rows("events");
		assertEquals(1, events.size());
		// calendar_id 3 is the row of the third inserted calendar, the one the spinner selected.
		assertEquals(3, (int) events.get(0).getAsInteger("calendar_id"));
		assertEquals((NOW + HOUR) * 1000, (long) events.get(0).getAsLong("dtstart"));
		assertEquals((NOW + 3 * HOUR) * 1000, (long) events.get(0).getAsLong("dtend"));
		assertEquals(15, (int) provider.rows("reminders").get(0).getAsInteger("minutes"));
		// event_id 1 ties the reminder to the first event row the provider handed out.
		assertEquals(1, (int) provider.rows("reminders").get(0).getAsInteger("event_id"));
		// The alert fires 15 minutes before the start: (NOW + 3600 - 900) seconds, times 1000 for
		// milliseconds.
		assertEquals((NOW + HOUR - 15 * 60) * 1000, (long) provider.rows("calendar_alerts").get(0).getAsLong("alarmTime"));
		assertEquals(app.getString(R.string.btSaveOk), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyReminderIsRefusedOnlyWhenOneIsWanted() throws Exception {
		CalendarProvider provider = calendar("Home");
		Activity screen = open(12);
		((EditText) screen.findViewById(R.id.etRemaind)).setText("");
		// An empty reminder field, with the reminder box still checked, is refused: an error
		// toast, the screen stays open, and no event is written.
		screen.findViewById(R.id.btSave).performClick();

		assertEquals(app.getString(R.string.btSaveError), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(provider.rows("events").isEmpty());

		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(false);
		// With the box unchecked, the same empty field is accepted; the event is saved with
		// hasAlarm 0 and no reminder row.
		screen.findViewById(R.id.btSave).performClick();
		assertEquals(app.getString(R.string.btSaveOk), ShadowToast.getTextOfLatestToast());
		assertEquals(0, (int) provider.rows("events").get(0).getAsInteger("hasAlarm"));
		assertTrue(provider.rows("reminders").isEmpty());

		// The web button sends a view intent for the show's page, built from its id.
		screen.findViewById(R.id.btOpenWeb).performClick();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://livetv.ru/en/eventinfo/12", browser.getDataString());
	}

	@Test
	public void withNoCalendarProviderItClosesWithAnError() throws Exception {
		// No CalendarProvider is built here, so the screen reports the save error as soon as it
		// opens, and finishes.
		Activity screen = open(11);
		assertEquals(app.getString(R.string.btSaveError), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
