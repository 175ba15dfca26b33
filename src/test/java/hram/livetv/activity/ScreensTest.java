/*
 * Opens the app's secondary screens and checks what each leaves behind. The preferences screen
 * starts the schedule service, writes the default settings, and stores changed values. It also
 * shows a setup or changelog dialog, chosen by a stored version number. DetailInfo and
 * SportChecker are checked only for their content.
 */
package hram.livetv.activity;

import static hram.livetv.Feed.NOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.TextView;

import hram.livetv.Constants;
import hram.livetv.Feed;
import hram.livetv.R;
import hram.livetv.service.ScheduleReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("SettingsActivity", 0);

	private Preferences openPreferences() throws Exception {
		// Clearing the dialog record means getLatestDialog afterwards reports only a dialog this
		// opening showed, or null.
		ShadowDialog.reset();
		return Feed.startActivity(new Intent(app, Preferences.class));
	}

	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.changelog_text)).getText().toString();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void preferencesStoreTheSettingsTheServiceReads() throws Exception {
		Preferences screen = openPreferences();
		// Opening preferences starts ScheduleReader, the next service recorded on the application.
		assertEquals(ScheduleReader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The defaults from Constants are already in the shared preferences right after opening,
		// before anything is changed.
		assertEquals(Constants.DEFAULT_AUTO_UPDATE_SHEDULE_TIMEOUT, settings.getString(Constants.PR_UPDATE_PERIOD, null));
		assertEquals(Constants.DEFAULT_ACCURACY, settings.getString(Constants.PR_ACCURACY, null));
		assertEquals(Constants.DEFAULT_STORAGE_TIME, settings.getString(Constants.PR_STORAGE_TIME, null));

		((ListPreference) screen.findPreference("prUpdatePeriod")).setValue("6");
		((ListPreference) screen.findPreference("prStorageTime")).setValue("4");
		((CheckBoxPreference) screen.findPreference("prCalendarAction")).setChecked(true);
		// Values set through the screen land in the SettingsActivity preferences that the service
		// reads: period 6, storage 4, calendar action on.
		assertEquals("6", settings.getString("prUpdatePeriod", null));
		assertEquals("4", settings.getString("prStorageTime", null));
		assertTrue(settings.getBoolean("prCalendarAction", false));
	}

	@Test
	public void preferencesShowSetupFirstThenTheChangelogOnceAfterAnOlderVersion() throws Exception {
		openPreferences();
		// A first opening, with no changelog key stored, shows the setup dialog.
		Dialog setup = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setup_title), shadowOf(setup).getTitle());
		assertEquals(app.getString(R.string.setup_steps), dialogText(setup));

		// With the older version number stored under the changelog key, the next opening shows the
		// changelog instead.
		settings.edit().putInt(Constants.PREFERENCES_CHANGELOG_KEY, 4).commit();
		openPreferences();
		Dialog changelog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.chl_preferences_title), shadowOf(changelog).getTitle());
		assertEquals(app.getString(R.string.chl_preferences), dialogText(changelog));

		openPreferences();
		// The changelog appears once: a third opening shows no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailInfoGreetsTheShow() throws Exception {
		Feed.store(21, 1, "Football", NOW, "Derby");
		// The extra is the row id 1, not the show id 21, and the greeting joins that row id with
		// the title.
		Activity screen = Feed.startActivity(new Intent(app, DetailInfo.class).putExtra("_id", 1));
		assertEquals("hello 1: Derby", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void sportCheckerOpensItsScreen() throws Exception {
		Activity screen = Feed.startActivity(new Intent(app, SportChecker.class));
		// The content frame holds one child, the screen's inflated layout.
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
	}
}
