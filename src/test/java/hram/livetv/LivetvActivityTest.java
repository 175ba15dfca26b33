/*
 * Tests the launcher screen against a feed served from a temporary folder, with the schedule
 * service bound. setUp creates the database and marks the last update as just done, so only the
 * update button can fill the shows table. The other test stores shows directly and checks the list
 * button and the toggle.
 */
package hram.livetv;

import static hram.livetv.Feed.HOUR;
import static hram.livetv.Feed.NOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import hram.livetv.provider.ShowsProviderUtils;
import hram.livetv.service.ScheduleReader;
import hram.livetv.stubs.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LivetvActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShowsProviderUtils utils = ShowsProviderUtils.Factory.get(app);
	private FeedServer server;
	private ServiceController<ScheduleReader> reader;

	@Before
	public void setUp() throws Exception {
		// the database is made, then the last update is recent: the service's own pass is not due
		utils.getAllSports();
		// The preference is written before bindService creates the service at the end of setUp, so
		// the service finds it on creation.
		app.getSharedPreferences("SettingsActivity", 0).edit().putLong("lastUpdate", System.currentTimeMillis()).commit();
		server = new Feed(tmp.getRoot())
				.show(301, 1, "Football", NOW + HOUR, "Match 301", "ball")
				.show(302, 3, "Basketball", NOW - HOUR, "Match 302", "hoop").serve();
		reader = Feed.bindService(new Intent(app, ScheduleReader.class));
	}

	@After
	public void tearDown() {
		// Each test binds a fresh service and serves the feed on port 80 again, so both are
		// released here before the next test.
		reader.destroy();
		server.stop();
	}

	private Activity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("hram.livetv");
		// Checks that the manifest's launcher entry resolves to LivetvActivity before starting it,
		// as a home screen would.
		assertEquals(LivetvActivity.class.getName(), launcher.getComponent().getClassName());
		return Feed.startActivity(launcher);
	}

	@Test
	public void updateButtonDownloadsAtOnceThoughNotDue() throws Exception {
		Activity activity = launch();

		activity.findViewById(R.id.manualUpdate).performClick();
		// Runs the main looper until both feed shows are stored; past Feed.waitFor's ten-second
		// limit, the test fails.
		Feed.waitFor(() -> utils.getAllShows().size() == 2);

		assertEquals("Match 302", utils.getShowByShowID(302).getTitle());
	}

	@Test
	public void listsStoredTitlesAndTogglesTheButton() throws Exception {
		// These shows are stored directly, not downloaded, so the list holds exactly these two
		// titles in the order asserted below.
		Feed.store(303, 1, "Football", NOW, "Stored 303");
		Feed.store(304, 4, "Tennis", NOW + HOUR, "Stored 304");
		Activity activity = launch();

		activity.findViewById(R.id.button1).performClick();
		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Stored 303", list.getAdapter().getItem(0));
		assertEquals("Stored 304", list.getAdapter().getItem(1));

		View toggle = activity.findViewById(R.id.toggleButton1);
		// Each click flips the toggle's selected state.
		toggle.performClick();
		assertTrue(toggle.isSelected());
		toggle.performClick();
		assertFalse(toggle.isSelected());
	}
}
