package hram.livetv;

import static hram.livetv.Feed.HOUR;
import static hram.livetv.Feed.NOW;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import hram.livetv.service.ScheduleReader;
import hram.livetv.stubs.FeedServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The launcher's run: LiveTV as Robolectric hosts it. The feed stand-in serves a feed made now
 * (target/feed); the main screen binds the schedule service, which downloads it on creation;
 * the screen's update button downloads it again at once and its first button lists what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The feed holds one show starting an hour from now and one that began an hour ago.
		FeedServer server = new Feed(new File("target/feed"))
				.show(1, 1, "Football", NOW + HOUR, "Arsenal - Chelsea", "football")
				.show(2, 2, "Ice hockey", NOW - HOUR, "CSKA - SKA", "hockey").serve();
		ServiceController<ScheduleReader> reader = Feed.bindService(new Intent(app, ScheduleReader.class));
		Activity main = Feed.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		SharedPreferences prefs = app.getSharedPreferences("SettingsActivity", 0);
		// The service's download on creation is complete once lastUpdate holds a nonzero time.
		Feed.waitFor(() -> prefs.getLong("lastUpdate", 0) > 0);
		// This value is kept so that the update button's download shows up only as lastUpdate
		// moving past it.
		long lastUpdate = prefs.getLong("lastUpdate", 0);

		main.findViewById(R.id.manualUpdate).performClick();
		Feed.waitFor(() -> prefs.getLong("lastUpdate", 0) > lastUpdate);
		// The list is filled from what is stored after both downloads.
		main.findViewById(R.id.button1).performClick();
		ListView list = main.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("LiveTV show: " + list.getAdapter().getItem(i));
		System.out.println("feed requests: " + server.requests);
		reader.destroy();
		server.stop();
	}
}
