/*
 * Exercises the home-screen widgets end to end. Eight shows are stored around now, in a time zone
 * where now is noon, and a widget is added the way the home screen adds one. The services it
 * starts are then run until the widget's views are filled. rows reads those views back as text,
 * with day headers and a live or ended mark taken from the date colour. click presses a widget
 * button and returns the activity it started.
 */
package hram.livetv.appwidget;

import static hram.livetv.Feed.DAY;
import static hram.livetv.Feed.HOUR;
import static hram.livetv.Feed.NOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hram.livetv.AddToCalendar;
import hram.livetv.Feed;
import hram.livetv.R;
import hram.livetv.provider.Contract;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's widget manager keeps each widget's views, so the tests can read and click
	 * them.
	 */
	private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Short class names of every service started, in start order, across all rows calls of one
	 * test.
	 */
	private final List<String> started = new ArrayList<String>();
	/**
	 * Saved so it can be restored after each test, since setUp replaces the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// a zone where it is noon now, so that the shows fall on the days planned
		TimeZone.setDefault(new SimpleTimeZone((int) ((12 * HOUR - NOW % DAY) * 1000), "noon"));
		// Show 1 started half an hour ago and its actiontime is two hours after its start, so it
		// is running and marked live.
		Feed.store(1, 1, "Football", NOW - HOUR / 2, "Live match");
		Feed.store(2, 4, "Tennis", NOW + HOUR, "A very long tennis title that goes on");
		Feed.store(3, 4, "Tennis", NOW + 6 * HOUR, "Evening tennis");
		Feed.store(4, 1, "Football", NOW + 8 * HOUR, "Late football");
		Feed.store(5, 4, "Tennis", NOW + DAY, "Tomorrow tennis");
		Feed.store(6, 1, "Football", NOW + DAY + HOUR, "Tomorrow football");
		Feed.store(7, 1, "Football", NOW + 2 * DAY, "Day after");
		// Show 8 ended a day ago; only paging back reaches it, and it is marked ended.
		Feed.store(8, 1, "Football", NOW - DAY, "Yesterday");
		// Every stored show has the icon no_icon, and rows asserts a drawable on each item, so
		// this file has to exist in the files folder.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", new File(app.getFilesDir(), "no_icon.gif"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The home screen adds the widget, with the initial layout of its manifest entry, and sends its provider the update. */
	private int addWidget(Class<? extends AppWidget> provider) throws Exception {
		// Without GET_META_DATA, metaData would not carry the widget provider resource read next.
		ActivityInfo receiver = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA);
		XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		while (info.next() != XmlResourceParser.START_TAG);
		// The loop above stops at the first start tag, the root element. The widget is created
		// with that element's initialLayout, or 0 if it has none.
		int id = home.createWidget(provider, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
		// The update broadcast goes straight to the provider's onReceive with this one widget id,
		// and starts the services that rows later runs.
		home.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		return id;
	}

	/** Runs the services that were started; returns the widget's rows. */
	private List<String> rows(int id) throws Exception {
		// Idling the main looper first runs posted work, which may start further services.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Drains every started service in order. Only those whose class name contains
		// UpdateService, UpdateServiceBig included, are created and run; the rest are only
		// recorded.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			started.add(intent.getComponent().getShortClassName());
			if (intent.getComponent().getClassName().contains("UpdateService")) {
				ServiceController<?> service = Feed.startService(intent);
				// Waits until the service stops itself, then destroys it.
				Feed.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
				service.destroy();
			}
		}
		List<String> rows = new ArrayList<String>();
		ViewGroup list = home.getViewFor(id).findViewById(R.id.LinearLayoutWidget);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Any child that is not an item row is a day header, recorded as day plus its isNowDay
			// text: today's reads "day today", other days just "day".
			if (row.getId() != R.id.appwidget_item) {
				rows.add("day" + text(row, R.id.isNowDay));
				continue;
			}
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
			int color = ((TextView) row.findViewById(R.id.date)).getCurrentTextColor();
			// The date colour carries the state: red appends live, gray appends ended, and any
			// other colour appends nothing.
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + (color == Color.RED ? " live" : color == Color.GRAY ? " ended" : ""));
		}
		return rows;
	}

	private static String text(View row, int id) {
		String text = ((TextView) row.findViewById(id)).getText().toString();
		// Empty text yields an empty suffix, so headers without a label come out as plain "day".
		return text.isEmpty() ? "" : " " + text;
	}

	private int unchecked() {
		// Counts filter rows whose checked column is 0, the sports switched off.
		try (Cursor filters = app.getContentResolver().query(Contract.Filters.CONTENT_URI, null, "checked=0", null, null)) {
			return filters.getCount();
		}
	}

	private Intent click(int id, int button) {
		home.getViewFor(id).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the next started activity, or null if the click started none.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void smallWidgetShowsFiveRowsFromNowAndPages() throws Exception {
		int id = addWidget(AppWidget.class);
		// Today's header and the four shows running or ahead fill the five rows. The long title
		// comes back cut short with three dots, and tomorrow's shows wait for the next page.
		assertEquals(List.of("day today", "Live match live", "A very long tennis title that...", "Evening tennis", "Late football"), rows(id));
		// The last two services started are ScheduleReader, then the small widget's UpdateService.
		assertEquals(".service.ScheduleReader", started.get(started.size() - 2));
		assertEquals(".appwidget.AppWidget$UpdateService", started.get(started.size() - 1));

		// Forward pages past today: tomorrow's two shows, then a new header and the day after.
		click(id, R.id.forvard);
		assertEquals(List.of("day", "Tomorrow tennis", "Tomorrow football", "day", "Day after"), rows(id));
		click(id, R.id.home);
		assertEquals("Live match live", rows(id).get(1));
		// Back from the home page reaches yesterday, whose show has ended.
		click(id, R.id.back);
		assertEquals(List.of("day", "Yesterday ended"), rows(id));

		Intent configure = click(id, R.id.filter);
		assertEquals(AppWidgetConfigure.class.getName(), configure.getComponent().getClassName());
		// The configure intent carries this widget's id.
		assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void bigWidgetShowsUpToElevenRows() throws Exception {
		int id = addWidget(AppWidgetBig.class);
		// Seven shows from today on, plus three day headers, give ten rows.
		assertEquals(10, rows(id).size());
		assertEquals(".appwidget.AppWidgetBig$UpdateServiceBig", started.get(started.size() - 1));
		assertEquals(AppWidgetConfigureBig.class.getName(), click(id, R.id.filter).getComponent().getClassName());
	}

	@Test
	public void itemClickOpensTheShowPageOrAddToCalendar() throws Exception {
		int id = addWidget(AppWidget.class);
		rows(id);
		// Child 2 is show 2's row, after the day header and the live match.
		View row = ((ViewGroup) home.getViewFor(id).findViewById(R.id.LinearLayoutWidget)).getChildAt(2);

		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Without the calendar setting, a click opens show 2's page through a view intent.
		assertEquals("http://livetv.ru/en/eventinfo/2/", browser.getDataString());

		// With prCalendarAction on, the same row opens AddToCalendar with the show's id instead.
		app.getSharedPreferences("SettingsActivity", 0).edit().putBoolean("prCalendarAction", true).commit();
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent calendar = shadowOf(app).getNextStartedActivity();
		assertEquals(AddToCalendar.class.getName(), calendar.getComponent().getClassName());
		assertEquals(2, calendar.getIntExtra("_id", 0));
	}

	@Test
	public void configurationFiltersTheWidgetsSports() throws Exception {
		int id = addWidget(AppWidget.class);
		rows(id);
		Intent intent = click(id, R.id.filter);
		Activity configure = Feed.startActivity(intent);
		ListView list = configure.findViewById(R.id.filterListView);
		// The list offers the five sports, and every box starts checked.
		assertEquals(5, list.getAdapter().getCount());
		CheckBox tennis = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = list.getChildAt(i).findViewById(R.id.bcheck);
			assertTrue(box.isChecked());
			if (box.getText().equals("Tennis"))
				tennis = box;
		}
		tennis.performClick();
		// Polls until exactly one filter row is unchecked, the one for tennis.
		Feed.waitFor(() -> unchecked() == 1);

		// Saving finishes with RESULT_OK and the widget id. The widget then drops tennis shows 2,
		// 3 and 5, and Tomorrow football fills the fifth row.
		configure.findViewById(R.id.btSaveWidgetConfig).performClick();
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(List.of("day today", "Live match live", "Late football", "day", "Tomorrow football"), rows(id));

		// opened again, the filter is kept as it was
		Activity again = Feed.startActivity(intent);
		assertEquals(5, ((ListView) again.findViewById(R.id.filterListView)).getAdapter().getCount());
		assertEquals(1, unchecked());

		// Opened without a widget id, the configuration screen finishes at once.
		assertTrue(Feed.startActivity(new Intent(app, AppWidgetConfigure.class)).isFinishing());
	}
}
