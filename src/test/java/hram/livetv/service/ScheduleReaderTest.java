/*
 * Runs the schedule service against a feed served from a temporary folder and checks what reaches
 * the database. One test mixes stored shows, new shows, a past show and an entry whose datetime is
 * not a number. The other deletes the feed file and checks that old shows are cleaned out.
 * Completion is detected from the lastUpdate preference, or from the requests the FeedServer
 * logged.
 */
package hram.livetv.service;

import static hram.livetv.Feed.DAY;
import static hram.livetv.Feed.HOUR;
import static hram.livetv.Feed.NOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import hram.livetv.Feed;
import hram.livetv.provider.ShowsProviderUtils;
import hram.livetv.stubs.FeedServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScheduleReaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShowsProviderUtils utils = ShowsProviderUtils.Factory.get(app);
	private final SharedPreferences prefs = app.getSharedPreferences("SettingsActivity", 0);
	private FeedServer server;
	private ServiceController<ScheduleReader> service;

	@After
	public void tearDown() {
		// Either field stays null when its test fails before setting it, hence the checks.
		if (service != null)
			service.destroy();
		if (server != null)
			server.stop();
	}

	@Test
	public void downloadsNewShowsWithIconsAndUpdatesKnownOnesWithinAccuracy() throws Exception {
		// Show 101 starts in an hour and 102 in three days. The feed renames both, yet only 101 is
		// updated, so 102 lies outside the accuracy window.
		Feed.store(101, 1, "Football", NOW + HOUR, "Old 101");
		Feed.store(102, 1, "Football", NOW + 3 * DAY, "Old 102");
		server = new Feed(tmp.getRoot())
				.show(101, 1, "Football", NOW + HOUR, "New 101", "ball")
				.show(102, 1, "Football", NOW + 3 * DAY, "New 102", "ball")
				.show(103, 2, "Ice hockey", NOW + 2 * HOUR, "Match 103", "puck")
				.show(104, 1, "Football", NOW - DAY, "Match 104", "cup").serve();
		Path feed = new File(tmp.getRoot(), Feed.PATH).toPath();
		JSONArray items = new JSONArray(new String(Files.readAllBytes(feed), "UTF-8"));
		// Appends a copy of the hockey entry with id 105 and the non-numeric datetime "tonight";
		// the null lookup below shows the service skips it.
		items.put(new JSONObject(items.getJSONObject(2).toString()).put("id", 105).put("datetime", "tonight"));
		Files.write(feed, items.toString().getBytes("UTF-8"));

		service = Feed.startService(new Intent(app, ScheduleReader.class));
		Feed.waitFor(() -> prefs.getLong("lastUpdate", 0) > 0);

		// Four shows remain, 101 to 104, with 105 dropped.
		assertEquals(4, utils.getAllShows().size());
		assertNull(utils.getShowByShowID(105));
		assertEquals("New 101", utils.getShowByShowID(101).getTitle());
		assertEquals("Old 102", utils.getShowByShowID(102).getTitle());
		assertEquals("Ice hockey", utils.getShowByShowID(103).getSport());
		// A new show's actiontime is its start plus the feed's 120 minutes: NOW - DAY + 7200
		// seconds.
		assertEquals(NOW - DAY + 120 * 60, utils.getShowByShowID(104).getActiontime());
		// Icons of newly added shows are saved in the app's files folder as the icon name plus
		// .gif.
		assertTrue(new File(app.getFilesDir(), "puck.gif").length() > 0);
		assertTrue(new File(app.getFilesDir(), "cup.gif").length() > 0);
		assertNotNull(utils.getIcon("puck"));
	}

	@Test
	public void cleansShowsPastStorageTimeAndKeepsTheRestWhenTheFeedIsMissing() throws Exception {
		Feed.store(201, 1, "Football", NOW - 15 * DAY, "Too old");
		Feed.store(202, 1, "Football", NOW - 3 * DAY, "Recent");
		// lastClean is set two days back so that this run cleans.
		prefs.edit().putLong("lastClean", System.currentTimeMillis() - 2 * DAY * 1000).commit();
		server = new Feed(tmp.getRoot()).serve();
		// The feed file is deleted right after serve writes it, so the download finds nothing.
		new File(tmp.getRoot(), Feed.PATH).delete();

		service = Feed.startService(new Intent(app, ScheduleReader.class));
		// Completion is read from the server's request log, because lastUpdate stays 0 when the
		// feed is missing.
		Feed.waitFor(() -> server.requests.contains(Feed.PATH));

		// The 15-day-old show is gone and the 3-day-old one kept, so the storage time lies between
		// the two.
		assertNull(utils.getShowByShowID(201));
		assertEquals(1, utils.getAllShows().size());
		assertEquals(0, prefs.getLong("lastUpdate", 0));
	}
}
