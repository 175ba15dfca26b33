/*
 * Declares the data operations the app uses on shows, sports and per-widget filters, together with
 * a Factory that hands out implementations. Factory.get asks the current static Factory for an
 * instance through newForContext, and the default factory builds a ShowsProviderUtilsImpl.
 * overrideInstance replaces that static factory, so a subclass that overrides newForContext can
 * return a different implementation.
 */
package hram.livetv.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import hram.livetv.info.ShowInfo;
import hram.livetv.info.SportInfo;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public interface ShowsProviderUtils {
	
	Cursor getShowsCursor(int widget_id, String selection, String sortOrder);
	/**
	 * AppWidgetConfigure calls this from a background thread with the filter row _id and the
	 * checkbox's new state.
	 */
	int updateFilter(int filterID, boolean state);
	/**
	 * AppWidgetConfigure calls this before it queries the filters table for the same widget id.
	 */
	boolean CreateFilter(int widgetID);
	
	ContentValues createContentValues(ShowInfo info);
    ShowInfo createShow(JSONObject jsonObject, String lng);
    
    InputStream getIcon(String icon);
    
    List<ShowInfo> getShowsAfter(int widgetID, long timestamp, int limit);
    List<ShowInfo> getShowsAfter(int widgetID, long timestamp);
    List<ShowInfo> getShowsOnline(int widget_id);
    List<ShowInfo> getShowsHome(int widget_id);
    List<ShowInfo> getShowsBefore(int widgetID, long timestamp);
    List<ShowInfo> getShowsBefore(int widgetID, long timestamp, int limit);
    List<ShowInfo> getAllShows();
    List<SportInfo> getAllSports();
    ShowInfo getShowByShowID(long showID);
    Uri insertShow(ShowInfo info);
    ShowInfo getShow(long id);
    int updateShow(ShowInfo showInfo);
    void deleteShow(long id);
    void deleteAllShows();
    int deleteShowsBefore(long date);
    boolean isContainShowBy(String select);
	
    class Factory {
        /**
         * Created eagerly when the class loads, and replaced only through overrideInstance.
         */
        private static Factory instance = new Factory();

        /** Get an instance of the utils for this context. */
        public static ShowsProviderUtils get(Context context) {
            return instance.newForContext(context);
        }

        /** Only needed by extensions. */
        public static Factory getInstance() {
            return instance;
        }

        /** Only needed by extensions. */
        public static void overrideInstance(Factory factory) {
            instance = factory;
        }

        /**
         * Protected so that an extension factory can override it. The default builds a new object
         * on each call and caches nothing.
         */
        protected ShowsProviderUtils newForContext(Context context) {
            return new ShowsProviderUtilsImpl(context);
        }
	}
}
