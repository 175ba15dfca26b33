package hram.livetv.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
	
	 /**
	  * Must equal the authority the provider is registered under. ShowsProvider's UriMatcher also
	  * matches against it.
	  */
	 public static final String CONTENT_AUTHORITY = "hram.livetv.provider.ShowsProvider";
	 private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	 
	 public static final String PATH_SHOWS = "shows";
	 public static final String PATH_SPORTS = "sports";
	 public static final String PATH_FILTERS = "filters";
	
	 public static class Shows implements ShowsColumns, BaseColumns {
	     public static final Uri CONTENT_URI =
	             BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOWS).build();

	     public static Uri buildShowUri(String showId) {
	         return CONTENT_URI.buildUpon().appendPath(showId).build();
	     }
	 }
	 
	 public interface ShowsColumns {

	     public static final String SHOWID = "showid";
	     public static final String SPORT_ID = "sport_id";
	     public static final String TITLE = "title";
	     public static final String ACTIONTIME = "actiontime";
	     public static final String DATETIME = "datetime";
	     public static final String SPORT = "sport";
	     public static final String COMPETITION = "competition";
	     public static final String ICON = "icon";
	     public static final String LIVETEXT_USER_ID = "livetextUserId";
	     public static final String LANGUAGE = "lng";
	 }
	 
	 public static class Sports implements SportsColumns, BaseColumns {
		 public static final Uri CONTENT_URI =
				 BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPORTS).build();	 
	 }
	 
	 /**
	  * Package-private, but its public constants are inherited by the public Sports class, so code
	  * in other packages reaches them as Contract.Sports.SPORT.
	  */
	 interface SportsColumns {
		 public static final String SPORT = "sport";
		 public static final String SPORT_ID = "sport_id";
		 public static final String LANGUAGE = "lng";
	 }
	 
	 public static class Filters implements FiltersColumns, BaseColumns {
		 public static final Uri CONTENT_URI =
				 BASE_CONTENT_URI.buildUpon().appendPath(PATH_FILTERS).build();
	 }
	 
	 /**
	  * Reached outside this package through Contract.Filters, as AppWidgetConfigure does with
	  * WIDGET_ID and CHECKED.
	  */
	 interface FiltersColumns {
		 public static final String SPORT_ID = "sport_id";
		 public static final String SPORT = "sport";
		 public static final String WIDGET_ID = "widget_id";
		 public static final String CHECKED = "checked";
	 }
}
