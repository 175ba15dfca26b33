package hram.livetv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import hram.livetv.info.ShowInfo;
import hram.livetv.provider.ShowsProviderUtils;
import hram.livetv.stubs.FeedServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** A livetv.ru feed folder that the tests and the start write, served by stubs' FeedServer. */
public class Feed {
	/**
	 * This is the path of the feed inside the folder, which is also the path the service requests.
	 */
	public static final String PATH = "/rss/gadget_en.xml";
	/**
	 * The clock is in whole seconds and fixed once per class load; all show times are offsets from
	 * it.
	 */
	public static final long NOW = System.currentTimeMillis() / 1000;
	public static final long HOUR = 3600, DAY = 24 * HOUR;

	private final File folder;
	private final JSONArray shows = new JSONArray();

	public Feed(File folder) {
		this.folder = folder;
	}

	/** Adds a show of the given start (seconds) and length, with its icon. */
	public Feed show(int id, int sportId, String sport, long datetime, String title, String icon) throws JSONException, IOException {
		JSONObject show = new JSONObject();
		// datetime is sent as a string. actiontime "120" is read as minutes, giving an end of
		// start + 7200 s, as ScheduleReaderTest checks.
		show.put("id", id).put("sport_id", sportId).put("sport", sport)
				.put("datetime", String.valueOf(datetime)).put("actiontime", "120")
				.put("competition", sport + " cup").put("title", title)
				.put("icon", icon).put("livetextUserId", "0");
		shows.put(show);
		File gif = new File(folder, "img/icons/" + icon + ".gif");
		gif.getParentFile().mkdirs();
		// A 2x2 GIF is enough to give the service a nonempty icon file to download.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", gif);
		return this;
	}

	/** Writes the feed and serves the folder on port 80, where stubs/hosts sends img.livetv.ru. */
	public FeedServer serve() throws IOException {
		File file = new File(folder, PATH);
		file.getParentFile().mkdirs();
		// The whole feed is one JSON array written as UTF-8; with no shows it is "[]".
		Files.write(file.toPath(), shows.toString().getBytes("UTF-8"));
		return new FeedServer(folder, 80);
	}

	/** Stores a show as the service would. */
	public static ShowInfo store(int id, int sportId, String sport, long datetime, String title) {
		ShowInfo show = new ShowInfo();
		show.setId(id);
		show.setSport_id(sportId);
		show.setSport(sport);
		show.setDatetime(datetime);
		// The stored actiontime is the end in seconds, two hours after the start, unlike the
		// feed's minutes.
		show.setActiontime(datetime + 2 * HOUR);
		show.setCompetition(sport + " cup");
		show.setTitle(title);
		show.setIcon("no_icon");
		show.setLng("en");
		ShowsProviderUtils.Factory.get(RuntimeEnvironment.getApplication()).insertShow(show);
		return show;
	}

	/** Creates the service that the manifest names for the intent, as Android would. */
	public static <T extends android.app.Service> ServiceController<T> startService(Intent intent) throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// If the manifest declares no service for the intent, info is null and the next line
		// throws.
		ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(info.serviceInfo.name);
		// startCommand(0, 1) means no flags and start id 1.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** Creates the service, as a bindService of the intent would reach it. */
	public static <T extends android.app.Service> ServiceController<T> bindService(Intent intent) throws ClassNotFoundException {
		ServiceController<T> service = startService(intent);
		// The service's binder is registered for the intent's component, so the intent must name
		// one explicitly.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				intent.getComponent(), service.get().onBind(intent));
		return service;
	}

	/** Creates and shows the activity that the manifest names for the intent, as Android would. */
	public static <T extends android.app.Activity> T startActivity(Intent intent) throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Posted main-thread work is run so the screen is settled when returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits, ten seconds at most, for the condition, running the main looper meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is checked only after the condition fails, so the condition is always tried
		// at least once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep lets background threads progress between looper runs.
			Thread.sleep(50);
		}
	}
}
