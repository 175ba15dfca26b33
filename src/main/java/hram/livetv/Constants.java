/*
 * Holds shared constants: millisecond durations built up from one second, a debug flag and log
 * tag, default values kept as strings, and the keys used to store preferences and last update and
 * clean times.
 */
package hram.livetv;

public abstract class Constants {
	public static final long ONE_SECOND = 1000;
	/**
	 * Each unit multiplies the one before it, so ONE_MINUTE is 60 * 1000 = 60000 ms and ONE_DAY
	 * works out to 86400000 ms.
	 */
	public static final long ONE_MINUTE = 60 * ONE_SECOND;
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	public static final long ONE_DAY = 24 * ONE_HOUR;
	public static final long ONE_WEEK = 7 * ONE_DAY;
	

	// Forced language
	public static final boolean IsForsedLanguage = false;
	public static final String ForsedLanguage = "en";

	public final static boolean DEBUG = false;
	public final static String TAG = "LiveTV";

	public static final String DEFAULT_AUTO_UPDATE_SHEDULE_TIMEOUT = "3";
	public static final String DEFAULT_ACCURACY = "1";
	public static final String DEFAULT_STORAGE_TIME = "1";

	public static final String LAST_UPDATE = "lastUpdate";
	public static final String LAST_CLEAN = "lastClean";

	public final static String SETTINGS_NAME = "SettingsActivity";
	// //////Preferences Strings for Changelog
	public final static int PREFERENCES_CHANGELOG_VALUE = 5;
	public static final String PREFERENCES_CHANGELOG_KEY = "preferences_changelog";
	public static final int PREFERENCES_CHANGELOG_DIALOG_ID = 10;



	public static final String PR_UPDATE_PERIOD = "prUpdatePeriod";
	public static final String PR_ACCURACY = "prAccuracyPeriod";
	public static final String PR_STORAGE_TIME = "prStorageTime";

	public static final String PR_CALENDAR_ACTION = "prCalendarAction";
}
