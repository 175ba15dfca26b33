package hram.livetv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import hram.livetv.info.ShowInfo;
import hram.livetv.provider.ShowsProviderUtils;

import java.util.HashMap;

/**
 * Creates a calendar event, with an optional reminder, for the show whose ID arrives in the "_id"
 * extra.
 */
public class AddToCalendar extends Activity {

	private static final String TAG = Constants.TAG;
	private EditText title, descr, remaind;
	private CheckBox cb;

	private Spinner spCalendars;
	private String[] calendarsArray;
	private String strURL;
	private HashMap<Integer, Integer> calMap = new HashMap<Integer, Integer>();

	private int id;
	private ShowInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_calendar);
		// A missing extra gives ID 0, and that ID is passed to the show lookup unchanged.
		id = getIntent().getIntExtra("_id", 0);
		info = ShowsProviderUtils.Factory.get(this).getShowByShowID(id);

		title = (EditText) findViewById(R.id.etTitle);
		descr = (EditText) findViewById(R.id.etDescription);
		remaind = (EditText) findViewById(R.id.etRemaind);

		spCalendars = (Spinner) findViewById(R.id.spCalendar);

		// If GetCalendars finds no calendar it returns null, and the loop below then throws. Any
		// failure while filling the spinner ends up here: the screen shows the error toast and
		// closes.
		try {
			// Populate the calendars spinner
			calendarsArray = GetCalendars();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, calendarsArray);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCalendars.setAdapter(adapter);
			for (int i = 0; i < calendarsArray.length; i++) {
				// Preselects the first calendar whose name contains "gmail". If none matches, the
				// spinner stays at position 0.
				if (calendarsArray[i].contains("gmail")) {
					spCalendars.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, getText(R.string.btSaveError),
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		title.setText(info.getTitle());
		String lng = getString(R.string.language);
		strURL = "http://livetv.ru/eventinfo/" + id;
		// Every language other than "ru" gets the "/en/" path.
		if(!lng.equals("ru")){
			strURL = "http://livetv.ru/en/eventinfo/" + id;
		}

		String des = String.format("%s\n%s\n%s", info.getSport(),
				info.getCompetition(), strURL);
		descr.setText(des);

		cb = (CheckBox) findViewById(R.id.checkBox1);
		cb.setChecked(true);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The reminder field is editable only while the checkbox is checked. The checkbox
				// starts checked.
				remaind.setEnabled(isChecked);
			}
		});

		Button open = (Button) findViewById(R.id.btOpenWeb);
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("android.intent.action.VIEW",
						Uri.parse(strURL));
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});

		Button save = (Button) findViewById(R.id.btSave);
		final Context ctx = this;
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Parsing the reminder text first means non-numeric input throws before
					// anything is inserted. The user then sees the error toast and the screen
					// stays open.
					long l = cb.isChecked() ? Integer.parseInt(remaind.getText().toString()) : 0;
					MakeNewCalendarEntry();
					Toast.makeText(ctx, getText(R.string.btSaveOk),
							Toast.LENGTH_SHORT).show();
					AddToCalendar.this.finish();
				} catch (Exception e) {
					Toast.makeText(ctx, getText(R.string.btSaveError),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	// //////////////////////////////////////////////////////////////////
	//
	// This method finds all the calendars on the phone
	// and makes a string array of them.
	//
	// //////////////////////////////////////////////////////////////////
	private String[] GetCalendars() {
		String[] calProjection = new String[] { "_id", "name" };
		// Only calendars whose "selected" column is 1 are listed.
		String calSelection = "selected=1";

		String CALENDAR_URI = "calendars";

		// Find the names and id's of the selected calendars
		Cursor managedCursor = getCalendarManagedCursor(calProjection,
				calSelection, CALENDAR_URI);

		if (managedCursor != null && managedCursor.moveToFirst()) {
			int nameColumn = managedCursor.getColumnIndex("name"),
			calIDcolumn = managedCursor.getColumnIndex("_id"),
			retValPos = 0;

			String calID = "";
			String calName = "";
			// Sized to every row. Rows with a null name are skipped, so the array can end up
			// partly empty and is trimmed into retVal below.
			String[] calendars = new String[managedCursor.getCount()];

			// Retrieve the names for the calendars that are on the phone
			// and save them in a string array
			do {
				calName = managedCursor.getString(nameColumn);
				if (calName != null) {
					calID = managedCursor.getString(calIDcolumn);
					calendars[retValPos] = calName;
					// The key is the position in the returned array, not the cursor row. This
					// keeps keys in step with spinner positions, which MakeNewCalendarEntry uses
					// to find the calendar ID.
					calMap.put(retValPos, Integer.parseInt(calID));
					retValPos++;
				}
			} while (managedCursor.moveToNext());

			// Copy the calendars to the return array
			String[] retVal = new String[retValPos];
			for (int i = 0; i < retValPos; i++) {
				retVal[i] = calendars[i];
			}
			return retVal;
		} else {
			return null;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// This command searches for all the calendars by account for the supplied
	// URL.
	// Both the sync URL and base URL were attempted.
	//
	// //////////////////////////////////////////////////////////////////////////

	private Cursor getCalendarManagedCursor(String[] calProjection,
			String calSelection, String calURL) {
		Uri calendars = null;
		Cursor managedCursor = null;
		String baseURL = "content://com.android.calendar/" + calURL;

		// First tries the "com.android.calendar" authority, then "calendar". The loop stops at the
		// first URI that yields a cursor.
		for (int i = 0; i < 2; i++) {
			// Attempt to find the correct calendar sync URL first,
			// then try the base URL
			if (i == 0) {
				// Set the base URL
				calendars = Uri.parse(baseURL);
			} else {
				// Change the base URL
				baseURL = "content://calendar/" + calURL;
				calendars = Uri.parse(baseURL);
			}
			try {
				managedCursor = this.managedQuery(calendars, calProjection,
						calSelection, null, null);
			} catch (IllegalArgumentException e) {
				// A URI the resolver rejects counts as no result, so the next URI is tried.
				managedCursor = null;
			}
			// Either the correct URL for a sync provide was found,
			// or the base if no sync provider exists
			if (managedCursor != null)
				break;
		}

		// Return the managed cursor
		return managedCursor;
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// This method attempts to find a URL that will return calendars on
	// the phone. Since the URL differs between platform versions,
	// a test will be completed to find the correct match.
	// Unlike before, the base URL is evaluated since the managedQuery
	// executes the method query()
	//
	// //////////////////////////////////////////////////////////////////////
	private String getCalendarUriBase() {
		// Define our base and uri
		String calendarUriBase = null;
		// The probe order here is the reverse of getCalendarManagedCursor: "calendar" is tried
		// first, then "com.android.calendar".
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		// Run the query
		try {
			managedCursor = this.managedQuery(calendars, null, null, null, null);
		} catch (Exception e) {
			managedCursor = null;
		}
		// Get the proper URL, which will return calendars
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {

			// Try the other URL
			// Build up the content provider string
			calendars = Uri.parse("content://com.android.calendar/calendars");
			// Run the query
			try {
				managedCursor = this.managedQuery(calendars, null, null, null,
						null);
			} catch (Exception e) {
				managedCursor = null;
			}
			// Find the correct URL
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}
		}
		return calendarUriBase;
	}

	/**
	 * Inserts the event and, when the checkbox is checked, a reminder row and an alert row. The
	 * same base URI is used for all three.
	 */
	private Uri MakeNewCalendarEntry() {
		ContentValues event = new ContentValues();
		event.put("calendar_id", calMap.get(spCalendars.getSelectedItemPosition()));
		event.put("title", title.getText().toString());
		event.put("description", descr.getText().toString());

		// The show times are in seconds and the provider expects milliseconds, e.g. 1300000000
		// becomes 1300000000000.
		long startTime = info.getDatetime() * 1000L;
		long endTime = info.getActiontime() * 1000L;
		event.put("dtstart", startTime);
		event.put("dtend", endTime);
		event.put("allDay", 0);
		event.put("eventStatus", 1);
		event.put("visibility", 0);
		event.put("transparency", 0);
		if(cb.isChecked()){
		event.put("hasAlarm", 1);
		} else {
			event.put("hasAlarm", 0);
		}

		Uri eventsUri = Uri.parse(getCalendarUriBase() + "events");
		Uri url = getContentResolver().insert(eventsUri, event);
		long id = Long.parseLong(url.getLastPathSegment());
		// Reminder and alert rows are written only when the checkbox is checked.
		if (url != null && cb.isChecked()) {
			// Create a new method-specific remainder
			long reminderMinutes = Integer.parseInt(remaind.getText()
					.toString());
			ContentValues values = new ContentValues();
			values.put("event_id", id);
			values.put("method", 1);
			values.put("minutes", reminderMinutes);

			getContentResolver().insert(
					Uri.parse(getCalendarUriBase() + "reminders"), values);
			values = new ContentValues();
			values.put("event_id", id);
			values.put("begin", startTime);
			values.put("end", endTime);
			// Fires the given number of minutes before the start. For example, 15 minutes gives
			// startTime minus 900000 ms.
			values.put("alarmTime", startTime - reminderMinutes * Constants.ONE_MINUTE);
			values.put("state", 0);
			values.put("minutes", reminderMinutes);
			getContentResolver().insert(
					Uri.parse(getCalendarUriBase() + "calendar_alerts"), values);
		}
		return url;
	}

}
