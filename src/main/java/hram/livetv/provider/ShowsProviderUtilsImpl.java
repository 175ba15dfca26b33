/*
 * Reads and writes sports show listings through a ContentResolver, turning Contract table rows and
 * JSON objects into ShowInfo and SportInfo objects and turning shows back into ContentValues. The
 * constructor builds a language condition once from a string resource, and most show queries
 * prepend it to their own SQL condition. Widget queries first read the Filters rows for that
 * widget and join the checked sport ids into an OR clause. They then add the language and
 * time-window conditions and map the resulting cursor into a list. CreateFilter fills a widget's
 * filter rows from the Sports table, and updateFilter toggles one of them.
 */
package hram.livetv.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import hram.livetv.Constants;
import hram.livetv.R;
import hram.livetv.info.ShowInfo;
import hram.livetv.info.SportInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowsProviderUtilsImpl implements ShowsProviderUtils {

	private static final String TAG = Constants.TAG;
	private final Context context;
	private final ContentResolver contentResolver;
	private String lng;
	private String selectLng;
	private String selectLngAnd;

	public ShowsProviderUtilsImpl(Context context) {
		this.context = context;
		contentResolver = this.context.getContentResolver();
		lng = context.getString(R.string.language);
		// With a language resource of en this gives lng="en", and selectLngAnd becomes lng="en"
		// AND so callers only append their own condition.
		selectLng = String.format("%s=\"%s\"", "lng", lng);
		selectLngAnd = selectLng + " AND ";
	}

	@Override
	public void deleteAllShows() {
		contentResolver.delete(Contract.Shows.CONTENT_URI, null, null);
	}
	
	@Override
	public void deleteShow(long id) {
		
		getShow(id);

		// The delete matches on _id alone, with no language condition.
		contentResolver.delete(Contract.Shows.CONTENT_URI, Contract.Shows._ID + "=" + id,
				null);

	}
	
	@Override
	public int deleteShowsBefore(long time) {
		return
				contentResolver.delete(Contract.Shows.CONTENT_URI, Contract.Shows.DATETIME + "<" + time,
				null);

	}

	@Override
	public ShowInfo getShow(long id) {

		ShowInfo show = null;
		// A negative id returns null without querying.
		if (id < 0)
			return show;
		String select = selectLngAnd + Contract.Shows._ID + "=" + id;

		show = findShowBy(select);

		return show;
	}

	@Override
	public ShowInfo getShowByShowID(long showid) {

		ShowInfo show = null;
		if (showid < 0)
			return show;
		// Matches the showid column, which holds ShowInfo.getId(), rather than the row _id.
		String select = selectLngAnd + Contract.Shows.SHOWID + "=" + showid;

		show = findShowBy(select);

		return show;
	}

	@Override
	public boolean isContainShowBy(String select) {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Contract.Shows.CONTENT_URI, null, selectLngAnd + select, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
		} catch (RuntimeException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;	
	}

	@Override
	public List<ShowInfo> getAllShows() {

		ArrayList<ShowInfo> shows = new ArrayList<ShowInfo>();

		// Takes only rows in the current language, ordered by _id. createShow can return null for
		// a row, so the list may hold nulls.
		Cursor cursor = getShowsCursor(selectLng);
		if (cursor != null) {
			shows.ensureCapacity(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					shows.add(createShow(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return shows;
	}
	
	@Override
	public List<SportInfo> getAllSports() {

		ArrayList<SportInfo> sports = new ArrayList<SportInfo>();

		// Uses the same language condition as shows, applied to the Sports table.
		Cursor cursor = getSportsCursor(selectLng);
		if (cursor != null) {
			sports.ensureCapacity(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					sports.add(createSport(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return sports;
	}

	/**
	 * Returns an open cursor that the caller must close. It may also return null.
	 */
	public Cursor getShowsCursor(String selection) {

		return contentResolver.query(Contract.Shows.CONTENT_URI, null,
				selection, null, "_id");
	}
	
	public Cursor getSportsCursor(String selection) {

		return contentResolver.query(Contract.Sports.CONTENT_URI, null,
				selection, null, "_id");
	}
	
	@Override
	public Cursor getShowsCursor(int widget_id, String selection, String sortOrder) {

    	// Sport ids 3 and 7 checked give (SPORT_ID=3 OR SPORT_ID=7) AND, followed by the language
    	// and selection. With no checked rows the sport clause is empty, so every sport matches.
    	String where1 = "widget_id=" + widget_id;
		Cursor cursor = contentResolver.query(Contract.Filters.CONTENT_URI, new String[]{"sport_id", "checked"}, where1, null, "sport_id");
		StringBuilder stringBuilder = new StringBuilder();
    	if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					boolean checked = cursor.getInt(cursor.getColumnIndexOrThrow("checked")) > 0;
					if(checked) {
						int sport_id = cursor.getInt(cursor.getColumnIndexOrThrow("sport_id"));
						stringBuilder.append(Contract.Shows.SPORT_ID + "=" + sport_id + " OR ");
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		String where = stringBuilder.toString();
		if(where.length() > 0) {
			// strip the trailing " OR "
			where = "(" + where.substring(0, where.length()-4) + ") AND ";
		}

		// sortOrder is passed through unchanged, so callers put their LIMIT clause in it.
		cursor = contentResolver.query(Contract.Shows.CONTENT_URI, null,
				where + selectLngAnd + selection, null, sortOrder);

		return cursor;
	}

	@Override
	public Uri insertShow(ShowInfo show) {

		return contentResolver.insert(Contract.Shows.CONTENT_URI,
				createContentValues(show));
	}

	@Override
	public int updateShow(ShowInfo show) {

		// Matches on showid within the current language, so a show read from JSON, whose _id was
		// never set from a row, still finds its stored row.
		String where = selectLngAnd + Contract.Shows.SHOWID + "=" + show.getId();
		return contentResolver.update(Contract.Shows.CONTENT_URI,
				createContentValues(show), where, null);
	}

	/**
	 * Maps the cursor's current row. Any missing column makes the whole result null rather than a
	 * partly filled show. lng is not read back.
	 */
	public ShowInfo createShow(Cursor cursor) {

		ShowInfo show = null;
		try {
			show = new ShowInfo();
			show.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			show.setId(cursor.getInt(cursor.getColumnIndexOrThrow("showid")));
			show.setSport_id(cursor.getInt(cursor.getColumnIndexOrThrow("sport_id")));
			show.setSport(cursor.getString(cursor.getColumnIndexOrThrow("sport")));
			show.setDatetime(cursor.getInt(cursor.getColumnIndexOrThrow("datetime")));
			show.setActiontime(cursor.getInt(cursor.getColumnIndexOrThrow("actiontime")));
			show.setCompetition(cursor.getString(cursor.getColumnIndexOrThrow("competition")));
			show.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			show.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
			show.setLivetextUserId(cursor.getInt(cursor.getColumnIndexOrThrow("livetextUserId")));
		} catch (Exception e) {
			show = null;
		}

		return show;
	}
	
	public SportInfo createSport(Cursor cursor) {

		SportInfo sport = null;
		try {
			sport = new SportInfo();
			sport.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
			sport.setSport_id(cursor.getInt(cursor.getColumnIndexOrThrow("sport_id")));
			sport.setSport(cursor.getString(cursor.getColumnIndexOrThrow("sport")));
		} catch (Exception e) {
			sport = null;
		}

		return sport;
	}

	@Override
	public ShowInfo createShow(JSONObject jsonObject, String lng) {
		ShowInfo show = null;
		try {
			show = new ShowInfo();
			int id = jsonObject.getInt("id");
			int sport_id = jsonObject.getInt("sport_id");
			String sport = jsonObject.getString("sport");
			long datetime = Long.decode(jsonObject
					.getString("datetime"));
			long actiontime = Long.decode(jsonObject
					.getString("actiontime"));
			// duration is given in minutes; store the end time in seconds
			actiontime = datetime + actiontime*60;
			String competition = jsonObject.getString("competition");
			String title = jsonObject.getString("title");
			String icon = jsonObject.getString("icon");
			int livetextUserId = Integer.decode(jsonObject
					.getString("livetextUserId"));

			show.setId(id);
			show.setSport_id(sport_id);
			show.setSport(sport);
			show.setDatetime(datetime);
			show.setActiontime(actiontime);
			show.setCompetition(competition);
			show.setTitle(title);
			show.setIcon(icon);
			show.setLivetextUserId(livetextUserId);
			show.setLng(lng);

		} catch (JSONException | NumberFormatException e) {
			show = null;
		}

		return show;
	}

	@Override
	public ContentValues createContentValues(ShowInfo show) {

		ContentValues values = new ContentValues();
		// A negative _id writes no _id column, which leaves the row key to the provider.
		if (show.get_id() >= 0) {
			values.put("_id", show.get_id());
		}
		values.put("showid", show.getId());
		values.put("sport_id", show.getSport_id());
		values.put("sport", show.getSport());
		values.put("datetime", show.getDatetime());
		values.put("actiontime", show.getActiontime());
		values.put("competition", show.getCompetition());
		values.put("title", show.getTitle());
		values.put("icon", show.getIcon());
		values.put("livetextUserId",
				show.getLivetextUserId());
		values.put("lng", show.getLng());
		return values;
	}

	@Override
	public InputStream getIcon(String icon) {
		FileInputStream in = null;
		try {
			in = context.openFileInput(icon + ".gif");

		} catch (FileNotFoundException e) {
		}
		return in;
	}

	/**
	 * Maps only the first matching row. Query exceptions are swallowed and give null, and the
	 * finally block closes the cursor on every path.
	 */
	private ShowInfo findShowBy(String select) {

		ShowInfo show = null;

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Contract.Shows.CONTENT_URI, null, select,
					null, null);
			if (cursor != null && cursor.moveToNext()) {
				show = createShow(cursor);
			}
		} catch (RuntimeException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return show;
	}

	
	@Override
	public List<ShowInfo> getShowsOnline(int widget_id) {

		// Seconds since the epoch, matching the units of datetime and actiontime. With now = 5000,
		// a show running from 4000 to 6400 is selected.
		String timenow = String.valueOf(System.currentTimeMillis() / 1000);
		String selection = Contract.Shows.DATETIME + "<=" + timenow + " AND " + Contract.Shows.ACTIONTIME + ">="
				+ timenow;
		String sortOrder = Contract.Shows.DATETIME;
		return getShows(getShowsCursor(widget_id, selection, sortOrder));
	}

	@Override
	public List<ShowInfo> getShowsHome(int widget_id) {

		String timenow = String.valueOf(System.currentTimeMillis() / 1000);
		String selection = Contract.Shows.DATETIME + ">=" + timenow + " OR "
				+ Contract.Shows.ACTIONTIME + ">=" + timenow ;
		
		// The parentheses keep this OR from mixing with the sport and language conditions joined
		// by AND.
		selection = "(" + selection + ")";
		// The limit travels inside the sort clause because query takes no separate limit argument.
		String sortOrder = Contract.Shows.DATETIME + " LIMIT 20";
		return getShows(getShowsCursor(widget_id, selection, sortOrder));
	}

	@Override
	public List<ShowInfo> getShowsAfter(int widget_id, long time) {
		// -1 means no LIMIT is added.
		return getShowsAfter(widget_id, time, -1);
	}

	@Override
	public List<ShowInfo> getShowsAfter(int widget_id, long time, int limit) {

		String timenow = String.valueOf(time);
		String selection = Contract.Shows.DATETIME + ">=" + timenow;
		
		String sortOrder = Contract.Shows.DATETIME;
		if (limit != -1)
			sortOrder += " LIMIT " + String.valueOf(limit);
		return getShows(getShowsCursor(widget_id, selection, sortOrder));
	}

	@Override
	public List<ShowInfo> getShowsBefore(int widget_id, long time) {
		return getShowsBefore(widget_id, time, -1);
	}

	@Override
	public List<ShowInfo> getShowsBefore(int widget_id, long time, int limit) {

		String timenow = String.valueOf(time);
		String selection = Contract.Shows.DATETIME + "<=" + timenow;

		// Descending order makes a limit keep the n shows nearest before time.
		String sortOrder = Contract.Shows.DATETIME + " DESC";
		if (limit != -1)
			sortOrder += " LIMIT " + String.valueOf(limit);
		return getShows(getShowsCursor(widget_id, selection, sortOrder));
	}

	/**
	 * Closes the cursor after reading. Rows createShow cannot map are added as null.
	 */
	private List<ShowInfo> getShows(Cursor cursor){
		ArrayList<ShowInfo> shows = new ArrayList<ShowInfo>();
		if (cursor != null) {
			shows.ensureCapacity(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					ShowInfo show = createShow(cursor);
					shows.add(show);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return shows;
	}
	
	@Override
	public boolean CreateFilter(int widget_id) {
    	String where1 = "widget_id=" + widget_id;
		Cursor cursor = contentResolver.query(Contract.Filters.CONTENT_URI, new String[]{"sport"}, where1, null, "sport_id");

		boolean exists = cursor != null && cursor.moveToFirst();
		if (cursor != null)
			cursor.close();
		if(exists)
			return true;

		List<SportInfo> sports = getAllSports();
    	
    	if(sports.size()>0){
			for (SportInfo sportInfo : sports) {
				ContentValues cv = new ContentValues();
				cv.put("sport_id", sportInfo.getSport_id());
				cv.put("sport", sportInfo.getSport());
				cv.put("widget_id", widget_id);
				cv.put("checked", 1);
				contentResolver.insert(Contract.Filters.CONTENT_URI, cv);
			}
    		return true;
    	}
		return false;
	}
	
	@Override
	public int updateFilter(int id, boolean state) {
		ContentValues values = new ContentValues();
		values.put("checked", state ? 1:0);
		String where = "_id=" + id;		
		return contentResolver.update(Contract.Filters.CONTENT_URI, values, where, null);
	}	
	
	/**
	 * Returns the sport names of every filter row for the widget, checked or not, ordered by
	 * sport_id.
	 */
	private List<String> GetFilter(int widget_id){
    	String where1 = Contract.Filters.WIDGET_ID + "=" + String.valueOf(widget_id);

    	Cursor cursor = contentResolver.query(Contract.Filters.CONTENT_URI, new String[]{"sport"}, where1, null, "sport_id");
    	ArrayList<String> filters = new ArrayList<String>();
    	if (cursor != null) {
			filters.ensureCapacity(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					filters.add(cursor.getString(cursor.getColumnIndexOrThrow("sport")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
        return filters;
	}
}
