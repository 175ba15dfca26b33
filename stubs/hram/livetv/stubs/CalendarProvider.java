/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which
 * Robolectric lacks. Keeps the rows it is given, per table (calendars, events, reminders,
 * calendar_alerts), in memory; a query matches a selection of the form "column=value".
 */
package hram.livetv.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

	/** The rows of a table, as they were inserted, with their _id. */
	public List<ContentValues> rows(String table) {
		if (!tables.containsKey(table))
			tables.put(table, new ArrayList<ContentValues>());
		return tables.get(table);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = rows(uri.getLastPathSegment());
		ContentValues row = new ContentValues(values);
		row.put("_id", rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only a "column=value" selection is matched here; selectionArgs and sortOrder are
		// ignored, unlike the device provider's SQL selection.
		String[] where = selection == null ? null : selection.split("=", 2);
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id"});
		for (ContentValues row : rows(uri.getLastPathSegment())) {
			if (where != null && !where[1].trim().equals(row.getAsString(where[0].trim())))
				continue;
			Object[] values = new Object[cursor.getColumnCount()];
			for (int i = 0; i < values.length; i++)
				values[i] = row.get(cursor.getColumnName(i));
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing, unlike the device provider.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
