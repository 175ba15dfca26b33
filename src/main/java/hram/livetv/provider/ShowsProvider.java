/*
 * ContentProvider over a SQLite database with three tables, shows, sports and filters, each
 * reached through its bare Contract path. delete, insert, query and update each map the URI to a
 * table through sUriMatcher and throw IllegalArgumentException on no match. delete, insert and
 * update then notify observers after the call. DatabaseHelper creates the tables on first open,
 * fills sports from a raw XML resource and zeroes the last-update preference. On a version change
 * it drops and rebuilds all three tables. onCreate also starts the ScheduleReader service from a
 * new thread.
 */
package hram.livetv.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import hram.livetv.Constants;
import hram.livetv.R;
import hram.livetv.service.ScheduleReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ShowsProvider extends ContentProvider {
	private static final String TAG = Constants.TAG;

	private DatabaseHelper dbHelper;

	private static final String DATABASE_NAME = "livetv.db";
	/**
	 * Raising this makes onUpgrade drop every table, including the per-widget filters, and rebuild
	 * them from scratch.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String SHOWS_TABLE = "shows";
	private static final String SPORTS_TABLE = "sports";
	private static final String FILTERS_TABLE = "filters";

	/**
	 * Initialised before the match codes below in source order. This works because those codes are
	 * compile-time constants, which are inlined.
	 */
	private static final UriMatcher sUriMatcher = buildUriMatcher();

	private static final int SHOWS = 100;
	private static final int SPORTS = 200;
	private static final int FILTERS = 300;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		// Runs on every provider creation, which happens when the app process starts and the
		// provider is loaded.
		Start(getContext());

		return true;
	}

	private void Start(final Context c) {
		new Thread(new Runnable() {
			// Запускаем службу
			public void run() {
				Intent service = new Intent(c, ScheduleReader.class);
				c.startService(service);
			}
		}).start();
	}

	private static UriMatcher buildUriMatcher() {

		// Only the exact paths match. A URI with an id appended, such as one from buildShowUri,
		// yields NO_MATCH, and each CRUD method then throws IllegalArgumentException.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(Contract.CONTENT_AUTHORITY, Contract.PATH_SHOWS, SHOWS);
		matcher.addURI(Contract.CONTENT_AUTHORITY, Contract.PATH_SPORTS, SPORTS);
		matcher.addURI(Contract.CONTENT_AUTHORITY, Contract.PATH_FILTERS, FILTERS);
		return matcher;
	}

	// Создаем таблицы
	private static final String CREATE_SHOWS_TABLE = "CREATE TABLE "
			+ SHOWS_TABLE + " (_id INTEGER PRIMARY KEY,"
			+ Contract.ShowsColumns.SHOWID + " INTEGER, " 
			+ Contract.ShowsColumns.SPORT_ID + " INTEGER, " 
			+ Contract.ShowsColumns.SPORT + " TEXT, " 
			+ Contract.ShowsColumns.DATETIME + " INTEGER, " 
			+ Contract.ShowsColumns.ACTIONTIME+ " INTEGER, " 
			+ Contract.ShowsColumns.COMPETITION + " TEXT, " 
			+ Contract.ShowsColumns.TITLE + " TEXT NOT NULL, " 
			+ Contract.ShowsColumns.ICON + " TEXT, " 
			+ Contract.ShowsColumns.LIVETEXT_USER_ID + " INTEGER, " 
			+ Contract.ShowsColumns.LANGUAGE + " TEXT" 
			+ ");";

	private static final String CREATE_SPORTS_TABLE = "CREATE TABLE "
			+ SPORTS_TABLE + " (_id INTEGER PRIMARY KEY,"
			+ Contract.SportsColumns.SPORT_ID + " INTEGER, " + Contract.SportsColumns.SPORT
			+ " TEXT, " 
			+ Contract.SportsColumns.LANGUAGE + " TEXT"
			+ ");";

	private static final String CREATE_FILTERS_TABLE = "CREATE TABLE "
			+ FILTERS_TABLE + " (_id INTEGER PRIMARY KEY,"
			+ Contract.FiltersColumns.SPORT_ID + " INTEGER, " 
			+ Contract.FiltersColumns.SPORT + " TEXT, " 
			+ Contract.FiltersColumns.WIDGET_ID + " INTEGER, " 
			+ Contract.FiltersColumns.CHECKED + " INTEGER" 
			+ ");";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		String table = null;
		switch (sUriMatcher.match(uri)) {
		case SHOWS:
			table = SHOWS_TABLE;
			break;
		case SPORTS:
			table = SPORTS_TABLE;
			break;
		case FILTERS:
			table = FILTERS_TABLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A null selection deletes every row of the table. The returned count is the number of
		// rows removed.
		int count = db.delete(table, selection, selectionArgs);

		// The third argument asks for the change to be synced to the network as well as delivered
		// to observers.
		getContext().getContentResolver().notifyChange(uri, null, true);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// TODO: Реализовать определение типа uri
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String table = null;
		switch (sUriMatcher.match(uri)) {
		case SHOWS:
			table = SHOWS_TABLE;
			break;
		case SPORTS:
			table = SPORTS_TABLE;
			break;
		case FILTERS:
			table = FILTERS_TABLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// TITLE - столбец "Если будет равен NULL - хранить не буду"
		long rowId = db.insert(table, Contract.ShowsColumns.TITLE, values);
		// SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
		// below.
		if (rowId > 0) {
			// Whichever of the three tables was written, the returned and notified URI is the
			// shows path plus the new row id; for example, row 7 gives .../shows/7.
			Uri rowUri = ContentUris.withAppendedId(
					Contract.Shows.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case SHOWS:
			qb.setTables(SHOWS_TABLE);
			break;
		case SPORTS:
			qb.setTables(SPORTS_TABLE);
			break;
		case FILTERS:
			qb.setTables(FILTERS_TABLE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// No grouping or having clause is applied. The caller's projection, selection and sort
		// order pass straight through.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Lets cursors from this call be told when delete or update notify the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String table = null;
		switch (sUriMatcher.match(uri)) {
		case SHOWS:
			table = SHOWS_TABLE;
			break;
		case SPORTS:
			table = SPORTS_TABLE;
			break;
		case FILTERS:
			table = FILTERS_TABLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A null selection updates every row. The count is the number of rows changed.
		int count = db.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// База данных
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG = Constants.TAG;
		/**
		 * Kept for opening the raw sports resource and the shared preferences during onCreate.
		 */
		private Context context;
		private String lng;

		DatabaseHelper(Context context) {
			
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
			// Read once from a string resource and stamped on every sports row LoadSports inserts.
			lng = context.getString(R.string.language); 
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			db.isReadOnly();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_SHOWS_TABLE);
			db.execSQL(CREATE_SPORTS_TABLE);
			db.execSQL(CREATE_FILTERS_TABLE);
			// SQLiteOpenHelper runs onCreate inside a transaction, so these sports inserts commit
			// together with the new tables.
			LoadSports(db);
			ResetLastUpdateTime();
		}

		// Удаляем старые таблицы и создаём новые
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + SHOWS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SPORTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + FILTERS_TABLE);
			// Rebuilding through onCreate also reloads sports and resets the last-update time.
			onCreate(db);
		}

		// Загружаем данные о видах спорта
		private void LoadSports(SQLiteDatabase db) {
			try {
				InputStream is = context.getResources().openRawResource(
						R.raw.sports);
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document doc = docBuilder.parse(is);

				// Each integer element gives one sport. Its first attribute value is the sport
				// name, and its text is sport_id. An element whose first attribute is "Hockey"
				// with text 5 becomes sport "Hockey", sport_id 5. Non-numeric text throws
				// NumberFormatException, which none of the catch blocks handle.
				NodeList nodes = doc.getElementsByTagName("integer");
				for (int i = 0; i < nodes.getLength(); i++) {
					Node n = nodes.item(i);
					String sport = n.getAttributes().item(0).getNodeValue();
					int id = Integer.parseInt(n.getFirstChild().getNodeValue());
					
					ContentValues values = new ContentValues();
					values.put(Contract.SportsColumns.SPORT_ID, id);
					values.put(Contract.SportsColumns.SPORT, sport);
					values.put(Contract.SportsColumns.LANGUAGE, lng);
					db.insert(SPORTS_TABLE, Contract.SportsColumns.SPORT, values);
				}
			} catch (IOException e) {
				// I/O and parse failures are only printed. The tables still exist, and sports may
				// be partly filled or empty.
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		private void ResetLastUpdateTime() {
			SharedPreferences preferences = context.getSharedPreferences(
					Constants.SETTINGS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preferences.edit();
			// Zeroed whenever the tables are created or rebuilt, so the stored last-update time
			// starts at 0 alongside an empty shows table.
			ed.putLong(Constants.LAST_UPDATE, 0);
			ed.commit();
		}
	}
}
